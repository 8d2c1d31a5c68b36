/*
 * Shows a full-screen popup playing a gift GIF, then closes it after the GIF's length or the
 * requested time, whichever is shorter. The constructor turns seconds into milliseconds and builds
 * the popup. It starts loading the GIF at once, so loading can finish before showmPopWindow is
 * called. The GIF is cached under the app's images directory, with the animation string as both
 * download URL and file name. A missing file is downloaded first; a file already present is
 * decoded directly. Any failure deletes the file and closes the popup.
 */
package com.galnerex.weitu.app.ui.enjoyplaying;

import android.app.Activity;
import android.content.Context;
import android.graphics.Movie;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.galnerex.weitu.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class PresentAnimWindow {
    private Context mContext;
    private int Layoutid;
    private PopupWindow mPopupwindow;
    private Movie mMovie;
    private GifImageView GifImageView;
    private String animation;
    private int anims=0;
    private double s;
    public PresentAnimWindow(Context mContext, int Layoutid, String animation,double s) {
        this.mContext = mContext;
        this.Layoutid = Layoutid;
        this.animation=animation;
        this.s=s;
        // Seconds become whole milliseconds with "0" (half-even, no grouping), e.g. s = 2.5 gives
        // "2500" and anims 2500; s = 0 leaves anims 0, which disables the cap below.
        String temp=new DecimalFormat("0").format(this.s*1000);
        anims=Integer.parseInt(temp);
        initPopView();
    }
    public void initPopView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View PopView = inflater.inflate(R.layout.presentanimwindow, null, false);
        // Fills the screen; the transparent non-null background is what lets setOutsideTouchable
        // close it on outside taps.
        mPopupwindow = new PopupWindow(PopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupwindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0);
        mPopupwindow.setBackgroundDrawable(dw);
        mPopupwindow.setOutsideTouchable(true);
        mPopupwindow.setAnimationStyle(R.style.PresentPopupAnimation);
        GifImageView=(GifImageView)PopView.findViewById(R.id.gif);
        // Loading starts here, during construction, independent of showing.
        initGif();//初始化gifdrawable
    }
    public void showmPopWindow(){
        if (mPopupwindow != null) {
            if(!TextUtils.isEmpty(animation)){
                // Uses the activity's decor view as anchor, and inflates Layoutid only when the
                // context is not an Activity.
                View rootview = mContext instanceof Activity ? ((Activity) mContext).getWindow().getDecorView()
                        : View.inflate(mContext, Layoutid, null);
                mPopupwindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
            }else{
                dissmissPopWindow();
            }
        }
    }
    public void dissmissPopWindow() {
        if (mPopupwindow != null&&mPopupwindow.isShowing()) {
            mPopupwindow.dismiss();
        }
    }
    private void initGif(){
        if(!TextUtils.isEmpty(animation)){
            File saveImgPath = getImageDir(mContext);
            // The same animation string is the file name here and the download URL in
            // displayImage.
            File gifSavePath = new File(saveImgPath, animation);//gif图保存地址
            displayImage(animation, gifSavePath, GifImageView);
        }else{
            dissmissPopWindow();
        }
    }
    public void displayImage(final String url, final File saveFile, final GifImageView gifView){
        // Only a missing file is fetched; an existing cached file skips the network and goes to
        // the else branch.
        if (!saveFile.exists()){
            try{saveFile.delete();}catch (Exception e){}
            HttpUtils http = new HttpUtils();
            http.download(url,saveFile.getAbsolutePath(),new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    InputStream is = null;
                    try {
                        is = new FileInputStream(saveFile);
                        // The Movie is decoded only to read the GIF's duration; GifDrawable does
                        // the actual playback.
                        mMovie= Movie.decodeStream(is);
                        int duration=mMovie.duration();
                        // A GIF reporting 0 ms plays for a 4000 ms default.
                        if(duration==0){
                            duration=4000;//时长为零时使用默认时长
                        }
                        Log.e("anim-1",duration+"");
                        Log.e("anim-2",anims+"");
                        // A nonzero anims caps the time, e.g. a 5000 ms GIF with s = 2.5 closes
                        // after 2500 ms, while s = 6 keeps 5000.
                        if(anims!=0){
                            if((anims-duration)<0){
                                duration=anims;
                            }
                        }
                        Log.e("anim-3",duration+"");
                        GifDrawable mGifDrawable = new GifDrawable(saveFile.getAbsolutePath());
                        gifView.setImageDrawable(mGifDrawable);
                        // The Handler binds to the looper of the thread running this callback, and
                        // the dismiss is posted there.
                        new Handler().postDelayed(new Runnable(){
                            @Override
                            public void run() {
                                dissmissPopWindow();
                            }
                        }, duration);
                    }catch (Exception e){
                        saveFile.delete();
                        dissmissPopWindow();
                    }finally {
                        if(is!=null){
                            try{is.close();}catch (Exception e){}
                        }
                    }
                }
                @Override
                public void onFailure(HttpException error, String msg) {
                    // A failed download removes any partial file so it is not treated as cached
                    // next time.
                    saveFile.delete();
                    dissmissPopWindow();
                }
            });
        }else{
            InputStream is = null;
            try {
                is = new FileInputStream(saveFile);
                mMovie= Movie.decodeStream(is);
                int duration=mMovie.duration();
                if(duration==0){
                    duration=4000;//时长为零时使用默认时长
                }
                Log.e("anim-1",duration+"");
                Log.e("anim-2",anims+"");
                if(anims!=0){
                    if((anims-duration)<0){
                        duration=anims;
                    }
                }
                Log.e("anim-3",duration+"");
                GifDrawable mGifDrawable = new GifDrawable(saveFile.getAbsolutePath());
                gifView.setImageDrawable(mGifDrawable);
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        dissmissPopWindow();
                    }
                }, duration);
            }catch (Exception e){
                saveFile.delete();
                dissmissPopWindow();
            }finally {
                if(is!=null){
                    try{is.close();}catch (Exception e){}
                }
            }
        }
    }
    /**
     * Uses external app storage under the tag when media is mounted; otherwise the internal files
     * dir, where the tag is not applied.
     */
    public File getFilesDir(Context context,String tag) {
        File dir;
        if(isSdCardExist()) {
            dir = context.getExternalFilesDir(tag);	//  /Android/data/<application package>/files/<tag>/
        }else{
            dir = context.getFilesDir();	//  /data/data/<application package>/files/
        }
        return dir;
    }
    public File getImageDir(Context context) {					//  得到图片保存目录
        File dir = getFilesDir(context, "images");
        return dir;
    }
    public  boolean isSdCardExist() {							//  判断SD卡是否存在
        return Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }
}
