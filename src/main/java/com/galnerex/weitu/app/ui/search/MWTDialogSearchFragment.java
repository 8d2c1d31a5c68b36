/*
 * This fragment is a search screen with four sources for a search term: typed text, which pulls
 * keyword suggestions from a "searchtip" endpoint; a comma-joined history kept in the private file
 * search.txt; a row of nine hot-word tags; and a hot-word grid. Every pick ends in performSearch,
 * which saves the term to history, resets paging, and asks for page 1 of 50 image results.
 * setAsset then feeds the returned IDs into an embedded waterfall fragment, and
 * loadMoreSearchResults appends later pages. The fields flag, isshowkeywordlist, pageIndex and
 * _keyword are shared between the text watcher, the click handlers and the asynchronous network
 * callbacks, so their set-and-reset order matters. onCreateView fixes the setup order: views and
 * adapters first, then history, the result fragment, hot words, and finally the listeners.
 */
package com.galnerex.weitu.app.ui.search;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.model.ImageInfoModel;
import com.galnerex.weitu.app.model.MWTAsset;
import com.galnerex.weitu.app.model.MWTAssetManager;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.NewImageClassifyData;
import com.galnerex.weitu.app.protocol.RcKeyResult;
import com.galnerex.weitu.app.protocol.recognitionService.HomeManager;
import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.ui.asset.ActivityViewPageImageInfo;
import com.galnerex.weitu.app.ui.asset.MWTAssetActivity;
import com.galnerex.weitu.app.ui.asset.MWTListAssetsAdapter;
import com.galnerex.weitu.app.ui.common.MWTDataRetriever;
import com.galnerex.weitu.app.ui.common.MWTItemClickHandler;
import com.galnerex.weitu.app.ui.common.MWTWaterFlowFragment;
import com.galnerex.weitu.app.ui.qjSearch.QJAPiSearchManager;
import com.galnerex.weitu.app.ui.qjSearch.QJApiClientParam;
import com.galnerex.weitu.app.ui.user.CommonSearchViewInfo;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.widget.ScrollGridView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.lcsky.SVProgressHUD;

/**
 * The host activity is expected to call setActicity so that the cancel button can close it. The
 * View.OnClickListener it implements has an empty body, and the real clicks are handled by the
 * listener fields and anonymous classes below.
 */
public class MWTDialogSearchFragment extends Fragment implements View.OnClickListener {

    private final String TAG = MWTDialogSearchFragment.class.getSimpleName();
    public static final String ARG_KEYWORD = "ARG_KEYWORD";
    public static final String ARG_ASSETIDS = "ARG_ASSETIDS";

    /**
     * onCreateView reads SERACHRESULT as the initial keyword and SERACHRESULTLIST as a String
     * array of asset IDs to show for that keyword straight away.
     */
    public static final String SERACHRESULTLIST = "NEWSERACHRESULTLIST";//搜索结果集合
    /**
     * This holds the same string value as SERACHRESULT, so both keys read and write the same
     * extra.
     */
    public static final String SERACHRESULTBROAD = "NEWSERACHRESULT";
    public static final String SERACHRESULT = "NEWSERACHRESULT";
    /**
     * When this boolean argument is true, onCreateView hides linearLayId.
     */
    public static final String ISFROMMORE = "serachmore";

    private MWTWaterFlowFragment _assetFlowFragment;
    private MWTListAssetsAdapter _assetsAdapter;
    private Context mContext;
    private ListView lv_history;
    private ListView lv_userlist;
    private ListView keywordList;
    private RelativeLayout rl_searchhis;
    private RelativeLayout rl_toppic;
    private String mKeyWord;
    private HttpUtils hUtils;
    private FrameLayout mSearchContainer;
    private LinearLayout foundId, linearLayId;
    private TextView choseId;
    private LinearLayout ll_Hotll;
    /**
     * This is the very list object that keywordAdapter shows and that loadActvData refills when a
     * suggestion response arrives. It is therefore only ever cleared and refilled, never
     * reassigned.
     */
    private ArrayList<String> listKeywordData;
    /**
     * This list backs historyAdapter and is filled by getListHistoryData from search.txt.
     */
    private ArrayList<String> listHistoryData;
    /**
     * When false, onTextChanged asks for suggestions. Every assignment in this class sets it to
     * false, and it is also passed to searchInfo.showFlowFrame.
     */
    private boolean flag;
    private RelativeLayout rl_moretag;
    private boolean ismore = false;
    private String keyword;
    private String[] assetIDs;
    private ScrollGridView fragmet_classify_search_top;
    private RcKeyAdapter rcKeyAdapter;
    private MWTDialogSearchKeywordAdapter keywordAdapter;
    private MWTDialogSearchHistoryAdapter historyAdapter;
    private EditText mSearchedText;
    private OnSearchListener onSearchListener;
    private TextView tv_a;
    private TextView tv_b;
    private TextView tv_c;
    private TextView tv_d;
    private TextView tv_e;
    private TextView tv_f;
    private TextView tv_g;
    private TextView tv_h;

    private View addView;
    private TextView text_1;
    private TextView text_2;


