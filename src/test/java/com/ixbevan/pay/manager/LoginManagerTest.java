package com.ixbevan.pay.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixbevan.SdkTestCase;
import com.ixbevan.pay.login.IXUser;
import com.ixbevan.pay.login.IXUserActionListener;
import com.ixbevan.stat.AStatAgent;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class LoginManagerTest extends SdkTestCase {
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setListener() {
        LoginManager.getInstance().setUserActionListener(new IXUserActionListener() {
            @Override
            public void onLoginSuccess(IXUser user) {
                calls.add("success " + user.getChannelUserId() + " " + user.getChannelUserName());
            }

            @Override
            public void onLoginFail(String msg) {
                calls.add("fail " + msg);
            }

            @Override
            public void onLogout() {
                calls.add("logout");
            }
        });
    }

    @Test
    public void loginCancelAndUnknownErrnoFail() {
        LoginManager.getInstance().login(activity);
        Matrix.setAnswer(257, "{\"errno\":5}");
        LoginManager.getInstance().login(activity);

        assertEquals(List.of("fail [-1]:登录取消.", "fail [5]:登录失败."), calls);
        String log = ShadowLog.getLogsForTag(AStatAgent.TAG).get(0).msg;
        assertTrue(log, log.startsWith("event login ") && log.contains("status=fail"));
    }
}
