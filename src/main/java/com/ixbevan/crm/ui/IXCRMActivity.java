/*
 * Activity whose whole content is an IXWebView. The view opens the CRM portal as soon as the
 * activity is created and is torn down with it.
 */
package com.ixbevan.crm.ui;

import android.app.Activity;
import android.os.Bundle;

import com.ixbevan.crm.ui.component.IXWebView;

/**
 * CRM主页面：在IXWebView中打开门户
 */
public class IXCRMActivity extends Activity {
    public static final String PORTAL_URL = "http://sdk-portal.example/crm/index.html";

    private IXWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new IXWebView(this);
        setContentView(webView);
        webView.open(PORTAL_URL);
    }

    @Override
    protected void onDestroy() {
        // The web view is set only in onCreate, so this teardown relies on onCreate having run.
        // IXWebViewTest checks that the view is destroyed.
        webView.destroyWebView();
        super.onDestroy();
    }
}
