/*
 * Provides a title bar view that inflates view_title_layout into itself, with optional left and
 * right icon buttons that stay hidden until an image is set. A single listener serves both
 * buttons, and callers tell them apart by comparing the clicked view's id with LEFTIMAGEID or
 * RIGHTIMAGEID.
 */
package com.galnerex.weitu.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnerex.weitu.R;

public class TitleLayout extends RelativeLayout {

    /**
     * These hold the ids of the left and right container views, which are the views the title
     * listener is attached to, not the image views inside them.
     */
    public static int LEFTIMAGEID = R.id.title_left_view;
    public static int RIGHTIMAGEID = R.id.title_right_view;

    private RelativeLayout _containerLayout;
    private LinearLayout mLeftView;
    private ImageView mLeftImage;
    private TextView mTitle;
    private LinearLayout mTitle2;
    private LinearLayout mRightView;
    private ImageView mRightImage;
    private Context mContext;

    public OnClickListener onClickListenerTitle;

    public TitleLayout(Context context) {
        super(context);
        construct(context);
    }

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct(context);

    }

    public TitleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        construct(context);
    }

    private void construct(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false and then added explicitly, so the inflated
        // RelativeLayout becomes the only child of this layout.
        _containerLayout = (RelativeLayout) inflater.inflate(R.layout.view_title_layout, this, false);

        addView(_containerLayout);
        initFindById();
        // Must run after initFindById, since it uses the views found there.
        inVisibility();
    }

    private void inVisibility() {

        // Hidden views keep their space in the layout rather than collapsing.
        mTitle2.setVisibility(View.INVISIBLE);
        mLeftView.setVisibility(View.INVISIBLE);
        mRightView.setVisibility(View.INVISIBLE);

    }

    private void initFindById() {
        mLeftView = (LinearLayout) _containerLayout.findViewById(R.id.title_left_view);
        mLeftImage = (ImageView) _containerLayout.findViewById(R.id.title_left_image);
        mTitle = (TextView) _containerLayout.findViewById(R.id.title_caption);
        mTitle2 = (LinearLayout) _containerLayout.findViewById(R.id.title_caption_2);
        mRightView = (LinearLayout) _containerLayout.findViewById(R.id.title_right_view);
        mRightImage = (ImageView) _containerLayout.findViewById(R.id.title_right_image);
    }

    /**
     * Showing the container here is the only way the left button becomes visible and clickable.
     */
    public void setLeftImage(int id) {
        mLeftView.setVisibility(View.VISIBLE);
        mLeftImage.setImageResource(id);
    }

    public void setRightImage(int id) {
        mRightView.setVisibility(View.VISIBLE);
        mRightImage.setImageResource(id);
    }

    /**
     * Call after construction. The same listener goes to both containers, and a button that is
     * still hidden receives no taps until its image is set.
     */
    public void setOnTitleClickListener(final OnClickListener onClickListenerTitle){
        this.onClickListenerTitle = onClickListenerTitle;
        mLeftView.setOnClickListener(onClickListenerTitle);
        mRightView.setOnClickListener(onClickListenerTitle);
    }
}
