/*
 * Drives LoginManager through the stubbed Matrix and the loopback StubServer from SdkTestCase, and
 * checks what reaches the user listener. Each test queues a one-shot channel answer for a function
 * code, and a call with nothing queued is answered as cancelled. settle() runs before the
 * assertions wherever a login waits on the server's user-info reply. The @Before listener records
 * every callback as a string in calls, so one list comparison checks both the callbacks and their
 * order.
 */
package com.ixbevan.pay.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixbevan.SdkTestCase;
import com.ixbevan.crm.report.CrmManager;
import com.ixbevan.crm.ui.FloatingButton;
import com.ixbevan.pay.login.IXUser;
import com.ixbevan.pay.login.IXUserActionListener;
import com.ixbevan.pay.login.IXUserGameData;
import com.ixbevan.stat.AStatAgent;
import com.ixbevan.stat.data.StatData;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginManagerTest extends SdkTestCase {
    /**
     * JUnit builds a new instance for each test method, so this list starts empty in every test.
     */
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
        // Nothing is queued for this first call, so Matrix answers errno -1 and the message
        // carries [-1]; the queued errno 5 then shows the same bracketed form for another code.
        LoginManager.getInstance().login(activity);
        Matrix.setAnswer(257, "{\"errno\":5}");
        LoginManager.getInstance().login(activity);

        assertEquals(List.of("fail [-1]:登录取消.", "fail [5]:登录失败."), calls);
        // The first stat line comes from the first failed login. AStatAgent prints the values
        // through a TreeMap, so "status=fail" matches its key=value text.
        String log = ShadowLog.getLogsForTag(AStatAgent.TAG).get(0).msg;
        assertTrue(log, log.startsWith("event login ") && log.contains("status=fail"));
    }

    @Test
    public void loginWithoutTokenOrDataFails() {
        // An answer with errno 0 but no access_token and an empty answer both give the same
        // message, with no bracketed errno.
        Matrix.setAnswer(257, "{\"errno\":0,\"data\":{\"expires_in\":3600}}");
        LoginManager.getInstance().login(activity);
        Matrix.setAnswer(257, "");
        LoginManager.getInstance().login(activity);

        assertEquals(List.of("fail 登录失败.", "fail 登录失败."), calls);
    }

    @Test
    public void loginSuccessReportsServerUserAndStartsCrm() {
        // The success callback takes the id and name from the stub server's user-info reply for
        // this token. The channel answer built by token() holds only the token.
        server.registerAccount("tok-1", "u100", "alice");
        Matrix.setAnswer(257, token("tok-1"));
        LoginManager.getInstance().login(activity);
        settle();

        assertEquals(257, Matrix.getLastIntent().getIntExtra("function_code", 0));
        assertEquals(List.of("success u100 alice"), calls);
        assertEquals("u100", LoginManager.getInstance().getUser().getChannelUserId());
        assertEquals("tok-1", LoginManager.getInstance().accessToken);
        assertEquals("u100", CrmManager.getInstance().getPlayerId());
        assertTrue(FloatingButton.getInstance().isShown());
    }

    @Test
    public void userInfoRefusedOrCancelledFails() {
        // This token was never registered, so the stub server answers 401, which gives the first
        // failure message.
        Matrix.setAnswer(257, token("unknown"));
        LoginManager.getInstance().login(activity);
        settle();

        server.registerAccount("tok-2", "u200", "bob");
        Matrix.setAnswer(257, token("tok-2"));
        LoginManager.getInstance().login(activity);
        // Cancelling the dialog shown during the user-info fetch gives the second message. calls
        // holds exactly two entries, so the server's later reply for this registered token brought
        // no success callback.
        ShadowDialog.getLatestDialog().cancel();
        settle();

        assertEquals(List.of("fail 获取用户信息失败，请重新登录", "fail 获取用户信息被取消，请重新登录"), calls);
        assertNull(LoginManager.getInstance().getUser());
    }

    @Test
    public void loginWithoutListenerOnlyToasts() {
        // Without a listener, login only shows a toast. The null last intent shows that the
        // channel was never invoked.
        LoginManager.getInstance().setUserActionListener(null);
        LoginManager.getInstance().login(activity);

        assertEquals("登录接口回调不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(Matrix.getLastIntent());
    }

    @Test
    public void switchAccountReportsNewUser() {
        server.registerAccount("tok-3", "u300", "carol");
        Matrix.setAnswer(258, token("tok-3"));
        // Logout opens the channel screen with code 258. A token answer there yields
        // onLoginSuccess for the new account and no "logout" entry.
        LoginManager.getInstance().logout(activity);
        settle();

        assertEquals(258, Matrix.getLastIntent().getIntExtra("function_code", 0));
        assertEquals(List.of("success u300 carol"), calls);
    }

    @Test
    public void submitGameDataFillsOnlyBlankStatFields() {
        IXUserGameData data = new IXUserGameData();
        data.setUserRoleName("hero");
        data.setUserRoleLevel("12");
        LoginManager.getInstance().submitGameData(activity, data);
        assertEquals("您需要先登录！", ShadowToast.getTextOfLatestToast());
        LoginManager.getInstance().submitGameData(activity, null);
        assertEquals("玩家数据不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(LoginManager.getInstance().getGameData());

        server.registerAccount("tok-4", "u400", "dave");
        Matrix.setAnswer(257, token("tok-4"));
        LoginManager.getInstance().login(activity);
        settle();
        // roleLevel is already "3" and roleName is null. After the submit, roleName takes "hero"
        // while roleLevel keeps "3" rather than the submitted "12".
        StatData.current = new StatData();
        StatData.current.roleLevel = "3";
        LoginManager.getInstance().submitGameData(activity, data);

        assertEquals(data, LoginManager.getInstance().getGameData());
        assertEquals("hero", StatData.current.roleName);
        assertEquals("3", StatData.current.roleLevel);
    }

    /** The channel's answer to a login that succeeded with this access token. */
    static String token(String accessToken) {
        // The token goes into the JSON text unescaped, so it must contain no quote or backslash.
        // PayManagerTest reuses this method for its login.
        return "{\"errno\":0,\"data\":{\"access_token\":\"" + accessToken + "\",\"expires_in\":3600}}";
    }
}
