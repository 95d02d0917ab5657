/*
 * Loads a PNG that ships on the classpath beside this class and wraps it as a Drawable for the
 * given context's resources.
 */
package com.ixbevan.crm.ui.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * 从jar包资源中加载图片：与本类同目录下的 parentFolder + id + ".png"
 */
public class DrawableLoader {

    public static Drawable loadDrawable(Context context, String parentFolder, int id) {
        // A relative name is resolved against this class's package: a parentFolder of "img/" and
        // an id of 3 look up "img/3.png" there.
        InputStream in = DrawableLoader.class.getResourceAsStream(parentFolder + id + ".png");
        if (in == null) {
            return null;
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // A stream that cannot be decoded as an image gives null, the same as a missing
            // resource. The stream is closed either way.
            return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
