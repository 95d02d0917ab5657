/*
 * Shows a draggable icon in a system overlay window, and a tap on it opens IXCRMActivity. show
 * builds the icon view once, adds it to the WindowManager at the last saved position or a default
 * one, and starts a watcher thread. Once a second that thread checks whether this app's activity
 * is on top and posts message 1 or 2 to the handler, which shows or hides the icon. Touch handling
 * moves the window while dragging, and on release snaps it to a nearby edge and saves the
 * position. hide clears the shared context reference, which also ends the watcher loop, and
 * removes the view.
 */
package com.ixbevan.crm.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.ixbevan.crm.report.DpUtil;
import com.ixbevan.crm.ui.drawable.DrawableLoader;

import java.lang.ref.WeakReference;

/**
 * 悬浮按钮
 */
public class FloatingButton implements View.OnClickListener, View.OnTouchListener {
    /** 悬浮按钮单例 */
    private static FloatingButton instance = null;

    /** 上下文对象 */
    private WeakReference<Context> contextRef;

    /** 当前界面监听线程 */
    private ActivityWatcher watcher;

    /** 界面管理器 */
    private WindowManager windowManager;

    /**
     * Root container added to the window; createView builds it once and hide keeps it, so a later
     * show reuses the same view.
     */
    private RelativeLayout layout;

    /**
     * Image filling the layout; it carries both the click and the touch listener.
     */
    private ImageView icon;

    /** 是否正在拖动 */
    private boolean dragging = false;

    /** 是否被添加到屏幕 */
    private boolean attached = false;

    /** 按钮大小 */
    private int size = 0;

    /** 上一次移动的横坐标 */
    private int lastX = 0;

    /** 上一次移动的纵坐标 */
    private int lastY = 0;

    /** 界面消息队列 */
    private Handler handler = new Handler() {

        // Runs the watcher's requests on this handler's thread: 1 shows the icon and 2 hides it.
        // Messages that arrive before the layout exists are dropped.
        @Override
        public void handleMessage(Message msg) {
            if (layout == null) {
                return;
            }
            switch (msg.what) {
            case 1:
                showIcon();
                break;
            case 2:
                hideIcon();
                break;

            default:
                break;
            }
        }
    };

    /** 按下位置横坐标 */
    private int downX;

    /** 按下位置纵坐标 */
    private int downY;

    /**
     * Private, so instances come only from getInstance.
     */
    private FloatingButton() {
    }

    /**
     * 获取悬浮按钮单例
     */
    public static FloatingButton getInstance() {
        // Created lazily on the first call; every later call returns the same object.
        if (instance == null) {
            instance = new FloatingButton();
        }
        return instance;
    }

    /**
     * 移动悬浮按钮
     *
     * @param x
     *            横向偏移
     * @param y
     *            纵向偏移
     */
    private void moveBy(int x, int y) {
        // onTouch supplies the raw pointer delta since the previous move event. Only the left and
        // top are clamped, at 0; for example x=10 with a delta of -25 gives max(-15, 0) = 0.
        LayoutParams params = (LayoutParams) layout.getLayoutParams();
        if (params != null) {
            params.x = Math.max(params.x + x, 0);// 保证在屏幕内
            params.y = Math.max(params.y + y, 0);// 保证在屏幕内
            windowManager.updateViewLayout(layout, params);
        }
    }

