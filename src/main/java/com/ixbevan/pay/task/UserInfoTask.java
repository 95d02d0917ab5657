/*
 * Fetches channel user details on a background thread. doInBackground sends a GET to the user info
 * address with the access token and app id as query parameters and maps the JSON reply into a
 * UserInfo. The result, or null on any failure, is delivered on the main thread. The static
 * request method is the HTTP helper that OrderTask also uses.
 */
package com.ixbevan.pay.task;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import com.ixbevan.pay.model.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 用access token获取渠道用户信息。参数：access token, null, app id
 */
public class UserInfoTask extends AsyncTask<String, Integer, UserInfo> {
	private static final String USER_INFO_URL = "http://gamecenter.example/api/user_info";
	private static final int TIMEOUT_MS = 15000;

	private Callback callback;

	public interface Callback {
		void onResult(UserInfo result);

		void onCancel();
	}

	public UserInfoTask(Activity activity, Callback callback) {
		this.callback = callback;
	}

	/**
	 * GET（body为null时）或以表单POST请求url，返回JSON；HTTP状态不是200时抛出异常
	 */
	static JSONObject request(String url, String body) throws Exception {
		// Each call opens its own connection with 15 s connect and read timeouts, and the
		// disconnect in finally runs on every path.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		try {
			// Only a non-null body turns the call into a form POST. The body is written as UTF-8
			// before the status is read.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200 throws, for example "HTTP 404", so callers see a failure
			// and never try to parse an error page.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				data.write(buffer, 0, n);
			}
			in.close();
			// The whole reply is read into memory in 4 KB chunks. Text that is not a JSON object
			// makes the constructor throw.
			return new JSONObject(data.toString("UTF-8"));
		} finally {
			conn.disconnect();
		}
	}

	@Override
	protected UserInfo doInBackground(String... params) {
		try {
			// params[1] is not read. An array too short to hold index 2 throws, and the task then
			// yields null.
			String url = Uri.parse(USER_INFO_URL).buildUpon()
					.appendQueryParameter("access_token", params[0])
					.appendQueryParameter("app_id", params[2]).build().toString();
			JSONObject json = request(url, null);
			UserInfo info = new UserInfo();
			// optString gives "" for keys missing from the reply, so none of these fields is null.
			info.userId = json.optString("id");
			info.userName = json.optString("name");
			info.nickName = json.optString("nick");
			info.avatar = json.optString("avatar");
			info.sex = json.optString("sex");
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(UserInfo result) {
		callback.onResult(result);
	}

	@Override
	protected void onCancelled() {
		callback.onCancel();
	}
}
