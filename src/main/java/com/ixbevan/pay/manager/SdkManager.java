/*
 * Handles SDK work around the host activity's lifecycle. init sets up stats and calls Matrix.init,
 * destroy and onDestroy call Matrix.destroy, and exit opens the SDK exit screen through Matrix
 * with function code 2050. initApplication only sets the stat init type, while init also fills in
 * SDK info and starts the stat agent. Several hooks have empty bodies.
 */
package com.ixbevan.pay.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.ixbevan.pay.app.IXAppConfigs;
import com.ixbevan.pay.app.IXExitListener;
import com.ixbevan.pay.app.IXExtFuncListener;
import com.ixbevan.pay.util.AppUtils;
import com.ixbevan.stat.AStatAgent;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkManager { 

    private static SdkManager instance = null;
    
    private SdkManager() {    	
    }
    
    public static SdkManager getInstance() {
        if(null == instance) {
            synchronized(SdkManager.class) {
                instance = new SdkManager();
            }
        }
        return instance;
    }
    
    /**
     * Uses the same app id string as initApplication; debug output is off, and the channel comes
     * from IXAppConfigs.
     */
    private void initStat(Activity activity){
    	String appId = "ixbevan@3000";
    	AStatAgent.setInitType(activity, "pay", appId);
    	AStatAgent.setDebug(false);
    	AStatAgent.setpaySdkInfo(activity, "1.5", IXAppConfigs.getIxbevanPayChannel(), AppUtils.getAppVersion(activity), appId);
    	AStatAgent.init(activity);
    }
    
    public void destroy(Activity activity) {
    	Matrix.destroy(activity);
    }
    
    public void onActivityResult(Activity context,int requestCode, int resultCode, Intent data) {
    }
    
    public void exit(final Activity activity,final IXExitListener listener){
    	Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", IXAppConfigs.getQihooOrientationIsLandscape()); 
		bundle.putInt("function_code", 2050);		//退出
		Intent intent = new Intent(activity, ContainerActivity.class);
		intent.putExtras(bundle);
		Matrix.invokeActivity(activity, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				int which = -1;
				JSONObject data_json;
				
				try {
					// A malformed reply is only printed, and the listener is not called.
					data_json = new JSONObject(data);
					// A missing which key yields -1, which exits like any other value except 0;
					// only 0 keeps the game running.
					which = data_json.optInt("which", -1);

					switch(which){
					case 0:		//不退出
						break;
					default:
						// The stat agent is told about the exit before the listener receives the
						// activity together with false.
						AStatAgent.OnExit(0);
						listener.onExit(activity,false);
						break;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
    }
    
    public void onExtFuncResult(Activity activity, IXExtFuncListener extFuncListener, int requestCode, Intent data) {
    }

	public void initApplication(Application application) {
		String appId = "ixbevan@3000"; 
		AStatAgent.setInitType(application, "pay", appId);
	}

	/**
	 * Runs stats setup first, then the push hook from IXAppConfigs, then Matrix.init.
	 */
	public void init(Activity activity) {
		initStat(activity);

		// 初始化推送
		IXAppConfigs.initPushAgent(activity);

        //进行初始化
        Matrix.init(activity);
	}
 
	public void onResume(Activity activity) {    

	}

	public void onPause(Activity activity) {

	}

	public void onDestroy(Activity activity) {
        //销毁
        Matrix.destroy(activity);
	}

}
