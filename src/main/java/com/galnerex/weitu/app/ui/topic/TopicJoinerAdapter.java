/*
 * Lays out the avatars of up to eight topic participants as circular images, one image per list
 * row, each sized so that eight fit across the screen width. The constructor computes that square
 * size once from the display width. getCount caps the row count at eight. getView builds a fresh
 * image for each position, loading the avatar URL or falling back to a default drawable. When
 * eight or more participants are present, the eighth position is left without an image.
 */
package com.galnerex.weitu.app.ui.topic;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.CircularImageView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.TopicDetail;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class TopicJoinerAdapter extends BaseAdapter {
    private List<TopicDetail> joinerDatas = new ArrayList<TopicDetail>();
    /**
     * Number of avatar slots. It divides the width, caps getCount and drives the full-row test in
     * getView.
     */
    private float column = 8f;
    private Context mContext;
    private int[] display;
    private int width;
    private int userCount;

    public TopicJoinerAdapter(Context context, List<TopicDetail> joinerDatas, int userCount) {
        this.joinerDatas = joinerDatas;
        this.mContext = context;
        this.userCount = userCount;
        display = SystemUtils.getDisplayWidth(mContext);
        // Example: with a first display value of 1080 and dip2px returning 66 and 18, the width is
        // (1080 - 66) / 8 - 18 = 108.75, truncated to 108 pixels.
        width = (int) ((display[0] - SystemUtils.dip2px(mContext, 22)) / column - SystemUtils.dip2px(mContext, 6));
    }

    @Override
    public int getCount() {
        // Returns the smaller of the list size and eight, or 0 for a null list. For example, 12
        // entries give 8 and 5 entries give 5.
        return joinerDatas != null ? joinerDatas.size() >= (int) column? (int) column:joinerDatas.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return joinerDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int postion, View convetnView, ViewGroup viewGroup) {
        // A recycled view whose tag is not a holder is treated like no view at all, and a new row
        // is inflated.
        HoldLikeHead holdLikeHead = convetnView == null ? null : (HoldLikeHead) convetnView.getTag();
        if (holdLikeHead == null) {
            holdLikeHead = new HoldLikeHead();
            convetnView = LayoutInflater.from(mContext).inflate(R.layout.item_like_head, null);
            holdLikeHead.likeGallery = (LinearLayout) convetnView.findViewById(R.id.id_like_gallery);
        } else {
            // Clearing a reused row's gallery keeps the new avatar from appearing beside the
            // previous one.
            holdLikeHead.likeGallery.removeAllViews();
        }
        {
            CircularImageView imageView = new CircularImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams imgvwMargin = new LinearLayout.LayoutParams(width, width);
            imgvwMargin.setMargins(SystemUtils.dip2px(mContext, 4), 0, SystemUtils.dip2px(mContext, 0), 0);
            imageView.setLayoutParams(imgvwMargin);
            // Compares the int count with the float 8f. It is true only when getCount returns
            // exactly 8, that is, when the list holds eight or more entries.
            if (getCount()== column) {
                if (postion == column -1 ) {
                    // the last slot of a full row gets no avatar
                }else {
                    TopicDetail likeData = joinerDatas.get(postion);
                    // A null or empty avatar URL falls back to the default drawable.
                    if (!TextUtils.isEmpty(likeData.avatar) && likeData.avatar.length() > 0) {
                        ImageLoaderManager.getImageLoaderManager(mContext).setloadImage(likeData.avatar, imageView, -1, -1, ImageLoaderManager.AVATAR);
                    } else {
                        imageView.setImageResource(R.drawable.icon_default_avatar);
                    }
                    holdLikeHead.likeGallery.addView(imageView);
                }

            }else {
                TopicDetail likeData = joinerDatas.get(postion);
                if (!TextUtils.isEmpty(likeData.avatar) && likeData.avatar.length() > 0) {
                    ImageLoaderManager.getImageLoaderManager(mContext).setloadImage(likeData.avatar, imageView, -1, -1, ImageLoaderManager.AVATAR);
                } else {
                    imageView.setImageResource(R.drawable.icon_default_avatar);
                }
                holdLikeHead.likeGallery.addView(imageView);

            }


            // The holder is stored on every call, so a freshly inflated row can be reused through
            // its tag next time.
            convetnView.setTag(holdLikeHead);
        }
        return convetnView;
    }

    class HoldLikeHead {
        LinearLayout likeGallery;
    }
}
