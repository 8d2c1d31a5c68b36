/*
 * Pages through a server list with loadPage, turning each entry into an MWTAsset for the waterfall
 * adapter. The raw entry is kept in mImages at the same index, and mImageIds drops repeats across
 * pages. MWTWaterFlowFragment drives refresh and load-more through the data retriever and reports
 * taps, which map back to an index in mAssets so the picture pager's model can be built. pageNum
 * and hasMore change only after a successful response, and a negative code renews the ticket and
 * repeats the same request. A failure shows the full error page while the grid is empty and a
 * short message otherwise.
 */
package com.galnerex.weitu.app.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.model.ImageInfoModel;
import com.galnerex.weitu.app.model.MWTAsset;
import com.galnerex.weitu.app.model.MWTImageInfo;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.recognitionService.HttpUserManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.service.CodeData;
import com.galnerex.weitu.app.protocol.service.ResetTicketService;
import com.galnerex.weitu.app.ui.asset.ActivityViewPageImageInfo;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.common.MWTDataRetriever;
import com.galnerex.weitu.app.ui.common.MWTItemClickHandler;
import com.galnerex.weitu.app.ui.common.MWTListAssetsAdapter;
import com.galnerex.weitu.app.ui.common.MWTWaterFlowFragment;
import com.galnerex.weitu.app.utils.ErrorPageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.lcsky.SVProgressHUD;

/**
 * A waterfall of pictures: with the "type" extra 4 the pictures the user of the "userID" extra
 * (an int) liked, with 5 my pictures that have comments. Pulling down reloads, reaching the end
 * loads the next page; a tap opens the pictures in the picture pager at that one.
 */
public class MWTImageFlowActivity extends MWTBase2Activity {

    public static final int TYPE_LIKED = 4;
    public static final int TYPE_COMMENTED = 5;
    /**
     * Entries asked for per page; a page with fewer entries marks the end of the list.
     */
    private static final int PAGESIZE = 30;

    private Context mContext;
    private int type;
    private int userID;
    /**
     * Last page loaded successfully; load-more asks for the page after it.
     */
    private int pageNum = 1;
    /**
     * Becomes false once a page returns fewer than PAGESIZE entries; load-more then answers at
     * once without a request.
     */
    private boolean hasMore = true;

    private MWTWaterFlowFragment mFlowFragment;
    private MWTListAssetsAdapter mAdapter;
    /** The pictures shown, in the adapter's order, and their owners. */
    private final List<MWTAsset> mAssets = new ArrayList<MWTAsset>();
    private final List<FlowImage> mImages = new ArrayList<FlowImage>();
    /**
     * Ids already shown across all loaded pages, cleared together with the lists on a successful
     * refresh.
     */
    private final Set<Long> mImageIds = new HashSet<Long>();

