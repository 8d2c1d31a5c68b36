/*
 * Places an ErrorPageFraglayout inside a container FrameLayout of an activity, and shows or hides
 * that container. One of the setErrorView overloads must run before the other methods, because
 * they use the fields it sets.
 */
package com.galnerex.weitu.app.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class ErrorPageManager {

	private static ErrorPageManager mErrorPageManager = null;
	private Context mContext;
	private Activity activity;
	private ErrorPageFraglayout errorPageFraglayout;
	private FrameLayout mErrorframeLayout;
	
	public ErrorPageManager(Activity activity, Context context) {
		super();
		this.activity = activity;
		mContext = context;
	}

	/**
	 * The listener goes on the whole error layout, not on its refresh button.
	 */
	public void setErrorPageOnclikc(View.OnClickListener onClickListener){
		errorPageFraglayout.setOnClickListener(onClickListener);
	}

	/**
	 * Each call adds a new error layout to the container, and the container starts hidden.
	 */
	public void setErrorView(int id){
		mErrorframeLayout = (FrameLayout)activity.findViewById(id);
		errorPageFraglayout = new ErrorPageFraglayout(mContext);
		mErrorframeLayout.addView(errorPageFraglayout);
		hideVisibility();
	}

	public void setErrorView(FrameLayout errorframeLayout){
		mErrorframeLayout = errorframeLayout;
		errorPageFraglayout = new ErrorPageFraglayout(mContext);
		mErrorframeLayout.addView(errorPageFraglayout);
		hideVisibility();
	}

	/**
	 * Visibility is set on the container, so its other children show and hide with it.
	 */
	public void showVisibility(){
		mErrorframeLayout.setVisibility(View.VISIBLE);
	}

	public void hideVisibility(){
		mErrorframeLayout.setVisibility(View.GONE);
	}

	
}
