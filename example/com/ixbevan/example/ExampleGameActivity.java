/*
 * Drives the SDK through one session from a single activity, which is both its login listener and
 * its payment listener. onCreate sets up the SDK with the application and then the activity,
 * registers for login callbacks and starts login. A successful login submits role data and then
 * starts one payment. Every payment outcome, whether success, pending or failure, goes to leave(),
 * which asks the SDK to exit and finishes the activity from the exit callback.
 */
package com.ixbevan.example;

import android.app.Activity;
import android.os.Bundle;

import com.ixbevan.pay.login.IXUser;
import com.ixbevan.pay.login.IXUserActionListener;
import com.ixbevan.pay.login.IXUserGameData;
import com.ixbevan.pay.manager.LoginManager;
import com.ixbevan.pay.manager.PayManager;
import com.ixbevan.pay.manager.SdkManager;
import com.ixbevan.pay.pay.IXPayListener;
import com.ixbevan.pay.pay.IXPayResult;

/**
 * A game's Activity using the SDK: init, log in, submit game data, pay once, exit.
 */
public class ExampleGameActivity extends Activity implements IXUserActionListener, IXPayListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkManager.getInstance().initApplication(getApplication());
        SdkManager.getInstance().init(this);
        // The listener is registered before login starts, so the login result already has this
        // activity as its target.
        LoginManager.getInstance().setUserActionListener(this);
        LoginManager.getInstance().login(this);
    }

    @Override
    public void onLoginSuccess(IXUser user) {
        System.out.println("logged in: " + user.getChannelUserId() + " " + user.getChannelUserName());
        IXUserGameData gameData = new IXUserGameData();
        gameData.setUserRoleName("Knight");
        gameData.setUserRoleLevel("12");
        gameData.setUserZoneName("Zone 1");
        gameData.setUserPartyName("Dawn");
        LoginManager.getInstance().submitGameData(this, gameData);
        // The activity is passed as the caller and also as the IXPayListener, so the outcome comes
        // back to onSuccess, onPending or onFail below.
        PayManager.getInstance().pay(this, "gold_60", "60 Gold", "", 600, "role-12", null, this);
    }

    @Override
    public void onLoginFail(String msg) {
        System.out.println("login failed: " + msg);
    }

    @Override
    public void onLogout() {
        System.out.println("logged out");
    }

    @Override
    public void onSuccess(IXPayResult result) {
        System.out.println("paid: order " + result.getOrderId());
        leave();
    }

    @Override
    public void onPending(IXPayResult result) {
        System.out.println("pay pending: order " + result.getOrderId());
        leave();
    }

    @Override
    public void onFail(String msg) {
        System.out.println("pay failed: " + msg);
        leave();
    }

    private void leave() {
        // The lambda is the IXExitListener. It ignores showExitDialog and always finishes the
        // activity it is handed, and ExampleRun waits for that through isFinishing().
        SdkManager.getInstance().exit(this, (activity, showExitDialog) -> {
            System.out.println("exit: " + activity.getClass().getSimpleName());
            activity.finish();
        });
    }

    @Override
    protected void onDestroy() {
        SdkManager.getInstance().onDestroy(this);
        super.onDestroy();
    }
}
