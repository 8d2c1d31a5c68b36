/*
 * Shows activity entry images in a RecyclerView, each cell with the picture, its vote count and
 * heart icon, and the uploader's avatar and nickname. The list comes from setActivityImageData and
 * is later replaced or extended in place by notify, which redraws every cell; onBindViewHolder
 * reads that list and attaches the cell's listeners. A vote goes through
 * CircleManager.getImageLike, and on a success reply both the cell and the ActivityImageInfo are
 * updated, so a later rebind keeps the new state. A long press works in two steps: the touch
 * listener records the touch point and installs the long-click listener, which finds the item from
 * the view id and shows a report popup near that point.
 */
package com.galnerex.weitu.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.common.ReportView;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.SmsCodeData;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.service.ActivityImageInfo;
import com.galnerex.weitu.app.protocol.service.ResetTicketService;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ReActivity_Info_adapter extends RecyclerView.Adapter<ReActivity_Info_adapter.MasonryView> {

    public final static String TAG = ReActivity_Info_adapter.class.getSimpleName();
    /**
     * Held by reference, so notify changes the caller's list object as well; the whole list is
     * also passed to Activity_Image_Info when an image is tapped.
     */
    private ArrayList<ActivityImageInfo> imageInfolist;
    /**
     * Read only while binding: when true, the like button shows the "ended" toast instead of
     * voting, so a change only affects cells bound afterwards.
     */
    private boolean isOld = false;
    /**
     * Last touch point in the touched view's own coordinates, written by myOnTouchListener and
     * read by myOnLongClick to place the popup.
     */
    private int motionX;
    private int motionY;
    /**
     * The one report popup; each long press dismisses the previous one before replacing it.
     */
    private PopupWindow pw;
    private ReportView reportView;// 举报。

    public void setisOld(boolean isOld) {
        this.isOld = isOld;
    }

    public static class MasonryView extends RecyclerView.ViewHolder {

        ImageView item_ImageView;

        RelativeLayout item_likeBtn;
        ImageView item_like;
        TextView item_like_text;
        ImageView item_user_ImageView;
        TextView item_user_TextView;
        /**
         * Copied from imageInfo.voted at bind and flipped after a successful vote; the like
         * handler checks this flag to decide between sending a vote and showing the already-voted
         * toast.
         */
        boolean mHavelikes;

        public MasonryView(View itemView) {
            super(itemView);
            item_ImageView = itemView.findViewById(R.id.item_ImageView);
            item_likeBtn = itemView.findViewById(R.id.item_likeBtn);
            item_like = itemView.findViewById(R.id.item_like);
            item_like_text = itemView.findViewById(R.id.item_like_text);
            item_user_ImageView = itemView.findViewById(R.id.item_user_ImageView);
            item_user_TextView = itemView.findViewById(R.id.item_user_TextView);

        }
    }

    private Context mContext;

    public ReActivity_Info_adapter(Context mContext) {
        this.mContext = mContext;

    }

    @Override
    public MasonryView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.activity_info_item, null);
        MasonryView masonryView = new MasonryView(view);
        return masonryView;
    }

    @Override
    public void onBindViewHolder(MasonryView masonryView, final int position) {

        // With a null or empty list nothing is bound.
        if (imageInfolist != null && imageInfolist.size() > 0) {

            final ActivityImageInfo imageInfo = imageInfolist.get(position);

            // height1 starts as half of element 1 and widht1 as half of element 0 of the array
            // from getDisplayWidth; height1 is then replaced using the image's aspect ratio.
            int height1 = SystemUtils.getDisplayWidth(mContext)[1] / 2;
            int widht1 = SystemUtils.getDisplayWidth(mContext)[0] / 2;

            try {
                // Float division never throws here: a zero width yields Infinity, or NaN when
                // height is also 0. The int cast then gives Integer.MAX_VALUE or 0. Example:
                // display 1080 wide gives widht1 540; an 800x600 image gives de 0.75, so height1
                // is 405.
                float de = (float) imageInfo.height / (float) imageInfo.width;
                height1 = (int) (widht1 * de);
            } catch (Exception e) {
                e.printStackTrace();
            }



            // The reduced-size URL is built from widht1 x height1, while the view size set below
            // comes from mWidth and mHeight.
            String url = ImageLoaderManager.getImageLoaderManager(mContext).smallImageSrc(imageInfo.imageUrl, widht1, height1);

            Picasso.get().load(url).into(masonryView.item_ImageView);

            final int likenum = imageInfo.voteAmount;

            masonryView.item_like_text.setText(likenum + "");

            // Example: element 0 is 1080 and the image is 800x600, so the view is 1080 wide and
            // 1080 / 800 / 2 * 600 = 405 high.
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth(imageInfo.width), mHeight(imageInfo.width, imageInfo.height));

            masonryView.item_ImageView.setLayoutParams(params);

            // With no user, the avatar and nickname keep whatever a recycled holder last showed.
            if (imageInfo.user != null) {
                // The default avatar must be set explicitly, because a recycled holder still shows
                // the previous item's avatar.
                if(!TextUtils.isEmpty(imageInfo.user.avatar)){

                    ImageLoaderManager.getImageLoaderManager(mContext).setloadImageSmall(imageInfo.user.avatar,masonryView.item_user_ImageView,SystemUtils.dip2px(mContext,40),SystemUtils.dip2px(mContext,40),ImageLoaderManager.AVATAR);

                }else{


                    masonryView.item_user_ImageView.setImageResource(R.drawable.icon_default_avatar);
                }
                masonryView.item_user_TextView.setText(imageInfo.user.nickName);
            }

            if (imageInfo.voted) {
                masonryView.item_like.setBackgroundResource(R.drawable.like_true);
            } else
                masonryView.item_like.setBackgroundResource(R.drawable.like_false);
            masonryView.mHavelikes = imageInfo.voted;

            masonryView.item_user_ImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, NewOtherUserActivity.class);
                    // A userId of -1 opens no profile; the id is passed as a String extra.
                    if (imageInfo.userId != -1) {
                        intent.putExtra("userID", String.valueOf(imageInfo.userId));
                        mContext.startActivity(intent);
                    }

                }
            });


            // The long-click handler reads this id back as the list index; notify rebinds every
            // cell, so the id follows list changes.
            masonryView.item_ImageView.setId(position);
            masonryView.item_ImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent();
                    intent.putExtra(Activity_Image_Info.IMAGEINFO, imageInfo);
                    intent.putExtra(Activity_Image_Info.ActivityImageInfo, imageInfolist);
                    intent.setClass(mContext, Activity_Image_Info.class);
                    mContext.startActivity(intent);
                }
            });

            // This listener returns false, so the normal click and long-press detection still run.
            masonryView.item_ImageView.setOnTouchListener(myOnTouchListener);// 长按
            if (isOld) {
                masonryView.item_likeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(mContext, "活动已结束，您无法投票", Toast.LENGTH_SHORT).show();

                    }
                });
            } else {
                masonryView.item_likeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Three outcomes: not logged in shows a login prompt, isUserName true
                        // allows the vote, otherwise CheckUserName shows its dialog.
                        if (!MWTUserManager.getInstance().isLoaded()) {
                            TiplandingDialogUtil.loadMessage(mContext,mContext.getResources().getString(R.string.loaded_is_like));
                        } else if (MWTUserManager.getInstance().isUserName()) {
                            if (imageInfo != null) {
                                String assetid = imageInfo.imageId + "";
                                if (!TextUtils.isEmpty(assetid)) {
                                    long assertLongId = Long.parseLong(assetid);

                                    // The holder flag decides, not imageInfo.voted, so a vote made
                                    // in this cell is seen at once.
                                    if (!masonryView.mHavelikes) {

                                        CircleManager.getInstall(mContext).getImageLike(assertLongId, 2, new OnAsyncHttpResultListener() {
                                            @Override
                                            public void onSuccess(String datastring) {

                                                Gson gson = new Gson();
                                                try {
                                                    // A reply that does not parse, or parses to null,
                                                    // lands in the catch and shows the failure toast.
                                                    SmsCodeData smsCodeData = gson.fromJson(datastring, SmsCodeData.class);

                                                    // The reply code is handed to ResetTicketService
                                                    // before success is checked; both callbacks ignore
                                                    // the result.
                                                    ResetTicketService.getInstall(mContext).getResetTicket(smsCodeData.code, new MWTCallback() {
                                                        @Override
                                                        public void success() {


                                                        }

                                                        @Override
                                                        public void failure(MWTError error) {

                                                        }
                                                    });


                                                    // Example: voteAmount 7 at bind shows 8 after the
                                                    // vote, and the model also becomes 8, so a later
                                                    // rebind shows 8 too.
                                                    if (smsCodeData.success) {
                                                        masonryView.mHavelikes = !masonryView.mHavelikes;
                                                        masonryView.item_like.setBackgroundResource(R.drawable.like_true);
                                                        masonryView.item_like_text.setText((likenum + 1) + "");
                                                        // Only reached when the holder flag was false, which
                                                        // mirrors voted, so voted becomes true.
                                                        imageInfo.voted = imageInfo.voted ? false : true;
                                                        imageInfo.voteAmount = imageInfo.voteAmount + 1;

                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT).show();
                                                }

                                            }

                                            @Override
                                            public void onFailure(int statusCode, String error_msg) {
                                                // Nothing changes on failure, so the user can tap
                                                // again.
                                                Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT).show();
                                            }

                                            // Cached replies are ignored; only onSuccess changes
                                            // vote state.
                                            @Override
                                            public void onCache(int statusCode, String datastring) {

                                            }
                                        });

                                    } else if (masonryView.mHavelikes) {
                                        // Shown when this cell already holds a vote.
                                        Toast.makeText(mContext, "您已经投过票了", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }
                        } else {
                            TiplandingDialogUtil.CheckUserName(mContext);
                        }

                    }
                });
            }
        }


    }



    // 长按操作。
    View.OnTouchListener myOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int width = v.getWidth();
            int height = v.getHeight();
            // Updated on every event delivered to the view, so at long-press time it holds the
            // last position before the press fired.
            motionX = (int) event.getX();//点击点x，y轴的坐标
            motionY = (int) event.getY();
            // The long-click listener is installed on touch rather than at bind; each touch
            // reassigns the same instance.
            v.setOnLongClickListener(myOnLongClick);
            float motiony = event.getY();

            // Returning false leaves the event unconsumed, so the view's click and long-press
            // handling still run.
            return false;
        }
    };

    // 设置长按事件。
    View.OnLongClickListener myOnLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Dismissing first keeps at most one report popup on screen.
            if (pw != null)
                pw.dismiss();
            try {
                // The index comes from the id set at bind; an index outside the list throws, the
                // catch logs it, and no popup appears.
                final int position = v.getId();
                final ActivityImageInfo data = imageInfolist.get(position);
                final long imageId = data.imageId;
                ImageView imageView = new ImageView(mContext);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                imageView.setImageResource(R.drawable.ic_report);
                pw = new PopupWindow(imageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                // Kept final so the report callbacks dismiss this popup even after pw points to a
                // newer one.
                final PopupWindow reportPopup = pw;

                //条目的x坐标
                float x1 = v.getX();
                //条目的宽
                int width = v.getWidth();

                int height2 = v.getHeight();

                pw.setBackgroundDrawable(null);
                pw.setOutsideTouchable(true);
                pw.setAnimationStyle(R.style.PopupAnimation);// popupwindow 样式。

                // 测量视图大小的。
                imageView.measure(0, 0);
                // 获取视图的宽和高。
                int measuredWidth = imageView.getMeasuredWidth();
                int measuredHeight = imageView.getMeasuredHeight();

                int jiange = SystemUtils.px2dp(mContext, 1);
                int pianyi = measuredWidth / 2;

                // Centers the popup on the touch x: with motionX 300 and a popup 80 wide, x is 260
                // plus jiange.
                int x = motionX - pianyi + jiange;


                // showAsDropDown measures from the anchor's bottom-left corner. Example: view 400
                // high, touch y 250, popup 60 high gives y = -270, so the popup covers 130 to 190
                // in view coordinates, ending 60 above the touch point.
                int y = motionY - height2 - measuredHeight * 2;

                pw.showAsDropDown(v, x, y);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // 点击按钮
                        CircleManager circleManager = CircleManager.getInstall(mContext);
                        // Reports the imageId captured at long-press time; success and failure
                        // both close reportPopup, and a cached reply does neither.
                        circleManager.setReport(imageId, new OnAsyncHttpResultListener() {
                            @Override
                            public void onSuccess(String datastring) {

                                Toast.makeText(mContext, "投诉成功！", Toast.LENGTH_SHORT).show();
                                reportPopup.dismiss();
                            }

                            @Override
                            public void onFailure(int statusCode, String error_msg) {
                                Toast.makeText(mContext, "投诉失败！", Toast.LENGTH_SHORT).show();
                                reportPopup.dismiss();

                            }

                            @Override
                            public void onCache(int statusCode, String datastring) {

                            }
                        });

                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning true consumes the long press, so the image's click listener does not also
            // fire on release.
            return true;
        }
    };

    /**
     * Closes the report popup and report view on any touch of the view it is attached to, then
     * returns false so that view still handles the touch.
     */
    View.OnTouchListener myViewItemOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (pw != null)
                pw.dismiss();
            if (reportView != null)
                reportView.dismiss();

            return false;
        }
    };





    @Override
    public int getItemCount() {
        // setActivityImageData must have been called with a non-null list before layout, because
        // the size is read directly.
        return imageInfolist.size();
    }



    /**
     * The width argument is not used; every cell is as wide as element 0 of the display array.
     */
    private int mWidth(int width) {
        return SystemUtils.getDisplayWidth(mContext)[0];
    }// 宽.

    /**
     * Computes element 0 / width / 2 * height, which is half the aspect-scaled height; a height of
     * 0 or less gives 0.
     */
    private int mHeight(int width, int height) {// 高度。
        if (height > 0) {
            return (int) (mWidth(width) / ((float) width) / 2.0f * (float) height);
        }
        return 0; // 宽度 除以 宽高比；
    }

    /**
     * Null until the first long press.
     */
    public PopupWindow getPw() {
        return pw;
    }

    public ReportView getReportView() {
        return reportView;
    }

    public void setActivityImageData(ArrayList<ActivityImageInfo> imagedata) {
        // Only stores the reference and does not redraw; notify or notifyDataSetChanged has to
        // follow.
        this.imageInfolist = imagedata;
    }

    /**
     * Works on the stored list in place, so setActivityImageData must come first; passing that
     * same list object with isClearData true leaves it empty, because clear runs before addAll.
     */
    public void notify(ArrayList<ActivityImageInfo> imagedata, boolean isClearData) {

        if (isClearData) {
            this.imageInfolist.clear();
            this.imageInfolist.addAll(imagedata);
        } else {
            this.imageInfolist.addAll(imagedata);
        }
        notifyDataSetChanged();

    }


}
