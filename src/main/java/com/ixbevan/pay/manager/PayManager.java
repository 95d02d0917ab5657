/*
 * Runs a payment in two stages. First an OrderTask creates an order under a cancellable loading
 * dialog. Then the order id and notify URI go into a bundle, and the SDK payment screen is opened
 * through Matrix with function code 1025. The SDK's JSON reply is mapped to the listener's
 * onSuccess, onPending or onFail, each paired with a "pay" stat event through logPayEvent.
 * orderId, amount and context are instance fields shared by pay, its async callbacks and
 * logPayEvent, so they describe the latest call; LoginManager must hold a user.
 */
package com.ixbevan.pay.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixbevan.crm.IXCRMProxy;
import com.ixbevan.pay.app.IXAppConfigs;
import com.ixbevan.pay.model.OrderInfo;
import com.ixbevan.pay.pay.IXPayListener;
import com.ixbevan.pay.pay.IXPayResult;
import com.ixbevan.pay.task.OrderTask;
import com.ixbevan.pay.util.AppUtils;
import com.ixbevan.pay.util.DialogUtils;
import com.ixbevan.stat.AStatAgent;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {
    private static PayManager instance = null; 
    /**
     * Assigned only after the order task returns a usable order, so a fail event logged before
     * that carries the previous value or null.
     */
    private String orderId;
    private String amount;

    private Context context;
    private Dialog loadingDialog;

    private PayManager() {} 
    
    /**
     * Reads the token and user fields from LoginManager, so it must run only while getUser is
     * non-null. The user id is sent under both qihoo_user_id and app_user_id, vExt goes into
     * app_ext_1, and app_ext_2 is empty.
     */
    private Bundle buildPayBundle(Activity activity, String orderId, String notifyUri, String vExt) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", IXAppConfigs.getQihooOrientationIsLandscape());
        bundle.putString("ui_background_picture_in_assets", IXAppConfigs.getQihooBackgroundPictureInAssets());
        bundle.putString("access_token", LoginManager.getInstance().accessToken);
        bundle.putString("qihoo_user_id", LoginManager.getInstance().getUser().getChannelUserId());
        bundle.putString("notify_uri", notifyUri);
        bundle.putString("app_name", AppUtils.getAppName(activity));
        bundle.putString("app_user_name", LoginManager.getInstance().getUser().getChannelUserName());
        bundle.putString("app_user_id"  , LoginManager.getInstance().getUser().getChannelUserId());
        bundle.putString("app_order_id", orderId);
        bundle.putString("app_ext_1", vExt);
        bundle.putString("app_ext_2", "");
        return bundle;
    }
 
    
    public static PayManager getInstance() {
        if(null == instance) {
            synchronized(PayManager.class) {
                instance = new PayManager();
            }
        }
        return instance;
    }
    
    public void pay(final Activity activity, final String productId, final String productName, final String vext,final int amount,
            final String back_data,final Intent intent,final IXPayListener listener) {
        if (null == LoginManager.getInstance().getUser()) {
            Toast.makeText(activity, "请先登录!", Toast.LENGTH_SHORT).show();
            return;
        } 
        if(listener==null){
        	Toast.makeText(activity, "客户端支付回调不能为空!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Zero and negative amounts stop here; the value is in fen, so 600 means 6 yuan.
        if(amount<=0){
        	Toast.makeText(activity, "金额不能为0!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Kept on the field so logPayEvent, which is called from the async callbacks, has a
        // context. It stays null until a pay call gets past the checks above.
        context = activity.getApplicationContext();
        if(!AppUtils.checkNetwork(context)) {
            return;
        }
		
        this.amount = String.valueOf(amount);
		OrderTask order = new OrderTask(context, new OrderTask.Callback() {
			@Override
			public void onCancel() {
				loadingDialog.dismiss();
				Toast.makeText(activity, "下单被取消", Toast.LENGTH_SHORT).show();
				logPayEvent("fail", "下单被取消");
				listener.onFail("下单被取消");
			}

			@Override
			public void onResult(OrderInfo asyncOrderInfo) {
				loadingDialog.dismiss();
				// A missing order id or notify URI counts as an order failure; unlike the cancel
				// path, this one sends no pay stat event.
				if (null == asyncOrderInfo 							//下单失败
				        || TextUtils.isEmpty(asyncOrderInfo.orderId)
				        || TextUtils.isEmpty(asyncOrderInfo.notifyUri)) {
					Toast.makeText(activity, "下单失败，请重新下单!", Toast.LENGTH_SHORT).show();
					listener.onFail("下单失败，请重新下单!");
					return;
				}
				orderId = asyncOrderInfo.orderId;
				// back_data, not vext, is what becomes app_ext_1 in the bundle.
				Bundle bundle = buildPayBundle(activity, asyncOrderInfo.orderId, asyncOrderInfo.notifyUri, back_data);
				
				/**
				 *设置支付参数 
				 */
				    bundle.putString("amount", PayManager.this.amount);//支付金额，以分为单位
				    bundle.putString("rate", "1");//兑换比例
				    // vext is prefixed to the name here and in the order request; vext "VIP" with
				    // name "Gold" gives "VIPGold".
				    bundle.putString("product_name", vext+productName);//商品名称
					bundle.putString("product_id", productId);//商品ID
				
				Intent payIntent = new Intent(activity, ContainerActivity.class);
				payIntent.putExtras(bundle);
				payIntent.putExtra("function_code", 1025);		//支付
				Matrix.invokeActivity(activity, payIntent,new IDispatcherCallback() {
						@Override
						public void onFinished(String data) {
							// For an empty result a fail event is logged and the listener gets
							// "支付失败.".
							if (TextUtils.isEmpty(data)) {
								logPayEvent("fail", "");
								listener.onFail("支付失败.");
								return;
							} else {
								int error_code = -1;
								JSONObject data_json;
								try {
									data_json = new JSONObject(data);
									// A missing error_code reads as 0, so such a reply is handled
									// as a successful payment.
									error_code = data_json.optInt("error_code");
									String error_msg = data_json.optString("error_msg");
									switch(error_code){
									case 0:			//支付成功
										// amount/100 is integer division, so 199 becomes 1.
										// getGameData must be non-null here, which holds only if
										// submitGameData has run.
										IXCRMProxy.getInstance().sendData(activity.getApplication(), LoginManager.getInstance().getGameData().getUserRoleLevel(), amount/100);
										IXPayResult ixPayResult = new IXPayResult(orderId, LoginManager.getInstance().getUser().getChannelUserId(), LoginManager.getInstance().getUser().getChannelUserName());
										logPayEvent("ok", orderId);
										listener.onSuccess(ixPayResult);
										break;
									case -2:		//支付结果待定
										IXPayResult pendingPayResult = new IXPayResult(orderId, LoginManager.getInstance().getUser().getChannelUserId(), LoginManager.getInstance().getUser().getChannelUserName());
										logPayEvent("pending", orderId);
										listener.onPending(pendingPayResult);
										break;
									case -1:		//支付取消
									case 4009911:
									case 4010201:
									// Cancel, the two listed codes and every unknown code share
									// this branch. For example, code 7 with a blank error_msg
									// becomes "[7]:支付失败.", while -1 keeps its bare message.
									default:
										if (TextUtils.isEmpty(error_msg)){
											error_msg = error_code==-1 ? "支付取消." : "支付失败.";
										}
										if(error_code!=-1){
											error_msg = String.format("[%d]:%s", error_code, error_msg);
										}
										logPayEvent("fail", error_msg);
										listener.onFail(error_msg);
										break;
									}
									
									// Runs after the listener callback, so onFail for these two
									// codes fires before clearSession triggers onLogout.
									switch(error_code){
									case 4010201:
									case 4009911:
										//清除登录状态
										LoginManager.getInstance().clearSession();
										break;
									default:break;
									}
									
								} catch (JSONException e) {
								    e.printStackTrace();
								}
							}
						}
					});
			}
		}, LoginManager.getInstance().getGameData());
		
		// Seconds since the epoch, sent as the last order parameter.
		long sign_date = System.currentTimeMillis() / 1000;	//精确到秒
		String timestamp = String.valueOf(sign_date); 
		
		// Seven parameters, in order: user id, prefixed product name, product id, amount in fen,
		// back_data, an empty string and the timestamp.
		order.execute(new String[] {LoginManager.getInstance().getUser().getChannelUserId(), vext + productName, productId, this.amount, back_data, "", timestamp});
		loadingDialog = DialogUtils.showLoading(activity, "获取订单信息中，\n请稍候...", new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				order.cancel(true);
			}
		});
    }
    
    /**
     * Reads the current orderId and amount fields, so each event reflects the latest pay call;
     * nothing is logged while context is still null.
     */
    private void logPayEvent(String status, String reason){
    	if(null != context) {
			Map<String, String> evt = new HashMap<String, String>();
			evt.put("status", status);
			evt.put("orderId", orderId);
			evt.put("amount", amount);
			evt.put("reason", reason);
			AStatAgent.event(context, "pay", evt);
		}
    }

}
