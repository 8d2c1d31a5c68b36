package com.galnerex.weitu.app.ui.enjoyplaying;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnerex.weitu.R;

/**
 * 绑定弹框
 */
public class BindWXwindow {
    private Context mContext;
    private int Layoutid;
    private PopupWindow mPopupwindow;

    /**
     * The popup is built here, so mContext must supply a LayoutInflater. Layoutid is only inflated
     * when showing, as the parent view for showAtLocation, if mContext is not an Activity.
     */
    public BindWXwindow( Context mContext,int Layoutid) {
        this.mContext = mContext;
        this.Layoutid=Layoutid;
        initPopView();


    }

    //设置弹框的内容布局
    public void initPopView() {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        View PopView = inflater.inflate(R.layout.bindwxwindow, null, false);
        // The popup fills the whole screen.
        mPopupwindow = new PopupWindow(PopView, ViewPager.LayoutParams.MATCH_PARENT,ViewPager.LayoutParams.MATCH_PARENT);
        // A transparent background is set so that outside touches can close the popup.
        ColorDrawable dw = new ColorDrawable(0x00);
        mPopupwindow.setBackgroundDrawable(dw);
        mPopupwindow.setOutsideTouchable(true);
        mPopupwindow.setAnimationStyle(R.style.UPPopupAnimation);
        TextView tv_sure = (TextView) PopView.findViewById(R.id.tv_sure);
        ImageView tv_close = (ImageView) PopView.findViewById(R.id.tv_close);
        // Both buttons only close the popup.
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmissPopWindow() ;
            }
        });
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmissPopWindow() ;
            }
        });


    }


    //设置显示弹框
    public void showmPopWindow() {
        if (mPopupwindow != null) {
            // The Activity's decor view is passed as the parent; otherwise a view is inflated from Layoutid.
            View parent = mContext instanceof Activity ? ((Activity) mContext).getWindow().getDecorView()
                    : View.inflate(mContext, Layoutid, null);
            mPopupwindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

        }
    }
    //销毁弹框
    public void dissmissPopWindow(){
        // Calling this when the popup is already hidden does nothing.
        if (mPopupwindow!= null && mPopupwindow.isShowing()) {
            mPopupwindow.dismiss();

        }
    }
}
