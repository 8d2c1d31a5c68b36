/*
 * Holds one picture's data for the picture pages and grids, filled in one of three ways.
 * queryRelatedAssets fetches the server detail and builds it through fromDetail.
 * getQJSearchToAppImageINfo parses a picture library reply. MWTAssetManager's search writes the
 * package-visible fields directly. Like and comment data start as empty lists and are swapped for
 * the reply's own only when that reply carries a list. Both query methods replace relatedAssets
 * with a new one-entry list; they never append to it.
 */
package com.galnerex.weitu.app.model;

import android.content.Context;

import com.google.gson.Gson;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.protocol.ImageDetailCommentData;
import com.galnerex.weitu.app.protocol.ImageDetailCommentV1Data;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.ImageDetailLikeV1Data;
import com.galnerex.weitu.app.protocol.ImageInfoDetailData;
import com.galnerex.weitu.app.protocol.ImageInfoDetailResult;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.QJApiSearchImageInfo;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.ActivityService;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture shown in the picture pages and grids. imageType 1 is a picture of the picture
 * library (data API), 2 a picture uploaded by a user. The like and comment data are never null.
 * The related assets are filled by queryRelatedAssets or getQJSearchToAppImageINfo; their first
 * entry is the picture's own detail.
 */
public class MWTAsset {
    /**
     * The picture's owner. fromDetail copies it from the detail's user, and MWTAssetManager's
     * search takes it from the result item; it stays null when the reply names no owner.
     */
    public ImageDetailLikeData user;

    /**
     * These fields are package-private so MWTAssetManager, in the same package, can fill them
     * while converting search results.
     */
    String assetID;
    MWTImageInfo imageInfo;
    String title;
    String caption;
    String tag;
    String address;
    /**
     * Only MWTAssetManager's search sets this (from imgurl); both query methods here leave it
     * null.
     */
    String _oriPic;
    String _webURL;
    int imageType;
    /**
     * The empty defaults let callers walk getLikeData().list and getCommentData().list without
     * null checks, even when a detail reply has no like or comment block.
     */
    ImageDetailLikeV1Data likeData = emptyLikeData();
    ImageDetailCommentV1Data commentData = emptyCommentData();
    /**
     * Each successful query assigns a new list, so any list a caller got earlier keeps the old
     * entries.
     */
    List<MWTAsset> relatedAssets;

    public String getAssetID() {
        return assetID;
    }

    public void setAssetID(String assetID) {
        this.assetID = assetID;
    }

