/*
 * A WebView subclass that adds nothing to WebView.
 */
package com.ixbevan.crm.ui.webview;

import android.content.Context;
import android.webkit.WebView;

public class IXWebViewEx extends WebView {

    public IXWebViewEx(Context context) {
        super(context);
    }
}
