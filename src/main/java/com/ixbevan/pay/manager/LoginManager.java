/*
 * Drives the SDK login and account-switch screens and turns their JSON reply into a logged-in
 * IXUser. login and logout both open ContainerActivity through Matrix with a function code and
 * pass the reply to processLoginResult. On errno 0, processLoginResult parses the token and
 * fetches the profile with UserInfoTask under a cancellable loading dialog, then stores the user
 * and the token. Failures go through handleLoginFail, which records a stat event and notifies the
 * listener. setUserActionListener must be called before login or logout, and submitGameData needs
 * a logged-in user.
 */
package com.ixbevan.pay.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ixbevan.crm.IXCRMProxy;
import com.ixbevan.pay.app.IXAppConfigs;
import com.ixbevan.pay.login.IXUser;
import com.ixbevan.pay.login.IXUserActionListener;
import com.ixbevan.pay.login.IXUserGameData;
import com.ixbevan.pay.model.UserInfo;
import com.ixbevan.pay.task.UserInfoTask;
import com.ixbevan.pay.util.AppUtils;
import com.ixbevan.pay.util.DialogUtils;
import com.ixbevan.stat.AStatAgent;
import com.ixbevan.stat.data.StatData;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
    /**
     * Created lazily by getInstance; this one shared manager holds the session that PayManager
     * reads.
     */
    private static LoginManager instance = null;

    /**
     * Public so PayManager can put it into the pay bundle. It is set only after a profile fetch
     * succeeds, and clearSession leaves it unchanged.
     */
    public String accessToken = "";
    private IXUser user = null;
    private IXUserGameData gameData = null;
    private Dialog loadingDialog;
    private IXUserActionListener userActionListener;

    private LoginManager() {};
    
    public static LoginManager getInstance() {
        if(null == instance) {
            synchronized(LoginManager.class) {
                instance = new LoginManager();
            }
        }
        return instance;
    }
    
    /**
     * Every failure path ends here, so the "login" fail stat event and the listener callback
     * always go together; a null listener skips only the callback.
     */
    private void handleLoginFail(final Activity activity, String error_msg){
    	Map<String, String> evt = new HashMap<String, String>();
        evt.put("status", "fail");
        evt.put("reason", error_msg);
        AStatAgent.event(activity.getApplicationContext(), "login", evt);
        if(userActionListener!=null){
        	userActionListener.onLoginFail(error_msg);
        }
    }
    
    private void fillStatData(IXUserGameData gameData){
    	// Because of the emptiness checks, a later submit cannot change a field that is already
    	// filled: roleLevel "10" stays "10" even if new game data reports "11". The method does
    	// nothing when gameData is null or no stat record is current.
    	if(gameData!=null && StatData.current!=null){
    		//仅填充统计信息中为空的字段
    		if(TextUtils.isEmpty(StatData.current.roleName)){
        		StatData.current.roleName = gameData.getUserRoleName();	//角色昵称
        	}
        	if(TextUtils.isEmpty(StatData.current.roleLevel)){
        		StatData.current.roleLevel = gameData.getUserRoleLevel();	//角色等级
        	}
        	if(TextUtils.isEmpty(StatData.current.zoneName)){
        		StatData.current.zoneName = gameData.getUserZoneName();	//区服
        	}
        	if(TextUtils.isEmpty(StatData.current.partyName)){
        		StatData.current.partyName = gameData.getUserPartyName();	//公会
        	}
    	}
    }
    
    private void processLoginResult(String data, Activity activity){
    	if(!TextUtils.isEmpty(data)) {
			int error_code = -1;
			String error_msg;
			JSONObject data_json;
			try {
				data_json = new JSONObject(data);
				// optInt returns 0 when errno is missing, so such a reply is handled as success
				// and its outcome then depends on the token parse.
				error_code = data_json.optInt("errno");
				String login_data = data_json.optString("data");
				// Every code other than -1 and 0 falls into default; for example, errno 5 shows
				// "[5]:登录失败." as a long toast.
				switch(error_code){
				default:
					error_msg = "[%d]:%s";
					error_msg = String.format(error_msg, error_code, "登录失败.");
					Toast.makeText(activity, error_msg, Toast.LENGTH_LONG).show();
					handleLoginFail(activity, error_msg);
					break;
				case -1:
					error_msg = "[-1]:登录取消.";
					Toast.makeText(activity, error_msg, Toast.LENGTH_SHORT).show();
					handleLoginFail(activity, error_msg);
					break;
				case 0:
					// login_data is the nested "data" value as a string; parse returns null for an
					// empty one, which leads to the else branch below.
					final AccessToken accessToken = AccessToken.parse(login_data);
					if (accessToken != null && accessToken.isValid()) {
						UserInfoTask task = new UserInfoTask(activity, new UserInfoTask.Callback() {
							@Override
							public void onCancel() {	//获取用户信息被取消
								DialogUtils.dismiss(loadingDialog);
								Toast.makeText(activity, "获取用户信息被取消，请重新登录", Toast.LENGTH_SHORT).show();
								handleLoginFail(activity, "获取用户信息被取消，请重新登录");
							}
							@Override
							public void onResult(UserInfo result) {
								DialogUtils.dismiss(loadingDialog);
								// Both userId and userName must be non-empty; a profile that has
								// only one of them is reported as a failure.
								if(result!=null && !TextUtils.isEmpty(result.userId) && !TextUtils.isEmpty(result.userName)){
									// 初始化CRM
							        IXCRMProxy.getInstance().init(activity.getApplication(), IXAppConfigs.getIxbevanPayChannel(), result.userId);
							        // 保存AccessToken，供支付使用
									LoginManager.this.accessToken = accessToken.getAccessToken();
									// getUser returns this object from now on, which is what
									// submitGameData and PayManager.pay check before they proceed.
									user = new IXUser(IXAppConfigs.getIxbevanPayChannel(), result.userId, result.userName, result.nickName, result.avatar, result.sex);
									userActionListener.onLoginSuccess(user);
								}else{
									String error_msg = "获取用户信息失败，请重新登录";
									Toast.makeText(activity, error_msg, Toast.LENGTH_SHORT).show();
									handleLoginFail(activity, error_msg);
								}
							}});
						// loadingDialog is assigned before execute, so the task callbacks can
						// dismiss it, and its cancel listener cancels the task.
						loadingDialog = DialogUtils.showLoading(activity, "获取用户信息中，\n请稍候...", 
					            new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										task.cancel(true);
									}
								});
						// Three parameters: the token, a null middle slot, and the Matrix app id
						// as text.
						task.execute(new String[] {accessToken.getAccessToken(), null, String.valueOf(Matrix.getAppId(activity))});
					} else {
						error_msg = "登录失败.";
						Toast.makeText(activity, error_msg, Toast.LENGTH_SHORT).show();
						handleLoginFail(activity, error_msg);
					}
					break;
				}
			} catch (JSONException e) {
			    e.printStackTrace();
			}
		} else {
			String error_msg = "登录失败.";
			Toast.makeText(activity, error_msg, Toast.LENGTH_LONG).show();
			handleLoginFail(activity, error_msg);
		}
    }
    
    /**
     * Returns silently when the network check fails; a missing listener is reported only by toast.
     * The bundle takes orientation and background picture from IXAppConfigs.
     */
    public void login(final Activity activity) {
    	if(activity == null){
    		Log.e("LoginManager", "上下文不能为空");
    		return;
    	}
    	
    	if(userActionListener==null){
    		Toast.makeText(activity, "登录接口回调不能为空", Toast.LENGTH_SHORT).show();
            return;
    	}
    	
    	Context context = activity.getApplicationContext();
       
        if (!AppUtils.checkNetwork(context)){
            return;
        }
		
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", IXAppConfigs.getQihooOrientationIsLandscape());
		bundle.putString("ui_background_picture_in_assets", IXAppConfigs.getQihooBackgroundPictureInAssets());
		bundle.putInt("function_code", 257);		//登录
		Intent intent = new Intent(activity, ContainerActivity.class);
		intent.putExtras(bundle);
		Matrix.invokeActivity(activity, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				processLoginResult(data, activity);
			}
		});
    }
    
    /**
     * Game data is stored only while a user is logged in. PayManager later reads it for the order
     * task and for the role level sent to CRM on success.
     */
    public void submitGameData(final Activity activity, IXUserGameData gameData){
    	if(gameData==null){
    		Toast.makeText(activity, "玩家数据不能为空", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
    	if(user==null){
    		Toast.makeText(activity, "您需要先登录！", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
    	this.gameData = gameData;
		fillStatData(gameData);
    }
    
    public void setUserActionListener(IXUserActionListener userActionListener) {
		this.userActionListener = userActionListener;
	}
    
    public IXUser getUser() {
        return this.user;
    }

    /**
     * Unlike login, this method does no network check, puts its extras directly on the intent and
     * asks for a close icon. The reply goes through the same processLoginResult path, so a
     * successful switch replaces the user and the token.
     */
    public void logout(final Activity activity) {
    	if(activity == null){
    		Log.e("LoginManager", "上下文不能为空");
    		return;
    	}
    	
    	if(userActionListener==null){
    		Toast.makeText(activity, "登出接口回调不能为空", Toast.LENGTH_SHORT).show();
            return;
    	}
    	
		Intent intent = new Intent(activity, ContainerActivity.class);
		intent.putExtra("screen_orientation", IXAppConfigs.getQihooOrientationIsLandscape());
		intent.putExtra("ui_background_picture_in_assets", IXAppConfigs.getQihooBackgroundPictureInAssets());
		intent.putExtra("function_code", 258);		//切换帐号流程
		intent.putExtra("login_show_close_icon", true);
		Matrix.invokeActivity(activity, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				processLoginResult(data, activity);
			}
		});
    }
    
    public IXUserGameData getGameData(){
    	return gameData;
    }
    
    /**
     * PayManager calls this after certain payment error codes. onLogout runs after user and game
     * data are nulled, so getUser returns null inside it.
     */
    public void clearSession(){
    	user = null;
    	gameData = null;
    	if(userActionListener!=null){
    		userActionListener.onLogout();
    	}
    }

}