    public MWTImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(MWTImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public String getTitle() {
        return title;
    }

    public String getCaption() {
        return caption;
    }

    public String getTag() {
        return tag;
    }

    public String getAddress() {
        return address;
    }

    public String get_oriPic() {
        return _oriPic;
    }

    public String get_webURL() {
        return _webURL;
    }

    public ImageDetailLikeV1Data getLikeData() {
        return likeData;
    }

    public ImageDetailCommentV1Data getCommentData() {
        return commentData;
    }

    /**
     * Null until a query has succeeded.
     */
    public List<MWTAsset> getRelatedAssets() {
        return relatedAssets;
    }

    /**
     * Loads the detail of the picture imageId (with its likes, comments and owner). On success the
     * related assets hold that detail as their only entry, with the given imageType, and
     * MWTAssetManager knows it by its id.
     */
    public void queryRelatedAssets(Context context, long imageId, final int imageType,
                                   final MWTCallback callback) {
        // The request is asynchronous, so relatedAssets keeps its old value until onSuccess runs.
        ActivityService.getInstall(context).getActivityImageDetail(imageId,
                new OnAsyncResultListener<ImageInfoDetailResult>() {
                    @Override
                    public void onSuccess(ImageInfoDetailResult reustlt) {
                        // A reply with no data is reported as failure -1 and leaves relatedAssets
                        // unchanged.
                        if (reustlt == null || reustlt.data == null) {
                            if (callback != null) {
                                callback.failure(new MWTError(-1, "服务器错误"));
                            }
                            return;
                        }
                        MWTAsset asset = fromDetail(reustlt.data);
                        // fromDetail leaves imageType at 0, so the caller's type is set here
                        // before the asset is stored or shown.
                        asset.imageType = imageType;
                        // The key is the id as text, e.g. detail id 42 is stored under "42", so
                        // getAssetByID("42") returns this asset.
                        MWTAssetManager.getInstance().remember(asset);
                        List<MWTAsset> assets = new ArrayList<MWTAsset>();
                        assets.add(asset);
                        // The list is assigned before success() is called, so the callback already
                        // sees the new entry.
                        relatedAssets = assets;
                        if (callback != null) {
                            callback.success();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (callback != null) {
                            callback.failure(new MWTError(code, message));
                        }
                    }

                    // Cached answers are ignored; only a live reply fills the asset.
                    @Override
                    public void onCache(int code, ImageInfoDetailResult reustlt) {
                    }
                });
    }

    /**
     * Takes the answer of the picture library's ImageDetail call. When it holds a picture, the
     * related assets hold that picture as their only entry; otherwise nothing changes.
     */
    public void getQJSearchToAppImageINfo(String json) {
        QJApiSearchImageInfo info = null;
        try {
            // A parse failure leaves info null, and the method then returns with no change.
            info = new Gson().fromJson(json, QJApiSearchImageInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info == null || info.image == null) {
            return;
        }
        QJApiSearchImageInfo.ImageBean image = info.image;
        MWTAsset asset = new MWTAsset();
        asset.assetID = image.productId;
        asset.title = image.caption;
        asset.caption = image.caption;
        asset.tag = image.keywords;
        asset._webURL = image.preview_url;
        // Library pictures are always type 1, whatever the asset held before.
        asset.imageType = 1;
        MWTImageInfo imageInfo = new MWTImageInfo();
        // The library reply gives a single preview address, so it serves as the full, small and
        // web address alike.
        imageInfo.url = image.preview_url;
        imageInfo.smallURL = image.preview_url;
        imageInfo.width = image.width;
        imageInfo.height = image.height;
        imageInfo.tag = image.keywords;
        try {
            // A non-numeric productId leaves imageId at 0 while assetID keeps the string; for
            // example "ab12" gives imageId 0 and assetID "ab12".
            imageInfo.imageId = Long.parseLong(image.productId);
        } catch (Exception e) {
            // Library ids need not be numeric.
        }
        asset.imageInfo = imageInfo;
        List<MWTAsset> assets = new ArrayList<MWTAsset>();
        assets.add(asset);
        // Unlike queryRelatedAssets, this path does not register the asset with MWTAssetManager.
        relatedAssets = assets;
    }

    /**
     * Builds a fresh asset from a detail reply; the caller must set imageType.
     */
    private static MWTAsset fromDetail(ImageInfoDetailData data) {
        MWTAsset asset = new MWTAsset();
        asset.assetID = String.valueOf(data.id);
        asset.title = data.title;
        asset.caption = data.descript;
        asset.tag = data.tag;
        asset.address = data.position;
        asset._webURL = data.url;
        MWTImageInfo imageInfo = new MWTImageInfo();
        imageInfo.imageId = data.id;
        imageInfo.url = data.url;
        // The detail gives one address, so the display address equals the full one.
        imageInfo.smallURL = data.url;
        imageInfo.width = data.width;
        imageInfo.height = data.height;
        imageInfo.tag = data.tag;
        asset.imageInfo = imageInfo;
        // A like or comment block with a null list is skipped, so the empty default stays in
        // place.
        if (data.like != null && data.like.list != null) {
            asset.likeData = data.like;
        }
        if (data.comment != null && data.comment.list != null) {
            asset.commentData = data.comment;
        }
        // The owner arrives in the comment-data type but the user field is ImageDetailLikeData, so
        // the fields are copied one by one.
        ImageDetailCommentData owner = data.user;
        if (owner != null) {
            ImageDetailLikeData user = new ImageDetailLikeData();
            user.id = owner.id;
            user.nickName = owner.nickName;
            user.nickname = owner.nickname;
            user.avatar = owner.avatar;
            user.hasFollowed = owner.hasFollowed;
            user.type = owner.type;
            asset.user = user;
        }
        return asset;
    }

    /**
     * A new list on each call keeps assets from sharing and changing one another's like lists.
     */
    private static ImageDetailLikeV1Data emptyLikeData() {
        ImageDetailLikeV1Data data = new ImageDetailLikeV1Data();
        data.list = new ArrayList<ImageDetailLikeData>();
        return data;
    }

    private static ImageDetailCommentV1Data emptyCommentData() {
        ImageDetailCommentV1Data data = new ImageDetailCommentV1Data();
        data.list = new ArrayList<ImageDetailCommentData>();
        return data;
    }
}
