/*
 * Shows a search header and a stack of category grids, and turns any chosen category name into an
 * image search. onCreate reads the launching intent first: when FROMJPUSH is true and
 * FROMJPUSHSTRING is non-empty, it starts a search right away. It then adds the search header and
 * requests the category tree asynchronously from HomeManager, building one grid per category that
 * has children. Every grid reports taps to onItemClick, which goes through goSearch and then
 * performSearch. performSearch posts the query, collects the returned asset IDs and opens
 * MWTSearchActivity with them.
 */
package com.galnerex.weitu.app.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.MWTAsset;
import com.galnerex.weitu.app.model.MWTAssetManager;
import com.galnerex.weitu.app.protocol.NewImageClassify;
import com.galnerex.weitu.app.protocol.NewImageClassifyData;
import com.galnerex.weitu.app.protocol.recognitionService.HomeManager;
import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.ui.circle.CicleCatoryActivity;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.qjSearch.QJAPiSearchManager;
import com.galnerex.weitu.app.ui.qjSearch.QJApiClientParam;
import com.galnerex.weitu.app.ui.search.MWTSearchActivity;
import com.galnerex.weitu.app.ui.search.SerachActivity;
import com.galnerex.weitu.app.ui.user.CommonSearchView;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.widget.ScrollGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.lcsky.SVProgressHUD;

