/*
 * Wraps a WebView with a loading overlay stacked on top and drives that overlay from page events.
 * open writes the tracking cookies and then loads; navigate loads without them. Both show the
 * offline status when there is no network. Page progress of 90 or more hides the spinner, while
 * errors and links outside the portal domain show error status 1, and the overlay's retry reloads
 * the last URL. Page script can copy text to the clipboard and open a share chooser through the
 * registered JavaScript interface.
 */
package com.ixbevan.crm.ui.component;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ixbevan.crm.report.CrmManager;
import com.ixbevan.crm.report.DpUtil;
import com.ixbevan.crm.ui.webview.IXWebViewEx;
import com.ixbevan.crm.ui.webview.WebChromeClientBase;
import com.ixbevan.crm.ui.webview.WebViewClientBase;

public class IXWebView extends FrameLayout {
    protected IXLoadingView loadingView = null;
    /**
     * Set on errors and on blocked links, and then onPageFinished shows the error status. loadPage
     * passes it to setLoading before clearing it.
     */
    private boolean loadFailed = false;
    private IXWebViewEx webView;
    private Context context;
    /**
     * Last URL given to open or navigate; the retry listener reloads it.
     */
    private String url;
    /**
     * Paired by index with the values built in syncCookies, so both arrays must keep the same
     * length and order.
     */
    private static final String[] COOKIE_KEYS = { "", "_sdk_channel", "_sdk_player", "_sdk_level" };

    public IXWebView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Page script calls these methods on a thread other than the main thread, so shareLink hands
     * its work to shareHandler.
     */
    public class SCJavaScriptInterface {

        @JavascriptInterface
        @SuppressLint("NewApi")
        public void setGiftCode(String giftCode) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(giftCode);
        }

        @JavascriptInterface
        public void shareLink(String data) {
            Message message = shareHandler.obtainMessage(0);
            message.obj = data;
            shareHandler.sendMessage(message);
        }
    }
    
    /**
     * Message 0 carries the text to share in obj and opens a chooser for an ACTION_SEND intent; a
     * null payload is ignored.
     */
    private Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                if (msg.obj != null) {
                    String url = (String) msg.obj;
                    Intent intent = new Intent();
                    intent.setType("text/html");
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, url);
                    getContext().startActivity(Intent.createChooser(intent, ""));
                }
                break;
            default:
                break;
            }
        }
    };


    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context ctx) {
        this.context = ctx;
        webView = new IXWebViewEx(ctx);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        WebSettings webSetting = webView.getSettings();

        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);

        // The app cache is capped at 8 MB in a private app directory; the quota callbacks below
        // answer further requests with 5 MB.
        webSetting.setAppCacheEnabled(true);
        webSetting.setAppCacheMaxSize(1024 * 1024 * 8);
        webSetting.setAppCachePath(context.getDir("webAppCache", Context.MODE_PRIVATE).getPath());

        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDatabasePath(context.getDir("webDatabases", Context.MODE_PRIVATE).getPath());

        // Makes SCJavaScriptInterface callable from page script under the given name.
        webView.addJavascriptInterface(new SCJavaScriptInterface(), "");// 添加js和android交互接口

        FrameLayout.LayoutParams webParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(webView, webParams);

        // Added after the web view, so it is drawn on top of it.
        loadingView = new IXLoadingView(ctx);
        FrameLayout.LayoutParams loadingLP = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(loadingView, loadingLP);
        loadingView.setOnRetryListener(new IXLoadingView.OnRetryListener() {

            // loadFailed is set before navigate, and loadPage passes it to the overlay's
            // showProgress and then clears it.
            @Override
            public void onRetry() {
                loadFailed = true;
                navigate(url);
            }
        });
    }
    
    /**
     * Shows the spinner, clears the failure flag, then posts loadUrl to the web view's queue.
     * After destroyWebView, or with an empty URL, it only hides the overlay.
     */
    private void loadPage(final String url) {
        if (webView != null && !TextUtils.isEmpty(url)) {
            setLoading(loadFailed);
            loadFailed = false;
            webView.post(new Runnable() {

                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
        } else {
            hideLoading();
        }
    }

    /**
     * 同步cookies
     */
    private void syncCookies(final String url) {
        // createInstance must run before CookieSyncManager.getInstance at the end, which throws
        // otherwise. Each cookie is written as key=value; for example, key _sdk_level with level 5
        // gives "_sdk_level=5; " for this URL.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        String[] cookieValues = new String[] { DpUtil.getCookieValue(context, ""),
                CrmManager.getInstance().getChannel(), CrmManager.getInstance().getPlayerId(),
                CrmManager.getInstance().getLevel() };

        for (int i = 0; i < COOKIE_KEYS.length; ++i) {
            cookieManager.setCookie(url, COOKIE_KEYS[i] + "=" + cookieValues[i] + "; ");
        }

        CookieSyncManager.getInstance().sync();
    }

    
    /**
     * Detaches the web view before destroying it. webView is null afterwards, so later loads only
     * hide the overlay.
     */
    public void destroyWebView() {
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if(parent != null)
                parent.removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    protected void showLoadingState(int errCode) {
        if (loadingView != null)
            loadingView.showStatus(errCode);
    }

    private WebChromeClientBase chromeClient = new WebChromeClientBase() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Hides the spinner at 90 percent instead of waiting for onPageFinished; the isLoading
            // check keeps this from running again once the spinner is hidden.
            if (newProgress >= 90 && isLoading()) {
                hideLoading();
            }
        }
        
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,  
            long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {  
            // Answers every quota request with 5 MB.
            quotaUpdater.updateQuota(5 * 1024 * 1024);  
        }  
        
        /** 
        * 应用缓存达到上限时，该方法会被回调 
        */  
        @Override
        public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {  
            quotaUpdater.updateQuota(5 * 1024 * 1024);  
        }
    };

    private WebViewClientBase webViewClient = new WebViewClientBase() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }
        
        // Always returns true, so the WebView never follows a link by itself. Portal hosts are
        // loaded through navigate; any other link is blocked and shows error status 1.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isPortalUrl(url)) {
                navigate(url);
            } else {
                showLoadingState(1);
                loadFailed = true;
            }

            return true;
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the spinner, then shows the error status if an error or a blocked link set the
            // flag.
            if (isLoading())
                hideLoading();
            if (loadFailed)
                showLoadingState(1);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Shows the error status at once; the flag makes onPageFinished show it again after
            // hiding the spinner.
            loadFailed = true;
            showLoadingState(1);
        }
    };

    /**
     * 打开新窗口
     * 
     * @param url
     *            完整网址
     */
    public void open(final String url) {
        // Works like navigate but first writes the cookies for this URL.
        this.url = url;
        if (DpUtil.isNetworkAvailable(context)) {
            syncCookies(url);
            loadPage(url);
        } else {
            showLoadingState(2);
        }
    }

    protected void setLoading(boolean click) {
        if (loadingView != null)
            loadingView.showProgress(click);
    }

    private static boolean isPortalUrl(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(java.util.Locale.US);
        return host.equals("sdk-portal.example") || host.endsWith(".sdk-portal.example");
    }

    protected void hideLoading() {
        if (loadingView != null)
            loadingView.hideAll();
    }

    public void navigate(final String url) {
        this.url = url;
        if (DpUtil.isNetworkAvailable(context)) {
            loadPage(url);
        } else {
            showLoadingState(2);
        }
    }

    protected boolean isLoading() {
        return loadingView != null ? loadingView.isProgressShown() : false;
    }
}
