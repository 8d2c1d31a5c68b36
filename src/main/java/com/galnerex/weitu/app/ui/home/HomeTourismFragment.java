/*
 * Loads the tourism categories for one feed id and shows them in a pull-to-refresh list through
 * HomeTourismAdapter. newInstance stores the category and feed id as arguments, onCreate reads
 * them, and onCreateView builds the list, sets mContext and starts the first request; each pull in
 * either direction repeats the same request. A successful reply is parsed with Gson, regrouped by
 * continent when the category is "abroad", and handed to the adapter, after which the progress HUD
 * is dismissed and the refresh animation stopped. A failure only does those last two steps.
 */
package com.galnerex.weitu.app.ui.home;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.HomeClassify;
import com.galnerex.weitu.app.protocol.HomeClassifyResult;
import com.galnerex.weitu.app.protocol.recognitionService.HomeManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;

import java.util.ArrayList;

import org.lcsky.SVProgressHUD;

public class HomeTourismFragment extends Fragment {

    private Context mContext;
    private String mFeedId;
    private String mCategory;
    /**
     * Sets the order of the abroad groups. Entries whose GroupName matches none of these,
     * including a null GroupName, are left out, and the final empty string collects entries with
     * an empty GroupName.
     */
    private static String[] continent = new String[]{"亚洲", "欧洲", "北美洲", "非洲", "南美洲", "大洋洲", "南极洲", ""};

    private PullToRefreshListView pullToRefreshListView;
    private HomeTourismAdapter adapter;


    public static final String CATEGORY = "category";
    public static final String FEEDID = "feedId";

    public static final String INTERNAL = "internal";
    public static final String ABROAD = "abroad";

    public static HomeTourismFragment newInstance(final String category, final String feedId) {
        HomeTourismFragment fragment = new HomeTourismFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CATEGORY, category);
        bundle.putString(FEEDID, feedId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (getArguments() != null) {
            Bundle bundle = getArguments();
            mCategory = bundle.getString(CATEGORY);
            mFeedId = bundle.getString(FEEDID);
        }

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_home_classify, container, false);
        // mContext is first set here, so getHomeClassify and its callbacks depend on onCreateView
        // having run.
        mContext = getActivity();

        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list_home_classify);
        adapter = new HomeTourismAdapter(mContext, mCategory);
        pullToRefreshListView.setAdapter(adapter);
        getHomeClassify();

        // Both directions fetch the whole list again, and the adapter replaces its data rather
        // than appending to it.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getHomeClassify();
            }

            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getHomeClassify();
            }
        });

        return view;
    }

    private void getHomeClassify() {
        HomeManager.getInstall(mContext).getTourismInfo(mFeedId, new OnAsyncHttpResultListener() {
            public void onSuccess(String json) {
                updateAdapter(json);
            }

            public void onFailure(int statusCode, String result) {
                SVProgressHUD.dismiss(mContext);
                stopRefreshAnimation();
            }

            public void onCache(int statusCode, String result) {
            }
        });
    }

    private void updateAdapter(String json) {
        Gson gson = new Gson();
        HomeClassifyResult homeClassify = gson.fromJson(json, HomeClassifyResult.class);
        ArrayList<HomeClassify> list = null;
        // mCategory must be supplied through the arguments; a null category makes this equals call
        // throw.
        if (mCategory.equals(ABROAD)){
            list = GroupingSorting(homeClassify.categories);
        }else{
            list = homeClassify.categories;
        }
        adapter.setHomeClassifies(list);

        SVProgressHUD.dismiss(mContext);
        stopRefreshAnimation();
    }

    private synchronized ArrayList<HomeClassify> GroupingSorting(final ArrayList<HomeClassify> imageInfos) {
        if(imageInfos == null){
            return null;
        }
        ArrayList<HomeClassify>    lists    = new ArrayList<HomeClassify>();
        // Groups are padded one at a time, and since every earlier group already ends on an even
        // size, the running total's parity is the current group's parity. For example, Asia with 3
        // entries grows to 4 by repeating its third entry, then Europe with 2 brings the total to
        // 6, so each row holds entries from only one continent.
        for(int j=0;j<continent.length;j++){
            for(int i=0;i<imageInfos.size();i++){
                HomeClassify imageInfo = imageInfos.get(i);
                String    groupName    = imageInfo.GroupName;
                if(continent[j].equals(groupName)){
                    lists.add(imageInfo);
                }
            }
            // pad each group to an even count so rows stay within one continent
            if (lists.size() %2 == 1 && lists.size() - 1>=0){
                lists.add(lists.get(lists.size() - 1));
            }
        }
        return lists;
    }

    private void stopRefreshAnimation() {
        if (pullToRefreshListView != null) {
            pullToRefreshListView.onRefreshComplete();
        }
    }

}
