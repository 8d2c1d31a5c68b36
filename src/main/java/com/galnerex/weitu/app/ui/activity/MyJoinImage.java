/*
 * Shows, in a pull-to-refresh staggered grid, the images one user entered in one activity, paged
 * twenty at a time from ActivityService. onCreate reads both ids from the intent and loads page
 * one only when both are positive. Pulling down resets the page to 1 and replaces the list;
 * pulling up appends the next page. The shared Imagelist backs JoinAdaapter, whose cells size each
 * image to the screen width and open Activity_Image_Info when tapped.
 */
package com.galnerex.weitu.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.ActivityImageInfo;
import com.galnerex.weitu.app.protocol.service.ActivityImageResult;
import com.galnerex.weitu.app.protocol.service.ActivityService;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;

/**
 * 我参与的活动作品
 */
public class MyJoinImage extends MWTBase2Activity {

    /**
     * Intent extra keys; both values are passed as strings of digits and parsed with
     * Long.parseLong, so a non-numeric value throws in onCreate.
     */
    public static String ACTIVITY_ID="ACTIVITY_ID";

    public static String ACTIVITY_USER_ID = "ACTIVITY_USER_ID";

    private Context mContext;
    private PullToRefreshStaggeredGridView refreshStaggeredGridView;
    private StaggeredGridView gridView;
    private JoinAdaapter adapter;
    public ArrayList<ActivityImageInfo> Imagelist;
    private long activityId;
    private long userId;
    /**
     * Current 1-based page sent to the service; count is the page size sent with it.
     */
    private int page=1;
    private int count = 20;
    private TextView emptyview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myjoinimage_layout);
        mContext = this;
        setTitleText("我的参赛作品");
        Intent intent = getIntent();
        // A missing or empty extra leaves the id at 0, which skips the initial load below, though
        // pulling still calls downloadData with that id.
        if (!TextUtils.isEmpty(intent.getStringExtra(ACTIVITY_ID))) {
            activityId = Long.parseLong(intent.getStringExtra(ACTIVITY_ID));
        }
        if (!TextUtils.isEmpty(intent.getStringExtra(ACTIVITY_USER_ID))) {
            userId = Long.parseLong(intent.getStringExtra(ACTIVITY_USER_ID));
        }
        refreshStaggeredGridView = (PullToRefreshStaggeredGridView)findViewById(R.id.activity_join_GridView);
        emptyview = (TextView)findViewById(R.id.empty_view);
        gridView = refreshStaggeredGridView.getRefreshableView();
        // The grid shows this view whenever the adapter count is 0, including before the first
        // response arrives.
        gridView.setEmptyView(emptyview);
        Imagelist = new ArrayList<>();
        adapter =new JoinAdaapter();
        gridView.setAdapter(adapter);
        // BOTH enables pull-down and pull-up, which the listener set below maps to refresh and
        // load-more.
        refreshStaggeredGridView.setMode(PullToRefreshBase.Mode.BOTH);
        if (activityId > 0 && userId > 0) {
            downloadData(true);
        }
        refreshStaggeredGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                page = 1;
                downloadData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                // The page advances before the request and steps back if the load-more fails.
                page++;
                downloadData(false);
            }
        });
    }

    private void downloadData(final boolean isClear) {
        ActivityService.getInstall(mContext).getActivityMyImageList(activityId, userId, page, count, new OnAsyncResultListener<ActivityImageResult>() {
            @Override
            public void onSuccess(ActivityImageResult reustlt) {
                // A refresh replaces the whole list with the returned page, so an empty first page
                // empties the grid; a load-more appends only when the response reports a positive
                // size.
                if (isClear) {
                    Imagelist.clear();
                    Imagelist.addAll(reustlt.data.list);
                    adapter.notifyDataSetChanged();
                } else {

                    if (reustlt.data.size > 0) {
                        Imagelist.addAll(reustlt.data.list);
                        adapter.notifyDataSetChanged();
                    }
                }
                // Called on each outcome so the pull indicator stops; onCache results are never
                // shown.
                refreshStaggeredGridView.onRefreshComplete();
            }

            @Override
            public void onFailure(int code, String message) {
                if (!isClear) {
                    page--;
                }
                refreshStaggeredGridView.onRefreshComplete();

            }

            @Override
            public void onCache(int code, ActivityImageResult reustlt) {

            }
        });
    }
    /**
     * Returns element 0 of SystemUtils.getDisplayWidth, the value this code uses as the screen
     * width.
     */
    private int mWidth(int width) {

        int w = SystemUtils.getDisplayWidth(mContext)[0];

        return w;
    }

    /**
     * Layout height for a cell whose width is the full screen width: screenWidth / width / 2 *
     * height, or 0 when height is not positive. Example: screen width 1080 and a 400x800 image
     * give 1080 / 400 = 2.7, then / 2 = 1.35, then * 800 = 1080.
     */
    private int mHeight(int width, int height) {
        int h = 0;
        if (height > 0)
            h = (int) ((float) mWidth(width) / width / 2 * height);
        return h;
    }

    /**
     * Adapter over Imagelist, indexed directly by position; getItem and getItemId return fixed
     * values, and each cell handles its own clicks in getView.
     */
    public class JoinAdaapter extends BaseAdapter {

        @Override
        public int getCount() {
            return Imagelist!=null? Imagelist.size():0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JoinHolder joinHolder ;
            // Inflates join_item only when no recycled view is given, keeping the ImageView in a
            // JoinHolder tag so reused cells skip findViewById.
            if(convertView==null) {
                convertView = View.inflate(mContext, R.layout.join_item, null);
                joinHolder = new JoinHolder();
                joinHolder.join_image = (ImageView) convertView.findViewById(R.id.join_image);
                convertView.setTag(joinHolder);
            } else {
                joinHolder= (JoinHolder) convertView.getTag();
            }
            final ActivityImageInfo ImageInfo = Imagelist.get(position);
            // These defaults, half of elements 1 and 0 of the display array, stay in use for the
            // load size if computing the ratio throws.
            int height = SystemUtils.getDisplayWidth(mContext)[1] / 2;
            int widht = SystemUtils.getDisplayWidth(mContext)[0] / 2;
            try {
                // The load height is half the screen width times height/width. Example: half width
                // 540 and a 400x800 image give 540*2.0 = 1080.
                float de = (float) ImageInfo.height / ImageInfo.width;
                height =(int)(widht * de);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The image is requested at half the screen width and the ratio height, while the
            // layout params below give the view the full-width size from mWidth and mHeight.
            ImageLoaderManager.getImageLoaderManager(mContext).setloadImageSmall(ImageInfo.imageUrl, joinHolder.join_image,widht,height,ImageLoaderManager.PICTURE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth(ImageInfo.width), mHeight(ImageInfo.width, ImageInfo.height));
            joinHolder.join_image.setLayoutParams(params);
            // Each bind sets a new listener capturing this position's ImageInfo, so a recycled
            // cell opens the image it currently shows.
            joinHolder.join_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra( Activity_Image_Info.IMAGEINFO, ImageInfo);
                    intent.setClass(mContext, Activity_Image_Info.class);
                    mContext.startActivity(intent);
                }
            });
            return convertView;
        }

    }

    class JoinHolder{
        ImageView join_image;
    }
}
