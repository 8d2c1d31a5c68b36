/*
 * Shows a report popup over an image on long press and sends a report request when the popup is
 * tapped. setDateReportData must be called first: it stores the data item and attaches two touch
 * listeners. The image's touch listener records where the finger went down and installs the
 * long-click listener, so the long click that follows places the popup at that last touch point.
 * Touches on the surrounding row view, and dismiss(), close whatever popup is held in pw, the one
 * popup reference shared by all the listeners.
 */
package com.galnerex.weitu.app.common;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.utils.SystemUtils;

public class ReportView {
    private View imageView;
    private View convertView;
    private Context mContext;
    private ReportData mReportData;
    /**
     * Last touch position in the image view's own coordinates, written by myOnTouchListener and
     * read when the long click positions the popup.
     */
    private int motionX, motionY;
    /**
     * Only the most recent popup is kept; each long press dismisses the previous one before
     * replacing it.
     */
    private PopupWindow pw;

    public ReportView(Context context, View imageView, View convertView) {
        this.imageView = imageView;
        this.convertView = convertView;
        this.mContext = context;
    }

    /**
     * Must run before a long press can show anything, since the long-click listener is only
     * attached from inside the touch listener installed here.
     */
    public void setDateReportData(ReportData reportData) {
        mReportData = reportData;

        imageView.setOnTouchListener(myOnTouchListener);
        convertView.setOnTouchListener(myViewItemOnTouchListener);
    }

    public void dismiss() {
        if (pw != null) pw.dismiss();
    }

    View.OnTouchListener myOnTouchListener = new View.OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {
            int width = v.getWidth(); // 获取宽度
            int height = v.getHeight(); // 获取高度

            motionX = (int) event.getX();
            motionY = (int) event.getY();

            // Set again on every touch event; returning false leaves the event to the view's own
            // handling, which is what detects the long press.
            v.setOnLongClickListener(myOnLongClick);
            float eventY = event.getY();
            return false;
        }
    };

    View.OnLongClickListener myOnLongClick = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (pw != null) pw.dismiss();
            try {
                int ID = v.getId();
                // If setDateReportData stored null, reading imageId throws and the catch below
                // absorbs it, so no popup appears.
                final ReportData item = mReportData;
                final long imageId = item.imageId;

                final ImageView contentView = new ImageView(mContext);
                contentView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                contentView.setImageResource(R.drawable.ic_report);

                pw = new PopupWindow(contentView,
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        false
                );

                float viewX = v.getX();
                int viewWidth = v.getWidth();
                int viewHeight = v.getHeight();

                pw.setBackgroundDrawable(null);
                pw.setOutsideTouchable(true);
                pw.setAnimationStyle(R.style.PopupAnimation);

                // Passing 0 for both specs means UNSPECIFIED, so the icon reports its natural
                // size, which the offsets below need before the popup is shown.
                contentView.measure(0, 0);
                int popWidth = contentView.getMeasuredWidth();
                int popHeight = contentView.getMeasuredHeight();

                // Centres the icon on the touch point, e.g. touch x=200 and popup width 60 give
                // 170, plus a small SystemUtils.px2dp adjustment.
                int offsetX = motionX - popWidth / 2 + SystemUtils.px2dp(mContext, 1);
                // showAsDropDown measures from the anchor's bottom edge, so subtracting viewHeight
                // returns to the view's top and twice the popup height lifts it above the finger;
                // e.g. motionY=300, viewHeight=600, popHeight=50 give -400, putting the popup's
                // top 200 px below the view's top.
                int offsetY = motionY - viewHeight - popHeight * 2;

                pw.showAsDropDown(v, offsetX, offsetY);
                contentView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // imageId was captured at long-press time, so the report targets that item
                        // even if mReportData is replaced before the tap.
                        CircleManager.getInstall(mContext).setReport(imageId, new OnAsyncHttpResultListener() {

                            @Override
                            public void onFailure(int httpcode, String resultString) {
                                Toast.makeText(mContext, "投诉失败！", Toast.LENGTH_SHORT).show();
                                pw.dismiss();
                            }

                            @Override
                            public void onSuccess(String resultString) {
                                Toast.makeText(mContext, "投诉成功！", Toast.LENGTH_SHORT).show();
                                pw.dismiss();
                            }

                            @Override
                            public void onCache(int httpcode, String resultString) {

                            }
                        });
                    }
                });


            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Returning true consumes the long press so no ordinary click fires after it.
            return true;
        }
    };

    View.OnTouchListener myViewItemOnTouchListener = new View.OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {

            // Any touch on the row closes the popup; returning false lets the row still handle the
            // touch.
            if (pw != null) pw.dismiss();
            return false;
        }
    };

}
