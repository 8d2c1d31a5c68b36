/*
 * Shows a pull-to-refresh list of circle notifications fetched from CircleListService. Tapping an
 * item opens a user page, a single circle post or an image asset, chosen by the item's dataType.
 * onCreateView inflates the layout and wires the adapter and refresh listener. performRefresh
 * (public) and performLoadMore both call getData, which asks the service for up to 50 items and
 * hands them to the adapter with a mode flag. The "circleShare" preferences file holds the time of
 * the last successful fetch, written by saveTime and read by getCursorIndex, and CleanList empties
 * both the adapter and the service's messages.
 */
package com.galnerex.weitu.app.ui.circle;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.FriendDynamicData;
import com.galnerex.weitu.app.protocol.FriendDynamicResult;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.CircleListService;
import com.galnerex.weitu.app.ui.asset.MWTAssetActivity;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.lcsky.SVProgressHUD;

public class CirclePromptFragment extends Fragment {
    /**
     * Name of the private SharedPreferences file that saveTime writes and getCursorIndex reads.
     */
    public static final String CIRCLESHARE = "circleShare";
    /**
     * Key under which saveTime stores System.currentTimeMillis() after each fetch that does not
     * fail.
     */
    public static final String CURRENTTIME = "currentTime";
    /** 自定义适配器 */
    private CirclePromptAdapter mAdapter;
    private CircleListService mCirclListService;
    private Context mContext;
    private TextView tv_empty;
    /** 列表控件 */
    private PullToRefreshListView mPullToRefreshListView;

    /**
     * Opened lazily by saveTime or getCursorIndex, whichever runs first, and then reused by both.
     */
    protected SharedPreferences sharedPreferences;

