/*
 * Inflates the error page layout into this frame, keeps its refresh button and error text, and
 * sets that text to the full display width. The listener given to setErrorPageOnclikc goes on the
 * refresh button only.
 */
package com.galnerex.weitu.app.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galnerex.weitu.R;

public class ErrorPageFraglayout extends FrameLayout {
	private TextView mRefreshButton;
	private TextView mTextView;

    public ErrorPageFraglayout(Context context) {
        super(context);
        // Attaching to this frame makes the inflated views its children, so init can find them by
        // id afterwards.
        LayoutInflater.from(context).inflate(R.layout.error_page_activity, this, true);
        init();
    }

    private void init(){
        mRefreshButton = (TextView)findViewById(R.id.refresh_button);
        mTextView = (TextView)findViewById(R.id.error_line);
        int[] width = SystemUtils.getDisplayWidth(getContext());
        int textWidth = (width[0]/7)*5;
        mTextView.setWidth(width[0]);
    }
    private View.OnClickListener ErrorPageOnclikc;
    public void setErrorPageOnclikc(View.OnClickListener errorPageOnclikc) {
    	mRefreshButton.setOnClickListener(errorPageOnclikc);
		ErrorPageOnclikc = errorPageOnclikc;
	}
}
