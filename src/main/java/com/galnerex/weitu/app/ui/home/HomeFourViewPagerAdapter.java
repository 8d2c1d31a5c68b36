/*
 * Builds the image pages for a header pager from a home index result. The constructor creates an
 * ImageView for each of the first count entries, or for fewer if the list is shorter, and the
 * pager methods only add and remove these prepared views. While each view is built, the entry's
 * JSON text and link are parsed into shared fields, whose values are copied into final locals for
 * that view's click handler. The link text routes a click to an ad content page, an activity page
 * or the asset viewer, each behind a fast-double-click check.
 */
package com.galnerex.weitu.app.ui.home;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnerex.weitu.app.model.MWTHomeRotation;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.service.HomeIndexData;
import com.galnerex.weitu.app.protocol.service.HomeIndexResult;
import com.galnerex.weitu.app.ui.activity.Activity_Info;
import com.galnerex.weitu.app.ui.asset.MWTAssetActivity;
import com.galnerex.weitu.app.ui.found.MWTContentActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFourViewPagerAdapter extends PagerAdapter {
    /**
     * Entries from homeIndexResult.data; the constructor reads its size, so the result must carry
     * a non-null list.
     */
    private List<HomeIndexData> datas;
    private List<ImageView> imageList;
    private Context mContext;
    /**
     * imageId through activityId are scratch fields that strSplit overwrites for each entry in
     * turn; an entry with an empty text2 keeps the values the previous entry left.
     */
    private long imageId;
    private int height;
    private int width;
    private String Tag;
    private int userId;
    private int activityId;
    private int count;
    private String creatTime;
    private int mHight;

    private HomeIndexResult homeIndexResult;

    public HomeFourViewPagerAdapter(Context mContext, HomeIndexResult homeIndexResult, int count) {
        this.count = count;
        this.mContext = mContext;
        this.homeIndexResult = homeIndexResult;
        this.datas = homeIndexResult.data;
        setImageList();
    }

    private void setImageList() {
        imageList = new ArrayList<ImageView>();
        // Builds views for the smaller of the list size and count. With 7 entries and count 4,
        // only 4 views are built, which matches getCount; instantiateItem indexes imageList by
        // position, so the two must agree.
        if (datas.size() >= count) {
            initImageViews(count);
        } else {
            initImageViews(datas.size());
        }
    }

    @Override
    public int getCount() {
        return datas.size() >= count ? count : datas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The views were built once in the constructor, so every page reuses the same ImageView;
        // destroyItem only detaches it from the container.
        container.addView(imageList.get(position));
        return imageList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(imageList.get(position));
    }

    private void strSplit(String str) {
        if (!TextUtils.isEmpty(str) && (str != null || str.length() != 0)) {
            JSONObject jsonObject = null;
            try {
                // Missing keys fall back to 0, or to an empty string for the text keys. Malformed
                // JSON zeroes width and height, which makes onimageClick ignore the click.
                jsonObject = new JSONObject(str);
                imageId = jsonObject.optLong("id");
                height = jsonObject.optInt("height");
                width = jsonObject.optInt("width");
                Tag = jsonObject.optString("tag");
                creatTime = jsonObject.optString("creatTime");
                userId = jsonObject.optInt("userId");
                activityId = jsonObject.optInt("activityId");
            } catch (JSONException e) {
                e.printStackTrace();
                width = 0;
                height = 0;
            }
        }
    }


    /**
     * 点击图片Item
     **/
    public void onimageClick(String imageId, int width, int height, String imageurl, HomeIndexData homeIndexData) {
        Intent intent = new Intent(mContext, MWTAssetActivity.class);
        // Nothing opens unless width, height and the id are all set, so zero sizes from strSplit
        // make the click do nothing.
        if ((width > 0 && height > 0 && imageId.length() > 0)) {
            CircleCommentContentData mContentData = new CircleCommentContentData(width, height);
            intent.putExtra("IMAGEINFO", mContentData);
            intent.putExtra("ARG_ASSETID", imageId);
            intent.putExtra("IMAGEURL", imageurl);
            intent.putExtra("RESULT", homeIndexResult);
            intent.putExtra("searchKey", homeIndexResult.sourceData);
            // Reads the userId field, which the click listener sets to the item's own value just
            // before calling this method.
            if (userId > 0) {
                intent.putExtra("ARG_USER_ID", userId);
            }
            // Links containing userImage are sent as parameter type 2, all others as type 1.
            if (homeIndexData.linkData.contains("userImage")){
                intent.putExtra("ARG_PARAM_TYPE",2);
            }else {
                intent.putExtra("ARG_PARAM_TYPE",1);
            }

            mContext.startActivity(intent);
        }
    }

    private void initImageViews(final int count) {
        for (int i = 0; i < count; i++) {
            final HomeIndexData homeIndexData = datas.get(i);
            ImageView img = new ImageView(mContext);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImageSmall(homeIndexData.imageUrl, img, -1, -1, ImageLoaderManager.PICTURE);

            //拆分imageid
            strSplit(homeIndexData.text2);
            String linkData = homeIndexData.linkData;
            // For non-ad links, overrides the id parsed from JSON with the second ':' segment of
            // linkData, which must be numeric. For example "x:12345" gives 12345.
            if (!linkData.contains("adv")) {
                // Unlike SplitLinkData, which keeps everything after the first ':', this takes
                // only the text between the first and second ':'.
                imageId = Long.parseLong(linkData.split(":")[1]);
            }
            // 保存当前项的值，供点击时使用
            final long itemImageId = imageId;
            final int itemWidth = width;
            final int itemHeight = height;
            final int itemUserId = userId;

            // adv is tested before activity, so a link containing both opens the ad page.
            if (homeIndexData.linkData.contains("adv")) {//广告
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!SystemUtils.isFastDoubleClick()) {
                            advImageclick(homeIndexData);
                        }
                    }
                });
            } else if (homeIndexData.linkData.contains("activity")) {//跳转到活动主页
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!SystemUtils.isFastDoubleClick()) {
                            // SplitLinkData keeps everything after the first ':', so activity:42
                            // gives the string 42.
                            activityImageclick(SplitLinkData(homeIndexData.linkData));
                        }
                    }
                });
            } else {
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!SystemUtils.isFastDoubleClick()) {
                            // Puts this item's user id back into the shared field that
                            // onimageClick reads, because later entries overwrote it while the
                            // views were being built.
                            userId = itemUserId;
                            onimageClick(itemImageId + "", itemWidth, itemHeight, homeIndexData.imageUrl, homeIndexData);
                        }
                    }
                });
            }
            imageList.add(img);
        }

    }

    //跳转到广告详情页
    private void advImageclick(HomeIndexData indexData) {
        String link = SplitLinkData(indexData.linkData);
        MWTHomeRotation homeRotation = new MWTHomeRotation();
        homeRotation.HCoverUrl = indexData.imageUrl;
        homeRotation.Url = link;
        homeRotation.Caption = indexData.text1;
        homeRotation.Subtitle = indexData.text2;

        Intent intent = new Intent();
        intent.setClass(mContext, MWTContentActivity.class);
        // The content extra is a fixed string, and the page gets its link, cover image and caption
        // from homeRotation's fields.
        intent.putExtra("content", "1244");
        intent.putExtra("contentUrl", homeRotation.Url);
        intent.putExtra("imageUrl", homeRotation.HCoverUrl);
        intent.putExtra("caption", homeRotation.Caption);
        mContext.startActivity(intent);
    }

    //跳转到活动主页
    private void activityImageclick(String activityId) {
        Intent intent = new Intent();
        intent.setClass(mContext, Activity_Info.class);
        intent.putExtra(Activity_Info.ACTIVITY_ID, activityId);
        mContext.startActivity(intent);
    }

    //截取linkData唯一id
    private String SplitLinkData(String LinkData) {
        // If there is no ':', indexOf returns -1 and the whole string comes back unchanged.
        int sp = LinkData.indexOf(":");
        String linkid = LinkData.substring(sp + 1, LinkData.length());
        return linkid;
    }

}
