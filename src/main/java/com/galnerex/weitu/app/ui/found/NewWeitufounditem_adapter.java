/*
 * Shows a user's images as fixed-size square thumbnails in a list and, when one is tapped, opens
 * the full image viewer on that image. The constructor computes the cell size once from the screen
 * width. getView reuses rows through a ViewHolder tag, then sizes and loads each thumbnail. Its
 * click listener turns every image in the list into viewer entries credited to the single user
 * passed in.
 */
package com.galnerex.weitu.app.ui.found;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.ImageInfoModel;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.RcUserImageData;
import com.galnerex.weitu.app.ui.asset.ActivityViewPageImageInfo;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class NewWeitufounditem_adapter extends BaseAdapter {
    private Context mContext;
    /**
     * Backs getCount and getView; the same list is walked again on each click, so list positions
     * map straight to viewer entries.
     */
    private ArrayList<RcUserImageData> imageUser;
    private ImageDetailLikeData userdata;
    private int mWidth;
    private int mHight;

    public NewWeitufounditem_adapter(Context mContext, ArrayList<RcUserImageData> imageUser, ImageDetailLikeData userdata) {
        this.mContext = mContext;
        this.imageUser = imageUser;
        this.userdata = userdata;
        // Must run after mContext is set, since the size calculation reads the display through it.
        WidthHight();
    }

    @Override
    public int getCount() {
        return imageUser.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_one_horizontallistview, null);
            viewHolder.imageViewOne = (ImageView) convertView.findViewById(R.id.imageViewOne);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final RcUserImageData data = imageUser.get(position);
        // Every cell gets the same width and height from WidthHight, whatever the image's own
        // shape.
        RelativeLayout.LayoutParams Pictur = new RelativeLayout.LayoutParams(mWidth, mHight);
        viewHolder.imageViewOne.setLayoutParams(Pictur);

        // The thumbnail is requested at half the image's stored width and height.
        ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(data.url, viewHolder.imageViewOne, data.width / 2, data.height / 2, ImageLoaderManager.PICTURE);
        viewHolder.imageViewOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageInfoModel model = new ImageInfoModel();
                ArrayList<CircleCommentContentData> infoFragments = new ArrayList<CircleCommentContentData>();
                HashMap<Long, ImageDetailLikeData> users = new HashMap<>();
                model.setDatas(infoFragments);
                model.setUsers(users);
                model.setSourceType(0);
                // tocontentDatas returns exactly one entry per image, so entry i in infoFragments
                // matches position i here, and the passed position opens the tapped image. The
                // users map is keyed by the one user's id, so every pass puts the same key and the
                // map ends with a single entry.
                for (int i = 0; i < imageUser.size(); i++) {
                    RcUserImageData userImageData = imageUser.get(i);
                    ArrayList<CircleCommentContentData> contentDatas = tocontentDatas(userImageData, userdata);
                    if (!TextUtils.isEmpty("" + userdata.id) && null != userdata) {
                        users.put(Long.parseLong("" + userdata.id), userdata);
                    }
                    infoFragments.addAll(contentDatas);

                }
                Intent intent = new Intent(mContext, ActivityViewPageImageInfo.class);
                int currentPos = position;
                intent.putExtra("DATAINFO", model);
                intent.putExtra("postion", currentPos);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView imageViewOne;
    }


    // Square cell: a fifth of the screen width minus a small spacing.
    private void WidthHight() {

        // Integer division runs first: a 1000-pixel screen gives 1000 / 15 = 66, times 3 = 198,
        // not the 200 of an exact fifth; the 4 dp spacing is then converted to pixels and
        // subtracted.
        int HorizontalWidth = SystemUtils.getDisplayWidth(mContext)[0];
        int width = HorizontalWidth / 15 * 3;
        int mSpace = 4;
        mWidth = width - SystemUtils.dip2px(mContext, mSpace);
        mHight = mWidth;
    }


    /**
     * Wraps one image as a one-item list of viewer data, taking the CDN url rather than the
     * thumbnail url, and the owner's id and nickname.
     */
    private ArrayList<CircleCommentContentData> tocontentDatas(RcUserImageData datas, ImageDetailLikeData userdata) {
        ArrayList<CircleCommentContentData> list = new ArrayList<>();

        CircleCommentContentData data = new CircleCommentContentData();

        data.height = datas.height;
        data.id = datas.id;
        data.url = datas.cdnUrl;
        data.userId = userdata.id;
        data.nickname = userdata.nickName;
        list.add(data);
        return list;
    }

}
