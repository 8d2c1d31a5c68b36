/*
 * Shows a full-screen popup, inflated from the qjcountfundcwindow layout, with a button that opens
 * BuyQjCountActivity and a close button. The constructor builds the PopupWindow right away through
 * initPopView, so showmPopWindow and dissmissPopWindow can be called as soon as the object exists.
 * The buy button starts the activity and then dismisses the popup. Layoutid is only used to
 * inflate a stand-alone parent view for showAtLocation when the context is not an Activity.
 */
package com.galnerex.weitu.app.ui.enjoyplaying;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnerex.weitu.R;

public class QJCountfundsWindow {
    private Context mContext;
    private PopupWindow mPopupwindow;
    private int Layoutid;

    public QJCountfundsWindow(Context context, int Layoutid) {
        this.mContext = context;
        this.Layoutid = Layoutid;
        initPopView();
    }

    /**
     * 初始化windowView
     */
    public void initPopView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the layout's own root size is not applied; the MATCH_PARENT sizes
        // passed to the PopupWindow decide how large it is.
        View PopView = inflater.inflate(R.layout.qjcountfundcwindow, null, false);
        mPopupwindow = new PopupWindow(PopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A fully transparent background drawable keeps the popup see-through while still giving
        // the PopupWindow a background, which older platform versions need before outside touches
        // or the back key can dismiss it.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mPopupwindow.setBackgroundDrawable(dw);
        mPopupwindow.setOutsideTouchable(true);
        mPopupwindow.setAnimationStyle(R.style.UPPopupAnimation);
        TextView tv_gobuy = (TextView) PopView.findViewById(R.id.tv_gobuy);
        ImageView tv_close = (ImageView) PopView.findViewById(R.id.tv_close);
        // buyClick is a field initializer, so it has already run before the constructor body calls
        // initPopView and is not null here.
        tv_gobuy.setOnClickListener(buyClick);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dissmissPopWindow();
            }
        });
    }

    /**
     * 显示
     */
    public void showmPopWindow() {
        if (mPopupwindow != null) {
            // Does nothing unless initPopView has built the window. The activity's decor view is
            // used as the parent when available, otherwise a view inflated from Layoutid.
            View parent = mContext instanceof Activity
                    ? ((Activity) mContext).getWindow().getDecorView()
                    : View.inflate(mContext, Layoutid, null);
            mPopupwindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 隐藏
     */
    public void dissmissPopWindow() {
        // The isShowing check makes dismissing a popup that is hidden, or already dismissed, a
        // no-op.
        if (mPopupwindow != null && mPopupwindow.isShowing()) {
            mPopupwindow.dismiss();
        }
    }

    /**
     * 跳转qjcount的点击事件
     */
    View.OnClickListener buyClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(mContext, BuyQjCountActivity.class);
            mContext.startActivity(intent);
            // The popup is closed after the activity is started, so it is gone when the user comes
            // back.
            dissmissPopWindow();
        }
    };

}
