/*
 * Shows the assets of a single feed in a waterfall grid and keeps that grid in step with the
 * feed's data. onCreate reads the feed ID from the fragment arguments, shows a loading overlay,
 * creates the MWTFeed and starts loadFeed. On success, loadFeed parses the JSON, registers the
 * related users, broadcasts the feed's name, merges the data into the feed and installs the grid
 * adapter. On failure it shows an error page that retries when tapped. Pull-to-refresh and
 * load-more reach the feed through the data retriever, which calls refreshFeed and
 * loadMoreItemsOfFeed. Tapping an asset opens it in MWTAssetActivity.
 */
package com.galnerex.weitu.app.ui.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.model.MWTAsset;
import com.galnerex.weitu.app.model.MWTFeed;
import com.galnerex.weitu.app.model.MWTFeedManager;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.recognitionService.HomeManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.service.MWTFeedRefreshResult;
import com.galnerex.weitu.app.ui.asset.MWTAssetActivity;
import com.galnerex.weitu.app.ui.common.MWTDataRetriever;
import com.galnerex.weitu.app.ui.common.MWTItemClickHandler;
import com.galnerex.weitu.app.ui.common.MWTWaterFlowFragment;
import com.galnerex.weitu.app.ui.feed.MWTFeedAssetsAdapter;
import com.galnerex.weitu.app.utils.ErrorPageManager;

import org.lcsky.SVProgressHUD;

public class MWTFeedFlowNewFragment extends MWTWaterFlowFragment {
    /**
     * Argument key under which newInstance stores the feed ID and from which onCreate reads it
     * back.
     */
    public static final String ARG_PARAM_FEEDID = "ARG_PARAM_FEEDID";
    /**
     * Stays null when the fragment has no arguments; refreshFeed and loadMoreItemsOfFeed then do
     * nothing and report success.
     */
    private MWTFeed _feed;
    private MWTFeedAssetsAdapter _feedAssetsAdapter;
    /**
     * Serves both as the broadcast action and as the extra key for the feed name;
     * MWTNewPicActivity filters on this same action.
     */
    public static final String FEEDNAME = "feedName";
    private ErrorPageManager mErrorPageManager;

    public MWTFeedFlowNewFragment() {
        super();
        setPullToRefreshEnabled(true, true);
        // The base class's refresh and load-more requests are routed to this fragment's own
        // methods, which act on _feed.
        setDataRetriver(new MWTDataRetriever() {
            @Override
            public void refresh(MWTCallback callback) {
                refreshFeed(callback);
            }

            @Override
            public void loadMore(MWTCallback callback) {
                loadMoreItemsOfFeed(callback);
            }
        });
        // Only MWTAsset items are handled and return true; any other item type returns false and
        // opens nothing.
        setItemClickHandler(new MWTItemClickHandler() {
            @Override
            public boolean handleItemClick(Object item) {
                boolean handled = false;
                if (item instanceof MWTAsset) {
                    handled = true;
                    MWTAsset asset = (MWTAsset)item;
                    Intent intent = new Intent(getActivity(), MWTAssetActivity.class);
                    // The asset is passed by its ID under the extra key "ARG_ASSETID", not as an
                    // object.
                    intent.putExtra("ARG_ASSETID", asset.getAssetID());
                    startActivity(intent);
                }
                return handled;
            }
        });
    }

