/*
 * Builds a new Apache DefaultHttpClient on each call, with 15 s connect and read timeouts. The
 * client goes through the system's default HTTP proxy when one is set. Nothing is shared between
 * calls.
 */
package com.ixbevan.crm.report;

import android.content.Context;
import android.text.TextUtils;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ReportHttpClient {
    private static final int TIMEOUT_MS = 15000;

    /**
     * 带超时的HttpClient，使用系统的HTTP代理
     */
    public static HttpClient getClient(Context context) {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
        String proxyHost = android.net.Proxy.getDefaultHost();
        int proxyPort = android.net.Proxy.getDefaultPort();
        // The proxy is applied only when both a host name and a positive port are present;
        // otherwise the client connects directly.
        if (!TextUtils.isEmpty(proxyHost) && proxyPort > 0) {
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, proxyPort));
        }
        return client;
    }
}
