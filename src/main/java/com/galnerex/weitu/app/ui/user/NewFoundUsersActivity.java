/*
 * Shows recommended users in a paged list, keeping only users the current user does not already
 * follow, and offers invite shortcuts through WeChat, QQ and a contacts screen. onCreate prepares
 * the share text and wires two refresh paths plus an infinite-scroll trigger. Unless started with
 * FROMCICLE, it adds the invite header; then it loads page 1. page and isLoad are shared by every
 * trigger. loadData clears isLoad when a request starts and sets it again when an answer arrives,
 * which keeps the scroll listener from asking for more pages while one is pending.
 */
package com.galnerex.weitu.app.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.MyFriendManager;
import com.galnerex.weitu.app.protocol.RcUserDataList;
import com.galnerex.weitu.app.protocol.RcUserResult;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.found.NewWeituFoundNoPocAdapter;
import com.galnerex.weitu.app.ui.settings.AdaterInviteFriend;
import com.galnerex.weitu.app.ui.settings.PhoneFriendActivity;
import com.galnerex.weitu.app.utils.LogUtils;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;

public class NewFoundUsersActivity extends MWTBase2Activity {

    private SwipeRefreshLayout swipeLayout;
    private Context mContext;
    private PullToRefreshListView found_ListView;
    private ListView listview;
    /**
     * The next page to request. It is 1-based, reset to 1 on refresh, moved forward by the scroll
     * trigger and moved back on failure.
     */
    private int page = 1;// 数据页
    private int count = 30;// 每页条数
    private NewWeituFoundNoPocAdapter adapter;

    private String caption = "";// 微信标题
    private String caption_circle = "";// 朋友圈标题
    private String content = "";// 微信content,@引号部分
    private String shareUrl = "";
    private UMImage imageUriImag;// 分享内容图
    private UmengShareUtils umengShareUtils;
    /**
     * Gate for scroll paging. It is false while a request is in flight or after an empty page, and
     * true once an answer allows another page.
     */
    private boolean isLoad = false;

    /**
     * Read from the FROMCICLE extra; when true, no header views are added to the list.
     */
    private boolean fromCicle=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newfounduserslayout);
        mContext = this;
        setTitleText("发现用户");
        // initView must come before initHead, which adds its headers to the listview that initView
        // assigns.
        initshare();
        initView();
        fromCicle = this.getIntent().getBooleanExtra("FROMCICLE", false);
        if (!fromCicle) {
            initHead();
        }
        // Headers are added before setAdapter, which Android versions before 4.4 require.
        adapter = new NewWeituFoundNoPocAdapter(mContext);
        listview.setAdapter(adapter);
        loadData(page, count);

    }

    /**
     * Builds the invite texts from the logged-in user. Without a user, the id in content is 0 and
     * the image URL stays empty.
     */
    private void initshare() {
        umengShareUtils = UmengShareUtils.getInstall(NewFoundUsersActivity.this);
        int mCurrentUserId = 0;
        String imageUrl = "";
        UserInfoData userInfoData = MWTUserManager.getInstance()
                .getmCurrentUser();
        if (userInfoData != null) {
            mCurrentUserId = userInfoData.id;
            if (!TextUtils.isEmpty(userInfoData.avatar)) {
                String avatar = userInfoData.avatar;
                imageUrl = avatar;
            }
        }
        caption = "全景app好友邀请";
        caption_circle = AdaterInviteFriend.inviteCircleFriend;
        content = "我在里面的ID：" + mCurrentUserId + "，搜索关注我，一起玩吧～";
        shareUrl = "http://app.galnerex.com";
        // Built from the avatar URL, or from an empty string when the user has no avatar.
        imageUriImag = new UMImage(mContext, imageUrl);// 网络url图片
    }

    private void initView() {
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeResources(R.color.userinfo);

        swipeLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        swipeLayout.setRefreshing(true);
                        // Swipe refresh restarts at page 1, the only page loadData passes to the
                        // adapter with true.
                        page = 1;
                        loadData(page, count);
                    }
                });

