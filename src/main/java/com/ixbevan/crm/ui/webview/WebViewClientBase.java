/*
 * An empty WebViewClient subclass; every callback keeps its default behavior.
 */
package com.ixbevan.crm.ui.webview;

import android.webkit.WebViewClient;

public class WebViewClientBase extends WebViewClient {
}
