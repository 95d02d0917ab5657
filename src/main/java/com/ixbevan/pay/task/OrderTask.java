/*
 * Places an order on a background thread. doInBackground turns seven positional strings, plus role
 * data when given, into a form-encoded body, POSTs it through UserInfoTask.request and reads the
 * reply into an OrderInfo. The result reaches the callback on the main thread, or null does on any
 * failure; cancelling calls onCancel instead.
 */
package com.ixbevan.pay.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.ixbevan.pay.login.IXUserGameData;
import com.ixbevan.pay.model.OrderInfo;

import org.json.JSONObject;

/**
 * 向服务器下单。参数：用户id, 商品名称, 商品id, 金额（分）, 透传数据, "", 时间戳
 */
public class OrderTask extends AsyncTask<String, Integer, OrderInfo> {
	private static final String ORDER_URL = "http://gamecenter.example/api/order";
	private static final String[] PARAM_NAMES = { "user_id", "product_name", "product_id", "amount", "back_data",
			"ext", "timestamp" };

	private Callback callback;
	private IXUserGameData gameData;

	public interface Callback {
		void onResult(OrderInfo result);

		void onCancel();
	}

	public OrderTask(Context context, Callback callback, IXUserGameData gameData) {
		this.callback = callback;
		this.gameData = gameData;
	}

	@Override
	protected OrderInfo doInBackground(String... params) {
		try {
			Uri.Builder form = new Uri.Builder();
			for (int i = 0; i < PARAM_NAMES.length; i++) {
				// params[i] is paired with PARAM_NAMES[i], so callers must pass all seven values
				// in this order. A shorter array throws inside the try, and the task then yields
				// null.
				form.appendQueryParameter(PARAM_NAMES[i], params[i]);
			}
			if (gameData != null) {
				form.appendQueryParameter("role_name", gameData.getUserRoleName())
						.appendQueryParameter("role_level", gameData.getUserRoleLevel())
						.appendQueryParameter("zone_name", gameData.getUserZoneName())
						.appendQueryParameter("party_name", gameData.getUserPartyName());
			}
			// Because the body is not null, request() sends a POST. A status other than 200, or a
			// reply that is not a JSON object, also ends in null.
			JSONObject json = UserInfoTask.request(ORDER_URL, form.build().getEncodedQuery());
			OrderInfo info = new OrderInfo();
			info.orderId = json.optString("order_id");
			info.notifyUri = json.optString("notify_uri");
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(OrderInfo result) {
		callback.onResult(result);
	}

	@Override
	protected void onCancelled() {
		callback.onCancel();
	}
}
