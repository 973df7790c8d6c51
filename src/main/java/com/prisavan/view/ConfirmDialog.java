/*
 * Bottom dialog whose content is a vertical stack: a header bar with cancel, title and confirm, an
 * optional divider, a body from the subclass that takes the remaining height, and an optional
 * footer. createContent() reads the protected style fields when BottomDialog first shows the
 * dialog, so subclasses set them before the first show(). Pressing either header button closes the
 * dialog and then calls onCancel() or onConfirm().
 */
package com.prisavan.view;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.utils.DensityUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 确认对话框
 */
public abstract class ConfirmDialog<V extends View> extends BottomDialog<View> {
	/**
	 * dividerHeight is used as pixels, while titleBarHeight, buttonPadding and the content
	 * paddings are in dp. Text sizes of 0 leave the TextView default.
	 */
	protected boolean showDivider = true;
	protected int dividerColor = 0xFF33B5E5;
	protected int dividerHeight = 1;
	protected int titleBarColor = Color.WHITE;
	protected int titleBarHeight = 40;
	protected int buttonPadding = 15;
	protected int contentPaddingHorizontal = 0;
	protected int contentPaddingVertical = 0;
	protected boolean showCancel = true;
	protected CharSequence cancelText = "";
	protected CharSequence confirmText ="";
	protected CharSequence titleText ="";
	protected int cancelColor = 0xFF33B5E5;
	protected int confirmColor = 0xFF33B5E5;
	protected int titleColor = Color.BLACK;
	protected int secondaryColor = 0xFF0288CE;
	protected int cancelTextSize = 0;
	protected int confirmTextSize = 0;
	protected int titleTextSize = 0;
	protected int backgroundColor = Color.WHITE;

	protected View titleView;
	protected View footerView;
	protected View customHeader;
	protected View contentView;
	protected TextView confirmButton;
	protected TextView cancelButton;

	public ConfirmDialog(Activity activity) {
		super(activity);
		// Default button labels come from the platform's cancel and OK strings, and subclasses may
		// overwrite them before showing.
		cancelText = activity.getString(android.R.string.cancel);
		confirmText = activity.getString(android.R.string.ok);
	}

