package com.lanbevex.android.framework.view.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Setters for the text, image and font of the loading view shown during pull-to-refresh.
 */
public interface ILoadingLayout {
	/**
	 * The three label setters cover the pulling, refreshing and release states.
	 */
	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * Set the drawable used in the loading layout for display.
	 * 
	 * @param imageDrawable
	 *            - Drawable to display
	 */
	public void setLoadingDrawable(Drawable imageDrawable);
	
	/**
	 * 设置时间的字体
	 * @param typeface
	 */
	public void setTextTypeface(Typeface typeface);
	
	/**
	 * Set's the label displayed to the user when the Pull-to-Refresh View was
	 * last refreshed.
	 * 
	 * @param label - Label to display
	 */
	public void setLastUpdatedLabel(CharSequence label);
}
