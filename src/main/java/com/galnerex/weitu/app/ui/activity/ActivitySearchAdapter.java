/*
 * Supplies rows for activity image search results, each showing the image, the activity name, the
 * image id, and the uploader's avatar, nickname and id. The result list is held by reference and
 * replaced through SetData, which redraws. Tapping the avatar opens that user's page, and tapping
 * the image opens its detail screen.
 */
package com.galnerex.weitu.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.service.ActivityImageInfo;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;

import java.util.ArrayList;

public class ActivitySearchAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, not copied; it may be null, in which case getCount reports 0 rows.
     */
    private ArrayList<ActivityImageInfo> ImageInfos;

    public ActivitySearchAdapter(Context mContext,
            ArrayList<ActivityImageInfo> ImageInfos) {
        this.mContext = mContext;
        this.ImageInfos = ImageInfos;
    }

    @Override
    public int getCount() {
        return (ImageInfos != null && ImageInfos.size() > 0) ? ImageInfos
                .size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return ImageInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids follow position, so they change when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Child views are found once per inflated row and cached on its tag; recycled rows reuse
        // them.
        ResultViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(mContext,
                    R.layout.activity_search_result_item, null);
            viewHolder = new ResultViewHolder();
            viewHolder.result_imageView = (ImageView) convertView
                    .findViewById(R.id.result_imageView);
            viewHolder.result_textTitle = (TextView) convertView
                    .findViewById(R.id.result_textTitle);
            viewHolder.result_textImageId = (TextView) convertView
                    .findViewById(R.id.result_textImageId);
            viewHolder.result_userImage = (ImageView) convertView
                    .findViewById(R.id.result_userImage);
            viewHolder.result_username = (TextView) convertView
                    .findViewById(R.id.result_username);
            viewHolder.result_userId = (TextView) convertView
                    .findViewById(R.id.result_userId);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ResultViewHolder) convertView.getTag();
        }
        final ActivityImageInfo ImageInfo = ImageInfos.get(position);
		// The picture and the avatar both load through the ImageLoaderManager for this context,
		// the picture with the PICTURE kind and the avatar with the AVATAR kind.
		ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImage(
				ImageInfo.imageUrl, viewHolder.result_imageView, -1, -1, ImageLoaderManager.PICTURE);
		ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImage(
				ImageInfo.user.avatar, viewHolder.result_userImage, -1, -1, ImageLoaderManager.AVATAR);
        viewHolder.result_textTitle.setText(ImageInfo.activityName);
        viewHolder.result_textImageId.setText("图片 ID: "
                + ImageInfo.imageId);
        viewHolder.result_username.setText(ImageInfo.user.nickName);
        viewHolder.result_userId.setText("ID: " + ImageInfo.user.id);
        // Listeners are replaced on each bind so a recycled row acts on the item it now shows,
        // captured as ImageInfo.
        viewHolder.result_userImage.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
				 Intent intent = new Intent(mContext,
				 NewOtherUserActivity.class); 
				 // A user id of -1 makes the tap do nothing; any other id is passed as a string
				 // under the "userID" extra.
				 if (ImageInfo.user.id != -1) {
					 intent.putExtra("userID", String.valueOf(ImageInfo.user.id));
					 mContext.startActivity(intent); 
				 }
            }
        });
        viewHolder.result_imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                // The whole info object goes into the intent, so ActivityImageInfo must be
                // Serializable or Parcelable for this putExtra call to compile.
                intent.putExtra(Activity_Image_Info.IMAGEINFO, ImageInfo);
                intent.setClass(mContext, Activity_Image_Info.class);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    class ResultViewHolder {
        ImageView result_imageView;
        TextView result_textTitle;
        TextView result_textImageId;
        ImageView result_userImage;
        TextView result_username;
        TextView result_userId;
    }

    /**
     * Swaps in the new list reference, where null shows no rows, then redraws.
     */
    public void SetData(ArrayList<ActivityImageInfo> ImageInfos) {
        this.ImageInfos = ImageInfos;
        notifyDataSetChanged();
    }

}
