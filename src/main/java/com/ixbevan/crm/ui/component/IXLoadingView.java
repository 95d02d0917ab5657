/*
 * Full-size overlay that shows either a centred spinner or a centred status panel made of an icon
 * and text, never both at once. showProgress and showStatus switch between the two, and hideAll
 * hides the whole overlay. A tap on the status panel shows the spinner again and calls the retry
 * listener half a second later.
 */
package com.ixbevan.crm.ui.component;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbevan.crm.report.DpUtil;
import com.ixbevan.crm.ui.drawable.DrawableProvider;

public class IXLoadingView extends RelativeLayout {
	
	private IXLoadingProgressView progressView;
	private LinearLayout contentLayout = null;
	private ImageView iconView = null;
	private TextView textView = null;
	
	/**
	 * Set by the owner; while it is null, taps on the status panel do nothing.
	 */
	private OnRetryListener listener = null;

	public IXLoadingView(Context context) {
		super(context);
		init(context);
	}
	
	public void init(Context ctx) {
		
		// Fills the parent so the overlay covers the content beneath it.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		progressView = new IXLoadingProgressView(ctx);
		RelativeLayout.LayoutParams progressLP = new RelativeLayout.LayoutParams(
				DpUtil.dpToPx(ctx, 60), DpUtil.dpToPx(ctx, 60));
		progressLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(progressView, progressLP);
		
		contentLayout = new LinearLayout(ctx);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// The panel starts hidden, so a new view shows only the spinner.
		contentLayout.setVisibility(View.GONE);
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams contentLayParams = new RelativeLayout.LayoutParams(DpUtil.dpToPx(ctx, 100), DpUtil.dpToPx(ctx, 140));
		contentLayParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		iconView = new ImageView(ctx);
		iconView.setImageDrawable(DrawableProvider.getInstance(ctx).getDrawable(1073741826));
		iconView.setScaleType(ScaleType.FIT_XY);
		LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(DpUtil.dpToPx(ctx, 100), DpUtil.dpToPx(ctx, 100));
		contentLayout.addView(iconView, iconLP);

		textView = TextFactory.createText(ctx, "");
		LinearLayout.LayoutParams tvLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvLP.topMargin = DpUtil.dpToPx(ctx, 15);
		contentLayout.addView(textView, tvLP);
		
		addView(contentLayout);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(listener != null) {
				// The retry waits 500 ms while the spinner is shown at once, so the spinner is
				// visible before onRetry runs.
				postDelayed(new Runnable() {
					
					@Override
					public void run() {
						listener.onRetry();
					}
				}, 500);
				
				showProgress(true);
			}
		}
	};
	
	/**
	 * Code 2 selects one icon and any other code selects another; IXWebView passes 2 when there is
	 * no network and 1 for load errors. This also attaches the tap listener that triggers a retry.
	 */
	public void showStatus(int st) {
		setVisibility(View.VISIBLE);
		
		if(progressView != null)
			progressView.setVisibility(View.GONE);

		if(contentLayout != null) {
			contentLayout.setVisibility(View.VISIBLE);
			contentLayout.setOnClickListener(clickListener);
			
			if(2 == st) {
				iconView.setImageDrawable(DrawableProvider.getInstance(getContext()).getDrawable(1073741826));
				textView.setText("");
			} else {
				iconView.setImageDrawable(DrawableProvider.getInstance(getContext()).getDrawable(1073741827));
				textView.setText("");
			}
			
		}
	}

	public void showProgress(boolean click) {
		setVisibility(View.VISIBLE);
		if(contentLayout != null)
			contentLayout.setVisibility(View.GONE);
		if(progressView != null)
			progressView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Checks only the spinner's own visibility, which hideAll and showStatus set to GONE.
	 */
	public boolean isProgressShown() {
		return progressView != null && progressView.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Leaves the status panel's visibility unchanged; the next showProgress or showStatus sets it
	 * again.
	 */
	public void hideAll() {
		setVisibility(View.GONE);
		if(progressView != null)
			progressView.setVisibility(View.GONE);
	}
	
	public void setOnRetryListener(OnRetryListener listener) {
		this.listener = listener;
	}

	public interface OnRetryListener {

		void onRetry();
	}
}
