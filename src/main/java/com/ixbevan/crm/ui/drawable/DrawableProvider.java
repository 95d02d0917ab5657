/*
 * Singleton that loads drawables by numeric id through DrawableLoader, using the application
 * context stored on the first getInstance call.
 */
package com.ixbevan.crm.ui.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 封装Drawable加载类
 * 
 *
 */
public class DrawableProvider {
    private static DrawableProvider instance = null;

    private static Context appContext;

    private DrawableProvider(){ //NOSONAR
    }

    /**
     * 获取单例模式的DrawableProvider对象
     * 
     * @param context
     *            调用的activity，当参数值为空的时候，返回null
     * @return 获取的DrawableProvider对象
     */
    public static DrawableProvider getInstance(Context context) {
        // A null context yields null, even when an instance already exists.
        if (context == null) {
            return null;
        }

        if (instance == null) {
            instance = new DrawableProvider();
            // Later calls keep this first context and ignore their own argument.
            appContext = context.getApplicationContext();
        }

        return instance;
    }

    /**
     * 按照drawable的id加载drawable
     * 
     * @param id
     *            drawable的id，如果参数值为0 ,返回null
     * @return 加载到的drawable
     */
    public Drawable getDrawable(int id) {
        // Id 0 yields null without calling the loader.
        if (0 == id) {
            return null;// NOSONAR
        }

        return DrawableLoader.loadDrawable(appContext, "", id);
    }
}