public class HomeClassifyAcitivty extends MWTBase2Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Intent extra keys read in onCreate: a boolean that marks the launch as a search request, and
     * the text to search for.
     */
    public static final String FROMJPUSH = "FROMJPUSH000";
    public static final String FROMJPUSHSTRING = "FROMJPUSHSTRING";

    private EditText mSearcheditText;

    private LinearLayout qj_home_search;

    private String fromJpushString;

    private boolean isFromJpush;

    private LinearLayout ll_classify;

    /**
     * Fixed child names used only by addCicle to build a local category, where each name's index
     * becomes its id, orders and tag.
     */
    private String[] name = {"推荐", "关注", "视频", "美女", "帅哥", "距离"};

    private Context mContext;

    /**
     * Synthetic parent category built by addCicle, holding the entries of name as its children.
     */
    private NewImageClassifyData cicledata;
    /**
     * Broadcast action sent by setPager, carrying the page index in the "PAGER" extra.
     */
    public static final String SETPAGER = "com.galnerex.galnerex.wallpager.ui.circle,SETPAGER";

    /**
     * Handles the keyboard's search key on an edit text: it hides the soft keyboard, shows a toast
     * when the text is empty, and otherwise searches the text as typed.
     */
    private class searchOnclick implements TextView.OnEditorActionListener {

        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only while the input method is active, so nothing is done
                // when it is already closed.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                if (v.length() == 0) {
                    Toast.makeText(mContext, "输入的内容不要为空！", Toast.LENGTH_SHORT).show();
                } else {
                    String str = v.getText().toString();
                    performSearch(str);
                }
            }
            // Returns false for every action, so the event is never marked as consumed.
            return false;
        }

    }

    /**
     * Static, so it is shared by every instance; Adapter.getView gives the highlight background to
     * the child whose name equals this value.
     */
    public static String Action = "广场";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("分类");
        setContentView(R.layout.fragment_classify_search);
        // mContext must be set before goSearch below, because performSearch uses it for the
        // progress HUD, the toast and starting the result activity.
        mContext = this;
        ll_classify = (LinearLayout) this.findViewById(R.id.ll_classify);
        qj_home_search = (LinearLayout) this.findViewById(R.id.qj_home_search);
        Intent intent = getIntent();
        isFromJpush = intent.getBooleanExtra(FROMJPUSH, false);
        fromJpushString = getIntent().getStringExtra(FROMJPUSHSTRING);

        // Both conditions are needed: a missing or empty string skips the automatic search even
        // when the flag is true.
        if (isFromJpush && !TextUtils.isEmpty(fromJpushString)) {
            goSearch(fromJpushString);
        }

        addSerach();
        getSearchClassify();
    }

    /**
     * Adds a CommonSearchView to qj_home_search and keeps its edit text in mSearcheditText. The
     * view is configured again after it is added, ending with the "搜索" text and the circle-search
     * mode. Tapping the header opens SerachActivity rather than searching in place.
     */
    private void addSerach() {
        CommonSearchView searchHeaderView = new CommonSearchView(mContext);
        searchHeaderView.setChatLP(mContext);
        searchHeaderView.setFoundBK();
        searchHeaderView.SetText("搜你喜欢的照片");
        searchHeaderView.showShow();
        qj_home_search.addView(searchHeaderView);

        mSearcheditText = searchHeaderView.getEtSearch();

        searchHeaderView.setChatLP(mContext);
        searchHeaderView.setFoundBK();
        searchHeaderView.SetText("搜索");
        searchHeaderView.showShow();
        searchHeaderView.setCicleSerach();
        searchHeaderView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Drops a tap that arrives too soon after the last one, so a double tap cannot
                // open two search screens.
                if (!SystemUtils.isFastDoubleClick()) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, SerachActivity.class);
                    intent.putExtra("WeiTuSerachFragmentISFROM", "found");
                    intent.putExtra("ISHOT", true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.serachenteralpha, R.anim.serachexitalpha);
                }
            }
        });
    }

    /**
     * Builds one grid from name rather than from the server. For example "视频" sits at index 2, so
     * it gets id, orders and tag 2. The grid is titled "首页设置" and appended to ll_classify, using
     * this activity as its item listener.
     */
    private void addCicle() {
        cicledata = new NewImageClassifyData();
        ArrayList<NewImageClassifyData> listCicle = new ArrayList<NewImageClassifyData>();
        NewImageClassifyData picCategoryData = null;
        for (int i = 0; i < name.length; i++) {
            picCategoryData = new NewImageClassifyData();
            picCategoryData.id = i;
            picCategoryData.orders = i;
            picCategoryData.tag = i;
            picCategoryData.name = name[i];
            listCicle.add(picCategoryData);
        }
        cicledata.children = listCicle;

        View view = View.inflate(mContext, R.layout.classify_item, null);
        ScrollGridView classifyList = (ScrollGridView) view.findViewById(R.id.fragmet_classify_search_list);
        TextView text_parent = (TextView) view.findViewById(R.id.text_parent);
        text_parent.setText("首页设置");
        Adapter classifyAdapter = new Adapter(cicledata);

        classifyList.setAdapter(classifyAdapter);
        classifyList.setOnItemClickListener(this);
        ll_classify.addView(view);

    }

    /**
     * Appends one classify_item block per category for the first textNum entries. Each block is
     * titled with the parent's name and has a grid over that parent's children. textNum must not
     * exceed ClassifyList.size(), or get(i) throws.
     */
    private void initclassify(int textNum, ArrayList<NewImageClassifyData> ClassifyList) {

        for (int i = 0; i < textNum; i++) {
            View view = View.inflate(mContext, R.layout.classify_item, null);
            ScrollGridView classifyList = (ScrollGridView) view.findViewById(R.id.fragmet_classify_search_list);
            TextView text_parent = (TextView) view.findViewById(R.id.text_parent);
            text_parent.setText(ClassifyList.get(i).name);
            Adapter classifyAdapter = new Adapter(ClassifyList.get(i));

            classifyList.setAdapter(classifyAdapter);
            classifyList.setOnItemClickListener(this);
            ll_classify.addView(view);
        }

    }

    public void onClick(View v) {
    }

    /**
     * Grid adapter over one parent category, whose children are the grid cells. It returns a count
     * and item of 0 and null when children is null. Because getView only runs for positions below
     * getCount, it can read children directly.
     */
    class Adapter extends BaseAdapter {

        private NewImageClassifyData data;

        public Adapter(NewImageClassifyData data) {
            this.data = data;
        }

        public int getCount() {
            if (data.children != null) {
                return data.children.size();
            }
            return 0;
        }

        public Object getItem(int position) {
            if (data.children != null) {
                return data.children.get(position);
            }
            return null;
        }

        /**
         * Every item reports id 0, so onItemClick relies on position, not id.
         */
        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            NewImageClassifyData data = this.data.children.get(position);
            // A new cell is inflated on each call; convertView is not reused.
            View view = View.inflate(mContext, R.layout.homeclassitem, null);
            TextView itemTextView = (TextView) view.findViewById(R.id.itemtext);
            itemTextView.setText(data.name);

            if (Action.equals(data.name)) {
                itemTextView.setBackgroundResource(R.drawable.hisitemt);
            }
            return view;
        }

    }

    /**
     * Requests the category tree and builds the grids when it arrives. For example, if the
     * response holds A with 3 children, B with 0 and C with 2, only A and C become blocks, in that
     * order. Failures and cached results do nothing, so the area below the search header stays
     * empty.
     */
    public void getSearchClassify() {
        HomeManager im = HomeManager.getInstall(mContext);
        im.getImgCategory(new OnAsyncResultListener<NewImageClassify>() {

            public void onSuccess(NewImageClassify reustlt) {
                if (reustlt != null) {
                    ArrayList<NewImageClassifyData> ClassifyList = new ArrayList<NewImageClassifyData>();
                    for (int i = 0; i < reustlt.data.size(); i++) {
                        NewImageClassifyData data = reustlt.data.get(i);
                        // Expects children to be non-null on every top-level entry, and drops
                        // parents that have no children.
                        if (data.children.size() > 0) {
                            ClassifyList.add(reustlt.data.get(i));
                        }
                    }

                    initclassify(ClassifyList.size(), ClassifyList);

                }

            }

            public void onFailure(int paramInt, String paramString) {

            }

            public void onCache(int paramInt, NewImageClassify paramT) {

            }
        });
    }

    /**
     * Shared entry point for the launch intent and grid taps: it shows a toast for null or empty
     * text, and otherwise searches.
     */
    private void goSearch(String str) {
        if (TextUtils.isEmpty(str)) {
            Toast.makeText(mContext, "搜索的内容不要为空！", Toast.LENGTH_SHORT).show();
        } else {
            performSearch(str);
        }
    }

    /**
     * Shows a progress HUD, posts a SearchImage request with the keyword and fixed arguments, and
     * handles the reply on the callback. On NETERROR it only dismisses the HUD and stays on this
     * screen.
     */
    private void performSearch(final String strWord) {

        SVProgressHUD.showInView(mContext, "搜索中，请稍候...", true);

        final Map<String, Object> params = QJApiClientParam.getqjApiClientParam().SearchImage(strWord, "2", "", "", "",
                "50", "1", "");

        final QJAPiSearchManager searchManager = QJAPiSearchManager.getInstall();
        searchManager.postQJApiSearch(QJApiClientParam.SearchImage, params, new NetRequestParams.OnResultListener() {
            @Override
            public synchronized void onGetResult(Object result, int iError) {
                if (iError == NetRequestParams.NETERROR) {
                    SVProgressHUD.dismiss(mContext);
                    return;
                }
                // The raw result string is converted into assets; their IDs are copied into an
                // array in the same order, e.g. three assets give a three-element array.
                List<MWTAsset> listAsset = MWTAssetManager.getInstance().getQJSearchToAppSearch((String) result);

                SVProgressHUD.dismiss(mContext);
                int counts = listAsset.size();

                String assetIDs[] = new String[counts];

                for (int p = 0; p < counts; p++) {
                    assetIDs[p] = listAsset.get(p).getAssetID();
                }
                // The result screen opens even when no assets came back, with an empty ID array.
                Intent i = new Intent(mContext, MWTSearchActivity.class);
                i.putExtra("ARG_KEYWORD", strWord);
                i.putExtra("ARG_ASSETIDS", assetIDs);
                i.putExtra("FROMCLASSIFY", false);
                mContext.startActivity(i);
                overridePendingTransition(R.anim.enter_login, R.anim.exit_login);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // finish() is called after super.onDestroy(), once the activity is already being
        // destroyed.
        finish();
    }

    /**
     * Static coordinates shared across instances, starting at 0; sendJionBroadcast copies them
     * into the intent for the "距离" category.
     */
    public static double latitude = 0;

    public static double longitude = 0;

    /**
     * Starts CicleCatoryActivity directly, passing the action, position and gender. The "距离"
     * category adds location extras: the stored coordinates when network or GPS is available, and
     * 0 otherwise, with ISGPS true in both cases. The "视频" category adds ISMP4 and passes
     * fromwhere as TYPE.
     */
    private void sendJionBroadcast(View v, NewImageClassifyData data, String action, int position, int gender, int fromwhere) {
        Intent intentReceiver = new Intent();
        intentReceiver.setClass(mContext, CicleCatoryActivity.class);
        intentReceiver.putExtra("ACTION", action);
        intentReceiver.putExtra("POSITION", position);
        intentReceiver.putExtra("GENDER", gender);

        if (data.name.equals("距离")) {
            boolean isNet = SystemUtils.checkNet(mContext);
            boolean isGps = SystemUtils.checkGps(mContext);
            if (isNet || isGps) {
                intentReceiver.putExtra("LATITUDE", latitude);
                intentReceiver.putExtra("LONGITUDE", longitude);
            } else {
                intentReceiver.putExtra("LATITUDE", 0);
                intentReceiver.putExtra("LONGITUDE", 0);
            }
            intentReceiver.putExtra("ISGPS", true);
        }

        if (data.name.equals("视频")) {
            intentReceiver.putExtra("ISMP4", true);
            intentReceiver.putExtra("TYPE", fromwhere);

        }
        intentReceiver.putExtra("BOOLEAN", true);
        mContext.startActivity(intentReceiver);
    }

    /**
     * Shared by every grid: parent.getAdapter() returns the tapped grid's own Adapter, so position
     * is resolved within that category's children before its name is searched.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = (Adapter) parent.getAdapter();

        NewImageClassifyData data = (NewImageClassifyData) adapter.getItem(position);
        if (data != null) {
            goSearch(data.name);
        }
    }

    /**
     * Sends SETPAGER as a broadcast, so only receivers registered for that action get the
     * requested page index.
     */
    private void setPager(int pager) {
        Intent intent = new Intent();
        intent.setAction(SETPAGER);
        intent.putExtra("PAGER", pager);
        mContext.sendBroadcast(intent);
    }
}
