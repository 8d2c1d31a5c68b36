/*
 * Shows a paged list of search categories, each with a name, image and picture count, and runs an
 * image search when a category image is tapped. Pages come from HomeManager.getSearchsmall using
 * the page number num and page size size. Pulling up increments num and reloads. The first page
 * replaces the list, later pages append, and a failed request steps num back. Tapping an image
 * searches assets by the row's searchKey and opens MWTSearchActivity with the matching asset IDs.
 */
package com.galnerex.weitu.app.ui.found;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback1;
import com.galnerex.weitu.app.model.MWTAsset;
import com.galnerex.weitu.app.model.MWTAssetManager;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.SearchChildrenResult;
import com.galnerex.weitu.app.protocol.recognitionService.HomeManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.ui.search.MWTSearchActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.lcsky.SVProgressHUD;

public class FoundSearchvpFragment extends Fragment {


    private Context mContext;
    private PullToRefreshListView plv_ListView;
    private ListView lv_listview;

    /**
     * num is the one-based page number shared by the pull-up listener and the result callback.
     */
    private int num = 1;
    private int size = 20;
    private ListAdapter adapter;

    public static FoundSearchvpFragment newInstance(String ID) {

        FoundSearchvpFragment noticeFragment = new FoundSearchvpFragment();
        Bundle args = new Bundle();

        args.putString("searchid", ID);
        noticeFragment.setArguments(args);
        return noticeFragment;
    }

    private String searchID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the context stored in onCreate and no parent, so onCreate must run first.
        View layoutView = View.inflate(mContext, R.layout.ly_foundsearchfragment, null);
        initView(layoutView);
        // Read before initData because the request sends this id.
        searchID = getArguments().getString("searchid");
        initData();
        return layoutView;
    }

    private void initData() {

        HomeManager manager = HomeManager.getInstall(mContext);
        manager.getSearchsmall(searchID, num, size, new OnAsyncResultListener<SearchChildrenResult>() {
            @Override
            public void onSuccess(SearchChildrenResult reustlt) {
                if (reustlt != null) {

                    // Page 1 replaces the rows and later pages append; e.g. after two pull-ups num
                    // is 3 and its rows follow the first 40.
                    if (num == 1) {
                        adapter.setData(true,reustlt.data.list);
                    } else {
                        adapter.setData(false,reustlt.data.list);
                    }
                }

                // Completes the pull indicator even when the result is null.
                plv_ListView.onRefreshComplete();
            }

            @Override
            public void onFailure(int code, String message) {
                // Rolling num back makes the next pull-up request the same page again; e.g. a
                // failed page 3 leaves num at 2. Page 1 is never decremented.
                if (num > 1) {
                    num--;
                }
                plv_ListView.onRefreshComplete();
            }

            @Override
            public void onCache(int code, SearchChildrenResult reustlt) {
            }
        });


    }

    private void initView(View view) {
        plv_ListView = (PullToRefreshListView) view.findViewById(R.id.plv_ListView);
        lv_listview = plv_ListView.getRefreshableView();
        // Only the pull-from-end gesture is enabled, so the empty pull-down handler is not
        // reached.
        plv_ListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        adapter = new ListAdapter();
        lv_listview.setAdapter(adapter);
        plv_ListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                num++;
                initData();
            }
        });
    }

    class ListAdapter extends BaseAdapter {

        /**
         * Starts empty so getCount is 0 until the first page arrives.
         */
        private List<SearchChildrenResult.DataBean.ListBean> mlist=new ArrayList<>();
        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void setData(boolean isclear,List<SearchChildrenResult.DataBean.ListBean> list){

            if(isclear){
                // The adapter keeps the passed list object itself, and later pages are appended
                // into it.
                mlist=list;
            }else{
                mlist.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Holder holde;

            // Views are recycled through a Holder stored as the tag, so findViewById runs once per
            // inflated row.
            if (convertView == null) {
                holde = new Holder();
                convertView = View.inflate(mContext, R.layout.ly_picsearchitem, null);
                holde.tv_picname = (TextView) convertView.findViewById(R.id.tv_picname);
                holde.tv_piccount = (TextView) convertView.findViewById(R.id.tv_piccount);
                holde.iv_imagepic = (ImageView) convertView.findViewById(R.id.iv_imagepic);
                convertView.setTag(holde);
            } else {

               holde = (Holder) convertView.getTag();
            }
            holde.tv_picname.setText(mlist.get(position).name);
            if (!TextUtils.isEmpty(mlist.get(position).logo)) {
                // The logo is requested at 640x640 through smallImageSrc and decoded as RGB_565;
                // rows with an empty logo skip loading.
                String url = ImageLoaderManager.getImageLoaderManager(mContext).smallImageSrc(mlist.get(position).logo, 640, 640);

                Picasso.get().load(url).config(Bitmap.Config.RGB_565).into(holde.iv_imagepic);

            }
            holde.tv_piccount.setText(mlist.get(position).imageCount + "张图片");
            // Captured as final for the click listener; only the image reacts to taps, not the
            // whole row.
            final String name = mlist.get(position).searchKey;

            holde.iv_imagepic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goSearch(name);
                }
            });
            return convertView;
        }
    }

    class Holder {
        TextView tv_picname, tv_piccount;
        ImageView iv_imagepic;
    }

    private void goSearch(String text) {
        // A null or empty key shows a toast instead of searching.
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(mContext, "搜索的内容不要为空！", Toast.LENGTH_SHORT).show();
        }else{
            performSearch(text);
        }
    }

    private void performSearch(final String keyword) {
        // The progress overlay stays until one of the two callbacks dismisses it.
        SVProgressHUD.showInView(mContext, "搜索中，请稍候...", true);
        MWTAssetManager am = MWTAssetManager.getInstance();
        // Requests the first 50 matching assets; success copies their IDs, in order, into the
        // array sent as ARG_ASSETIDS.
        am.searchAssets(keyword, 1, 50, new MWTCallback1<List<MWTAsset>>() {
            @Override
            public void success(List<MWTAsset> assets) {
                SVProgressHUD.dismiss(mContext);
                int assetNum = assets.size();
                String[] assetIDs = new String[assetNum];
                for (int i = 0; i < assetNum; i++) {
                    assetIDs[i] = assets.get(i).getAssetID();
                }
                Intent intent = new Intent(mContext, MWTSearchActivity.class);
                intent.putExtra("ARG_KEYWORD", keyword);
                intent.putExtra("ARG_ASSETIDS", assetIDs);
                intent.putExtra("FROMCLASSIFY", false);
                mContext.startActivity(intent);

            }

            @Override
            public void failure(MWTError error) {
                SVProgressHUD.dismiss(mContext);
                if (mContext != null) {
                    // A failure whose message contains "结果" is shown as "no pictures found for
                    // this category", and any other failure as a network error, each for 2000 ms.
                    if (error.getMessage().contains("结果")) {
                        SVProgressHUD.showInViewWithoutIndicator(mContext, "该分类没有查询到图片", 2000);
                    } else {
                        SVProgressHUD.showInViewWithoutIndicator(mContext, "搜索失败，请检查网络", 2000);
                    }

                }
            }
        });
    }
}