    @Override
    public void onAttach(Activity activity) {
        // Context for the adapter, the service and every Intent started from clicks; it is the
        // hosting activity.
        mContext = getActivity();
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_circle_prompt, container, false);
        init(view);
        return view;
    }

    /**
     * 初始化所有
     */
    private void init(View view) {
        initFindById(view);
        setRefreshListView();
    }

    /**
     * 初始化控件
     */
    private void initFindById(View view) {
        tv_empty = (TextView) view.findViewById(R.id.tv_empty);
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.promptListView);
        // Starts with no data; rows arrive later through setPromptdataList in getData.
        mAdapter = new CirclePromptAdapter(mContext, null);
        mPullToRefreshListView.setAdapter(mAdapter);
        mPullToRefreshListView.setOnItemClickListener(new myOnclick());
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The second setMode replaces the first, so MANUAL_REFRESH_ONLY is the mode that stays in
        // force.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);

    }

    /**
     * Maps a tapped notification to a screen by its dataType: 1 opens the user's page, 2 the
     * single circle post, 3 the image asset; any other value opens nothing.
     */
    class myOnclick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (mAdapter != null) {
                // The click position is shifted down by one and clamped at zero, so positions 0
                // and 1 both open item 0 and position 3 opens item 2.
                FriendDynamicData friendDynamicData = (FriendDynamicData) mAdapter.getItem(i - 1 <= 0 ? 0 : i - 1);
                if (friendDynamicData != null) {
                    int act = friendDynamicData.act;
                    int dataType = friendDynamicData.dataType;
                    long userId = friendDynamicData.userId;
                    // Items without an operator are ignored, because the image branch needs the
                    // operator's nickname.
                    if (friendDynamicData.operator != null) {
                        String userName = friendDynamicData.operator.nickName;
                        // A missing target gives id 0, which is then passed on as the circle or
                        // asset id.
                        long circleId = friendDynamicData.target != null ? friendDynamicData.target.id : 0;
                        //dataType : 1 用户，2 动圈，3图片
                        if (dataType == 1) {
                            try {
                                Intent intent = new Intent(mContext, NewOtherUserActivity.class);
                                intent.putExtra("userID", String.valueOf(userId));
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (dataType == 2) {
                            try {
                                Intent intent = new Intent(mContext, CircleSingleActivity.class);
                                intent.putExtra("userID", String.valueOf(friendDynamicData.target.userId));
                                intent.putExtra("user", friendDynamicData);
                                intent.putExtra(CircleSingleActivity.DYNAMICDATAId, circleId);
                                // SOURCEINFO 1 makes CircleSingleActivity first load the user
                                // named by the userID extra, and only then load the post given by
                                // DYNAMICDATAId.
                                intent.putExtra(CircleSingleActivity.SOURCEINFO, 1);
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (dataType == 3) {
                            long id = circleId;
                            Intent intent = new Intent(mContext, MWTAssetActivity.class);
                            intent.putExtra("ARG_ASSETID", String.valueOf(id));
                            intent.putExtra("ARG_PARAM_TYPE", 2);
                            intent.putExtra("ARG_USER_ID", userId);
                            intent.putExtra("ARG_USER_NAME", userName);
                            if (friendDynamicData.target != null) {
                                // The target's width and height travel with the Intent to the
                                // asset screen; the extra is left out when there is no target.
                                CircleCommentContentData mContentData = new CircleCommentContentData(friendDynamicData.target.width, friendDynamicData.target.height);
                                intent.putExtra("IMAGEINFO", mContentData);
                            }
                            mContext.startActivity(intent);
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置刷新&加载更多监听
     */
    private void setRefreshListView() {
        // OnRefreshListener2 splits the two gestures: pulling from the start refreshes the first
        // page, and pulling from the end loads more.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                performRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                performLoadMore();
            }

        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdapter != null) {
        }
    }

    /**
     * 第一页查询
     */
    public void performRefresh() {
        // Mode 0 marks a first-page request; the cursor comes from getCursorIndex.
        getData(0, getCursorIndex());
    }

    /**
     * 取下一页
     */
    private void performLoadMore() {

        // With nothing loaded there is no item to take a cursor from, so no request is sent.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        FriendDynamicData mFriendDynamicData = (FriendDynamicData) mAdapter.getItem(0);
        if (mFriendDynamicData != null) {
            // The cursor is the first adapter item's creatTime plus one, sent with mode 1; for
            // example, creatTime 1000 requests from cursor 1001.
            long cursorIndex = mFriendDynamicData.target.creatTime;
            getData(1, 1 + cursorIndex);
        }
    }


    /**
     * 获取社区list
     */
    private void getData(final int i, long cursorIndex) {
        // Each call asks for at most 50 items starting at cursorIndex; i is passed unchanged to
        // setPromptdataList, as 0 from performRefresh or 1 from performLoadMore.
        mCirclListService = CircleListService.getInstall(mContext);
        mCirclListService.getPrompt(cursorIndex, 50, new OnAsyncResultListener<FriendDynamicResult>() {
            @Override
            public void onCache(int i, FriendDynamicResult result) {

            }

            @Override
            public void onSuccess(FriendDynamicResult reustlt) {
                // The fetch time is saved before the list is updated, on every success callback,
                // including one with a null result.
                saveTime();
                stopRefreshAnimation();
                SVProgressHUD.dismiss(mContext);
                if (reustlt != null) {
                    ArrayList<FriendDynamicData> data = reustlt.data;
                    // The empty view shows when the page has no items or the result is null; the
                    // adapter still receives an empty list.
                    if (data.size() == 0) {
                        tv_empty.setVisibility(View.VISIBLE);
                    } else {
                        tv_empty.setVisibility(View.GONE);
                    }

                    mAdapter.setPromptdataList(i, data);
                } else {
                    tv_empty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // A failure only ends the spinner and the refresh animation; the list and the
                // saved time stay as they were.
                SVProgressHUD.dismiss(mContext);
                stopRefreshAnimation();

            }
        });
    }

    /**
     * 停止刷新
     */
    private void stopRefreshAnimation() {
        // Guards against the list view not having been created yet.
        if (mPullToRefreshListView != null) {
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    private void saveTime() {
        if (sharedPreferences == null && mContext != null) {
            sharedPreferences = mContext.getSharedPreferences(CIRCLESHARE, Context.MODE_PRIVATE);
        }
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(CURRENTTIME, System.currentTimeMillis());
            // commit writes synchronously on the calling thread, so the time is stored before the
            // list is refreshed.
            editor.commit();
        }
    }

    private long getCursorIndex() {
        if (sharedPreferences == null && mContext != null) {
            sharedPreferences = mContext.getSharedPreferences(CIRCLESHARE, Context.MODE_PRIVATE);
        }
        // Falls back to the current time when no preferences could be opened, and to 0 when
        // nothing has been saved yet.
        long s = System.currentTimeMillis();
        if (sharedPreferences != null) {
            s = sharedPreferences.getLong(CURRENTTIME, 0);
        }
        // The returned cursor is the epoch time of this fixed date string, parsed in the device's
        // default time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
        String dateString = "2014/10/11 14:50:11";
        Date date = null;
        try {
            date = df.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * Passes mode 2 with a null list to the adapter, then calls the service's cleanMessage.
     */
    public void CleanList() {
        mAdapter.setPromptdataList(2, null);
        CircleListService.getInstall(mContext).cleanMessage();
    }
}
