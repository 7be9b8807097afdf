package com.draberen.gamesdk.webview;

import android.webkit.WebChromeClient;

/**
 * Base of IXWebView's chrome client, which raises the storage quotas.
 */
public class QuotaChromeClient extends WebChromeClient {
}
