/*
 * Runs a user search by id or nickname: it builds a search bar above a pull-to-refresh list and
 * shows the results page by page. Pressing the keyboard's search action stores the key and calls
 * performSearch, which always fetches page 1, reveals the list and replaces its contents. Pulling
 * down reloads page 1 and pulling up fetches the next page through LoadSerach, which reuses the
 * stored key and the shared page counter. The cancel button sends the CLOSESERACH broadcast that
 * the parent container handles. A CLEARSEARCHUSER broadcast hides and empties the list. That
 * receiver is registered in onCreateView and unregistered in onDestroy.
 */
package com.galnerex.weitu.app.ui.search;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.SearchUserResult;
import com.galnerex.weitu.app.protocol.recognitionService.HttpUserManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.ui.user.CommonSearchViewInfo;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lcsky.SVProgressHUD;

public class WeiTuSerachUserFragment extends Fragment {

    private TextView tv_serachcancel;
    private EditText mSearchedText;
    private PullToRefreshListView lv_users;
    private LinearLayout foundId;
    private Context mContext;
    private CommonSearchViewInfo searchInfo;
    private SearchUserResult userreustlt;
    private SerachUserAdapter userAdapter;
    public static final String CLEARSEARCHUSER = "com.galnerex.weitu.app.ui.search.clear";
    private ClearReceiver clearReceiver;


