/*
 * Hosts a WebView page whose start URL comes from the "url" extra or a push payload. Query flags
 * on that URL set the title bar, zoom, pull-to-refresh and required permissions. Link taps are
 * intercepted: plain http links open a new instance of this screen for a result. Links starting
 * with "action" run native handlers such as close, logout, live, paint and image picking. The
 * image picker keeps its upload parameters in fields across the camera or gallery round trip,
 * uploads the file, and reports back through the page's JavaScript functions upload_start and
 * upload_succeed.
 */
package com.zaltedex.parent.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.zaltedex.parent.ParentApp;
import com.zaltedex.parent.R;
import com.zaltedex.parent.config.CacheData;
import com.zaltedex.parent.config.Urls;
import com.zaltedex.parent.http.ClientApi;
import com.zaltedex.parent.http.JPushExtras;
import com.zaltedex.parent.http.PostListener;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tiger.libs.utils.LogUtil;
import com.tiger.libs.utils.NetworkUtil;
import com.tiger.libs.utils.PhotoUtils;
import com.tiger.libs.utils.UIHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements EasyPermissions callbacks so results of the request made with code 1 in onCreate are
 * delivered here; those callbacks only log.
 */
public class WebProActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Request codes for child screens; onActivityResult reloads on REQUEST_PAINT always, on
     * REQUEST_WEBPRO only when the child returns refresh=1, and lets REQUEST_LIVE fall through to
     * the image check, which ignores it.
     */
    public static final int REQUEST_WEBPRO = 1001;
    public static final int REQUEST_LIVE = 1002;
    public static final int REQUEST_PAINT = 1003;
    /**
     * Passed to PhotoUtils as request codes for the picker intents; onActivityResult handles only
     * these two for uploads, and only with RESULT_OK.
     */
    private static final int CODE_GALLERY_REQUEST = 160;
    private static final int CODE_CAMERA_REQUEST = 161;
    private static final int CODE_RESULT_REQUEST = 162;
    private static final int OUTPUT_X = 800;
    private static final int OUTPUT_Y = 600;
    /**
     * Distinguishes the two permission flows in onRequestPermissionsResult so the right picker is
     * resumed after the user grants access.
     */
    private static final int STORAGE_PERMISSIONS_REQUEST_CODE = 4;
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 3;
    private static String fileName = "";
    @SuppressLint("StaticFieldLeak")
    private static Bitmap bitmap;
    public LinearLayout titleBar;
    public WebView webView;
    public PtrClassicFrameLayout ptrFrame;
    /**
     * Starts as the launch URL, then is overwritten in onPageFinished with every finished page;
     * refresh, the error retry, action_refresh and the Referer header all use this latest value.
     */
    public String current_url;
    public ImageButton btnBack;
    public TextView titleView;
    public ImageButton btnRight;
    private LinearLayout webViewStarted;
    private LinearLayout webViewError;
    /**
     * imageFile is shared by the whole upload flow: the camera writes into it, a gallery pick is
     * re-saved into it, the upload sends it, and onPostDone deletes it and sets it to null so the
     * next pick creates a fresh name.
     */
    private Uri imageUri = null;
    private File imageFile = null;
    private Uri cropImageUri = null;
    private File cropImageFile = null;
    /**
     * Bounds for scaling gallery images; reset to 1024 on every choose_image_v2 call so values
     * from an earlier page request do not carry over.
     */
    private int upload_target_width = 1024;
    private int upload_target_height = 1024;
    /**
     * Rewritten in onPageFinished for every page, so the initial true only matters until the first
     * page finishes loading.
     */
    private boolean enable_pull_refresh = true;

    private static String scaleFileName = "";
    /**
     * Upload parameters copied from the choose_image_v2 URL; they must stay in fields because the
     * picked image arrives later, in onActivityResult.
     */
    private String upload_url;
    private String upload_school_code;
    private String upload_type;
    private String upload_el;
    private String upload_server_t;
    private String upload_server_sid;
    /**
     * Rebuilt on each showSelectDialog call; the click handlers dismiss the instance held here.
     */
    private Dialog dialog;
    private View dialogView;
    private TextView takePhoto;
    private TextView choosePhoto;
    private TextView cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webpro);

        titleBar = findViewById(R.id.title_bar);
        webView = findViewById(R.id.webView);
        ptrFrame = findViewById(R.id.fragment_rotate_header_with_text_view_frame);

        btnBack = findViewById(R.id.back);
        titleView = findViewById(R.id.title);
        btnRight = findViewById(R.id.right);

        webViewStarted = findViewById(R.id.web_started);
        webViewError = findViewById(R.id.webview_error);

        // The loading panel stays up until onPageFinished hides it; the error panel stays hidden
        // until onReceivedError shows it.
        webViewStarted.setVisibility(View.VISIBLE);
        webViewError.setVisibility(View.GONE);
        // Tapping the error panel retries the latest URL and restores the loading panel.
        webViewError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.loadUrl(current_url);
                webViewStarted.setVisibility(View.VISIBLE);
                webViewError.setVisibility(View.GONE);
            }
        });

        // Default start URL; the "url" extra replaces it, and a push payload, handled next, wins
        // over both.
        current_url = "http://www.parent-portal.example";

        if (getIntent().hasExtra("url"))
            current_url = getIntent().getStringExtra("url");

        // 从JPush传递的参数
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();

            if (bundle != null) {
                // A JSON string under the push extras key is parsed into JPushExtras and its url
                // is passed through Urls.MakeUserUrl; a parse failure is only printed and leaves
                // the earlier URL in place.
                String extras = bundle.getString("cn.jpush.android.EXTRA");
                if (extras != null) {
                    try {
                        Gson gson = new Gson();
                        JPushExtras jpex = gson.fromJson(extras, JPushExtras.class);
                        if (jpex != null) {
                            current_url = Urls.MakeUserUrl(this, jpex.getUrl());
                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        // All the flags below are read from this launch URL only; later pages never re-apply them,
        // except pull_refresh in onPageFinished.
        Uri uri = Uri.parse(current_url);

        // 保存session
        String save_session = uri.getQueryParameter("save_session");
        // A non-empty save_session value is stored before the page loads, so the first request can
        // already use it.
        if (save_session != null && save_session.length() > 0)
            CacheData.instance().saveSession(save_session);

        String page_header = uri.getQueryParameter("page_header");
        // Only the value "0" (any case) hides the title bar; a missing or other value keeps it.
        if (page_header != null && page_header.equalsIgnoreCase("0")) {
            titleBar.setVisibility(View.GONE);
        }

        String back_button = uri.getQueryParameter("back_button");
        if (back_button != null && back_button.equalsIgnoreCase("0")) {
            btnBack.setVisibility(View.GONE);
        }

        String enable_zoom = uri.getQueryParameter("enable_zoom");
        int iEnableZoom = 0;
        // Zoom is on only for enable_zoom=1; the built-in controls and zoom support are switched
        // together from this one value.
        if (enable_zoom != null && enable_zoom.equalsIgnoreCase("1")) {
            iEnableZoom = 1;
        }

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(iEnableZoom == 1);
        webSettings.setSupportZoom(iEnableZoom == 1);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.supportMultipleWindows();

        webSettings.setAppCacheMaxSize(26214400);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSavePassword(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // With no network, cached pages are used before the network is tried; online, the normal
        // cache rules apply.
        if (!NetworkUtil.checkNetwork(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        // This check only logs; it changes nothing.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            LogUtil.i("已经有WRITE_EXTERNAL_STORAGE权限，执行initStoragePath()");
        }

        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setText(title);
            }
        });
        webView.setWebViewClient(webViewClient);

        ptrFrame.setLastUpdateTimeRelateObject(this);
        // A pull reloads current_url; checkCanDoRefresh allows it only when the flag is set and
        // the content cannot scroll further up, that is, when it sits at the top.
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, final View content, View header) {
                if (!enable_pull_refresh) return false;

                return !content.canScrollVertically(-1);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back in WebView history first and closes only when there is no history
                // left; unlike onBackPressed, no result code is set here.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        String require_permissions = uri.getQueryParameter("permissions");
        // permissions is a comma list of short names, each upper-cased and prefixed, so
        // "camera,record_audio" becomes CAMERA and RECORD_AUDIO permissions with the label text
        // "拍照权限,录音"; names not listed below add no label.
        if (require_permissions != null && require_permissions.length() > 0) {
            List<String> permissions = new ArrayList<>();
            StringBuilder perms_name = new StringBuilder();

            String[] perms = require_permissions.split(",");

            for (String perm : perms) {
                permissions.add("android.permission." + perm.toUpperCase());
                if (perms_name.length() > 0) perms_name.append(",");

                if (perm.equalsIgnoreCase("CAMERA")) perms_name.append("拍照权限");
                if (perm.equalsIgnoreCase("RECORD_AUDIO")) perms_name.append("录音");
                if (perm.equalsIgnoreCase("READ_PHONE_STATE")) perms_name.append("读取电话状态");
                if (perm.equalsIgnoreCase("CALL_PHONE")) perms_name.append("拨打电话");
                if (perm.equalsIgnoreCase("ACCESS_FINE_LOCATION")) perms_name.append("获取精确位置");
                if (perm.equalsIgnoreCase("ACCESS_COARSE_LOCATION")) perms_name.append("获取粗略位置");
                if (perm.equalsIgnoreCase("READ_EXTERNAL_STORAGE")) perms_name.append("读外部存储");
                if (perm.equalsIgnoreCase("WRITE_EXTERNAL_STORAGE")) perms_name.append("读写外部存储");
            }

            Boolean bPass = EasyPermissions.hasPermissions(this, permissions.toArray(new String[permissions.size()]));
            // If any permission is missing, a non-cancelable dialog appears, both buttons finish
            // this screen, and the return below skips loadUrl, so the page never loads here.
            if (!bPass) {
                new AlertDialog.Builder(this)
                        .setTitle("授权被禁止，需要手动授权")
                        .setMessage(String.format("打开当前页面，需要下面的权限：%s，请到权限设置界面授权", perms_name.toString()))
                        .setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the system settings page for this app's package so the
                                // user can grant the permissions by hand.
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();

                return;
            }
        }

        // Reached only when no permissions were required or all of them are already held.
        webView.loadUrl(current_url);
        LogUtil.i(current_url);

        String ask_permissions = uri.getQueryParameter("ask_permissions");
        // ask_permissions=1 asks for a fixed set with request code 1 after the load starts; the
        // outcome goes to onPermissionsGranted and onPermissionsDenied.
        if (ask_permissions != null && ask_permissions.equalsIgnoreCase("1")) {
            EasyPermissions.requestPermissions(
                    this,
                    "我们的APP正常运行需要您的授权",
                    1,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.INTERNET);
        }
    }

    /**
     * Created as a field initializer, so it already exists when onCreate installs it on the
     * WebView.
     */
    WebViewClient webViewClient = new WebViewClient() {
        // Returns true for every URL it handles, which stops the WebView from loading it. The
        // branch order matters: the tenpay prefix also starts with "http", so it must be tested
        // before the generic http branch, or payment pages would open in a new screen.
        private boolean processUrl(String url) {
            LogUtil.i(url);

            if (url.startsWith("weixin://wap/pay?")) {
                // The payment scheme cannot be loaded by the WebView, so it is handed to the
                // system with ACTION_VIEW.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            } else if (url.startsWith("https://wx.tenpay.com")) {
                // The payment page loads in this same WebView with the current page sent as
                // Referer.
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", current_url);
                webView.loadUrl(url, extraHeaders);
                return true;
            } else if (url.startsWith("http")) {
                // Every other http or https link opens a new instance of this screen for result,
                // so the opener can reload when the child closes with refresh=1.
                Intent intent = new Intent(WebProActivity.this, WebProActivity.class);
                intent.putExtra("url", Urls.MakeUserUrl(WebProActivity.this, url));
                startActivityForResult(intent, REQUEST_WEBPRO);
                return true;
            } else if (url.startsWith("action")) {
                // The host picks the handler; because each test is separate, an unknown host runs
                // nothing but still returns true, so an action URL is never loaded as a page.
                Uri uri = Uri.parse(url);

                if (uri.getHost().compareToIgnoreCase("main") == 0) {
                    action_main(uri);
                }
                if (uri.getHost().compareToIgnoreCase("logout") == 0) {
                    action_logout(uri);
                }
                if (uri.getHost().compareToIgnoreCase("close") == 0) {
                    action_close(uri);
                }
                if (uri.getHost().compareToIgnoreCase("refresh") == 0) {
                    action_refresh(uri);
                }
                if (uri.getHost().compareToIgnoreCase("live") == 0) {
                    action_live(uri);
                }
                if (uri.getHost().compareToIgnoreCase("choose_image_v2") == 0) {
                    action_choose_image_v2(uri);
                }
                if (uri.getHost().compareToIgnoreCase("image_view") == 0) {
                    action_image_view(uri);
                }

                if (uri.getHost().compareToIgnoreCase("paint_v2") == 0) {
                    action_paint_v2(uri);
                }

                return true;
            }

            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (processUrl(url)) return true;
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.i(url);
            if (processUrl(url)) return true;
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Also fires for failed sub-resources, and the panel stays visible until the user taps
            // it to retry.
            super.onReceivedError(view, request, error);
            webViewError.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Hides the loading panel, ends any running pull animation and records the finished
            // URL as current_url.
            webViewStarted.setVisibility(View.GONE);

            ptrFrame.refreshComplete();

            current_url = url;

            Uri uri = Uri.parse(current_url);
            String enable_pull = uri.getQueryParameter("pull_refresh");

            // Pull-to-refresh is enabled only when the finished page's own URL has pull_refresh=1;
            // for example "?pull_refresh=0" or no parameter leaves it off.
            enable_pull_refresh = false;
            if (enable_pull != null && enable_pull.equalsIgnoreCase("1")) {
                enable_pull_refresh = true;
            }

        }
    };

    private void action_logout(Uri uri) {
        // 退出IM登录
        if (CacheData.instance().getSession().getIm_sign().length() > 0) {
            // The IM kit is uninitialised only when the stored session has a non-empty IM sign.
            TUIKit.unInit();
        }

        // The session is replaced by a minimal JSON object with initialize and permissions_asked
        // set to "1", and then the splash screen starts.
        Map<String, String> session = new HashMap<String, String>();
        session.put("initialize", "1");
        session.put("permissions_asked", "1");

        CacheData.instance().saveSession(JSON.toJSONString(session));

        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    private void action_main(Uri uri) {
        // only the platform's own pages may store a session or a school domain
        String page = Uri.parse(String.valueOf(webView.getUrl())).getHost();
        boolean trusted = page != null && (page.equalsIgnoreCase(Uri.parse(Urls.CENTER_URL_ROOT).getHost())
                || page.equalsIgnoreCase(Uri.parse(Urls.SchoolDomainUrl).getHost()));
        String save_session = uri.getQueryParameter("save_session");
        if (trusted && save_session != null && save_session.length() > 0)
            CacheData.instance().saveSession(save_session);

        String activity = uri.getQueryParameter("activity");
        // Only activity=main starts MainActivity; any other value can still store a session, but
        // it stays on this screen.
        if (activity != null && activity.equalsIgnoreCase("main")) {
            String domain_url = uri.getQueryParameter("domain_url");
            if (trusted && domain_url != null && domain_url.length() > 0) {
                // Stored both in the static Urls field and in CacheData, always prefixed with
                // https.
                Urls.SchoolDomainUrl = String.format("https://%s", domain_url);
                CacheData.instance().setDomain_url(domain_url);
            }

            Intent intent = new Intent(this, MainActivity.class);
            String value = uri.getQueryParameter("has_im");
            String im_sdkid = uri.getQueryParameter("im_sdkid");

            // has_im is 1 only for the value "1", and it is passed on only when im_sdkid is above
            // zero; for example has_im=1 with im_sdkid=0 sends has_im 0 and im_sdkid 0.
            int has_im = 0;
            if (value != null && value.equalsIgnoreCase("1")) {
                has_im = 1;
            }

            int sdkid = 0;
            if (im_sdkid != null) sdkid = Integer.parseInt(im_sdkid);

            if (sdkid > 0) {
                intent.putExtra("has_im", has_im);
            } else {
                intent.putExtra("has_im", 0);
            }
            intent.putExtra("im_sdkid", sdkid);

            startActivity(intent);
            finish();
        }
    }

    private void action_quit(Uri uri) {
        finishAndRemoveTask();
        System.exit(0);
        Process.killProcess(Process.myPid());
    }

    private void action_close(Uri uri) {
        // Every query parameter becomes a string extra on a RESULT_OK result; the opening screen
        // reads "refresh" from it, so "close?refresh=1" makes the opener reload.
        Intent intent = new Intent();
        Set<String> names = uri.getQueryParameterNames();
        for (String name : names) {
            intent.putExtra(name, uri.getQueryParameter(name));
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private void action_refresh(Uri uri) {
        // Reloads the last finished page, not the launch URL.
        webView.loadUrl(current_url);
    }

    private void action_live(Uri uri) {
        // Forwards all query parameters unchanged as string extras.
        Intent intent = new Intent(this, LiveActivity.class);
        Set<String> names = uri.getQueryParameterNames();
        for (String name : names) {
            intent.putExtra(name, uri.getQueryParameter(name));
        }
        startActivityForResult(intent, REQUEST_LIVE);
    }

    private void action_choose_image_v2(Uri uri) {
        upload_url = uri.getQueryParameter("upload_url");
        upload_school_code = uri.getQueryParameter("school_code");
        upload_type = uri.getQueryParameter("type");
        upload_el = uri.getQueryParameter("el");
        upload_server_t = uri.getQueryParameter("t");
        upload_server_sid = uri.getQueryParameter("sid");

        // Width and height fall back to 1024 when absent; other values are parsed as integers.
        upload_target_width = 1024;
        upload_target_height = 1024;
        if (uri.getQueryParameter("target_width") != null) {
            upload_target_width = Integer.parseInt(uri.getQueryParameter("target_width"));
        }
        if (uri.getQueryParameter("target_height") != null) {
            upload_target_height = Integer.parseInt(uri.getQueryParameter("target_height"));
        }

        String choose_type = uri.getQueryParameter("choose_type");
        // No choose_type shows the camera/album sheet; "camera" and "album" go straight to their
        // permission checks; any other value does nothing.
        if (choose_type == null) {
            showSelectDialog();
        } else if (choose_type.equalsIgnoreCase("camera")) {
            autoObtainCameraPermission();
        } else if (choose_type.equalsIgnoreCase("album")) {
            autoObtainStoragePermission();
        }
    }

    private void action_image_view(Uri uri) {
        String image_url = uri.getQueryParameter("image_url");
        Intent intent = new Intent(WebProActivity.this, ScaleImageViewActivity.class);
        // image_url is forwarded as-is, so it may be null when the parameter is missing.
        intent.putExtra("image_url", image_url);
        startActivity(intent);
    }

    private void action_paint_v2(Uri uri) {
        // Forwards all query parameters; whatever PaintActivity returns, onActivityResult reloads
        // the current page.
        Intent intent = new Intent(this, PaintActivity.class);
        Set<String> names = uri.getQueryParameterNames();
        for (String name : names) {
            intent.putExtra(name, uri.getQueryParameter(name));
        }
        startActivityForResult(intent, REQUEST_PAINT);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // RESULT_CANCELED with no data means an opener waiting on REQUEST_WEBPRO does not
            // reload.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    protected void refresh() {
        webView.loadUrl(current_url);
    }

    private void showSelectDialog() {
        // A new dialog is built on each call and replaces the fields; each option starts its
        // permission path before dismissing the sheet.
        dialog = new Dialog(WebProActivity.this, R.style.MY_AlertDialog);
        dialog.setCanceledOnTouchOutside(true);

        dialogView = LayoutInflater.from(WebProActivity.this).inflate(R.layout.dialog_layout, null);
        takePhoto = dialogView.findViewById(R.id.tv1);
        choosePhoto = dialogView.findViewById(R.id.tv2);
        cancel = dialogView.findViewById(R.id.btn_cancel);
        takePhoto.setText("拍照");
        choosePhoto.setText("选择照片");
        cancel.setText("取消");

        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autoObtainCameraPermission();
                dialog.dismiss();
            }
        });

        choosePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autoObtainStoragePermission();
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(dialogView);
        Window dialogWindow = dialog.getWindow();
        // Placed at the bottom of the screen; with bottom gravity, y=20 lifts it 20 pixels off the
        // edge.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 20;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    public boolean hasSdcard() {
        // True only for MEDIA_MOUNTED; storage mounted read-only counts as unavailable.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    // 选择拍照
    private void autoObtainCameraPermission() {
        // All three permissions must be held; otherwise all three are requested, and the flow
        // resumes in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            if (hasSdcard()) {
                // An existing imageFile is reused; otherwise a camera_<millis>.jpg file is named
                // at the root of external storage.
                if (imageFile == null)
                    imageFile = new File(Environment.getExternalStorageDirectory().getPath() + "/camera_" + String
                            .valueOf(System.currentTimeMillis()) + ".jpg");
                imageUri = Uri.fromFile(imageFile);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(this,
                            ParentApp.instance().getApplicationContext().getPackageName() + ".fileprovider", imageFile);//通过FileProvider创建一个content类型的Uri
                }
                PhotoUtils.takePicture(this, imageUri, CODE_CAMERA_REQUEST);
            } else {
                UIHelper.ToastMessage("设备没有SD卡！");
            }
        } else {
            // The toast appears only when the user has denied the camera before; the request is
            // made either way.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                UIHelper.ToastMessage("您已经拒绝过一次");
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest
                    .permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    CAMERA_PERMISSIONS_REQUEST_CODE);
        }
    }

    // 选择照片
    private void autoObtainStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission
                .WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Both storage permissions must be held before the gallery picker opens; otherwise
            // they are requested with the storage code.
            PhotoUtils.openPic(this, CODE_GALLERY_REQUEST);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    STORAGE_PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case CAMERA_PERMISSIONS_REQUEST_CODE: {
                // Only the first result, CAMERA, is checked before the camera flow is repeated; a
                // new file here is named gallery_<millis>.jpg rather than camera_.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (hasSdcard()) {
                        if (imageFile == null)
                            imageFile = new File(Environment.getExternalStorageDirectory().getPath() + "/gallery_" +
                                    String.valueOf(System.currentTimeMillis()) + ".jpg");
                        imageUri = Uri.fromFile(imageFile);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            imageUri = FileProvider.getUriForFile(this,
                                    ParentApp.instance().getApplicationContext().getPackageName() + ".fileprovider",
                                    imageFile);//通过FileProvider创建一个content类型的Uri
                        }
                        LogUtil.i(imageFile.toString());
                        LogUtil.i(imageUri.toString());
                        PhotoUtils.takePicture(this, imageUri, CODE_CAMERA_REQUEST);
                    } else {
                        UIHelper.ToastMessage("设备没有SD卡");
                    }
                }
                break;
            }

            case STORAGE_PERMISSIONS_REQUEST_CODE:
                // Only the first result, READ_EXTERNAL_STORAGE, decides whether the gallery opens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhotoUtils.openPic(this, CODE_GALLERY_REQUEST);
                }
                break;
        }
    }

    /**
     * Writes the bitmap as PNG; PNG is lossless, so the quality value 100 has no effect. A null
     * bitmap leaves an empty file.
     */
    public static void SavePhotoToSDCard(Bitmap btp, File fName) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fName);
            if (null != fos) {
                if (null != btp) {
                    //全部压缩质量，并写入流中
                    if (btp.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                        fos.flush();
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // On an open or write failure a partly written file is deleted, so no broken image is
            // left for upload.
            if (fName.exists()) {
                fName.delete();
            }
            e.printStackTrace();
        } catch (IOException e) {
            if (fName.exists()) {
                fName.delete();
            }
            e.printStackTrace();
        } finally {
            try {
                if (null != fos) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Child-screen results are handled first and return whatever their result code, so they
        // never reach the upload path.
        if (requestCode == REQUEST_PAINT) {
            webView.loadUrl(current_url);
            return;
        } else if (requestCode == REQUEST_WEBPRO) {
            if (data != null) {
                String refresh = data.getStringExtra("refresh");
                // A missing or empty refresh extra counts as "0"; only "1" reloads.
                if (refresh == null || refresh.length() == 0) refresh = "0";

                int iRefresh = Integer.parseInt(refresh);
                if (iRefresh == 1) {
                    webView.loadUrl(current_url);
                }
            }
            return;
        }

        // Everything except a successful camera or gallery result stops here, including
        // REQUEST_LIVE and cancelled picks.
        if ((requestCode != CODE_CAMERA_REQUEST && requestCode != CODE_GALLERY_REQUEST) || resultCode != RESULT_OK) {
            return;
        }

        try {
            // A camera result needs no work here because the camera app already wrote the photo
            // into imageFile; only gallery picks are decoded, scaled and re-saved.
            if (requestCode == CODE_GALLERY_REQUEST) { //对图片进行缩放，并保存
                Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                int width = originalBitmap.getWidth();
                int height = originalBitmap.getHeight();
                Matrix m = new Matrix();
                // The smaller ratio keeps the aspect and fits both bounds; for example 4000x3000
                // with 1024x1024 gives min(0.256, 0.341)=0.256, so 1024x768. Smaller images are
                // scaled up: 800x600 gives 1.28, also 1024x768.
                float scale = Math.min((float) upload_target_width / width, (float) upload_target_height / height);
                m.postScale(scale, scale); // 按页面要求的尺寸等比缩放
                Bitmap resizeBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, width, height, m, true);

                if (imageFile == null) {
                    imageFile = new File(Environment.getExternalStorageDirectory().getPath() + "/gallery_" +
                            String.valueOf(System.currentTimeMillis()) + ".jpg");
                }
                SavePhotoToSDCard(resizeBitmap, imageFile);
            }

            // Tells the page the upload has begun before the request is sent, using the same type
            // and el values the success callback will pass.
            String js = String.format("upload_start('%s', '%s')", escapeJs(upload_type), escapeJs(upload_el));
            LogUtil.i(js);
            webView.evaluateJavascript(js, null);

            ClientApi.instance().upload_image(upload_url, upload_server_t, upload_server_sid, upload_school_code,
                    upload_type, imageFile,
                    new PostListener() {
                        @Override
                        public void onPostSendBefore(String url) {

                        }

                        @Override
                        public void onPostSuccess(String url, String data) {
                            // Expects {"data":[{"name":...,"value":...}]} and takes the values
                            // whose names are src and short_url; a name that does not appear
                            // leaves its value as an empty string.
                            Map map = (Map) JSON.parse(data);
                            if (map == null) return;

                            if (!map.containsKey("data")) return;

                            JSONArray array = (JSONArray) map.get("data");
                            String src = "", src_short_url = "";
                            for (Object item : array) {
                                Map row = (Map) item;
                                if (row.get("name").toString().equalsIgnoreCase("src")) {
                                    src = row.get("value").toString();
                                }
                                if (row.get("name").toString().equalsIgnoreCase("short_url")) {
                                    src_short_url = row.get("value").toString();
                                }
                            }

                            // 二级回调，调用js中的upload_succeed函数
                            String js = String.format("upload_succeed('%s', '%s', '%s', '%s')", escapeJs(upload_type),
                                    escapeJs(upload_el), escapeJs(src), escapeJs(src_short_url));
                            LogUtil.i(js);
                            webView.evaluateJavascript(js, null);
                        }

                        @Override
                        public void onPostFailed(String url, String data) {
                            UIHelper.ToastMessage("上传图片失败，请稍后再试");
                        }

                        @Override
                        public void onPostDone(String url) {
                            // Deletes the uploaded file and clears the field, so the next pick
                            // builds a new file name instead of reusing this one.
                            imageFile.delete();
                            imageFile = null;
                        }
                    });
        } catch (Exception e) {
            // Any error in decoding, scaling or starting the upload, such as null picker data,
            // ends as a log line and a toast.
            LogUtil.e(e.getMessage());
            UIHelper.ToastMessage("上传图片错误：" + e.getMessage());
        }
    }

    private static String escapeJs(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    if (c < 0x20 || c == '<' || c == '>' || c == 0x2028 || c == 0x2029) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only logs each granted permission; the WRITE_EXTERNAL_STORAGE check below also only
        // logs.
        for (String s : perms) {
            LogUtil.i(String.format("权限：%s 已经授权", s));
        }
        if (perms.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            LogUtil.i("WRITE_EXTERNAL_STORAGE权限已经被授权，执行initStoragePath()");
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Denials are only logged; nothing retries or closes the screen.
        for (String s : perms) {
            LogUtil.i(String.format("权限：%s 已被拒绝授权", s));
        }
    }
}
