/*
 * Plays a live class stream full screen for the time_table_id passed in the intent. When the
 * surface is created, a player is built and a handler message, 100 ms later on the main looper,
 * fetches the class info. Its reply fills the name, url and ping-interval fields, starts HD
 * playback and, only the first time, schedules a timer that pings the server every interval. The
 * quality buttons switch stream url and disable the active button, and a tap on the video slides
 * the title bar. Leaving through onBack or the back key stops the player and cancels the timer.
 */
package com.zaltedex.parent.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alivc.player.AliVcMediaPlayer;
import com.alivc.player.MediaPlayer;
import com.zaltedex.parent.R;
import com.zaltedex.parent.http.ClientApi;
import com.zaltedex.parent.http.PostListener;
import com.tiger.libs.ui.widget.PopupProgress;
import com.tiger.libs.utils.LogUtil;

import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class LiveActivity extends AppCompatActivity implements MediaPlayer.MediaPlayerPreparedListener, MediaPlayer.MediaPlayerErrorListener {

    private Activity activity;
    private LinearLayout title_bar;
    private SurfaceView surfaceView;
    private Button btnHd;
    private Button btnSd;
    private Button btnLd;
    private TextView titleView;

    /**
     * Non-null only between surfaceCreated and either surfaceDestroyed or leaving the screen.
     */
    private AliVcMediaPlayer player;
    private PopupProgress mPopupProgress = null;
    /**
     * Starts as "hd" because the info reply always starts the HD url; onSwitchVideo updates it.
     */
    private String videoType = "hd";
    private String time_table_id = null;

    /**
     * Chooses the slide direction of the next tap; the two animations move relative to the current
     * position, so they must alternate.
     */
    private boolean isToolBarHide = false;
    private TimerTask pingTask = null;
    /**
     * Guards the schedule call: a Timer throws IllegalStateException when the same TimerTask is
     * scheduled a second time.
     */
    private boolean pingStarted = false;
    /**
     * One Timer for the whole activity; once cancelled it cannot schedule anything again.
     */
    private Timer pingTimer = new Timer();

    private String live_id = "";
    private String live_teacher_name = "";
    private String live_subject_name = "";
    private String live_ld_url = "";
    private String live_sd_url = "";
    private String live_hd_url = "";
    /**
     * Seconds; 60 stays in force when the reply has no ping_interval key.
     */
    private int live_ping_interval = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_live);

        // May be null if the extra is missing; it is passed unchanged to both the info and ping
        // requests.
        time_table_id = getIntent().getStringExtra("time_table_id");
        LogUtil.i("time_table_id = " + time_table_id);

        activity = this;

        title_bar = findViewById(R.id.title_bar);
        surfaceView = findViewById(R.id.surfaceView);
        btnHd = findViewById(R.id.btn_hd);
        btnSd = findViewById(R.id.btn_sd);
        btnLd = findViewById(R.id.btn_ld);
        titleView = findViewById(R.id.title);

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                LogUtil.e("surfaceCreated");

                player = new AliVcMediaPlayer(LiveActivity.this, surfaceView);
                player.setPreparedListener(LiveActivity.this);
                player.setErrorListener(LiveActivity.this);

                // Each new surface builds a fresh player and triggers a fresh info fetch; the
                // handler runs after the player above already exists.
                infoGetHandler.sendEmptyMessageDelayed(0, 100);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The player may already be null when onBack or onBackPressed stopped it first.
                if (player != null) {
                    player.stop();
                    player = null;
                }
            }
        });

        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isToolBarHide) {
                    showToolBar();
                } else {
                    hideToolBar();
                }
            }
        });

        // Every exception is swallowed because an uncaught exception in a TimerTask ends the Timer
        // thread and stops all later pings; the null listener means the reply is ignored.
        pingTask = new TimerTask() {
            @Override
            public void run() {
                LogUtil.i("live_ping");
                try {
                    ClientApi.instance().live_ping(time_table_id, null);
                } catch (Exception ignored) {
                }
            }
        };
    }

    private void showToolBar() {
        // Slides the bar down by its own height from where it is now; for example, a 120 px bar
        // hidden at y = -120 returns to y = 0 over 1000 ms.
        ObjectAnimator toolBarAnim = ObjectAnimator.ofFloat(title_bar, "y", title_bar.getY(), title_bar.getY() + title_bar.getHeight());
        toolBarAnim.setDuration(1000);
        toolBarAnim.start();
        isToolBarHide = false;
    }


    private void hideToolBar() {
        // Mirror of showToolBar: a bar at y = 0 with height 120 moves to y = -120.
        ObjectAnimator toolBarAnim = ObjectAnimator.ofFloat(title_bar, "y", title_bar.getY(), title_bar.getY() - title_bar.getHeight());
        toolBarAnim.setDuration(1000);
        toolBarAnim.start();
        isToolBarHide = true;
    }


    /**
     * The message content is ignored; every message shows a new progress popup and sends one info
     * request.
     */
    Handler infoGetHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            mPopupProgress = new PopupProgress(activity);
            mPopupProgress.showPopupWindow();
            mPopupProgress.setProgress(0);
            mPopupProgress.setProgressTips("正在获取直播课堂信息");
            ClientApi.instance().live_time_table_info(time_table_id, new PostListener() {
                @Override
                public void onPostSendBefore(String tag) {

                }

                @Override
                public void onPostSuccess(String tag, String body) {
                    mPopupProgress.dismiss();
                    // The popup is dismissed first, so a null body, a missing "info" key or a null
                    // info object ends the flow quietly, with no playback and no ping timer.
                    Map res = (Map) JSON.parse(body);
                    if (res == null) {
                        return;
                    }
                    if (!res.containsKey("info")) {
                        return;
                    }
                    Map info = (Map) res.get("info");
                    if (info == null) {
                        return;
                    }
                    // Keys are matched case-insensitively; for example, "Ping_Interval": "30" sets
                    // a 30-second ping.
                    Set<String> keys = info.keySet();
                    for (String key : keys) {
                        if (key.equalsIgnoreCase("id")) {
                            live_id = info.get(key).toString();
                        }
                        if (key.equalsIgnoreCase("teacher_name")) {
                            live_teacher_name = info.get(key).toString();
                        }
                        if (key.equalsIgnoreCase("subject_name")) {
                            live_subject_name = info.get(key).toString();
                        }
                        if (key.equalsIgnoreCase("ld_url")) {
                            live_ld_url = info.get(key).toString();
                        }
                        if (key.equalsIgnoreCase("sd_url")) {
                            live_sd_url = info.get(key).toString();
                        }
                        if (key.equalsIgnoreCase("hd_url")) {
                            live_hd_url = info.get(key).toString();
                        }
                        if (key.equalsIgnoreCase("ping_interval")) {
                            live_ping_interval = Integer.valueOf(info.get(key).toString());
                        }

                    }

                    // For example, subject "Math" and teacher "Li" show as "Math / Li".
                    titleView.setText(live_subject_name+" / "+live_teacher_name);
                    player.prepareAndPlay(live_hd_url);
                    player.play();
                    // ping_interval is in seconds and Timer takes milliseconds: the first ping
                    // comes one interval after the start, then one every interval. A new surface
                    // fetches the info again, and the pings that run go on.
                    if (!pingStarted) {
                        pingTimer.schedule(pingTask, live_ping_interval * 1000L, live_ping_interval * 1000L);
                        pingStarted = true;
                    }

                    // Disabling the HD button marks it as the active quality, the same rule
                    // onSwitchVideo follows.
                    btnHd.setEnabled(false);

                    // Hiding the bar also sets the flag, so the next tap on the video brings it
                    // back.
                    hideToolBar();
                }

                @Override
                public void onPostFailed(String tag, String body) {
                    // The server's body text is shown as the error message.
                    Toast.makeText(activity, body, Toast.LENGTH_LONG).show();
                    mPopupProgress.dismiss();
                }

                @Override
                public void onPostDone(String tag) {

                }
            });
            return false;
        }
    });

    @Override
    public void onPrepared() {
    }

    @Override
    public void onError(int errorCode, String info) {
        // The bar is put back in place and forced visible, and the flag reset, so the next surface
        // tap hides it.
        title_bar.setTranslationY(0);
        title_bar.setVisibility(View.VISIBLE);
        isToolBarHide = false;
    }

    /**
     * The same steps as onBackPressed, for a view click; RESULT_OK is returned to the caller
     * either way.
     */
    public void onBack(View view) {
        if (player != null) {
            player.stop();
            player = null;
        }
        pingTimer.cancel();
        setResult(RESULT_OK);
        finish();
    }

    public void onSwitchVideo(View view) {
        // All three buttons are enabled first and then the chosen one is disabled; for example,
        // tapping SD plays live_sd_url with HD and LD left clickable. If the info reply never
        // arrived, the url is the empty default.
        btnHd.setEnabled(true);
        btnSd.setEnabled(true);
        btnLd.setEnabled(true);
        String url = "";
        switch (view.getId()) {
            case R.id.btn_hd:
                videoType = "hd";
                url = live_hd_url;
                btnHd.setEnabled(false);
                break;
            case R.id.btn_sd:
                videoType = "sd";
                url = live_sd_url;
                btnSd.setEnabled(false);
                break;
            case R.id.btn_ld:
                videoType = "ld";
                url = live_ld_url;
                btnLd.setEnabled(false);
                break;
        }
        player.prepareAndPlay(url);
        player.play();
    }


    @Override
    protected void onDestroy() {
        // A second cancel after onBack or onBackPressed has no further effect, so calling it here
        // again is harmless.
        pingTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (player != null) {
            player.stop();
            player = null;
        }
        pingTimer.cancel();
        setResult(RESULT_OK);
        finish();
    }

}
