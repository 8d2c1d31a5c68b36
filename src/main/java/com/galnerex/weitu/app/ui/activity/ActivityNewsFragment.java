/*
 * Builds a pull-to-refresh staggered grid of activity images, topped by a header holding a banner
 * image and a horizontal strip of activities. onCreate keeps the host activity as mContext, which
 * onCreateView then uses for inflating views and for every service call. Grid pages come from
 * downloadlist, driven by the shared pageNum counter that pulls reset or advance. The header strip
 * is filled by two requests run one after the other: the current list first, then the ended list,
 * which starts only after the first one succeeds. Taps open search, the full activity list or one
 * activity's details.
 */
package com.galnerex.weitu.app.ui.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.ActivityEndedListResult;
import com.galnerex.weitu.app.protocol.ActivityListResult;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.ActivityImageResult;
import com.galnerex.weitu.app.protocol.service.ActivityService;
import com.galnerex.weitu.app.widget.HorizontalListView;
import com.squareup.picasso.Picasso;

public class ActivityNewsFragment extends Fragment {

  private Activity_news_Adapter adapter;
  private ImageView new_serach;
  private PullToRefreshStaggeredGridView pullToRefreshStaggeredGridView;
  private StaggeredGridView gridView;
  /**
   * Page of grid images to request next: reset to 1 on pull-down, advanced on pull-up, and rolled
   * back when an append fails.
   */
  private int pageNum = 1;
  private ActNews_List_HorAdapter horAdapter;
  private View headView;
  private ImageView iv_acthead;
  private TextView tv_moreact;
  private Context mContext;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContext = getActivity();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    View view = View.inflate(mContext, R.layout.ly_activitynews, null);
    initView(view);
    initHeadView();
    adapter = new Activity_news_Adapter(getActivity(), mContext);
    gridView.addHeaderView(headView);
    gridView.setAdapter(adapter);
    return view;
  }

  private void initView(View view) {
    pullToRefreshStaggeredGridView = (PullToRefreshStaggeredGridView) view
            .findViewById(R.id.activity_news_GridView);
    gridView = pullToRefreshStaggeredGridView.getRefreshableView();
    new_serach = (ImageView) view.findViewById(R.id.new_serach);
    // BOTH enables pull-down to reload from page one and pull-up to load the following page.
    pullToRefreshStaggeredGridView.setMode(PullToRefreshBase.Mode.BOTH);

    new_serach.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(mContext, ActivitySerach.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.enter_login,
                R.anim.exit_login);

      }
    });
    // First load: page 1, replacing whatever the grid adapter holds.
    downloadlist(true);
    pullToRefreshStaggeredGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {

      @Override
      public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
        pageNum = 1;
        downloadlist(true);
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
        pageNum += 1;
        downloadlist(false);
      }
    });
  }

  private void initHeadView() {
    headView = View.inflate(mContext, R.layout.actnewsactlist, null);
    horAdapter = new ActNews_List_HorAdapter(mContext);
    HorizontalListView act_list_view = (HorizontalListView) headView.findViewById(R.id.act_list_view);
    act_list_view.setAdapter(horAdapter);
    iv_acthead = (ImageView) headView.findViewById(R.id.iv_acthead);
    tv_moreact = (TextView) headView.findViewById(R.id.tv_moreact);
    tv_moreact.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(mContext, NewActicityActivity.class);
        mContext.startActivity(intent);
      }
    });
    downActListdata();
  }

  /**
   * Requests page pageNum with 30 images per page; isClear chooses between replacing the grid's
   * items and appending to them.
   */
  private void downloadlist(final boolean isClear) {
    ActivityService.getInstall(mContext).getActivityImageListv0(pageNum, 30,
            new OnAsyncResultListener<ActivityImageResult>() {

              @Override
              public void onSuccess(ActivityImageResult reustlt) {
                if (reustlt != null) {
                  if (isClear) {
                    adapter.notify(reustlt.data.list, true);
                  } else {
                    // An empty page on pull-up leaves the grid as it is; the refresh indicator is
                    // still stopped below.
                    if (reustlt.data.size > 0) {
                      adapter.notify(reustlt.data.list, false);
                    }
                  }
                }
                // Runs even when the result is null, so the refresh indicator stops on every
                // successful callback.
                pullToRefreshStaggeredGridView.onRefreshComplete();
              }

              @Override
              public void onFailure(int code, String message) {
                // Undoes the pull-up increment so the same page is requested again. Example: a
                // failed load of page 3 sets pageNum back to 2, and the next pull-up retries 3.
                if (!isClear) {
                  pageNum -= 1;
                }
                gridView.setAdapter(adapter);
                // Called on failure as well, so the indicator also stops when a request fails.
                pullToRefreshStaggeredGridView.onRefreshComplete();
              }

              @Override
              public void onCache(int code, ActivityImageResult reustlt) {
              }
            });
  }

  private void downActListdata() {
    ActivityService.getInstall(mContext).getActivityList(new OnAsyncResultListener<ActivityListResult>() {
      @Override
      public void onSuccess(ActivityListResult reustlt) {
        if (reustlt != null) {
          horAdapter.notifyData(reustlt.data, true);
        }
        // Runs even when the result is null, but not on failure, so ended activities appear only
        // after the current-list request succeeds.
        addOldAct();

      }

      @Override
      public void onFailure(int code, String message) {

      }

      @Override
      public void onCache(int code, ActivityListResult reustlt) {

      }
    });
  }

  // Shows the first ended activity as header image and appends the rest to the horizontal list
  private void addOldAct() {
    // Asks for page 1 with up to 100 ended activities; only a non-empty list changes the header.
    ActivityService.getInstall(mContext).getActivityEndList(1, 100, new OnAsyncResultListener<ActivityEndedListResult>() {
      @Override
      public void onSuccess(final ActivityEndedListResult reustlt) {
        if (reustlt != null && reustlt.data != null && reustlt.data.list != null && !reustlt.data.list.isEmpty()) {
          Picasso.get().load(reustlt.data.list.get(0).logoUrl).into(iv_acthead);
          iv_acthead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              Intent intent = new Intent();
              intent.setClass(mContext, Activity_Info.class);
              intent.putExtra(Activity_Info.ACTIVITY_ID, reustlt.data.list.get(0).id + "");
              // The ended flag depends only on endDate relative to now, as convert2String computes
              // it, not on which request supplied the item.
              if (convert2String(reustlt.data.list.get(0).endDate).equals("已结束")) {
                intent.putExtra(Activity_Info.ACTIVITY_OLD, true);
              }
              mContext.startActivity(intent);
            }
          });
          // Items after the first are appended behind the current activities. Example: five ended
          // items put item 0 in the header and items 1 to 4 in the strip; a single item appends
          // nothing.
          horAdapter.notifyData(reustlt.data.list.subList(1, reustlt.data.list.size()), false);
        }

      }

      @Override
      public void onFailure(int code, String message) {

      }

      @Override
      public void onCache(int code, ActivityEndedListResult reustlt) {

      }
    });
  }

  // Formats the time left until timelong; "已结束" once it has passed
  private String convert2String(long timelong) {
    long currentTime = System.currentTimeMillis();
    String s = "";
    // Example: three days ahead is 259200 s, beyond both limits, so the day branch gives 259200 /
    // 86400 = 3; 23 h 59 min ahead stays in the hour branch and gives 23.
    if ((timelong - currentTime) / 1000 < 60 * 60) {
      long t = (timelong - currentTime) / 1000 / 60;
      if (t <= 0) {
        s = "已结束";
      } else {
        s = t + " 分钟";
      }
    } else if ((timelong - currentTime) / 1000 >= 60 * 60 && (timelong - currentTime) / 1000 < 24 * 60 * 60) {
      s = (timelong - currentTime) / 1000 / 60 / 60 + " 小时";
    } else {
      s = (timelong - currentTime) / 1000 / 60 / 60 / 24 + " 天";
    }
    return s;
  }
}
