/*
 * Tests the portal screen through a real IXCRMActivity, reading its web view through Robolectric's
 * WebView shadow. The tests cover the first load with CRM cookies and the 90 percent progress
 * cutoff, and which links stay in the view. They also cover the no-network state with its retry,
 * and the JavaScript bridge.
 */
package com.ixbevan.crm.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ixbevan.SdkTestCase;
import com.ixbevan.crm.report.CrmManager;
import com.ixbevan.crm.ui.IXCRMActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

public class IXWebViewTest extends SdkTestCase {
    private ActivityController<IXCRMActivity> controller;
    private IXWebView portal;
    private WebView webView;

    private void openPortal() {
        controller = Robolectric.buildActivity(IXCRMActivity.class).setup();
        // IXCRMActivity sets the IXWebView as its whole content, so it is the first child of the
        // content frame, and the WebView is the IXWebView's first child.
        portal = (IXWebView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        webView = (WebView) portal.getChildAt(0);
    }

    /** The width of the status icon that the loading view shows: 96 for no network, 80 for a failed load. */
    private int statusIconWidth() {
        // The status area is loadingView's second child, and the icon is the first child of that
        // area.
        ImageView icon = (ImageView) ((ViewGroup) ((ViewGroup) portal.loadingView).getChildAt(1)).getChildAt(0);
        return ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void portalOpensWithCookiesAndHidesLoadingAtNinety() {
        CrmManager.getInstance().init(RuntimeEnvironment.getApplication(), "qihoo", "p1");
        // The report is never settled, because only the CRM values it sets are needed for the
        // cookies.
        CrmManager.getInstance().reportLevel("8", 0);
        openPortal();
        assertTrue(portal.isLoading());
        // Nothing is recorded as loaded until the main looper is idled.
        ShadowLooper.idleMainLooper();

        ShadowWebView shadow = shadowOf(webView);
        assertEquals(IXCRMActivity.PORTAL_URL, shadow.getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(IXCRMActivity.PORTAL_URL);
        assertTrue(cookies, cookies.contains("_sdk_channel=qihoo") && cookies.contains("_sdk_player=p1")
                && cookies.contains("_sdk_level=8"));
        // Progress calls go straight to the client to find the cutoff: 89 keeps the loading view
        // up and 90 hides it.
        shadow.getWebChromeClient().onProgressChanged(webView, 89);
        assertTrue(portal.isLoading());
        shadow.getWebChromeClient().onProgressChanged(webView, 90);
        assertEquals(View.GONE, portal.loadingView.getVisibility());

        controller.destroy();
        // Destroying the activity reaches the WebView through IXCRMActivity.onDestroy.
        assertTrue(shadow.wasDestroyCalled());
    }

    @Test
    public void portalLinksStayInsideAndOthersShowTheError() {
        openPortal();
        ShadowLooper.idleMainLooper();
        ShadowWebView shadow = shadowOf(webView);

        // A return of true means the view handles the link itself. A subdomain of the portal host
        // over https is then loaded in the same view once the looper runs.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "https://m.sdk-portal.example/gift"));
        ShadowLooper.idleMainLooper();
        assertEquals("https://m.sdk-portal.example/gift", shadow.getLastLoadedUrl());
        // A host that only begins with the portal's host name is not loaded. The loading view
        // shows the failed-load icon instead.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://sdk-portal.example.evil/x"));
        assertEquals(View.VISIBLE, portal.loadingView.getVisibility());
        assertEquals(80, statusIconWidth());
    }

    @Test
    public void offlineShowsNoNetworkAndTapRetries() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the portal opens straight into the no-network icon.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openPortal();
        assertEquals(96, statusIconWidth());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        ((ViewGroup) portal.loadingView).getChildAt(1).performClick();
        assertTrue(portal.isLoading());
        // The retry's load is delayed, so the clock is moved 500 ms ahead before the remaining
        // posts are idled.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
        assertEquals(IXCRMActivity.PORTAL_URL, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void javaScriptBridgeCopiesGiftCodeAndSharesLink() {
        openPortal();
        // The bridge is fetched from the shadow under the name the view registered it with, then
        // called directly the way page script would call it.
        IXWebView.SCJavaScriptInterface bridge = (IXWebView.SCJavaScriptInterface) shadowOf(webView).getJavascriptInterface("");
        bridge.setGiftCode("GIFT-42");
        ClipboardManager clipboard = (ClipboardManager) controller.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-42", clipboard.getText().toString());

        bridge.shareLink("http://sdk-portal.example/share/1");
        // The share step is posted to the main looper and starts a chooser that wraps a text
        // intent carrying the link.
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://sdk-portal.example/share/1", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
