package com.draberen.gamesdk.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.draberen.gamesdk.pay.util.DeviceUtils;
import com.draberen.gamesdk.pay.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class IXWebView extends FrameLayout {

    public interface PayListener {
        void onPayStarted();

        void onPayFailed();
    }

    private PayListener payListener;
    private Context context;
    private WebView webView;

    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        // Each request for more Web SQL or app-cache space is answered with a fixed 5 MiB
        // (5,242,880 bytes) quota, whatever size was estimated.
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
                                            long estimatedSize, long totalUsedQuota,
                                            WebStorage.QuotaUpdater quotaUpdater) {
            quotaUpdater.updateQuota(5 * 1024 * 1024);
        }

        public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
                                             WebStorage.QuotaUpdater quotaUpdater) {
            long newQuota = 5 * 1024 * 1024;
            quotaUpdater.updateQuota(newQuota);
        }

    };

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.debug("xxxx", " >> onPageStarted <<------------ \n" + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.debug("xxxx", " >> shouldOverrideUrlLoading <<------------ \n" + url);
            // Navigating back to the URL passed to loadUrl is suppressed, so the page cannot
            // reload itself through this path.
            if (url.equals(currentUrl)) {
                return true;
            }
            if (url.startsWith("weixin://wap/pay")) {
                // Launches are throttled to one per second: a second pay redirect 400 ms after the
                // first is ignored, yet still returns true so the WebView does not load it.
                if (System.currentTimeMillis() - lastPayTime >= 1 * 1000) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    try {
                        view.getContext().startActivity(intent);
                    } catch (Exception e) {
                        notifyPayFailed();
                        return true;
                    }
                    lastPayTime = System.currentTimeMillis();
                    if (null != payListener) {
                        payListener.onPayStarted();
                        // Destroying here happens inside the client callback; later callbacks from
                        // this view find webView null and loadWithReferer then does nothing.
                        destroyWebView();
                    }
                }
            } else {
                // Every navigation other than the pay scheme counts as a failure and is never
                // loaded in the view.
                notifyPayFailed();
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            Logger.debug("xxxx", " >> onReceivedError <<------------ \n" + failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
            notifyPayFailed();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.debug("xxxx", " >> onPageFinished <<------------ \n" + url);
        }

    };

    /**
     * Without a listener nothing is reported and the WebView is kept alive.
     */
    private void notifyPayFailed() {
        if (null != payListener) {
            payListener.onPayFailed();
            destroyWebView();
        }
    }

    /**
     * URL last passed to loadUrl; compared against redirects to block reloads of the entry page.
     */
    private String currentUrl;
    /**
     * Time of the last successful pay-intent launch, in milliseconds; 0 lets the first redirect
     * through.
     */
    private long lastPayTime = 0;

    public IXWebView(Context context) {
        super(context);
        initWebView(context);
    }

    public void setPayListener(PayListener listener) {
        this.payListener = listener;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(Context context) {
        this.context = context;
        this.webView = new WebView(context);
        this.webView.setWebViewClient(webViewClient);
        this.webView.setWebChromeClient(chromeClient);
        this.webView.setBackgroundColor(Color.WHITE);

        WebSettings setting = webView.getSettings();
        setting.setLoadWithOverviewMode(true);
        setting.setJavaScriptEnabled(true);
        setting.setDomStorageEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        this.addView(webView, params);
    }

    /**
     * Safe to call repeatedly: after the first call webView is null and the body is skipped. The
     * view is detached from its parent before destroy.
     */
    public void destroyWebView() {
        if (this.webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }

    public void loadUrl(String url) {
        this.currentUrl = url;
        Logger.debug("xxxx", "loadUrlWithNet:" + url);
        // checkNetwork also shows a Toast when offline, so this must run with a context that can
        // display one.
        if (DeviceUtils.checkNetwork(context)) {
            loadWithReferer(currentUrl);
        } else {
            notifyPayFailed();
        }
    }

    /**
     * Every request carries a fixed Referer header, letting the payment server see that origin
     * instead of none.
     */
    private void loadWithReferer(String url) {
        if (null == webView || TextUtils.isEmpty(url)) {
            return;
        }
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Referer", "http://payment.example/");
        webView.loadUrl(url, extraHeaders);
    }

}
