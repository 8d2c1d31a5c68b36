/*
 * Displays a full-screen, transparent popup that offers an app update. Confirming starts the
 * update service with the download URL given to the constructor, and either button closes the
 * window. The window is built once in the constructor and shown centred by showmPopWindow.
 */
package com.galnerex.weitu.app.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnerex.weitu.R;

public class UpVerWindow {
    private Context mContext;
    private int Layoutid;
    private PopupWindow mPopupwindow;
    /**
     * Download address, forwarded unchanged as the url extra when the user confirms.
     */
    private String url;

    public UpVerWindow(Context context, int layoutId,String u) {
        mContext = context;
        Layoutid = layoutId;
        url = u;
        initPopView();

    }

    public void initPopView() {

        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View PopView = mInflater.inflate(
                R.layout.upverwindow, null, false);
        mPopupwindow = new PopupWindow(PopView, LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        // A fully transparent background lets the screen behind show around the dialog content,
        // and setting a background also lets outside touches close the window.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mPopupwindow.setBackgroundDrawable(dw);
        mPopupwindow.setOutsideTouchable(true);
        mPopupwindow.setAnimationStyle(R.style.UPPopupAnimation);
        TextView tv_sure= (TextView) PopView.findViewById(R.id.tv_sure);
        ImageView tv_close = (ImageView) PopView.findViewById(R.id.tv_close);
        tv_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent =new Intent();
                mIntent.setAction("com.galnerex.galnerex.wallpager.service.UpdateService");
                // Restricting the intent to this app's own package makes it explicit, which
                // startService requires for action-based intents on Android 5.0 and later.
                mIntent.setPackage(mContext.getPackageName());
                mIntent.putExtra("url",url);
                mContext.startService(mIntent);
                // Closes the popup right after handing the URL to the service.
                dissmissPopWindow();
            }
        });
        tv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    dissmissPopWindow();
            }
        });

    }



    public void showmPopWindow() {
        if(mPopupwindow != null){
            mPopupwindow.showAtLocation(View.inflate(mContext, Layoutid, null),
                    Gravity.CENTER, 0, 0);
        }

    }

    public void dissmissPopWindow()
    {
        if(mPopupwindow != null && mPopupwindow.isShowing()){
            mPopupwindow.dismiss();
        }
    }
}
