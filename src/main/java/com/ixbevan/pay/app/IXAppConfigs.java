/*
 * Holds the build's fixed channel settings as private constants and exposes each through a static
 * getter. Two of them are converted on read: the orientation text goes through Boolean.valueOf and
 * the splash count through Integer.parseInt. LoginManager, PayManager and SdkManager call these
 * getters when they build SDK intents, stat events and CRM calls.
 */
package com.ixbevan.pay.app;

import android.app.Activity;

public class IXAppConfigs {

	/**
	 * SDK登录、支付UI的屏幕方向：true为横屏 | false为竖屏
	 */
	private final static String QIHOO_IS_SCREEN_ORIENTATION_LANDSCAPE
	= "true";
	
	/**
	 * SDK界面背景图在assets中的路径
	 */
	private final static String QIHOO_BACKGROUND_PICTURE_IN_ASSETS
	= "";
    
	/**
	 * RSA公钥指数与模数
	 */
	private final static String IXBEVAN_PUBEXP
		= "65537";
	/**
	 * Decimal digits, read together with IXBEVAN_PUBEXP through the getters below.
	 */
	private final static String IXBEVAN_MODULUS
		= "93507255744670875909084748601583365006168544055728863876783127359870775782518884805164356180591035699464807304566606841403981092588203275564860786126337798213197693226083418580773111783751462583939498457624862992875505356728903517868345679158171339602442624189581180202429670096134599819072664092774772778779";
	
	/**
	 * 游戏启动Activity的完全限定类名
	 */
	private final static String IX_GAME_LAUNCHER_ACTIVITY_NAME
		= "";

	/**
	 * 支付渠道标识
	 */
	private final static String IX_PAY_CHANNEL
    	= "qihoo";
	/**
	 * 渠道SDK版本号
	 */
	private final static String IX_CHANNEL_SDK_VER
		= "1.3.6";
	
	
	
	/**
	 * 渠道闪屏配置
	 */
	private final static int IXBEVAN_CHANNEL_SPLASH_BGCOLOR
		= 0;
	/**
	 * Stored as text and parsed again on every call to getIxbevanSplashCount.
	 */
	private final static String IXBEVAN_SPLASH_COUNT
		= "0";
	private final static boolean IXBEVAN_IS_CHANNEL_SPLASH_FIRST
		= false;

	/**
	 * The body is empty, so the call from SdkManager.init during startup sets up no push agent.
	 */
	public static void initPushAgent(Activity activity){
   
	}

	public static boolean getQihooOrientationIsLandscape(){
		// Boolean.valueOf returns true only for "true", ignoring case; any other text, blank
		// included, gives false, which means portrait.
		return Boolean.valueOf(QIHOO_IS_SCREEN_ORIENTATION_LANDSCAPE);
	}
	
	public static String getQihooBackgroundPictureInAssets(){
		return QIHOO_BACKGROUND_PICTURE_IN_ASSETS;
	}
	
	public static String getIxbevanGameLauncherActivityName(){
		return IX_GAME_LAUNCHER_ACTIVITY_NAME;
	}
	
	public static String getIxbevanPayChannel(){
		return IX_PAY_CHANNEL;
	}

	public static String getIxbevanModulus(){
		return IXBEVAN_MODULUS;
	}
	
	public static String getIxbevanChannelSdkVersion(){
		return IX_CHANNEL_SDK_VER;
	}
	
	public static String getIxbevanPubexp(){
		return IXBEVAN_PUBEXP;
	}
	
	public static int getIxbevanChannelSplashBGColor (){
		return IXBEVAN_CHANNEL_SPLASH_BGCOLOR;
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException if IXBEVAN_SPLASH_COUNT is edited to a blank or
	 * non-numeric string.
	 */
	public static int getIxbevanSplashCount(){
		return Integer.parseInt(IXBEVAN_SPLASH_COUNT);
	}
	
	public static boolean getIxbevanIsChannelSplashFirst(){
		return IXBEVAN_IS_CHANNEL_SPLASH_FIRST;
	}

}
