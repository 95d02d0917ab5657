/*
 * Turns a login result JSON string into a token holder and reports whether a usable token is
 * present; LoginManager parses with it and keeps the token for payment.
 */
package com.ixbevan.pay.manager;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken {
    private String accessToken;
    private Long expiresIn;

    /**
     * Returns null for empty input or malformed JSON. Missing keys still produce an object holding
     * "" and 0, which isValid then rejects.
     */
    public static AccessToken parse(String data) {
        AccessToken result = null;

        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonData = new JSONObject(data);
                result = new AccessToken();
                result.setAccessToken(jsonData.optString("access_token"));
                result.setExpiresIn(jsonData.optLong("expires_in"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public void setExpiresIn(Long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(accessToken);
    }

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

}