    private SerachActivity serachActivity;

    private RelativeLayout rl_a;
    private RelativeLayout rl_b;
    private RelativeLayout rl_c;
    private RelativeLayout rl_d;
    private RelativeLayout rl_e;
    private RelativeLayout rl_f;
    private RelativeLayout rl_g;
    private RelativeLayout rl_h;
    private RelativeLayout rl_i;
    private RelativeLayout rl_j;
    private RelativeLayout rl_pic;
    private RelativeLayout rl_user;
    private CommonSearchViewInfo searchInfo;
    private TextView tv_serachcancel;
    private TextView tv_i;
    /**
     * This comes from the "ISHOT" argument. In showHistory it decides whether the idle screen
     * shows ll_Hotll (true) or rl_toppic (false).
     */
    private boolean ISHOT = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_mwtdialog_search, container, false);
        mContext = getActivity();
        hUtils = new HttpUtils();
        // The first search page is 1, and loadMoreSearchResults asks for pageIndex + 1.
        pageIndex = 1;
        initView(view);

        // Arguments are optional. Without them the screen opens on history and hot words, with no
        // preloaded results.
        Bundle bundle = getArguments();
        if(bundle != null) {
            ISHOT = bundle.getBoolean("ISHOT");
            keyword = bundle.getString(SERACHRESULT);
            assetIDs = bundle.getStringArray(SERACHRESULTLIST);
            ismore = bundle.getBoolean(ISFROMMORE,false);
            if(ismore){
                linearLayId.setVisibility(View.GONE);
            }
        }

        // The order here matters: initView has already built the lists and adapters these calls
        // use. allClick must run before the keyword is restored below, because it is what assigns
        // mSearchedText.
        showHistory();
        getListHistoryData();
        initSearchFragment();
        LoadRcKeyList();//加载热词请求
        allClick();

        // The result container starts hidden, and setAsset shows it again if a keyword and IDs
        // were passed in.
        searchResultVisibility(false);

        if (!TextUtils.isEmpty(keyword)) {
            // setText fires the text watcher, which sends a suggestion request. Clearing this flag
            // makes that response be ignored, so the suggestion list does not cover the preloaded
            // results.
            isshowkeywordlist = false;
            mSearchedText.setText(keyword);
            mSearchedText.setSelection(keyword.length());
            // The preloaded IDs are resolved through MWTAssetManager with no network request, and
            // _keyword is set so that load-more can continue from page 2.
            setAsset(keyword, assetIDs);
        }
        return view;
    }

    /**
     * 获取历史记录
     */
    private void getListHistoryData() {
        // The stored text has the form ",cat,dog". Splitting gives ["", "cat", "dog"], and the
        // blank first piece is skipped by the trim check, so "cat" and "dog" are appended. A null
        // result (no file yet, or a read error) leaves the list empty.
        String str = load();
        if (str != null) {
            String[] strings = str.split(",");
            listKeywordData.clear();
            // len counts only the non-empty entries. The loop stops once len goes past 10, so at
            // most eleven entries are added from one load.
            for (int i = 0, len = 0; i < strings.length; i++) {
                if (strings[i] != null && strings[i].trim().length() != 0) {
                    listHistoryData.add(strings[i]);
                    len++;
                }
                if (len > 10) {
                    break;
                }
            }
        } else {
            listHistoryData.clear();
        }
        // The adapter is handed the same list instance each time, so clearing and refilling
        // listHistoryData is reflected through it.
        historyAdapter.setLists(listHistoryData);
    }

    /**
     * This must run before anything else that touches the lists, adapters or views. It creates
     * listKeywordData, listHistoryData and the three adapters, and it builds searchInfo, whose
     * EditText allClick later takes.
     */
    public void initView(View view) {
        //一排标签点击
        tv_a = (TextView) view.findViewById(R.id.tv_a);
        tv_b = (TextView) view.findViewById(R.id.tv_b);
        tv_c = (TextView) view.findViewById(R.id.tv_c);
        tv_d = (TextView) view.findViewById(R.id.tv_d);
        tv_e = (TextView) view.findViewById(R.id.tv_e);
        tv_f = (TextView) view.findViewById(R.id.tv_f);
        tv_g = (TextView) view.findViewById(R.id.tv_g);
        tv_h = (TextView) view.findViewById(R.id.tv_h);

        tv_i = (TextView) view.findViewById(R.id.tv_i);


        rl_a = (RelativeLayout) view.findViewById(R.id.rl_a);
        rl_b = (RelativeLayout) view.findViewById(R.id.rl_b);
        rl_c = (RelativeLayout) view.findViewById(R.id.rl_c);
        rl_d = (RelativeLayout) view.findViewById(R.id.rl_d);
        rl_e = (RelativeLayout) view.findViewById(R.id.rl_e);
        rl_f = (RelativeLayout) view.findViewById(R.id.rl_f);
        rl_g = (RelativeLayout) view.findViewById(R.id.rl_g);
        rl_h = (RelativeLayout) view.findViewById(R.id.rl_h);
        rl_i = (RelativeLayout) view.findViewById(R.id.rl_i);
        rl_j = (RelativeLayout) view.findViewById(R.id.rl_j);


        // All ten tag containers share one listener, and open maps the clicked container id back
        // to its label text.
        rl_a.setOnClickListener(onClickListener);
        rl_b.setOnClickListener(onClickListener);
        rl_c.setOnClickListener(onClickListener);
        rl_d.setOnClickListener(onClickListener);
        rl_e.setOnClickListener(onClickListener);
        rl_f.setOnClickListener(onClickListener);
        rl_g.setOnClickListener(onClickListener);
        rl_h.setOnClickListener(onClickListener);
        rl_i.setOnClickListener(onClickListener);
        rl_j.setOnClickListener(onClickListener);

        linearLayId = (LinearLayout) view.findViewById(R.id.linearLayId);
        rl_searchhis = (RelativeLayout) view.findViewById(R.id.rl_searchhis);
        lv_history = (ListView) view.findViewById(R.id.lv_history);
        keywordList = (ListView) view.findViewById(R.id.listInfoId);
        rl_toppic = (RelativeLayout) view.findViewById(R.id.rl_toppic);
        ll_Hotll = (LinearLayout) view.findViewById(R.id.ll_Hotll);
        rl_moretag = (RelativeLayout) view.findViewById(R.id.rl_moretag);
        rl_moretag.setOnClickListener(moreClick);
        fragmet_classify_search_top = (ScrollGridView) view.findViewById(R.id.fragmet_classify_search_top);
        addView = LayoutInflater.from(mContext).inflate(R.layout.history_item, null);
        mSearchContainer = (FrameLayout) view.findViewById(R.id.SearchContainer);
        mSearchEmpty = (ImageView) view.findViewById(R.id.dialog_search_empty);
        rl_pic = (RelativeLayout) view.findViewById(R.id.rl_pic);
        rl_user = (RelativeLayout) view.findViewById(R.id.rl_user);
        listKeywordData = new ArrayList<String>();
        listHistoryData = new ArrayList<String>();

        keywordAdapter = new MWTDialogSearchKeywordAdapter(mContext, listKeywordData);
        historyAdapter = new MWTDialogSearchHistoryAdapter(mContext, listHistoryData);
        rcKeyAdapter = new RcKeyAdapter(mContext);

        fragmet_classify_search_top.setAdapter(rcKeyAdapter);
        keywordList.setAdapter(keywordAdapter);
        lv_history.setAdapter(historyAdapter);

        // Picking a history entry follows the same steps as a tag. The suggestions are muted, the
        // keyword list is shown, and the term is searched.
        lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String str = (String) parent.getItemAtPosition(position);
                mSearchedText.setText(str);
                mSearchedText.setSelection(str.length());
                // This mutes the suggestion response triggered by the setText call above, so it
                // cannot reopen the list over the results.
                isshowkeywordlist = false;
                showKeyword();
                flag = false;
                performSearch(str);
            }
        });

        // CommonSearchViewInfo supplies the search EditText and the cancel view, and it is added
        // into foundId at the end of this method.
        searchInfo = new CommonSearchViewInfo(mContext);
        searchInfo.setLP();
        tv_serachcancel = searchInfo.getcancelView();
        if (tv_serachcancel != null) {
            tv_serachcancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel action depends on the current text. With no text it finishes the
                    // host activity, if one was set. With text it reloads history, hides results,
                    // clears the box and brings the keyboard back.
                    if (TextUtils.isEmpty(mSearchedText.getText().toString())) {
                        if (serachActivity != null) {
                            serachActivity.finish();
                        }
                    } else {
                        listKeywordData.clear();
                        listHistoryData.clear();
                        // getListHistoryData re-reads search.txt, so any term saved by the last
                        // search shows up here.
                        getListHistoryData();
                        showHistory();

                        searchResultVisibility(false);

                        mSearchedText.setText("");

                        flag = false;
                        mSearchedText.setFocusable(true);
                        mSearchedText.setFocusableInTouchMode(true);
                        mSearchedText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) mContext
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        // toggleSoftInput flips the current keyboard state rather than forcing it
                        // open. The keyboard was hidden by performSearch, so here it opens.
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });
        }
        foundId = (LinearLayout) view.findViewById(R.id.foundId);
        choseId = (TextView) view.findViewById(R.id.choseId);
        // The listener's onDeteleChange is the only callback with a body: an empty string clears
        // the results, and any other string starts a search.
        searchInfo.setOnTagFlowLinstener(new myOnTagFlowLinstener());
        searchInfo.setBk();
        foundId.addView(searchInfo);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int rId = v.getId();
            open(rId);
        }
    };

    /**
     * This resolves the label of the clicked tag and searches for it. For rl_j it instead opens a
     * new SerachActivity in "found" mode with ISHOT false, and it returns without searching.
     */
    private void open(int rId) {
        String str = "";
        switch (rId) {
            case R.id.rl_a:
                str = tv_a.getText().toString();
                break;
            case R.id.rl_b:
                str = tv_b.getText().toString();
                break;
            case R.id.rl_c:
                str = tv_c.getText().toString();
                break;
            case R.id.rl_d:
                str = tv_d.getText().toString();
                break;
            case R.id.rl_e:
                str = tv_e.getText().toString();
                break;
            case R.id.rl_f:
                str = tv_f.getText().toString();
                break;
            case R.id.rl_g:
                str = tv_g.getText().toString();
                break;
            case R.id.rl_h:
                str = tv_h.getText().toString();
                break;
            case R.id.rl_i:
                str = tv_i.getText().toString();
                break;
            // rl_j carries no label. It does the same thing as the "more" container (moreClick).
            case R.id.rl_j:
                Intent intent = new Intent();
                intent.setClass(mContext, SerachActivity.class);
                intent.putExtra("WeiTuSerachFragmentISFROM", "found");
                intent.putExtra("ISHOT", false);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.serachenteralpha, R.anim.serachexitalpha);
                return;
        }
        // This is the shared search path. Fill the box, place the cursor at the end, mute the
        // suggestion response, show the keyword list, then search.
        mSearchedText.setText(str);
        mSearchedText.setSelection(str.length());
        isshowkeywordlist = false;
        showKeyword();
        flag = false;
        performSearch(str);
    }

    /**
     * This opens another SerachActivity in "found" mode with hot words off, using the search fade
     * transition.
     */
    View.OnClickListener moreClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, SerachActivity.class);
            intent.putExtra("WeiTuSerachFragmentISFROM", "found");
            intent.putExtra("ISHOT", false);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.serachenteralpha, R.anim.serachexitalpha);
        }
    };

    View.OnClickListener PicOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    View.OnClickListener UserOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    /**
     * The host passes itself in here. If it never does, the cancel button does nothing when the
     * box is empty.
     */
    public void setActicity(SerachActivity serachActi) {
        serachActivity = serachActi;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The search box gets focus as soon as the view exists, so the delayed keyboard toggle
        // below applies to it.
        mSearchedText.setFocusable(true);
        mSearchedText.setFocusableInTouchMode(true);
        mSearchedText.requestFocus();
        // The TimerTask runs on the Timer's own background thread after 600 ms and toggles the
        // soft keyboard.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                // Cancelling inside the task ends the Timer's thread after this one run.
                timer.cancel();
            }
        }, 600);
    }

    /**
     * This returns null until allClick has assigned the field in onCreateView.
     */
    public EditText getmSearchedText() {
        if (mSearchedText != null) {
            return mSearchedText;
        } else {
            return null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * This wires the search box and the suggestion list. It must run after initView because it
     * reads searchInfo, choseId and keywordList.
     */
    public void allClick() {
        choseId.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SystemUtils.hideKeyboard(mContext, mSearchedText);
                // The reset happens only when a listener has been set through setOnSearchListener.
                // Otherwise the click just hides the keyboard.
                if (onSearchListener != null) {
                    pageIndex = 1;
                    // The text is cleared through searchInfo, which sets it on its own EditText,
                    // the same field as mSearchedText.
                    searchInfo.setEtSearchText("");
                    searchResultVisibility(false);

                    cleanSearchKeyShowInput();
                }
            }
        });

        // mSearchedText is taken from searchInfo here, so the listeners created in initView that
        // use it work only after this line has run.
        mSearchedText = searchInfo.getEtSearch();
        mSearchedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mSearchedText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change sends a suggestion request while flag is false.
                if(!flag) {
                    textKeyChange(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the box is emptied, suggestions are dropped and the history and hot-word
                // area comes back, with history re-read from the file.
                if (s.length() == 0) {
                    listKeywordData.clear();
                    listHistoryData.clear();
                    getListHistoryData();
                    showHistory();
                }
                // flag is reset after every edit, so the next change asks for suggestions again.
                flag=false;
            }
        });

        // The keyboard's search action is handled by searchOnclick.
        mSearchedText.setOnEditorActionListener(new searchOnclick());

        keywordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes listKeywordData directly, which is safe because
                // keywordAdapter displays that same list.
                String str = listKeywordData.get(position);
                mSearchedText.setText(str);
                mSearchedText.setSelection(str.length());
                isshowkeywordlist = false;
                // History is cleared because the screen is moving on to results.
                listHistoryData.clear();
                showKeyword();
                flag = false;
                performSearch(str);
            }
        });
    }

    /**
     * This requests suggestions for non-empty text. Because loadActvData returns listKeywordData
     * itself before the response arrives, list is a snapshot of the previous suggestions, which
     * are then put back or cleared. The real update happens later in the HTTP callback.
     */
    private void textKeyChange(CharSequence s) {
        List<String> list;
        if (s.toString() != null && s.toString().length() != 0) {
            // The copy is needed because listKeywordData is cleared and refilled from list just
            // below.
            list = new ArrayList<String>(loadActvData(s.toString(), listKeywordData));
            if (list != null && list.size() != 0) {
                // A blank first entry counts as no suggestions, and the list is emptied.
                if (list.get(0) != null && !list.get(0).equals("")) {
                    listKeywordData.clear();
                    for (int k = 0; k < list.size(); k++) {
                        listKeywordData.add(list.get(k));
                    }
                    keywordAdapter.notifyDataSetChanged();
                } else {
                    listKeywordData.clear();
                    keywordAdapter.notifyDataSetChanged();
                }
            } else {
                listKeywordData.clear();
                keywordAdapter.notifyDataSetChanged();
                keywordList.setVisibility(View.VISIBLE);
                rl_toppic.setVisibility(View.GONE);
            }
        } else {
            // Empty text only clears the data. afterTextChanged then brings history back.
            listKeywordData.clear();
        }
    }

    /**
     * This is set to false just before a programmatic setText, so the suggestion response that the
     * change triggers is dropped. Every response, used or not, sets it back to true.
     */
    private boolean isshowkeywordlist = true;//是否显示联想词列表

    /**
     * This fires an asynchronous GET and returns the passed list at once, unchanged. When the
     * response arrives, the callback replaces the list's contents with the JSON array items and
     * shows or hides the suggestion view.
     */
    protected List<String> loadActvData(String s, final List<String> list) {

        // The trimmed text is URL-encoded into the path, so for example "red car " becomes
        // "api/searchtip/red%20car".
        String url = String.format(NetRequestParams.BASETURL + "api/searchtip/%s", Uri.encode(s.trim()));
        hUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // If the response arrives after a suggestion, history entry or tag was picked, the
                // flag is false and the result is not applied.
                if (isshowkeywordlist) {
                    try {
                        JSONArray arr = new JSONArray(responseInfo.result);
                        list.clear();
                        for (int i = 0, len = arr.length(); i < len; i++)
                            list.add(arr.get(i).toString());


                        if (list == null && list.size() == 0) {
                            listKeywordData.clear();
                            keywordAdapter.notifyDataSetChanged();
                            keywordList.setVisibility(View.VISIBLE);
                            mSearchContainer.setVisibility(View.GONE);
                        }
                        // The first returned item decides visibility. If it is non-empty the
                        // suggestions are shown and the results are hidden; otherwise the list is
                        // cleared and hidden.
                        String str = list.isEmpty() ? null : list.get(0);
                        //没有联想词时隐藏联想列表
                        if (str != null && !str.equals("")) {
                            keywordAdapter.notifyDataSetChanged();
                            keywordList.setVisibility(View.VISIBLE);
                            mSearchContainer.setVisibility(View.GONE);
                        } else {
                            listKeywordData.clear();
                            keywordAdapter.notifyDataSetChanged();
                            keywordList.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The flag is re-armed even for an ignored response, so only the one request sent
                // right after a programmatic setText is muted.
                isshowkeywordlist = true;
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                error.printStackTrace();
            }
        });
        // This is the same list object that was passed in, still holding its old contents at this
        // point.
        return list;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 存储历史搜索关键字
     */
    private void saveListHistoryData(String str) {
        // A term with a comma is not saved, as the comma-joined history cannot hold it.
        if (str.contains(",")) {
            return;
        }
        // This works on a fresh ArrayList, so listHistoryData is not changed here.
        String listStr = load();
        ArrayList<String> list = new ArrayList<String>();

        if (listStr != null && !listStr.equals("")) {

            String[] strs = listStr.split(",");
            for (int i = 0; i < strs.length; i++) {
                if (!TextUtils.isEmpty(strs[i])) {
                    list.add(strs[i]);
                }
            }
            // Earlier copies of the new term are removed, so it will appear only at the front.
            for (int k = 0; k < list.size(); k++) {
                if (list.get(k).equals(str)) {
                    list.remove(k);
                }
            }

            // For stored text ",cat,dog" and the new term "dog", the list becomes [cat] after
            // removal and [dog, cat] after insertion, and it is written back as ",dog,cat".
            list.add(0, str);
            save(list);

        } else {
            // This is the first search, or an empty file: the history becomes just this term.
            list.add(str);
            save(list);
        }
    }

    /**
     * Writes at most the first 10 entries, each preceded by a comma, and replaces the whole file
     * (MODE_PRIVATE without append). Write errors are swallowed, so the old history stays.
     */
    private void save(ArrayList<String> list) {
        try {
            StringBuffer buff = new StringBuffer();
            int len = 10;
            if (list.size() < 10) {
                len = list.size();
            }
            for (int i = 0; i < len; i++) {
                // The leading comma on each entry is why load-time splitting produces a blank
                // first piece that getListHistoryData skips.
                buff.append(",").append(list.get(i));
            }
            FileOutputStream outStream = mContext.openFileOutput("search.txt",
                    Context.MODE_PRIVATE);
            outStream.write(buff.toString().getBytes());
            outStream.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }

    /**
     * This overwrites search.txt with the raw string. A null or empty string truncates the file to
     * zero bytes, which clears the history.
     */
    public void save(String string) {
        try {
            string = TextUtils.isEmpty(string) ? "" : string;
            FileOutputStream outStream = mContext.openFileOutput("search.txt",
                    Context.MODE_PRIVATE);
            outStream.write(string.getBytes());
            outStream.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }

    /**
     * This reads the whole of search.txt in 1024-byte chunks and returns it as one string. It
     * returns null when the file does not exist yet or reading fails.
     */
    public String load() {
        try {
            FileInputStream inStream = mContext.openFileInput("search.txt");
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = inStream.read(buffer)) != -1) {
                stream.write(buffer, 0, length);
            }

            stream.close();
            inStream.close();
            // The bytes are decoded with the platform default charset, the same one getBytes used
            // when they were written.
            return stream.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * This is the idle layout. The suggestion list is hidden, and ISHOT chooses between the
     * hot-word panel and rl_toppic.
     */
    public void showHistory() {
        keywordList.setVisibility(View.GONE);
        if (ISHOT) {
            rl_toppic.setVisibility(View.GONE);
            ll_Hotll.setVisibility(View.VISIBLE);
        } else {
            rl_toppic.setVisibility(View.VISIBLE);
            ll_Hotll.setVisibility(View.GONE);
        }
    }

    /**
     * The keyword list takes the screen, and both idle panels are hidden.
     */
    public void showKeyword() {
        keywordList.setVisibility(View.VISIBLE);
        rl_toppic.setVisibility(View.GONE);
        ll_Hotll.setVisibility(View.GONE);
    }


    /**
     * This creates the waterfall fragment inside SearchContainer and connects its adapter, paging
     * source and item-click handling. commitAllowingStateLoss lets the add go through even if
     * state has already been saved.
     */
    private void initSearchFragment() {
        // 实例化搜索结果 Fragment
        _assetFlowFragment = new MWTWaterFlowFragment();

        // 关联搜索结果 Fragment 与其自定义 adapter
        _assetsAdapter = new MWTListAssetsAdapter(mContext, _assetFlowFragment);
        _assetFlowFragment.setGridViewAdapter(_assetsAdapter);

        // 将搜索结果 Fragment 加入到 container 中
        getFragmentManager().beginTransaction().add(R.id.SearchContainer, _assetFlowFragment).commitAllowingStateLoss();

        // 对搜索结果 Fragment 增加两个回调函数
        _assetFlowFragment.setDataRetriver(new MWTDataRetriever() {
            @Override
            public void loadMore(MWTCallback callback) {
                loadMoreSearchResults(callback);
            }
        });
        _assetFlowFragment.setPullToRefreshEnabled(true, true);
        // Only MWTAsset items are handled, and returning false lets the fragment deal with other
        // item types.
        _assetFlowFragment.setItemClickHandler(new MWTItemClickHandler() {
            @Override
            public boolean handleItemClick(Object item) {
                if (item instanceof MWTAsset) {
                    MWTAsset asset = (MWTAsset) item;
                    // An asset with a user opens the image pager with a one-item model. An asset
                    // without a user opens the asset detail screen.
                    if (asset.user != null) {
                        int userId = asset.user.id;
                        ImageInfoModel model = new ImageInfoModel();
                        ArrayList<CircleCommentContentData> infoFragments = new ArrayList<CircleCommentContentData>();
                        HashMap<Long, ImageDetailLikeData> users = new HashMap<Long, ImageDetailLikeData>();
                        model.setDatas(infoFragments);
                        model.setUsers(users);
                        model.setSourceType(0);
                        // This loop runs exactly once and builds a single entry keyed by the
                        // asset's user id.
                        for (int i = 0; i < 1; i++) {
                            if (!TextUtils.isEmpty("" + userId)) {
                                if (asset.user != null) {
                                    users.put(Long.parseLong("" + userId), asset.user);
                                }
                            }
                            CircleCommentContentData circleCommentContentData = new CircleCommentContentData();
                            circleCommentContentData.height = asset.getImageInfo().height;
                            circleCommentContentData.width = asset.getImageInfo().width;
                            // The asset ID must be numeric, because Long.parseLong throws
                            // NumberFormatException otherwise.
                            circleCommentContentData.id = Long.parseLong(asset.getAssetID());
                            circleCommentContentData.url = asset.getImageInfo().smallURL;
                            circleCommentContentData.userId = userId;
                            infoFragments.add(circleCommentContentData);
                        }

                        Intent intent = new Intent(mContext, ActivityViewPageImageInfo.class);
                        intent.putExtra("DATAINFO", model);
                        intent.putExtra("postion", 0);
                        mContext.startActivity(intent);
                    } else {
                        // ACTIVITYSOURCE and ARG_PARAM_TYPE are both fixed at 1. The current
                        // keyword and the image's tag, small URL and size are passed along.
                        Intent intent = new Intent(mContext, MWTAssetActivity.class);
                        intent.putExtra("ARG_ASSETID", asset.getAssetID());

                        intent.putExtra("ACTIVITYSOURCE", 1);

                        intent.putExtra("ARG_PARAM_TYPE", 1);
                        // _keyword is the keyword of the results currently shown, which setAsset
                        // sets when a response arrives.
                        intent.putExtra("searchKey", _keyword);
                        intent.putExtra("ImageTag", asset.getImageInfo().tag);
                        intent.putExtra("IMAGEURL", asset.getImageInfo().smallURL);
                        CircleCommentContentData mContentData = new CircleCommentContentData(asset.getImageInfo().width,
                                asset.getImageInfo().height);
                        intent.putExtra("IMAGEINFO", mContentData);
                        startActivity(intent);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * This is the keyword behind the results on screen. It is set by setAsset and read by
     * load-more, both to build the request and to throw away responses for a keyword that has
     * since changed.
     */
    private String _keyword;
    /**
     * This is the last page loaded. performSearch sets it to 1, load-more moves it forward, and it
     * is wound back when a page request fails.
     */
    private int pageIndex;
    private ImageView mSearchEmpty;

    /**
     * This shows a result set for the given keyword. When assetIDs is null, only _keyword changes
     * and the visible results stay. An empty array shows the empty-state image over a cleared
     * list.
     */
    public void setAsset(String keyword, String[] assetIDs) {
        if (assetIDs != null) {
            if (assetIDs.length == 0) {
                mSearchEmpty.setVisibility(View.VISIBLE);
            } else {
                mSearchEmpty.setVisibility(View.GONE);
            }
            searchResultVisibility(true);

            // The IDs are resolved through the shared MWTAssetManager, so only assets it knows by
            // these IDs are shown.
            List<MWTAsset> assets = MWTAssetManager.getInstance().getAssetsByIDs(assetIDs);
            _assetsAdapter.setAssets(assets);
        }
        _keyword = keyword;
    }

    /**
     * Passing true only reveals the results. Passing false also hides the empty image and returns
     * to the history or hot-word layout through showHistory.
     */
    private void searchResultVisibility(boolean flag) {
        if (flag) {
            mSearchContainer.setVisibility(View.VISIBLE);
        } else {
            mSearchContainer.setVisibility(View.GONE);
            mSearchEmpty.setVisibility(View.GONE);
            showHistory();
        }
    }

    /**
     * The waterfall fragment calls this when it needs more items. It requests the next 50-item
     * page for _keyword and appends it. An empty keyword or a missing adapter fails at once.
     */
    private void loadMoreSearchResults(final MWTCallback callback) {
        if (_keyword == null || _keyword.isEmpty()) {
            if (callback != null) {
                callback.failure(new MWTError(0, ""));
            }
            return;
        }

        if (_assetsAdapter == null) {
            if (callback != null) {
                callback.failure(new MWTError(0, ""));
            }
            return;
        }

        Log.i(TAG, _keyword);
        // Pages are 50 items. performSearch sets pageIndex to 1, so the first load-more asks for
        // page 2. The index is advanced before the request is sent, and set back if it fails.
        final String requestKeyword = _keyword;
        final int startIndex = pageIndex + 1;
        pageIndex = startIndex;

        Map<String, Object> params = QJApiClientParam.getqjApiClientParam()
                .SearchImage(_keyword, "2", "", "", "", "50", startIndex + "", "");
        QJAPiSearchManager.getInstall().postQJApiSearch(QJApiClientParam.SearchImage, params,
                new NetRequestParams.OnResultListener() {
                    @Override
                    public synchronized void onGetResult(Object result, int iError) {
                        // A response is dropped as a failure if the keyword changed while it was
                        // in flight, or if the network failed. For example, a failed page 2 winds
                        // pageIndex back to 1.
                        if (!requestKeyword.equals(_keyword) || iError == NetRequestParams.NETERROR) {
                            // The index is wound back only if no newer request has already moved
                            // it on.
                            if (pageIndex == startIndex) {
                                pageIndex = startIndex - 1;
                            }
                            if (callback != null) {
                                callback.failure(new MWTError(0, ""));
                            }
                            return;
                        }
                        // The raw result string is converted by MWTAssetManager. When it yields
                        // null, neither success nor failure is reported.
                        List<MWTAsset> assets = MWTAssetManager.getInstance().getQJSearchToAppSearch((String) result);
                        if (assets != null) {
                            _assetsAdapter.appendAssets(assets);
                            if (callback != null) {
                                callback.success();
                            }
                        }
                    }
                });
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    /**
     * This handles the keyboard's search key. It hides the keyboard, and it searches the text or
     * warns when the box is empty.
     */
    private class searchOnclick implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager m = (InputMethodManager) textView.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only if an input method is currently active.
                if (m.isActive()) {
                    m.hideSoftInputFromWindow(textView.getApplicationWindowToken(), 0);
                }
                if (textView.length() == 0) {
                    Toast.makeText(mContext,"输入的内容不要为空！",Toast.LENGTH_SHORT).show();
                } else {
                    final String str = textView.getText().toString();
                    performSearch(str);
                }
            }
            // Returning false lets the EditText keep its default handling of the action.
            return false;
        }
    }

    /**
     * This starts a new search. It shows a blocking progress HUD, records the term in history,
     * resets paging, and requests page 1 of 50. The keyboard is hidden and the tag area updated at
     * once, while the results arrive later through setAsset.
     */
    private void performSearch(final String str) {
        SVProgressHUD.showInView(mContext, "搜索中，请稍候...", true);
        mKeyWord = str;
        // The history is saved before the request, so a term is recorded even if the search later
        // fails.
        saveListHistoryData(mKeyWord);
        // The page is reset at once. _keyword, however, changes only when the response calls
        // setAsset, so until then load-more still uses the previous keyword.
        pageIndex = 1;

        Map<String, Object> params = QJApiClientParam.getqjApiClientParam()
                .SearchImage(str, "2", "", "", "", "50", "1", "");
        QJAPiSearchManager.getInstall().postQJApiSearch(QJApiClientParam.SearchImage, params,
                new NetRequestParams.OnResultListener() {
                    @Override
                    public synchronized void onGetResult(Object result, int iError) {
                        // On a network error the HUD is dismissed and the previous results stay on
                        // screen.
                        if (iError == NetRequestParams.NETERROR) {
                            SVProgressHUD.dismiss(mContext);
                            return;
                        }
                        List<MWTAsset> assets = MWTAssetManager.getInstance().getQJSearchToAppSearch((String) result);
                        SVProgressHUD.dismiss(mContext);
                        int assetNum = assets.size();
                        String[] assetIDs = new String[assetNum];
                        for (int i = 0; i < assetNum; i++) {
                            assetIDs[i] = assets.get(i).getAssetID();
                        }
                        // The IDs are collected and passed through setAsset, which looks the
                        // assets up again and sets _keyword to this term.
                        setAsset(str, assetIDs);
                    }
                });

        SystemUtils.hideKeyboard(mContext, searchInfo.getEtSearch());
        showFlowSearchLayout(str);
    }

    /**
     * This passes the current flag to searchInfo so it can update its tag area. It is skipped when
     * searchInfo is null.
     */
    private void showFlowSearchLayout(String str) {
        if (searchInfo != null) {// 加载搜索记录
            searchInfo.showFlowFrame(flag);
        }
    }

    /**
     * Passing null to the adapter is used here to empty the result list.
     */
    private void cleanSearchKeyShowInput() {
        _assetsAdapter.setAssets(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * This copies the first nine hot words into tv_a through tv_i in order. If there are fewer
     * than nine, the get call throws and is caught, so the labels before the missing index are
     * updated and the rest keep their earlier text.
     */
    private void loadTag(RcKeyResult reustlt) {
        try {
            ArrayList<String> data = reustlt.data;
            tv_a.setText(data.get(0));
            tv_b.setText(data.get(1));
            tv_c.setText(data.get(2));
            tv_d.setText(data.get(3));
            tv_e.setText(data.get(4));
            tv_f.setText(data.get(5));
            tv_g.setText(data.get(6));
            tv_h.setText(data.get(7));
            tv_i.setText(data.get(8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This requests the hot words once, in onCreateView. A non-null result fills the tag row and
     * the grid, then attaches the grid's click handler. onCache and onFailure have empty bodies,
     * so on failure the tags keep their layout text.
     */
    private void LoadRcKeyList() {
        HomeManager.getInstall(mContext).getrcKey(new OnAsyncResultListener<RcKeyResult>() {
            @Override
            public void onSuccess(final RcKeyResult reustlt) {
                if (reustlt != null && reustlt.data != null) {
                    loadTag(reustlt);
                    rcKeyAdapter.setData(reustlt);
                    // The click handler is attached only once data has arrived, and it closes over
                    // this result, so each grid position indexes the list the grid is showing.
                    fragmet_classify_search_top.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String str = reustlt.data.get(position);
                            mSearchedText.setText(str);
                            mSearchedText.setSelection(str.length());
                            isshowkeywordlist = false;
                            showKeyword();
                            flag = false;
                            performSearch(str);
                        }
                    });
                }
            }

            @Override
            public void onCache(int code, RcKeyResult reustlt) {

            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    /**
     * This adapter lists the names of a NewImageClassifyData's children. It inflates a new
     * homeclassitem row on every getView call.
     */
    class Adapter extends BaseAdapter {

        private NewImageClassifyData data;

        public Adapter(NewImageClassifyData data2) {
            data = data2;
        }

        @Override
        public int getCount() {
            // A null children list counts as zero rows, so getView is not asked for any.
            return data.children != null ? data.children.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return data.children != null ? data.children.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // getView reads children directly and relies on getCount having returned zero when
            // children is null.
            NewImageClassifyData son = data.children.get(position);
            View itemView = View.inflate(mContext, R.layout.homeclassitem, null);
            TextView itemtext = (TextView) itemView.findViewById(R.id.itemtext);
            itemtext.setText(son.name);
            return itemView;
        }
    }

    /**
     * Only onDeteleChange has a body. The other two callbacks are accepted and ignored.
     */
    class myOnTagFlowLinstener implements CommonSearchViewInfo.OnTagFlowLinstener {

        @Override
        public void onListDataChange(ArrayList<String> arrayList) {
        }

        @Override
        public void onStringDataChange(String arrayList) {
        }

        @Override
        public void onDeteleChange(String arrayList) {
            // An empty string means the tag area was cleared, so results are dropped and the idle
            // layout returns. Any other string is searched as a new term.
            if (TextUtils.isEmpty(arrayList)) {
                cleanSearchKeyShowInput();
                searchResultVisibility(false);
            } else {
                performSearch(arrayList);
            }
        }
    }

}
