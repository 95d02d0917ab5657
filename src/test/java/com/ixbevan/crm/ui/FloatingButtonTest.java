/*
 * Exercises the floating button's overlay window through Robolectric's window manager shadow. It
 * checks where the button first appears, that a short drag counts as a tap that opens
 * IXCRMActivity, and that a longer drag moves the button and snaps it to nearby edges on release.
 * It also checks that hide() removes the window while the last position is kept for the next
 * show().
 */
package com.ixbevan.crm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixbevan.SdkTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class FloatingButtonTest extends SdkTestCase {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf(
            (WindowManager) app.getSystemService(Context.WINDOW_SERVICE));

    /** The overlay window that holds the button, beside the activity's own window; null when there is none. */
    private ViewGroup button() {
        for (View view : windows.getViews()) {
            // The button's window is told apart from the activity's own window by its TYPE_PHONE
            // layout type.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_PHONE) {
                return (ViewGroup) view;
            }
        }
        return null;
    }

    private WindowManager.LayoutParams shownParams() {
        return (WindowManager.LayoutParams) button().getLayoutParams();
    }

    private void touch(ImageView icon, int action, int x, int y) {
        // The arguments are down time, event time, action, x, y and meta state. Only the action
        // and the coordinates matter to the button.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void showDragSnapTapAndHide() {
        FloatingButton.getInstance().show(app);
        WindowManager.LayoutParams params = shownParams();
        int size = params.width;
        int screenWidth = app.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = app.getResources().getDisplayMetrics().heightPixels;
        assertEquals(0, params.x);
        // The first position is the left edge, centered vertically: with a screen height of 800
        // and a size of 100, y is (800 - 100) / 2 = 350.
        assertEquals((screenHeight - size) / 2, params.y);
        ImageView icon = (ImageView) button().getChildAt(0);
        assertEquals(84, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

        // A drag of under 20 px is a tap: it opens the portal.
        touch(icon, MotionEvent.ACTION_DOWN, 10, 200);
        // This move is 15 px across and 10 px down, which stays under the tap threshold.
        touch(icon, MotionEvent.ACTION_MOVE, 25, 210);
        touch(icon, MotionEvent.ACTION_UP, 25, 210);
        assertEquals(IXCRMActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A drag near the right edge snaps to it, and the place is kept for the next show.
        touch(icon, MotionEvent.ACTION_DOWN, 10, 200);
        touch(icon, MotionEvent.ACTION_MOVE, screenWidth - size, 230);
        // While dragging, x follows the finger with no snapping: it starts at 0 and moves by
        // screenWidth - size - 10.
        assertEquals(screenWidth - size - 10, shownParams().x);
        touch(icon, MotionEvent.ACTION_UP, screenWidth - size, 230);
        assertEquals(screenWidth - size, shownParams().x);
        // The vertical move of 230 - 200 = 30 is added to the centered starting y.
        assertEquals((screenHeight - size) / 2 + 30, shownParams().y);
        assertNull(shadowOf(app).getNextStartedActivity());

        FloatingButton.getInstance().hide();
        assertNull(button());
        FloatingButton.getInstance().show(app);
        assertEquals(screenWidth - size, shownParams().x);
        assertEquals((screenHeight - size) / 2 + 30, shownParams().y);
        ImageView shown = (ImageView) button().getChildAt(0);

        // Within a button's size of the left and top edges, it snaps to both.
        int y = shownParams().y;
        touch(shown, MotionEvent.ACTION_DOWN, 300, 300);
        // This move takes x from screenWidth - size to exactly size and takes y to exactly size.
        // That is one button's size from each edge, which is still close enough to snap both to 0.
        touch(shown, MotionEvent.ACTION_MOVE, 300 - (screenWidth - 2 * size), 300 - (y - size));
        touch(shown, MotionEvent.ACTION_UP, 300 - (screenWidth - 2 * size), 300 - (y - size));
        assertEquals(0, shownParams().x);
        assertEquals(0, shownParams().y);
    }
}
