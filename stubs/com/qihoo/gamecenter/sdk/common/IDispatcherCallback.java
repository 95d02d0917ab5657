/*
 * Stand-in for the channel SDK's callback type (the real SDK is a sign-in and billing service
 * that is not rebuilt here). It only lets the project's code run.
 */
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
    void onFinished(String data);
}