	@Override
	protected final View createContent() {
		LinearLayout layout = new LinearLayout(activity);
		layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setBackgroundColor(backgroundColor);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(0, 0, 0, 0);
		layout.setClipToPadding(false);
		// Each reused view (custom header, title, body, footer) is removed from any earlier parent
		// before being added, since an Android view can have only one parent.
		View headerView = createHeader();
		if (headerView != null) {
			if (headerView.getParent() != null) {
				((ViewGroup) headerView.getParent()).removeView(headerView);
			}
			layout.addView(headerView);
		}
		if (showDivider) {
			View dividerView = new View(activity);
			dividerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight));
			dividerView.setBackgroundColor(dividerColor);
			layout.addView(dividerView);
		}

		// The body is built once and kept in contentView, so a later rebuild reuses it instead of
		// calling createBody() again.
		if(contentView == null) {
			contentView = createBody();
		}
		// Paddings of 0 or less give no padding, and positive values are converted from dp.
		int paddingHorizontalSize = (contentPaddingHorizontal > 0) ? DensityUtil.dp2px(activity, contentPaddingHorizontal) : 0;
		int paddingVerticalSize = (contentPaddingVertical > 0) ? DensityUtil.dp2px(activity, contentPaddingVertical) : 0;
		contentView.setPadding(paddingHorizontalSize, paddingVerticalSize, paddingHorizontalSize, paddingVerticalSize);
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if(parent != null){
			parent.removeView(contentView);
		}
		// A height of zero with weight 1 lets the body fill whatever height the header, divider
		// and footer leave.
		layout.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		View view = createFooter();
		if(view != null) {
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			layout.addView(view);
		}
		return layout;
	}

	@NonNull
	protected abstract V createBody();

	@Nullable
	protected View createHeader() {
		// A custom header replaces the whole generated bar, so cancelButton and confirmButton are
		// not created in that case.
		if (customHeader != null) {
			return customHeader;
		}
		RelativeLayout topRelativeLayout = new RelativeLayout(activity);
		int titleBarHeightDimen = DensityUtil.dp2px(activity, titleBarHeight);
		topRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, titleBarHeightDimen));
		topRelativeLayout.setBackgroundColor(titleBarColor);
		topRelativeLayout.setGravity(Gravity.CENTER_VERTICAL);

		cancelButton = new TextView(activity);
		// With showCancel false the button is GONE, so only the title and the confirm button
		// remain in the bar.
		int cancelVisibility = showCancel ? View.VISIBLE : View.GONE;
		cancelButton.setVisibility(cancelVisibility);
		VdsAgent.onSetViewVisibility(cancelButton, cancelVisibility);
		RelativeLayout.LayoutParams cancelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		cancelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		cancelLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		cancelButton.setLayoutParams(cancelLayoutParams);
		cancelButton.setBackgroundColor(Color.TRANSPARENT);
		cancelButton.setGravity(Gravity.CENTER);
		int buttonPaddingDimen = DensityUtil.dp2px(activity, buttonPadding);
		cancelButton.setPadding(buttonPaddingDimen, 0, buttonPaddingDimen, 0);
		if (!TextUtils.isEmpty(cancelText)) {
			cancelButton.setText(cancelText);
		}
		cancelButton.setTextColor(DensityUtil.createTextColors(cancelColor, secondaryColor));
		if (cancelTextSize != 0) {
			cancelButton.setTextSize(cancelTextSize);
		}
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// close() runs before the callback in both buttons.
				close();
				onCancel();
			}
		});
		topRelativeLayout.addView(cancelButton);

		// A titleView set by the subclass is used as is; otherwise a centered TextView is built
		// and kept in titleView for later calls.
		if(titleView == null) {
			TextView titleTextView = new TextView(activity);
			RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleLayoutParams.leftMargin = titleLayoutParams.rightMargin = DensityUtil.dp2px(activity, buttonPadding);
			titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			titleTextView.setLayoutParams(titleLayoutParams);
			titleTextView.setGravity(Gravity.CENTER);
			if (!TextUtils.isEmpty(titleText)) {
				titleTextView.setText(titleText);
			}
			titleTextView.setTextColor(titleColor);
			if (titleTextSize != 0) {
				titleTextView.setTextSize(titleTextSize);
			}
			titleView = titleTextView;
		}
		if (titleView.getParent() != null) {
			((ViewGroup) titleView.getParent()).removeView(titleView);
		}
		topRelativeLayout.addView(titleView);

		confirmButton = new TextView(activity);
		RelativeLayout.LayoutParams confirmLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		confirmLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		confirmLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		confirmButton.setLayoutParams(confirmLayoutParams);
		confirmButton.setBackgroundColor(Color.TRANSPARENT);
		confirmButton.setGravity(Gravity.CENTER);
		confirmButton.setPadding(buttonPaddingDimen, 0, buttonPaddingDimen, 0);
		if (!TextUtils.isEmpty(confirmText)) {
			confirmButton.setText(confirmText);
		}
		confirmButton.setTextColor(DensityUtil.createTextColors(confirmColor, secondaryColor));
		if (confirmTextSize != 0) {
			confirmButton.setTextSize(confirmTextSize);
		}
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				close();
				onConfirm();
			}
		});
		topRelativeLayout.addView(confirmButton);

		return topRelativeLayout;
	}

	@Nullable
	protected View createFooter() {
		// Returns the footerView set by the subclass, or null for no footer.
		if(footerView != null){
			return footerView;
		}
		return null;
	}

	/**
	 * 取消提示框事件回调
	 */
	protected void onCancel() {}

	/**
	 * 确定提示框事件回调
	 */
	protected void onConfirm() {}
}