//下拉上劵刷新
        found_ListView = (PullToRefreshListView) findViewById(R.id.found_ListView);
        // With the mode DISABLED, this list does not start pulls by itself. Refresh comes from
        // swipeLayout and paging from the scroll listener, and onRefreshComplete is still called
        // after each load.
        found_ListView.setMode(PullToRefreshBase.Mode.DISABLED);
        found_ListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        page = 1;
                        loadData(page, count);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // page moves forward before the load; onFailure moves it back if that page
                        // fails.
                        page++;
                        loadData(page, count);
                    }
                });

        listview = found_ListView.getRefreshableView();
        found_ListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Swipe refresh is allowed only at the very top, when the first row is visible
                // with its top at 0 or no child is found. A downward swipe in mid-list therefore
                // scrolls instead of refreshing.
                View firstView = view.getChildAt(firstVisibleItem);
                if (firstVisibleItem == 0) {
                    if (firstView == null || firstView.getTop() == 0) {
                        swipeLayout.setEnabled(true);
                    } else {
                        swipeLayout.setEnabled(false);
                    }
                } else {
                    swipeLayout.setEnabled(false);
                }
                // Fires when four or fewer rows, counting header rows in totalItemCount,
                // remain below the visible ones.
                if (totalItemCount - (firstVisibleItem + visibleItemCount) <= 4) {
                    // isLoad keeps this from firing on every scroll event until the current
                    // request has answered. For example, with 40 items and 30 visible from index
                    // 8, 40 - (8 + 30) = 2 remain, so the next page loads if allowed.
                    if (isLoad) {
                        page++;
                        loadData(page, count);
                    }
                }
            }
        });

    }

    //添加head
    private void initHead() {
        // Adds the invite header with its WeChat, QQ and contacts entries, then a second header
        // from founduserhead. Both count in the scroll listener's totalItemCount.
        View head = View.inflate(mContext,
                R.layout.newfoundusershead, null);
        RelativeLayout rl_fwx = (RelativeLayout) head.findViewById(R.id.rl_fwx);
        RelativeLayout rl_fqq = (RelativeLayout) head.findViewById(R.id.rl_fqq);
        RelativeLayout rl_fbook = (RelativeLayout) head.findViewById(R.id.rl_fbook);


        rl_fwx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing goes ahead only when pleaseLoad returns false; the message passed to it
                // asks the user to log in.
                boolean isLoad = TiplandingDialogUtil.pleaseLoad(NewFoundUsersActivity.this, "请登录后使用该功能");
                if (!isLoad) {
                    UMSocialService mController = umengShareUtils.getmController();
                    // The share controller's toasts are turned off, and the listener below ignores
                    // the outcome, so this screen shows no result of the share.
                    mController.getConfig().closeToast();
                    //微信好友
                    WeiXinShareContent weixinContent = new WeiXinShareContent();
                    weixinContent.setShareContent(content);
                    weixinContent.setTitle(caption);// 标题
                    weixinContent.setTargetUrl(shareUrl);
                    weixinContent.setShareMedia(imageUriImag);
                    // The controller's share media is replaced on each click, so WeChat and QQ
                    // each set their own content right before directShare.
                    mController.setShareMedia(weixinContent);
                    if (mController != null) {
                        mController.directShare(mContext, SHARE_MEDIA.WEIXIN,
                                new SocializeListeners.SnsPostListener() {
                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onComplete(SHARE_MEDIA paramSHARE_MEDIA,
                                                           int paramInt,
                                                           SocializeEntity paramSocializeEntity) {

                                    }
                                });
                    }
                }
            }
        });


        rl_fqq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the WeChat entry, using QQShareContent and SHARE_MEDIA.QQ.
                boolean isLoad = TiplandingDialogUtil.pleaseLoad(NewFoundUsersActivity.this, "请登录后使用该功能");
                if (!isLoad) {
                    UMSocialService mController = umengShareUtils.getmController();
                    mController.getConfig().closeToast();
                    //QQ好友
                    QQShareContent qqShareContent = new QQShareContent();
                    qqShareContent.setShareContent(content);
                    qqShareContent.setTitle(caption);// 标题
                    qqShareContent.setShareMedia(imageUriImag);
                    qqShareContent.setTargetUrl(shareUrl);
                    mController.setShareMedia(qqShareContent);
                    if (mController != null) {
                        mController.directShare(mContext, SHARE_MEDIA.QQ,
                                new SocializeListeners.SnsPostListener() {
                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onComplete(SHARE_MEDIA paramSHARE_MEDIA,
                                                           int paramInt,
                                                           SocializeEntity paramSocializeEntity) {

                                    }
                                });
                    }
                }
            }
        });


        rl_fbook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the contacts-based friend screen; unlike the two share entries, it has no
                // login check.
                Intent intent = new Intent();
                intent.setClass(mContext, PhoneFriendActivity.class);
                startActivity(intent);
            }
        });

        listview.addHeaderView(head);
        View userhead = View.inflate(mContext,
                R.layout.founduserhead, null);
        listview.addHeaderView(userhead);

    }


    /**
     * Requests one page. isLoad is set back to true by a cached answer, a failure or a page with
     * users.
     */
    private void loadData(final int lpage, int pagecount) {
        // Cleared before the request, so scroll events cannot start another page while this one is
        // pending.
        isLoad = false;
        MyFriendManager service = MyFriendManager.getInstall();
        // lpage is captured so the callback can tell page 1 from later pages and compare it with
        // the current page on failure.
        service.getRcUser(mContext, lpage, pagecount, new OnAsyncResultListener<RcUserResult>() {
            @Override
            public void onCache(int retCode, final RcUserResult reustlt) {
                // A cached answer reopens paging but puts nothing on screen; the list is filled
                // only in onSuccess.
                isLoad = true;
            }

            @Override
            public void onSuccess(final RcUserResult reustlt) {
                if (reustlt != null && reustlt.data.list != null) {
                    final ArrayList<RcUserDataList> falselist = new ArrayList<>();

                    // 只保留尚未关注的用户
                    Observable.from(reustlt.data.list)
                            .subscribe(new Subscriber<RcUserDataList>() {
                                @Override
                                public void onCompleted() {
                                    // The result now holds only unfollowed users, so the isLoad
                                    // check below measures the filtered list. A page whose users
                                    // are all followed counts as empty and stops scroll paging.
                                    reustlt.data.list = falselist;
                                    // The first argument is true only for page 1, the page both
                                    // refresh paths request.
                                    if (lpage == 1) {
                                        adapter.setData(true, reustlt);

                                    } else {
                                        adapter.setData(false, reustlt);
                                    }

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(RcUserDataList rcUserDataList) {
                                    // Drops users already followed. For example, a page of 30 with
                                    // 5 followed passes 25 to the adapter.
                                    if (!rcUserDataList.userShow.hasFollowed) {
                                        falselist.add(rcUserDataList);
                                    }
                                }
                            }).unsubscribe();

                }
                // Both indicators are stopped even when the result is null. An empty page ends
                // scroll-triggered paging until the next refresh.
                found_ListView.onRefreshComplete();
                swipeLayout.setRefreshing(false);
                isLoad = reustlt != null && reustlt.data.list != null && !reustlt.data.list.isEmpty();
            }

            @Override
            public void onFailure(int retCode, String errMsg) {
                if (errMsg != null) {
                    // The message is logged at info level with an empty tag.
                    LogUtils.i("", errMsg);
                }
                // page is rolled back here, so the next trigger requests the page that failed again.
                if (lpage > 1 && page == lpage) {
                    // This happens only while no newer trigger has changed page and only above 1.
                    // For example, page 3 fails while page is still 3, so page becomes 2 and the
                    // next scroll trigger asks for 3 again.
                    page--;
                }
                found_ListView.onRefreshComplete();
                swipeLayout.setRefreshing(false);
                // Paging reopens after a failure, so the user can retry by scrolling.
                isLoad = true;
            }
        });

    }


}
