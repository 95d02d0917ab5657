/*
 * Creates a TextView with the given text, dark gray and centered within its bounds, so every plain
 * label looks the same.
 */
package com.ixbevan.crm.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class TextFactory {

    public static TextView createText(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.DKGRAY);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }
}
