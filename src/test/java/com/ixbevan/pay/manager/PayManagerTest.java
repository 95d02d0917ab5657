/*
 * Checks PayManager.pay against a logged-in session. @Before logs in through the stubbed channel
 * and StubServer, waits with settle(), and then submits game data with role level 7, since both
 * submitGameData and pay need a user. Each test queues the pay screen's answer (code 1025) and
 * pays through the pay helper. It then checks the intent extras, the server's order form and CRM
 * report, the stat log and the callbacks in calls.
 */
package com.ixbevan.pay.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixbevan.SdkTestCase;
import com.ixbevan.pay.login.IXUser;
import com.ixbevan.pay.login.IXUserActionListener;
import com.ixbevan.pay.login.IXUserGameData;
import com.ixbevan.pay.pay.IXPayListener;
import com.ixbevan.pay.pay.IXPayResult;
import com.ixbevan.stat.AStatAgent;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PayManagerTest extends SdkTestCase {
    private final List<String> calls = new ArrayList<String>();
    private final IXPayListener payListener = new IXPayListener() {
        @Override
        public void onSuccess(IXPayResult result) {
            calls.add("success " + result.getOrderId() + " " + result.getUserId());
        }

        @Override
        public void onPending(IXPayResult result) {
            calls.add("pending " + result.getOrderId());
        }

        @Override
        public void onFail(String msg) {
            calls.add("fail " + msg);
        }
    };

    @Before
    public void logIn() {
        // Login callbacks are ignored and only onLogout is recorded. It goes into the same list as
        // the pay callbacks, so a logout that follows a pay result shows up in order.
        LoginManager.getInstance().setUserActionListener(new IXUserActionListener() {
            @Override
            public void onLoginSuccess(IXUser user) {
            }

            @Override
            public void onLoginFail(String msg) {
            }

            @Override
            public void onLogout() {
                calls.add("logout");
            }
        });
        server.registerAccount("tok-9", "u900", "erin");
        Matrix.setAnswer(257, LoginManagerTest.token("tok-9"));
        LoginManager.getInstance().login(activity);
        settle();
        IXUserGameData data = new IXUserGameData();
        data.setUserRoleLevel("7");
        LoginManager.getInstance().submitGameData(activity, data);
    }

    private void pay(int amount, IXPayListener listener) {
        // The product_name extra "vip-Gold" shows that the third argument is put in front of the
        // second.
        PayManager.getInstance().pay(activity, "p1", "Gold", "vip-", amount, "back", null, listener);
        settle();
    }

    @Test
    public void paySuccessReachesChannelAndCrm() {
        Matrix.setAnswer(1025, "{\"error_code\":0}");
        pay(650, payListener);

        Intent intent = Matrix.getLastIntent();
        assertEquals(1025, intent.getIntExtra("function_code", 0));
        assertEquals("650", intent.getStringExtra("amount"));
        assertEquals("vip-Gold", intent.getStringExtra("product_name"));
        // The order id comes from the stub server's counter, so the first order in this test is
        // order-1.
        assertEquals("order-1", intent.getStringExtra("app_order_id"));
        assertEquals("u900", server.orders.get(0).get("user_id"));
        assertEquals(List.of("success order-1 u900"), calls);
        Map<String, String> report = server.reports.get(0);
        // The report carries pay 6 for the 650 passed, which pins how the amount is scaled down
        // for the CRM. Level 7 comes from the @Before game data.
        assertEquals("6", report.get("pay"));
        assertEquals("7", report.get("level"));
        assertEquals("u900", report.get("player"));
        String log = ShadowLog.getLogsForTag(AStatAgent.TAG).get(0).msg;
        assertTrue(log, log.startsWith("event pay ") && log.contains("status=ok"));
    }

    @Test
    public void payOtherAnswers() {
        String[] answers = { "{\"error_code\":-2}", "{\"error_code\":-1}", "{\"error_code\":7,\"error_msg\":\"boom\"}",
                "", "{\"error_code\":4010201}" };
        for (String answer : answers) {
            Matrix.setAnswer(1025, answer);
            // Each answer is consumed by exactly one pay, because Matrix drops an answer once it
            // has been given.
            pay(100, payListener);
        }

        // In order: -2 is pending, -1 is cancelled, 7 uses its error_msg, the empty reply gives
        // the generic failure, and 4010201 fails with its code and then logs the user out, leaving
        // no user.
        assertEquals(List.of("pending order-1", "fail 支付取消.", "fail [7]:boom", "fail 支付失败.", "fail [4010201]:支付失败.",
                "logout"), calls);
        assertNull(LoginManager.getInstance().getUser());
    }

    @Test
    public void payFailsWithServerDownOrBadCall() {
        // The port is read before stop() clears the proxy properties. Pointing the proxy back at
        // that now-closed loopback port makes the order request fail to connect.
        String port = System.getProperty("http.proxyPort");
        server.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        pay(100, payListener);
        assertEquals(List.of("fail 下单失败，请重新下单!"), calls);

        // A zero amount and a null listener are both refused with a toast and no callback.
        pay(0, payListener);
        assertEquals("金额不能为0!", ShadowToast.getTextOfLatestToast());
        pay(100, null);
        assertEquals("客户端支付回调不能为空!", ShadowToast.getTextOfLatestToast());
        LoginManager.getInstance().clearSession();
        pay(100, payListener);
        assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
        // One logout entry follows the session clear, and none of the refused calls produced a pay
        // callback.
        assertEquals(List.of("fail 下单失败，请重新下单!", "logout"), calls);
        // The last intent still carries code 257, so none of these calls opened the pay screen.
        assertEquals(257, Matrix.getLastIntent().getIntExtra("function_code", 0));
    }
}
