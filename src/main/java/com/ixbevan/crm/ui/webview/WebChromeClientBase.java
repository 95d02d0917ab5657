/*
 * An empty WebChromeClient subclass; every callback keeps its default behavior.
 */
package com.ixbevan.crm.ui.webview;

import android.webkit.WebChromeClient;

public class WebChromeClientBase extends WebChromeClient {
}