    private TextView mEmptyView;
    private ErrorPageManager mErrorPageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mwtimage_flow);
        mContext = this;
        // A missing type means liked pictures; a missing userID is 0.
        type = getIntent().getIntExtra("type", TYPE_LIKED);
        userID = getIntent().getIntExtra("userID", 0);
        setTitleText(type == TYPE_COMMENTED ? "评论的图片" : "喜欢的图片");
        setRightImageGone();

        mEmptyView = (TextView) findViewById(R.id.image_flow_empty);
        mErrorPageManager = new ErrorPageManager(this, this);
        mErrorPageManager.setErrorView((FrameLayout) findViewById(R.id.image_flow_error));
        mErrorPageManager.setErrorPageOnclikc(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry hides the error page and reloads page 1 without a callback, since no
                // pull is in progress.
                mErrorPageManager.hideVisibility();
                SVProgressHUD.showInView(mContext, "加载中，请稍候...", true);
                loadPage(true, null);
            }
        });

        mAdapter = new MWTListAssetsAdapter(this);
        mAdapter.setAssets(mAssets);
        mFlowFragment = (MWTWaterFlowFragment) getFragmentManager().findFragmentById(R.id.image_flow_container);
        // After re-creation, the fragment manager already holds the fragment. It is reused and
        // given the new adapter and callbacks, and it is added only when newly made.
        boolean restored = mFlowFragment != null;
        if (!restored) {
            mFlowFragment = new MWTWaterFlowFragment();
        }
        mFlowFragment.setGridViewAdapter(mAdapter);
        mFlowFragment.setPullToRefreshEnabled(true, true);
        mFlowFragment.setDataRetriver(new MWTDataRetriever() {
            @Override
            public void refresh(MWTCallback callback) {
                loadPage(true, callback);
            }

            @Override
            public void loadMore(MWTCallback callback) {
                // With no pages left, the callback still gets success, so every load-more request
                // is answered without a network call.
                if (!hasMore) {
                    if (callback != null) {
                        callback.success();
                    }
                    return;
                }
                loadPage(false, callback);
            }
        });
        mFlowFragment.setItemClickHandler(new MWTItemClickHandler() {
            @Override
            public boolean handleItemClick(Object item) {
                // indexOf compares asset objects, and an asset's position equals its entry's index
                // in mImages; an unknown item is reported as unhandled.
                int position = mAssets.indexOf(item);
                if (position < 0) {
                    return false;
                }
                openPictures(position);
                return true;
            }
        });
        if (!restored) {
            getFragmentManager().beginTransaction().add(R.id.image_flow_container, mFlowFragment).commit();
        }

        // The first load shows a progress overlay, which both success and failure dismiss.
        SVProgressHUD.showInView(this, "加载中，请稍候...", true);
        loadPage(true, null);
    }

    /**
     * Loads page 1 (refresh, replacing the pictures) or the next page (appended).
     */
    private void loadPage(final boolean refresh, final MWTCallback callback) {
        // A refresh always asks for page 1, and load-more asks for the page after the last success
        // (pageNum 2 asks for page 3). Since pageNum moves only on success, a failed page is asked
        // for again next time.
        final int page = refresh ? 1 : pageNum + 1;
        OnAsyncHttpResultListener listener = new OnAsyncHttpResultListener() {
            @Override
            public void onSuccess(String json) {
                SVProgressHUD.dismiss(mContext);
                FlowImageResult result = null;
                try {
                    // Unparseable JSON leaves result null, which is treated as a failure with code
                    // 0 and an empty message.
                    result = new Gson().fromJson(json, FlowImageResult.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result == null || !result.success) {
                    if (result != null && result.code < 0) {
                        // The login ticket ran out: renew it, then ask again.
                        ResetTicketService.getInstall(mContext).getResetTicket(result.code, new MWTCallback() {
                            @Override
                            public void success() {
                                loadPage(refresh, callback);
                            }

                            @Override
                            public void failure(MWTError error) {
                                showFailure(callback, error);
                            }
                        });
                        return;
                    }
                    showFailure(callback, new MWTError(result == null ? 0 : result.code,
                            result == null ? "" : result.msg));
                    return;
                }
                // A missing data object or list counts as an empty page.
                List<FlowImage> list = result.data == null || result.data.list == null
                        ? new ArrayList<FlowImage>() : result.data.list;
                pageNum = page;
                // 30 entries mean another page may exist and 12 mean the end. A last page of
                // exactly 30 entries costs one extra request that returns nothing.
                hasMore = list.size() >= PAGESIZE;
                // Clearing happens only after a successful refresh, so a failed pull keeps the
                // pictures already shown.
                if (refresh) {
                    mAssets.clear();
                    mImages.clear();
                    mImageIds.clear();
                }
                addImages(list);
                mAdapter.notifyDataSetChanged();
                mErrorPageManager.hideVisibility();
                // The empty text shows only when no entry survived addImages' filtering.
                mEmptyView.setVisibility(mAssets.isEmpty() ? View.VISIBLE : View.GONE);
                if (callback != null) {
                    callback.success();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                SVProgressHUD.dismiss(mContext);
                showFailure(callback, new MWTError(code, message));
            }

            @Override
            public void onCache(int code, String json) {
            }
        };
        // Commented pictures are the current user's, so no userID is sent; liked pictures use the
        // extra.
        if (type == TYPE_COMMENTED) {
            HttpUserManager.getInstall(mContext).imageComment(page, PAGESIZE, listener);
        } else {
            HttpUserManager.getInstall(mContext).likePic(userID, page, PAGESIZE, listener);
        }
    }

    private void showFailure(MWTCallback callback, MWTError error) {
        SVProgressHUD.dismiss(mContext);
        // The error page covers the grid only while nothing is shown.
        if (mAssets.isEmpty()) {
            mEmptyView.setVisibility(View.GONE);
            mErrorPageManager.showVisibility();
        } else {
            // With pictures already shown, a two-second message is used instead of the error page.
            SVProgressHUD.showInViewWithoutIndicator(mContext, "加载失败，请检查网络", 2000);
        }
        if (callback != null) {
            // The callback gets the failure so that the pull or load-more that asked is answered.
            callback.failure(error);
        }
    }

    /**
     * A picture commented on several times comes once per comment; it is shown once.
     */
    private void addImages(List<FlowImage> list) {
        for (FlowImage image : list) {
            // Comment entries carry the picture in imageId, while liked entries may only have id:
            // imageId 0 with id 57 resolves to 57.
            long imageId = image.imageId > 0 ? image.imageId : image.id;
            // Entries without a usable id or URL are skipped, and add returns false for an id
            // already present, which drops duplicates within a page and across pages.
            if (imageId <= 0 || TextUtils.isEmpty(image.url) || !mImageIds.add(imageId)) {
                continue;
            }
            // Storing the resolved id lets openPictures read imageId for every entry.
            image.imageId = imageId;
            if (type == TYPE_COMMENTED) {
                // The commented pictures are my own.
                UserInfoData me = MWTUserManager.getInstance().getmCurrentUser();
                // With no logged-in user, the entry keeps whatever owner came with it.
                if (me != null) {
                    image.userId = me.id;
                    if (image.user == null) {
                        image.user = new ImageDetailLikeData();
                        image.user.id = me.id;
                        image.user.nickName = me.nickName;
                        image.user.avatar = me.avatar;
                    }
                }
            } else if (image.userId == 0 && image.user != null) {
                image.userId = image.user.id;
            }

            MWTImageInfo info = new MWTImageInfo();
            info.imageId = imageId;
            info.url = image.url;
            // The small image falls back to the full URL when there is no thumbnail.
            info.smallURL = TextUtils.isEmpty(image.thumbnail) ? image.url : image.thumbnail;
            info.width = image.width;
            info.height = image.height;
            info.tag = image.tag;
            MWTAsset asset = new MWTAsset();
            asset.setAssetID(String.valueOf(imageId));
            asset.setImageInfo(info);
            asset.setImageType(2);
            asset.user = image.user;
            mAssets.add(asset);
            mImages.add(image);
        }
    }

    /** Opens the picture pager over all shown pictures, at the tapped one. */
    private void openPictures(int position) {
        ImageInfoModel model = new ImageInfoModel();
        ArrayList<CircleCommentContentData> datas = new ArrayList<CircleCommentContentData>();
        // Users are keyed by owner id, so several pictures by one owner share one map entry, the
        // last one put winning; entries without a user are left out of the map.
        HashMap<Long, ImageDetailLikeData> users = new HashMap<Long, ImageDetailLikeData>();
        for (FlowImage image : mImages) {
            CircleCommentContentData data = new CircleCommentContentData(image.width, image.height);
            data.id = image.imageId;
            data.url = image.url;
            data.thumbnail = image.thumbnail;
            data.title = image.title;
            data.tag = image.tag;
            data.userId = image.userId;
            datas.add(data);
            if (image.user != null) {
                users.put(image.userId, image.user);
            }
        }
        model.setDatas(datas);
        model.setUsers(users);
        model.setSourceType(0);
        Intent intent = new Intent(mContext, ActivityViewPageImageInfo.class);
        intent.putExtra(ActivityViewPageImageInfo.DATAINFO, model);
        // The position indexes the datas list as well, since both it and mAssets follow mImages in
        // order.
        intent.putExtra(ActivityViewPageImageInfo.POSTION, position);
        startActivity(intent);
    }

    /** One picture of either list: a liked picture, or a comment with its picture. */
    static class FlowImage {
        /**
         * Gson fills these by field name from the server JSON; absent numbers stay 0 and absent
         * strings stay null.
         */
        long id;
        long imageId;
        long userId;
        String url;
        String thumbnail;
        String title;
        String tag;
        int width;
        int height;
        ImageDetailLikeData user;
    }

    /** {success, code, msg, data: {list: [...]}} */
    static class FlowImageResult extends CodeData {
        /**
         * Null when the response has no data object; loadPage then treats the page as empty.
         */
        Data data;

        static class Data {
            ArrayList<FlowImage> list;
        }
    }
}