    /**
     * The feed ID reaches the fragment only through this arguments bundle, because onCreate reads
     * it from there and nowhere else.
     */
    public static MWTFeedFlowNewFragment newInstance(String feedID) {
        MWTFeedFlowNewFragment fragment = new MWTFeedFlowNewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_FEEDID, feedID);
        fragment.setArguments(args);
        return fragment;
    }

    public void refreshFeed(final MWTCallback callback) {
        // With no feed there is nothing to refresh, so success is reported at once and no request
        // is sent.
        if (_feed == null) {
            if (callback != null) {
                callback.success();
            }
            return;
        }

        _feed.refresh(new MWTCallback() {
            @Override
            public void success() {
                // Both branches dismiss the overlay and redraw the grid, so the grid shows
                // whatever state the feed reached even after a failure; only the outcome passed to
                // the caller differs.
                SVProgressHUD.dismiss(getActivity());
                notifyAdapterDataChanged();
                if (callback != null) {
                    callback.success();
                }
            }

            @Override
            public void failure(MWTError error) {
                SVProgressHUD.dismiss(getActivity());
                notifyAdapterDataChanged();
                if (callback != null) {
                    callback.failure(error);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments nothing is set up: _feed stays null, and no request or overlay is
        // started.
        if (getArguments() != null) {
            String feedID = getArguments().getString(ARG_PARAM_FEEDID);
            MWTFeedManager.getInstance();
            // This overlay is dismissed by loadFeed's success or failure handler, or by the
            // refresh and load-more callbacks.
            SVProgressHUD.showInView(getActivity(), getString(R.string.Loading), true);
            mErrorPageManager = new ErrorPageManager(getActivity(), getActivity());
            mErrorPageManager.setErrorView(R.id.fragment_wtpic_id);
            // The feed is created before loadFeed runs so that the success handler has an object
            // to merge the fetched data into.
            _feed = new MWTFeed(feedID);
            loadFeed(feedID);
        } else {
            assert false;
        }
    }

    /**
     * 请求分类数据，成功后设置适配器，失败时显示可点击重试的错误页
     */
    private void loadFeed(final String feedID) {
        HomeManager.getInstall(getActivity()).getHomeClassifyInfo(feedID, new OnAsyncHttpResultListener() {

            @Override
            public void onSuccess(String result) {
                // Hides any error page left over from an earlier failed attempt, because retries
                // come back through this same method.
                mErrorPageManager.hideVisibility();
                Gson gson = new Gson();
                MWTFeedRefreshResult _res = gson.fromJson(result, MWTFeedRefreshResult.class);
                MWTUserManager.getInstance().registerUserDatas(_res.relatedUsers);
                String feedName = _res.feedFragment.feedinfo.nameZH;
                sendBroast(feedName);
                // The fetched fragment is merged before the adapter is built, so the adapter
                // starts out with data.
                _feed.mergeWithData(_res.feedFragment, true);
                // If the fragment has been detached, getActivity() returns null and no adapter can
                // be built; the data merged above stays in _feed.
                if (getActivity() == null) {
                    return;
                }
                _feedAssetsAdapter = new MWTFeedAssetsAdapter(getActivity(), _feed);
                setGridViewAdapter(_feedAssetsAdapter);
                SVProgressHUD.dismiss(getActivity());
            }

            @Override
            public void onFailure(int code, String result) {
                SVProgressHUD.dismiss(getActivity());
                mErrorPageManager.showVisibility();
                mErrorPageManager.showVisibility();
                // Tapping the error page reruns the whole request for the same feed ID.
                mErrorPageManager.setErrorPageOnclikc(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadFeed(feedID);
                    }
                });
            }

            @Override
            public void onCache(int code, String result) {
            }
        });

    }

    /**
     * Works like refreshFeed but asks the feed for its next page; a null feed again means
     * immediate success.
     */
    public void loadMoreItemsOfFeed(final MWTCallback callback) {
        if (_feed == null) {
            if (callback != null) {
                callback.success();
            }
            return;
        }

        _feed.loadMore(new MWTCallback() {
            @Override
            public void success() {
                SVProgressHUD.dismiss(getActivity());
                notifyAdapterDataChanged();
                if (callback != null) {
                    callback.success();
                }
            }

            @Override
            public void failure(MWTError error) {
                SVProgressHUD.dismiss(getActivity());
                notifyAdapterDataChanged();
                if (callback != null) {
                    callback.failure(error);
                }
            }
        });
    }


    /**
     * 广播分类名称，通知所在Activity修改标题
     *
     * @param feedName 分类名称
     */
    private void sendBroast(String feedName) {

        Intent intent = new Intent(FEEDNAME);
        intent.putExtra(FEEDNAME, feedName);
        // The broadcast is sent only while the fragment is attached, since it needs the activity
        // as the sender.
        if (getActivity() != null) {
            getActivity().sendBroadcast(intent);
        }
    }

}