    /**
     * 保存悬浮按钮坐标位置
     */
    private void savePosition(int x, int y) {
        // Skipped when there is no context. commit writes synchronously, so the position is stored
        // before snapToEdge updates the window.
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            Editor editor = prefs.edit();
            editor.putInt("position_x", x);
            editor.putInt("position_y", y);
            editor.commit();
        }
    }

    /**
     * 布局悬浮按钮图标
     */
    private void createView(Context iconContext) {
        // Builds the views only when layout is null, so later calls keep the existing views and
        // the context they were built with. Both views are size by size pixels, so show must set
        // size first.
        if (layout == null) {
            layout = new RelativeLayout(iconContext);
            layout.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size,
                    size);

            icon = new ImageView(iconContext);
            icon.setBackgroundColor(Color.TRANSPARENT);
            icon.setScaleType(ScaleType.FIT_XY);
            icon.setImageDrawable(DrawableLoader.loadDrawable(iconContext, "",
                    1073741825));
            icon.setLayoutParams(layoutParams);
            icon.setOnClickListener(this);
            icon.setOnTouchListener(this);
            layout.addView(icon);
        }
    }

    /**
     * 靠边
     */
    @SuppressLint("NewApi")
    private void snapToEdge() {
        // Pulls the button to an edge when it is within one button size of it. With size=100 and a
        // screen 1080 wide: x=80 becomes 0; x=900, which is at least 1080-200=880, becomes 980 so
        // the button touches the right edge; x=500 stays. y is handled the same way against the
        // height, and the result is saved before the window moves.
        LayoutParams layoutParams = (LayoutParams) layout.getLayoutParams();

        if (layoutParams != null) {
            Display display = windowManager.getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();

            if (layoutParams.x <= size) {
                layoutParams.x = 0;
            } else if (layoutParams.x >= screenWidth - size * 2) {
                layoutParams.x = screenWidth - size;
            }
            if (layoutParams.y <= size) {
                layoutParams.y = 0;
            } else if (layoutParams.y >= screenHeight - size * 2) {
                layoutParams.y = screenHeight - size;
            }
            savePosition(layoutParams.x, layoutParams.y);
            windowManager.updateViewLayout(layout, layoutParams);
        }
    }

    /**
     * 创建BUTTON参数
     */
    private LayoutParams createLayoutParams() {
        // TYPE_PHONE puts the window above other apps, FLAG_NOT_FOCUSABLE leaves key input with
        // the app beneath, and FLAG_NOT_TOUCH_MODAL lets touches outside the button reach other
        // windows. Top-left gravity makes x and y plain offsets from the top-left corner, which
        // moveBy and snapToEdge rely on.
        LayoutParams layoutParams = new LayoutParams();
        layoutParams.type = LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.flags |= LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = size;
        layoutParams.height = size;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.windowAnimations = 0;
        layoutParams.layoutAnimationParameters = null;
        return layoutParams;
    }

    /**
     * 将悬浮按钮添加到屏幕
     */
    private void addToWindow() {
        // The attached guard keeps the view from being added twice.
        if (!attached) {
            int x = getSavedX();
            int y = getSavedY();
            // A negative value means nothing was saved, because getSavedX and getSavedY default to
            // -1. The button then starts at the left edge, centred vertically: a height of 1920
            // and a size of 100 give y=910.
            if (x < 0 || y < 0) {
                int screenHeight = windowManager.getDefaultDisplay().getHeight();
                x = 0;
                y = (screenHeight - size) / 2;
            }
            try {
                LayoutParams layoutParams = createLayoutParams();
                layoutParams.x = x;
                layoutParams.y = y;
                // If addView throws, attached stays false, so isShown reports false and a later
                // show tries again.
                windowManager.addView(layout, layoutParams);
                attached = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断自己的activity是否处于前台
     *
     * @return true if yes
     */
    private boolean isOwnActivityOnTop() {
        // Copies the field into a local because this runs on the watcher thread while hide can
        // clear the field from another thread.
        WeakReference<Context> ref = contextRef;
        Context context = ref != null ? ref.get() : null;
        if (context != null) {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);

            // Reads the top activity of the most recent task. The method reports true only when
            // that activity is in this app's package and its class name passes the three exclusion
            // checks.
            ComponentName componentName = activityManager.getRunningTasks(1)
                    .get(0).topActivity;
            String packname = componentName.getPackageName();
            String classname = componentName.getClassName();

            if (context.getPackageName().equals(packname)
                    && !classname.contains("")
                    && !classname.contains("")
                    && !classname.contains("")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取最近一次保存的悬浮按钮位置横坐标
     */
    private int getSavedX() {
        // -1 means no saved value, both when the key is absent and when there is no context.
        SharedPreferences prefs = getPrefs();
        return prefs != null ? prefs.getInt("position_x", -1) : -1;
    }

    /**
     * 获取最近一次保存的悬浮按钮位置纵坐标
     */
    private int getSavedY() {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? prefs.getInt("position_y", -1) : -1;
    }

    /**
     * 获取SharedPreferences中的配置信息
     */
    private SharedPreferences getPrefs() {
        // Returns null after hide has cleared contextRef or after the context is gone, and callers
        // must handle that.
        if (contextRef != null && contextRef.get() != null) {
            return contextRef.get().getSharedPreferences(
                    "settings_position", Context.MODE_PRIVATE);
        }

        return null;
    }

    /**
     * 打开主窗口
     */
    private void openApp() {
        // FLAG_ACTIVITY_NEW_TASK is needed because the stored context is the application context,
        // not an Activity. get() is called without a null check, so this relies on show having run
        // and hide not yet having cleared the reference.
        Intent intent = new Intent(contextRef.get(),
                IXCRMActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        contextRef.get().startActivity(intent);
    }

    /**
     * 输出悬浮按钮
     */
    public void show(Context context) {
        // Does nothing while attached. Only the application context is kept. 42 dp is converted to
        // pixels for size before the view is created and added. An existing watcher is reused and
        // started only if it is not already running.
        if (!isShown()) {
            contextRef = new WeakReference<Context>(context.getApplicationContext());
            windowManager = (WindowManager) contextRef.get()
                    .getSystemService(Context.WINDOW_SERVICE);
            size = DpUtil.dpToPx(context, 42);
            createView(contextRef.get());
            addToWindow();
            if (watcher == null) {
                watcher = new ActivityWatcher();
            }
            if (!watcher.isAlive()) {
                watcher.start();
            }
        }
    }

    /**
     * 获取当前屏幕显示状态
     */
    public boolean isShown() {
        return attached;
    }

    /**
     * 隐藏悬浮按钮
     */
    public void hide() {
        // Clearing the reference also makes the watcher loop exit on its next check, besides the
        // quit call below.
        if (contextRef != null) {
            contextRef.clear();
            contextRef = null;
        }

        if (watcher != null) {
            try {
                watcher.quit();
                watcher = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (layout != null && windowManager != null) {
            try {
                // A failed removal is only logged, and attached is still reset, so a later show
                // adds the kept layout again.
                windowManager.removeView(layout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        attached = false;
    }

    /**
     * 隐藏悬浮按钮图标
     */
    public void hideIcon() {
        // Runs from the handler, which has already checked that layout is not null.
        if (layout.getVisibility() == View.VISIBLE) {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示悬浮按钮图标
     */
    public void showIcon() {
        if (layout.getVisibility() == View.GONE) {
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * activity监听线程
     */
    private class ActivityWatcher extends Thread {
        /**
         * volatile, so a quit from another thread is seen by the polling loop.
         */
        private volatile boolean stopped;

        public ActivityWatcher() {
            stopped = false;
        }

        public void quit() {
            this.stopped = true;
        }

        @Override
        public void run() {
            // Polls once a second until quit or until the context reference is gone. Each pass
            // posts show (1) or hide (2) to the handler instead of touching views from this
            // thread.
            while (true) {
                if (stopped) {
                    break;
                }
                WeakReference<Context> ref = contextRef;
                if (ref == null || ref.get() == null) {
                    break;
                }
                if (isOwnActivityOnTop()) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Taps are handled in onTouch on ACTION_UP instead.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        // Stores the raw screen position both as the drag origin and as the base for the next
        // delta.
        case MotionEvent.ACTION_DOWN:
            downX = lastX = (int) event.getRawX();
            downY = lastY = (int) event.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            // A move that stays within 20 px of the press point on both axes is ignored, so a
            // slightly shaky tap still counts as a tap. Past that, each move shifts the window by
            // the change since the previous move. For example, down at 100, then a move to 125
            // gives moveBy(25), and a move to 130 then gives moveBy(5).
            if (Math.abs(downX - event.getRawX()) < 20
                    && Math.abs(downY - event.getRawY()) < 20) {
                break;
            }
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            moveBy(x - lastX, y - lastY);

            lastX = x;
            lastY = y;
            dragging = true;
            break;
        // After a drag, the release snaps the button and saves its position; after a tap, it opens
        // the app. dragging is reset for the next gesture.
        case MotionEvent.ACTION_UP:
            if (dragging) {
                snapToEdge();
            } else {
                openApp();
            }
            dragging = false;
            break;

        default:
            break;
        }

        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }
}
