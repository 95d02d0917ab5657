/*
 * Single entry point for the CRM part. init hands the channel and player to CrmManager and then
 * shows the floating button. sendData forwards a level and an amount to CrmManager.reportLevel.
 */
package com.ixbevan.crm;

import android.app.Application;

import com.ixbevan.crm.report.CrmManager;
import com.ixbevan.crm.ui.FloatingButton;

/**
 * CRM入口：登录后初始化，支付成功后上报
 */
public class IXCRMProxy {
    private static IXCRMProxy instance = null;

    private IXCRMProxy() {
    }

    /**
     * Creates the shared instance while the field is still null and returns the same object after
     * that.
     */
    public static IXCRMProxy getInstance() {
        if (instance == null) {
            synchronized (IXCRMProxy.class) {
                instance = new IXCRMProxy();
            }
        }
        return instance;
    }

    public void init(Application application, String channel, String playerId) {
        CrmManager.getInstance().init(application, channel, playerId);
        FloatingButton.getInstance().show(application);
    }

    public void sendData(Application application, String level, int money) {
        CrmManager.getInstance().reportLevel(level, money);
    }
}
