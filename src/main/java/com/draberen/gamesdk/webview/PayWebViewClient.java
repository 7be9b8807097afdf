package com.draberen.gamesdk.webview;

import android.webkit.WebViewClient;

/**
 * Base of IXWebView's client, which watches the pay page's navigation.
 */
public class PayWebViewClient extends WebViewClient {
}
