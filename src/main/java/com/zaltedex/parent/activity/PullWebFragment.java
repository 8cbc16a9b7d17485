/*
 * Shows the page named by the current_url argument in a WebView with pull-to-refresh, a loading
 * overlay and a tap-to-retry error overlay. onCreateView finds the views and reads the argument,
 * and onActivityCreated configures the WebView and starts the first load, so the views must exist
 * before the settings step. Each finished page updates current_url, the title and the back button,
 * so refresh and retry reload the last page that finished. Link clicks are sent to processUrl: web
 * links open in WebProActivity, and action URLs run native code such as logout.
 */
package com.zaltedex.parent.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.zaltedex.parent.R;
import com.zaltedex.parent.config.CacheData;
import com.zaltedex.parent.config.Urls;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tiger.libs.utils.LogUtil;
import com.tiger.libs.utils.NetworkUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.HashMap;
import java.util.Map;

public class PullWebFragment extends Fragment {

    public PtrClassicFrameLayout ptrFrame;
    public WebView webView;
    public String current_url;
    private Activity activity;

    private LinearLayout webViewStarted;
    private LinearLayout webViewError;

    public TextView titleView;
    public Button backButton;
    /**
     * Wraps Event.preventDefault. While the flag is true, each call asks
     * nativeInterface.h5NeedEvent and stores its answer in the flag, so once h5NeedEvent returns
     * false, later calls stop asking and only run the original preventDefault.
     */
    private static final String INJECT_JAVASCRIPT = "javascript:"
            + "window.__needNotifyNative__=true;"
            + "var oldPreventDefault = Event.prototype.preventDefault;"
            + "Event.prototype.preventDefault = function(){"
            + "    if(window.__needNotifyNative__){"
            + "        window.__needNotifyNative__=window.nativeInterface.h5NeedEvent();"
            + "    }"
            + "    oldPreventDefault.call(this)"
            + "};";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept for the connectivity check and for building URLs in processUrl.
        this.activity = getActivity();

        View view = inflater.inflate(R.layout.fragment_pullweb, container,
                false);

        this.webView = view.findViewById(R.id.webView);
        this.ptrFrame = view
                .findViewById(R.id.fragment_rotate_header_with_text_view_frame);
        titleView = view.findViewById(R.id.title);
        this.backButton = view.findViewById(R.id.btn_back);
        this.backButton.setOnClickListener(this::onBackClick);

        this.webViewStarted = view.findViewById(R.id.web_started);
        this.webViewError = view.findViewById(R.id.webview_error);
        // Loading starts with the progress overlay shown; the error overlay appears only from
        // onReceivedError.
        this.webViewStarted.setVisibility(View.VISIBLE);
        this.webViewError.setVisibility(View.GONE);
        // Tapping the error overlay reloads current_url and switches back to the loading overlay.
        this.webViewError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.loadUrl(current_url);
                webViewStarted.setVisibility(View.VISIBLE);
                webViewError.setVisibility(View.GONE);
            }
        });

        // The fragment must be created with arguments that include current_url; without arguments
        // getArguments returns null and this line throws.
        Bundle arguments = getArguments();
        this.current_url = arguments.getString("current_url");

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.webView.setHorizontalScrollBarEnabled(false);// 水平不显示
        this.webView.setVerticalScrollBarEnabled(false); // 垂直不显示

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);


        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.supportMultipleWindows();

        // 1024 * 1024 * 25 = 26,214,400 bytes, that is 25 MB.
        settings.setAppCacheMaxSize(1024 * 1024 * 25);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);// 渲染优先级

        settings.setSavePassword(true);// 保存密码提示
        settings.setAppCacheEnabled(true);
        settings.setSaveFormData(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // 开启混合模式加载
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // The cache mode is chosen once, from connectivity at creation; it is not updated if the
        // network changes later.
        if (!NetworkUtil.checkNetwork(activity)) {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 无网络时优先使用缓存
        } else {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);// 这里做一些设置其实就是系统默认设置 缓存没有过期去缓存取，过期之后先从网络取数据，如果网络获取失败则取缓存
        }
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                titleView.setText(title);
            }
        });

        this.webView.setWebViewClient(new WebViewClient() {
            // Returning true stops the WebView from loading the URL itself.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (processUrl(url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);

            }

            // This callback also fires when a subresource fails, so the error overlay can appear
            // over a page that otherwise loaded.
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                webViewError.setVisibility(View.VISIBLE);
            }

            // Hides the loading overlay, ends the pull-to-refresh animation, shows Back only when
            // there is history, and records the URL for refresh and retry.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                webViewStarted.setVisibility(View.GONE);
                ptrFrame.refreshComplete();

                if (webView.canGoBack()) {
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.GONE);
                }

                current_url = url;
            }
        });

        this.ptrFrame.setLastUpdateTimeRelateObject(this);
        this.ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                return !content.canScrollVertically(-1);
            }
        });

        // Exposed to page script as window.nativeInterface, the name the injected script calls.
        this.webView.addJavascriptInterface(new JavaScriptInterface(), "nativeInterface");

        LogUtil.i(this.current_url);
        this.webView.loadUrl(this.current_url);
    }

    public boolean isBackAvailable() {
        return webView.canGoBack();
    }

    protected boolean processUrl(String url) {
        if(url.contains("http://") || url.contains("https://")) {
            Intent intent = new Intent(getActivity(), WebProActivity.class);
            intent.putExtra("url", Urls.MakeUserUrl(this.activity, url));
            getActivity().startActivity(intent);
            return true;
        }
        if(url.contains("action")) {
            Uri u = Uri.parse(url);
            String host = u.getHost();
            if (host.compareToIgnoreCase("logout") == 0) {
                this.action_logout(u);
            }
            return true;
        }
        return false;
    }

    /**
     * The chat kit is uninitialised only when the session has a non-empty im_sign. The session is
     * then cleared and replaced by one holding only the initialize and permissions_asked flags,
     * and the splash screen starts while the host activity finishes.
     */
    private void action_logout(Uri uri) {
        if (CacheData.instance().getSession().getIm_sign().length() > 0) {
            TUIKit.unInit();
        }
        CacheData.instance().saveSession("");

        Map<String, String> sessionMap = new HashMap<>();
        sessionMap.put("initialize", "1");
        sessionMap.put("permissions_asked", "1");
        CacheData.instance().saveSession(JSON.toJSONString(sessionMap));

        Intent intent = new Intent(getActivity(), SplashActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    /**
     * Moves back only within WebView history; the button is hidden when there is none.
     */
    public void onBackClick(View view) {
        if(this.webView.canGoBack()) {
            this.webView.goBack();
        }
    }

    /**
     * Reloads the last finished page, or the argument URL before any page has finished.
     */
    public void refresh() {
        this.webView.loadUrl(this.current_url);
    }

    class JavaScriptInterface{
        @JavascriptInterface
        public boolean h5NeedEvent() {

            return false;
        }
    }
}