    /**
     * page is 1-based and count is the page size sent with every request.
     */
    private int page = 1;
    private int count = 20;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.weituserachuser,
                container, false);

        clearReceiver = new ClearReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CLEARSEARCHUSER);
        // Registered on the activity context so other screens can trigger a clear; paired with
        // unregisterReceiver in onDestroy.
        mContext.registerReceiver(clearReceiver, intentFilter);

        inItView(view);
        return view;
    }


    private void inItView(View view) {

        lv_users = (PullToRefreshListView) view.findViewById(R.id.lv_users);
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
        // page.
        lv_users.setMode(PullToRefreshBase.Mode.BOTH);
        foundId = (LinearLayout) view.findViewById(R.id.foundId);
        searchInfo = new CommonSearchViewInfo(mContext);
        searchInfo.setLP();
        mSearchedText = searchInfo.getEtSearch();
        mSearchedText.setHint("输入用户id或昵称");
        searchInfo.setBk();
        // The search bar is built in code and added to foundId rather than inflated from the
        // layout.
        foundId.addView(searchInfo);
        tv_serachcancel = searchInfo.getcancelView();
        // If the search bar has no cancel view, no close broadcast can be sent from here.
        if (tv_serachcancel != null) {
            tv_serachcancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(WeiTuSerachFragment.CLOSESERACH);
                    mContext.sendBroadcast(intent);
                }
            });
        }

        // 自动弹出键盘
        SystemUtils.showKeyboard(mSearchedText);
        searchInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.showKeyboard(mSearchedText);
            }
        });
        // 设置adapter
        userAdapter = new SerachUserAdapter(mContext);
        // Hidden until the first search returns a non-empty list.
        lv_users.setVisibility(View.GONE);

        mSearchedText.setOnEditorActionListener(new searchOnclick());
        lv_users.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                LoadSerach();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The counter moves before the request, and LoadSerach's failure paths move it
                // back. Example: if page goes 2→3 and the request fails, page returns to 2, so the
                // next pull asks for 3 again.
                page += 1;
                LoadSerach();
            }
        });
    }


    /**
     * Only the search action is handled. Empty text shows a toast and sends no request. Returning
     * false leaves the event unconsumed.
     */
    private class searchOnclick implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView textView, int
                actionId, KeyEvent keyEvent) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager imm = (InputMethodManager) textView.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(textView.getApplicationWindowToken(), 0);
                }

                if (textView.length() == 0) {
                    Toast.makeText(mContext, "输入的内容不要为空！", Toast.LENGTH_SHORT).show();
                } else {
                    String searchKey = textView.getText().toString();
                    // Stored so later pulls page through this key even if the field's text is
                    // edited afterwards.
                    searchkey = searchKey;
                    page = 1;
                    performSearch(searchKey);
                }
            }
            return false;
        }

    }

    private String searchkey;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so mSearchedText already exists; focus is taken before the
        // keyboard is forced open.
        mSearchedText.setFocusable(true);
        mSearchedText.setFocusableInTouchMode(true);
        mSearchedText.requestFocus();
        //打开软键盘
        InputMethodManager inputManager = (InputMethodManager) mSearchedText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first so the input method has
        // this field to serve.
        inputManager.showSoftInput(mSearchedText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Null until onCreateView has built the search bar; the parent checks for null before hiding
     * the keyboard.
     */
    public EditText getmSearchedText() {
        return mSearchedText != null ? mSearchedText : null;
    }

    private void performSearch(String keyword) {
        SVProgressHUD.showInView(mContext, "搜索中，请稍候...", true);
        // Always requests page 1, whatever page holds; the caller has already reset page to 1. On
        // success the adapter is attached again and the list jumps to its first row.
        HttpUserManager.getInstall(mContext).getSearchUser(keyword, 1, count, new OnAsyncResultListener<SearchUserResult>() {

            @Override
            public void onSuccess(SearchUserResult reustlt) {
                SVProgressHUD.dismiss(mContext);
                userreustlt = reustlt;
                // An empty or null list shows the not-found message and leaves the list as it was.
                if (userreustlt.data.list == null || userreustlt.data.list.size() == 0) {
                    SVProgressHUD.showInViewWithoutIndicator(mContext, "亲，该用户不存在噢", 2000);
                } else {
                    lv_users.setVisibility(View.VISIBLE);
                    lv_users.setAdapter(userAdapter);
                    userAdapter.setDataList(true, reustlt.data.list);
                    ListView actualListView = lv_users.getRefreshableView();
                    actualListView.setSelection(0);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                SVProgressHUD.dismiss(mContext);
                // The not-found message appears only when the network check passes, so an offline
                // failure shows nothing after the spinner closes.
                if (SystemUtils.checkNet(mContext)) {
                    SVProgressHUD.showInViewWithoutIndicator(mContext, "亲，该用户不存在噢", 2000);
                }

            }

            @Override
            public void onCache(int code, SearchUserResult reustlt) {
                SVProgressHUD.dismiss(mContext);
                if (SystemUtils.checkNet(mContext)) {
                    SVProgressHUD.showInViewWithoutIndicator(mContext, "亲，该用户不存在噢", 2000);
                }

            }
        });
        // 关闭键盘
        SystemUtils.hideKeyboard(mContext, searchInfo.getEtSearch());

    }

    private void LoadSerach() {
        // Uses the stored key, which stays null until the first search action.
        HttpUserManager.getInstall(mContext).getSearchUser(searchkey, page, count, new OnAsyncResultListener<SearchUserResult>() {
            @Override
            public void onSuccess(SearchUserResult reustlt) {
                userreustlt = reustlt;
                // Page 1 passes true, as performSearch does; any later page passes false with the
                // new rows.
                if (page == 1) {
                    userAdapter.setDataList(true, reustlt.data.list);
                } else {
                    userAdapter.setDataList(false, reustlt.data.list);
                }
                // Every callback ends the pull indicator, so the list never stays in the
                // refreshing state.
                lv_users.onRefreshComplete();

            }

            @Override
            public void onFailure(int code, String message) {
                // Only pages above 1 are rolled back, so page never drops below 1.
                if (page > 1) {
                    page -= 1;
                }
                lv_users.onRefreshComplete();

            }

            @Override
            public void onCache(int code, SearchUserResult reustlt) {
                if (page > 1) {
                    page -= 1;
                }
                lv_users.onRefreshComplete();

            }
        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        mContext.unregisterReceiver(clearReceiver);
    }

    /**
     * matches() must consume the whole string. Example: reg "\\d+" gives true for "123" and false
     * for "12a". The pattern is compiled again on every call.
     */
    public boolean startCheck(String reg, String string) {
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(string);
        return matcher.matches();
    }

    /**
     * Hides the list and clears the adapter; page and searchkey keep their values.
     */
    public class ClearReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            lv_users.setVisibility(View.GONE);
            userAdapter.clearlist();
        }
    }
}
