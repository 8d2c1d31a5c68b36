/*
 * Shows a bottom popup that lets the user take a photo with the camera or pick one from
 * LocalAlbumActivity, each launched for a result on the Activity given to the constructor. The
 * window is built in the constructor, so setPopTittle and showmPopWindow can follow at once, and
 * each button dismisses the window itself. Results come back to that Activity with request code 1
 * for the camera and 9 for the album.
 */
package com.galnerex.weitu.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.ui.photo.Bimp;
import com.galnerex.weitu.app.ui.user.LocalAlbumActivity;

import java.io.File;

public class UpPictureDialog {


    /**
     * Must be an Activity, not just a Context, because both choices call startActivityForResult on
     * it.
     */
    private Activity mContext;
    private int Layoutid;
    private PopupWindow pop;
    private View popView;

    public UpPictureDialog(Activity context, int layoutId) {
        mContext = context;
        Layoutid = layoutId;
        initPop();

    }

    /**
     * 构造拍照相册选择栏
     */
    public void initPop() {

        pop = new PopupWindow(mContext);
        popView = View.inflate(mContext, R.layout.item_popupwindows, null);
        final LinearLayout ll_popup = (LinearLayout) popView.findViewById(R.id.ll_popup);
        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        // With a background set and the window focusable and outside-touchable, a tap outside or
        // the back key closes the popup.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(popView);
        RelativeLayout parent = (RelativeLayout) popView.findViewById(R.id.parent);
        Button bt1 = (Button) popView
                .findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) popView
                .findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) popView
                .findViewById(R.id.item_popupwindows_cancel);
        bt2.setText("图库选择");
        parent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Clears Bimp.tempSelectBitmap before the camera opens, so a new capture starts
                // from an empty selection; the album branch does the same.
                Bimp.tempSelectBitmap.clear();
                photo();
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Bimp.tempSelectBitmap.clear();
                Intent intent = new Intent(mContext, LocalAlbumActivity.class);
                intent.putExtra("title", "以图搜图");
                intent.putExtra("com.galnerex.sourceInfo", 11);
                // The result reaches mContext's onActivityResult under request code 9, which its
                // handler must match.
                mContext.startActivityForResult(intent, 9);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

    }

    public void setPopTittle(String t)
    {
        // Does nothing unless the popup layout holds both the title row and its text; the row is
        // made visible only here.
        if(popView!=null){
            LinearLayout ll_tittle = (LinearLayout) popView.findViewById(R.id.ll_tittle);
            TextView bt_poptittle = (TextView) popView.findViewById(R.id.bt_poptittle);
            if(ll_tittle!=null && bt_poptittle != null){
                ll_tittle.setVisibility(View.VISIBLE);
                bt_poptittle.setText(t);
            }
        }
    }

    public void showmPopWindow() {
        if(pop!=null)
        {
            popView.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.activity_translate_in));
            pop.showAtLocation(View.inflate(mContext, Layoutid, null), Gravity.BOTTOM, 0, 0);
        }
    }

    public void dissmissPopWindow()
    {
        if(pop!=null && pop.isShowing()){
            pop.dismiss();
        }
    }
    // 拍照
    public void photo() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // mkdirs returns false when the folder already exists, and the result is ignored, so the
        // capture goes ahead either way.
        new File(Environment.getExternalStorageDirectory() + "/com.galnerex").mkdirs();
        Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()
                + "/com.galnerex/galnerex_temp.jpg"));
        // 指定照片保存路径（SD卡），galnerex_temp.jpg为一个临时文件，每次拍照后这个图片都会被替换
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // With EXTRA_OUTPUT set, the camera writes the image to that file, so the result for
        // request code 1 is read from the path, not from the returned intent.
        mContext.startActivityForResult(openCameraIntent, 1);
    }
}
