/*
 * Shows a series of remote images one page at a time on a zoomable sketch view, lets the user draw
 * on them, and uploads each edited page to replace the server copy. onCreate turns the intent's
 * string extras into the static theFiles list and opens the starting page through switch_index.
 * switch_index first saves any pending strokes, then shows the page's cached bitmap or starts
 * RetrieveImageTask to download it. save writes the drawing to a JPEG on external storage and
 * uploads it, and its callbacks check theFileIndex before redrawing. Button state is recomputed by
 * button_status, either directly or through mHandler 100 ms after the sketch view reports a
 * change.
 */
package com.zaltedex.parent.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zaltedex.parent.ParentApp;
import com.zaltedex.parent.R;
import com.zaltedex.parent.http.ClientApi;
import com.zaltedex.parent.http.PostListener;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.tiger.libs.ui.widget.PopupProgress;
import com.tiger.libs.utils.LogUtil;
import com.tiger.libs.workbox.PathViewListener;
import com.tiger.libs.workbox.PenStrockAndColorSelect;
import com.tiger.libs.workbox.ScaleSketchView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class PaintActivity extends AppCompatActivity implements PathViewListener {

    /**
     * Filled from intent extras in onCreate and passed unchanged to upload_image_replace on every
     * save.
     */
    private String upload_url, file_server_url, upload_school_code;
    private String upload_server_t, upload_server_sid;
    private String upload_type;

    private ScaleSketchView pathView = null;
    private TextView titleView;
    private Button btnPencil,btnColor, btnUndo, btnSave, btnPrevious, btnNext;
    private PenStrockAndColorSelect penStrockAndColorSelect = null;
    private LinearLayout linearLayout = null;
    private PopupProgress mPopupProgress = null;

    static private final int PICTURE_REQUEST_GALLERY = 110;
    static private final int PICTURE_REQUEST_GALLERY_PERMISSION = 120;
    /**
     * onCreate resets both to 1024 and then overrides them from the target_width and target_height
     * extras when those are present.
     */
    private int upload_target_width = 1024, upload_target_height = 1024;

    /**
     * Index of the page on screen. Asynchronous callbacks compare their own index with it to tell
     * whether their page is still showing.
     */
    private static int theFileIndex = 0;

    /**
     * One page. full_url is file_server_url + "/" + short_url. bitmap holds the downloaded image,
     * or the last saved drawing once save has run. local_file stays null until the first save of
     * that page.
     */
    public class FileItem {
        public String type, full_url, short_url;
        public Bitmap bitmap;
        public File local_file;
    }

    /**
     * Static and cleared at the start of every onCreate, so a new instance replaces the pages of
     * any earlier one.
     */
    private static List<FileItem> theFiles = new ArrayList<>();

    private boolean isEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_paint);

        /** Intent Params **/
        // the web page's query values arrive as strings
        int is_edit_i = Integer.parseInt(getIntent().hasExtra("is_edit") ? getIntent().getStringExtra("is_edit") : "1");
        // A missing is_edit extra defaults to "1", which turns editing on; any other number makes
        // the page read-only, and a non-numeric value throws NumberFormatException.
        isEdit = (is_edit_i == 1);

        String shortUrls = getIntent().getStringExtra("short_urls");
        // short_urls must be present. Splitting "a.jpg,b.jpg" gives two pages, and an empty string
        // still gives one page with an empty short_url.
        String[] shorts = shortUrls.split(",");
        // The index extra is 1-based and defaults to the first page.
        int index = Integer.parseInt(getIntent().hasExtra("index") ? getIntent().getStringExtra("index") : "1");

        this.upload_url = getIntent().getStringExtra("upload_url");
        this.file_server_url = getIntent().getStringExtra("file_server_url");
        this.upload_school_code = getIntent().getStringExtra("school_code");
        this.upload_type = getIntent().getStringExtra("type");

        this.upload_server_t = getIntent().getStringExtra("t");
        this.upload_server_sid = getIntent().getStringExtra("sid");

        this.upload_target_width = 1024;
        this.upload_target_height = 1024;
        // The default is kept unless the extra is present; a non-numeric value throws.
        if(getIntent().getStringExtra("target_width") != null) {
            this.upload_target_width = Integer.parseInt(getIntent().getStringExtra("target_width"));
        }
        if(getIntent().getStringExtra("target_height") != null) {
            this.upload_target_height = Integer.parseInt(getIntent().getStringExtra("target_height"));
        }

        /**UI Forms**/
        titleView = findViewById(R.id.title);
        btnPencil = findViewById(R.id.btn_pen);
        btnColor = findViewById(R.id.btn_color);
        btnUndo = findViewById(R.id.btn_undo);
        btnSave = findViewById(R.id.btn_save);
        btnPrevious = findViewById(R.id.btn_previous);
        btnNext = findViewById(R.id.btn_next);

        RelativeLayout rootView = findViewById(R.id.mainRootView);

        /** Canvas InitialIZE */
        this.pathView = new ScaleSketchView(this.getApplicationContext());
        // Inserting at child position 0 draws the sketch view first, so the layout's buttons stay
        // on top of it.
        rootView.addView(this.pathView, 0);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ParentApp.instance().getApplicationContext());
        // Pen colour and width come from the default shared preferences, falling back to 1 and 0
        // when the keys are absent.
        pathView.getPathView().setPaintColor(sp.getInt("current_path_type", 1));
        pathView.getPathView().setPaintWidth(sp.getInt("point_width", 0));
        // Registers this activity so pathViewChanged is called when the drawing changes.
        pathView.getPathView().addListener(this);

        this.linearLayout = findViewById(R.id.ll_btn_group);
        this.penStrockAndColorSelect = findViewById(R.id.strock_color_select);

        // In read-only mode the sketch view is told not to accept drawing; button_status hides the
        // drawing buttons to match.
        this.pathView.getPathView().setEdit(isEdit);

        //FileData
        PaintActivity.theFiles.clear();
        // Each page starts with no bitmap and no local file, so its first visit always downloads.
        for (String item: shorts) {
            FileItem fileItem = new FileItem();
            fileItem.type = this.upload_type;
            fileItem.short_url = item;
            fileItem.full_url = this.file_server_url + "/" + item;
            fileItem.local_file = null;
            fileItem.bitmap = null;
            PaintActivity.theFiles.add(fileItem);
        }
        // Converts to 0-based and clamps: 0 or a negative value becomes 0, and a value past the
        // end falls back to 0 in the call below. For example, index "5" with 3 pages becomes 4,
        // which is not below 3, so page 0 opens.
        index = index - 1;
        if(index < 0) {
            index = 0;
        }
        this.switch_index( index < theFiles.size() ? index : 0);

    }

    @Override
    protected void onStop() {
        LogUtil.i("TESTTEST", "onStop");
        super.onStop();
    }

    /**
     * Pending strokes are saved before theFileIndex changes, because save reads theFileIndex to
     * know which page it is writing. nextIndex is not range-checked here, so a value outside the
     * list makes get throw.
     */
    private void switch_index(int nextIndex){
        if(pathView.getPathView().isChanged()) {
            this.save(null);
        }
        PaintActivity.theFileIndex = nextIndex;

        // A page visited before reuses its cached bitmap. Otherwise the download runs in the
        // background, and the buttons and title below already show the new page while it loads.
        if(PaintActivity.theFiles.get(theFileIndex).bitmap == null) {
            ToastUtil.toastShortMessage("开始读取图片...");
            new RetrieveImageTask().execute(theFileIndex);
        }
        else {
            this.pathView.getPathView().clearPath();
            this.pathView.addBackgroudImage(PaintActivity.theFiles.get(theFileIndex).bitmap);
            pathView.undoPath();
        }
        this.button_status();
    }

    /**
     * The title is 1-based, so index 0 of 3 pages shows (1/3). Save and Undo are enabled only
     * while there are unsaved strokes. Previous and Next are disabled at the ends of the list and
     * when there is a single page. All drawing controls are hidden in read-only mode.
     */
    private void button_status() {
        int f_index = theFileIndex;
        this.titleView.setText(String.format("作业 (%d/%d)", f_index+1, theFiles.size()));

        if (pathView.getPathView().isChanged() ) {
            this.btnSave.setBackgroundResource(R.drawable.my_cursor);
        }
        else {
            this.btnSave.setBackgroundResource(R.drawable.selector_face_text);
        }
        this.btnSave.setEnabled(pathView.getPathView().isChanged());
        this.btnPrevious.setEnabled(f_index > 0 && theFiles.size() > 1);
        this.btnNext.setEnabled(f_index < theFiles.size()-1 && theFiles.size() > 1);
        this.btnUndo.setEnabled(this.pathView.getPathView().isChanged());

        this.btnPencil.setVisibility(this.isEdit ? View.VISIBLE: View.GONE);
        this.btnColor.setVisibility(this.isEdit ? View.VISIBLE: View.GONE);
        this.btnUndo.setVisibility(this.isEdit ? View.VISIBLE: View.GONE);
        this.btnSave.setVisibility(this.isEdit ? View.VISIBLE: View.GONE);
    }

    /**
     * The changed flag is ignored; button_status reads isChanged itself 100 ms later on the main
     * thread.
     */
    @Override
    public void pathViewChanged(boolean changed) {
        mHandler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * Bound to the main looper so button_status touches views on the UI thread. Every message,
     * whatever its what value, only refreshes the buttons.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            PaintActivity.this.button_status();
        }
    };

    /**
     * finish is called right after save returns, without waiting for the upload to complete.
     */
    public void back(View view) {
        if (this.pathView.getPathView().isChanged()) {
            // its upload reads the file later, and deletes the files when it is done
            this.save(null);
        } else {
            delete_files();
        }

        finish();
    }

    /**
     * Deletes each page's local JPEG but keeps the list entries and bitmaps; a failed delete is
     * ignored.
     */
    private void delete_files() {
        for (FileItem item: PaintActivity.theFiles) {
            if (item.local_file != null) {
                item.local_file.delete();
            }
        }
    }

    /**
     * Relies on button_status disabling Previous on the first page, since switch_index would
     * otherwise be asked for index -1.
     */
    public void previous(View view) {
        this.switch_index(PaintActivity.theFileIndex-1);
    }

    /**
     * Relies on button_status disabling Next on the last page.
     */
    public void next(View view) {
        this.switch_index(PaintActivity.theFileIndex+1);
    }

    public void eraser(View view) {
        pathView.useEraser();
    }

    /**
     * Hides the button bar and shows the selector in width mode. Both callbacks restore the bar,
     * and only a change applies the chosen position as the pen width.
     */
    public void stroke(View view) {
        linearLayout.setVisibility(View.GONE);
        penStrockAndColorSelect.setVisibility(View.VISIBLE);
        penStrockAndColorSelect.setCURRENT_TYPE(PenStrockAndColorSelect.TYPE_WIDTH);
        penStrockAndColorSelect.setCallback(new PenStrockAndColorSelect.ColorSelectorCallback() {
            @Override
            public void onColorSelectCancel(PenStrockAndColorSelect view) {
                penStrockAndColorSelect.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onColorSelectChange(PenStrockAndColorSelect view) {
                int pointPosition = view.getPenPosition();
                penStrockAndColorSelect.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);

                pathView.setPaintWidth(pointPosition);
            }
        });
    }

    public void undo(View view) {
        pathView.undoPath();
    }

    /**
     * The pattern gives the date, a 12-hour clock time and milliseconds. The random suffix (0 to
     * 99998) separates names made within the same millisecond, or twelve hours apart.
     */
    private static String getFileName() {
        Date date = new Date(System.currentTimeMillis());

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_hhmmssSSS");
        return dateFormat.format(date) + "_" + new Random().nextInt(99999);
    }

    /**
     * Called with a null view from switch_index and back. The page's file is created once and
     * overwritten by later saves. The saved drawing replaces the page's cached bitmap, so
     * revisiting the page shows the annotated image. If the sketch view returns no bitmap, nothing
     * is written or uploaded.
     */
    public void save(View view) {
        // the upload's reply may come after the page has changed
        final int fileIndex = theFileIndex;
        try {
            //SAVE LOCAL FILE
            if(PaintActivity.theFiles.get(theFileIndex).local_file == null) {
                String imgName = PaintActivity.getFileName() + ".jpg";
                PaintActivity.theFiles.get(theFileIndex).local_file = new File(Environment.getExternalStorageDirectory(), imgName);
            }

            PaintActivity.theFiles.get(theFileIndex).bitmap = pathView.getPathView().save();
            if(PaintActivity.theFiles.get(theFileIndex).bitmap == null) {
                ToastUtil.toastLongMessage("保存图片失败");
                return;
            }

            // Written at JPEG quality 100; any failure while opening, writing or starting the
            // upload is caught below and reported with a toast.
            FileOutputStream out = new FileOutputStream(PaintActivity.theFiles.get(theFileIndex).local_file);
            PaintActivity.theFiles.get(theFileIndex).bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            //UPLOAD TO SERVER
            ClientApi.instance().upload_image_replace(this.upload_url, this.upload_server_t, this.upload_server_sid, this.upload_school_code,
                    PaintActivity.theFiles.get(theFileIndex).type, PaintActivity.theFiles.get(theFileIndex).short_url,
                    PaintActivity.theFiles.get(theFileIndex).local_file, (new PostListener() {
                        @Override
                        public void onPostSendBefore(String url) {
                        }

                        // Local files are deleted here only once the activity is finishing, that
                        // is after back; while it stays open the files are kept and later saves of
                        // the page reuse them.
                        @Override
                        public void onPostDone(String url) {
                            if (isFinishing()) delete_files();
                        }

                        @Override
                        public void onPostFailed(String url, String result) {
                            ToastUtil.toastLongMessage("上传失败: " + result);
                        }

                        // The sketch view is reset to the saved image only if the user is still on
                        // the saved page. The buttons are refreshed in either case.
                        @Override
                        public void onPostSuccess(String url, String result) {
                            ToastUtil.toastLongMessage("上传成功");
                            if (PaintActivity.theFileIndex == fileIndex) {
                                pathView.getPathView().addBackgroudImage(PaintActivity.theFiles.get(fileIndex).bitmap);
                                pathView.getPathView().clearPath();
                            }
                            PaintActivity.this.button_status();
                        }
                    }));
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastUtil.toastLongMessage("保存图片失败");
        }
    }

    /**
     * Same flow as stroke, but the selector opens in colour mode and the chosen position becomes
     * the pen colour.
     */
    public void color(View view) {
        linearLayout.setVisibility(View.GONE);
        penStrockAndColorSelect.setVisibility(View.VISIBLE);
        penStrockAndColorSelect.setCURRENT_TYPE(PenStrockAndColorSelect.TYPE_COLOR);
        penStrockAndColorSelect.setCallback(new PenStrockAndColorSelect.ColorSelectorCallback() {
            @Override
            public void onColorSelectCancel(PenStrockAndColorSelect view) {
                penStrockAndColorSelect.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onColorSelectChange(PenStrockAndColorSelect view) {
                int colorPosition = view.getPenPosition();
                penStrockAndColorSelect.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);

                pathView.setPaintColor(colorPosition);
            }
        });
    }

    /**
     * Only the gallery permission request is handled: when it is granted, the system image picker
     * opens with request code PICTURE_REQUEST_GALLERY. Other request codes and denials do nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case PICTURE_REQUEST_GALLERY_PERMISSION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, PICTURE_REQUEST_GALLERY);
                }
                return;
            }
        }
    }

    /**
     * Downloads one page's full_url on a background thread, stores the decoded bitmap straight
     * into theFiles, and returns "ok", or null on failure.
     */
    class RetrieveImageTask extends AsyncTask<Integer, Integer, String> {
        private Exception exception;
        private int index;

        protected String doInBackground(Integer... index) {
            try {
                // Kept in a field so onPostExecute knows which page this download belongs to.
                this.index = index[0];
                LogUtil.i("TESTTEST", theFiles.get(this.index).full_url);
                URL url = new URL(theFiles.get(this.index).full_url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream gives null for data it cannot decode, which becomes a failure
                // result. An HTTP error status makes getInputStream throw an IOException, which is
                // also reported as a failure.
                theFiles.get(this.index).bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                return theFiles.get(this.index).bitmap == null ? null : "ok";
            } catch (IOException e) {
                return null;
            }
        }

        /**
         * Runs on the main thread. A failure always shows a toast. If the user has moved to
         * another page, the bitmap stays cached for a later switch_index and nothing is drawn.
         */
        protected void onPostExecute(final String ret) {
            if(ret == null || (!ret.equals("ok"))) {
                ToastUtil.toastLongMessage("打开图片失败");
                return;
            }
            if(PaintActivity.theFileIndex != this.index) {
                return;
            }
            // Sets the background first and then clears strokes, and refreshes the buttons with
            // the same 100 ms delay used by pathViewChanged.
            PaintActivity.this.pathView.addBackgroudImage(theFiles.get(this.index).bitmap);
            PaintActivity.this.pathView.getPathView().clearPath();
            PaintActivity.this.pathView.undoPath();
            PaintActivity.this.mHandler.sendEmptyMessageDelayed(0, 100);
            ToastUtil.toastShortMessage("图片已读入");

            // The gesture hint differs between edit and read-only mode.
            if(PaintActivity.this.isEdit) {
                ToastUtil.toastLongMessage("双指移动和放大缩小，单指批阅");
            }
            else {
                ToastUtil.toastLongMessage("双指移动和放大缩小");
            }

        }
    }
}
