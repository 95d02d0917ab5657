/*
 * A ProgressBar set to indeterminate mode, so it spins without showing an amount.
 */
package com.ixbevan.crm.ui.component;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * 加载中的旋转进度条
 */
public class IXLoadingProgressView extends ProgressBar {

    public IXLoadingProgressView(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
