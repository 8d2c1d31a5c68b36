package com.galnerex.weitu.app.ui.common;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.galnerex.weitu.R;

/**
 * Base of the app's screens. It gives each screen a title bar (back button or left text, title,
 * right image or right text): shown as the window's action bar, or, in a window without one,
 * laid out above the content the subclass gives to setContentView.
 */
public class MWTBase2Activity extends Activity {

    private RelativeLayout titleBar;
    private FrameLayout contentLayout;
    private TextView titleText;
    private ImageView leftImage;
    public TextView leftText;
    public TextView rightText;
    public ImageView rightImage;

    /** Swipe from the left edge to the right goes back when set. */
    private boolean isSlide = false;
    private boolean slideTracking = false;
    private float slideDownX, slideDownY;

    private final View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            back();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bar is made here, so it can be configured before or after the subclass calls
        // setContentView.
        titleBar = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mwt_base2_title_bar, null);
        titleText = (TextView) titleBar.findViewById(R.id.base_title_text);
        leftImage = (ImageView) titleBar.findViewById(R.id.base_left_image);
        leftText = (TextView) titleBar.findViewById(R.id.base_left_text);
        rightText = (TextView) titleBar.findViewById(R.id.base_right_text);
        rightImage = (ImageView) titleBar.findViewById(R.id.base_right_image);
        leftImage.setOnClickListener(backClick);
        leftText.setOnClickListener(backClick);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // The bar is shown as the window's action bar, so hiding the action bar hides it.
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(titleBar, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (titleBar.getParent() instanceof Toolbar) {
                ((Toolbar) titleBar.getParent()).setContentInsetsAbsolute(0, 0);
            }
        } else {
            // No action bar in this window: the bar goes above the content.
            super.setContentView(R.layout.mwt_base2_activity);
            ((FrameLayout) findViewById(R.id.base_title_holder)).addView(titleBar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.base_title_bar_height)));
            contentLayout = (FrameLayout) findViewById(R.id.base_content);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        if (contentLayout == null) {
            super.setContentView(layoutResID);
            return;
        }
        contentLayout.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, contentLayout, true);
        onContentChanged();
    }

    @Override
    public void setContentView(View view) {
        if (contentLayout == null) {
            super.setContentView(view);
            return;
        }
        contentLayout.removeAllViews();
        contentLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        onContentChanged();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (contentLayout == null) {
            super.setContentView(view, params);
            return;
        }
        contentLayout.removeAllViews();
        contentLayout.addView(view, params);
        onContentChanged();
    }

    /** Action of the title bar's left button: closes the screen. */
    public void back() {
        finish();
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    /** Hides the whole title bar; the content then starts at the top. */
    public void GoneBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null && contentLayout == null) {
            actionBar.hide();
        }
        titleBar.setVisibility(View.GONE);
    }

    /** Shows the back arrow on the left (instead of a left text) and makes it go back. */
    public void initLeft() {
        leftText.setVisibility(View.GONE);
        leftImage.setVisibility(View.VISIBLE);
        leftImage.setOnClickListener(backClick);
    }

    /** Replaces the back arrow with a text; it goes back until the subclass sets its own listener. */
    public void setLeftText(String text) {
        leftImage.setVisibility(View.GONE);
        leftText.setText(text);
        leftText.setVisibility(View.VISIBLE);
    }

    public void setRightImage(int resId) {
        rightText.setVisibility(View.GONE);
        rightImage.setImageResource(resId);
        rightImage.setVisibility(View.VISIBLE);
    }

    public void setRightImageListener(View.OnClickListener listener) {
        rightImage.setOnClickListener(listener);
    }

    public void removeRightImageClickListener() {
        rightImage.setOnClickListener(null);
        rightImage.setClickable(false);
    }

    public void setRightImageGone() {
        rightImage.setVisibility(View.GONE);
    }

    public void setRightImageInvisibility() {
        rightImage.setVisibility(View.INVISIBLE);
    }

    public void setRightText(String text) {
        rightImage.setVisibility(View.GONE);
        rightText.setText(text);
        rightText.setVisibility(View.VISIBLE);
    }

    /** color as "#rrggbb" or "#aarrggbb". */
    public void setRightTextColor(String color) {
        rightText.setTextColor(Color.parseColor(color));
    }

    public void setRightTextListener(View.OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }

    /** true lets a swipe from the left edge to the right go back, as the back arrow does. */
    public void setisSlide(boolean isSlide) {
        this.isSlide = isSlide;
        slideTracking = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isSlide) {
            float density = getResources().getDisplayMetrics().density;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only a touch that starts within 24dp of the left edge can become a swipe.
                    slideTracking = ev.getX() < 24 * density;
                    slideDownX = ev.getX();
                    slideDownY = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (slideTracking) {
                        slideTracking = false;
                        float dx = ev.getX() - slideDownX;
                        float dy = Math.abs(ev.getY() - slideDownY);
                        int width = getWindow().getDecorView().getWidth();
                        if (dx > Math.max(width / 3, ViewConfiguration.get(this).getScaledTouchSlop())
                                && dy < dx / 2) {
                            back();
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    slideTracking = false;
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
