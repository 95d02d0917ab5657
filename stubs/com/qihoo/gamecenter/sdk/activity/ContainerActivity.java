/*
 * Stand-in for the channel SDK's screen host: an empty Activity that the SDK's intents name.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
