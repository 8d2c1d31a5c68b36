/*
 * Lets the user pick a present and send it to the user whose id arrives in the USERID extra.
 * onCreate sizes the pager and starts two asynchronous CircleManager requests: the present list,
 * which is split into pages of num presents with one PresentFragment per page, and the account
 * balance. The chosen present's id is shared through the static CHOOSEID, which SendPresentAdapter
 * writes and onDestroy resets. On send, a present costing more than the balance opens
 * QJCountfundsWindow; otherwise getUserPresent is called, and on success the present's animation
 * data is returned as the activity result and a present message is sent through EaseCommonUtils.
 */
package com.galnerex.weitu.app.ui.enjoyplaying;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.AccountData;
import com.galnerex.weitu.app.protocol.AccountResult;
import com.galnerex.weitu.app.protocol.Present;
import com.galnerex.weitu.app.protocol.PresentResult;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.userPresent;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 送礼物的页面
 */
public class SendPresentActivity extends Activity {
    public static int SendPresentResult = 20160926;
    /**
     * Extra key for the receiver's id; sendPresent parses it with Long.parseLong, so a non-numeric
     * value throws NumberFormatException there.
     */
    public static String USERID = "SendPresentActivity.USERID";
    private RelativeLayout rl_finish;//返回
    private RelativeLayout rl_layout;
    private ViewPager hv_listview;
    private String otherId;
    private TextView tv_count;
    private RelativeLayout rl_buy;
    private AccountData accountData;
    private Context mContext;
    private TextView tv_send;
    private ArrayList<Present> datas;
    private SendPresentAdapter adapter;
    private PresentViewpagerAdapter viewpagerAdapter;
    private ArrayList<PresentFragment> fragments;
    private ArrayList<ArrayList<Present>> allList;
    /**
     * Presents per pager page; initdata and the page count in loadData must use the same value so
     * allList and fragments line up.
     */
    private int num = 10;
    /**
     * Static, so it is shared by every instance and outlives this one; -1 means nothing is chosen
     * as long as no present has that id. onDestroy puts it back to -1 so the next opening starts
     * with no choice.
     */
    public static int CHOOSEID = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // Translucent status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //设置statusBar为透明
        }
        setContentView(R.layout.sendpresentactivity);
        mContext = this;
        // initView has to run before loadData and loadCount, because their callbacks write into
        // hv_listview and tv_count.
        initIntent();
        initView();
        loadData();
        loadCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start onCreate and onResume both call loadCount, so the balance is requested
        // twice; later resumes, such as coming back from BuyQjCountActivity, refresh the shown
        // balance.
        if (tv_count != null) {
            loadCount();
        }
    }

    /**
     * 初始化intent
     */
    private void initIntent() {
        otherId = getIntent().getStringExtra(USERID);
    }

    /**
     * 初始化view
     */
    private void initView() {
        int width = SystemUtils.getDisplayWidth(mContext)[0];
        // The division happens before the multiplication, so a 1082 px wide screen gives 1082 / 5
        // = 216, then 432.
        int height = width / 5 * 2;
        int txheihgt = SystemUtils.sp2px(mContext, 12) * 2;
        // Two 12sp text lines plus 24dp of padding are added to the picture height; at a scale of
        // 3 on a 1080 px screen that is 432 + 72 + 72 = 576 px.
        height = txheihgt + height + SystemUtils.dip2px(mContext, 24);
        rl_finish = (RelativeLayout) findViewById(R.id.rl_finish);
        rl_finish.setOnClickListener(finishClick);
        rl_layout = (RelativeLayout) findViewById(R.id.rl_layout);
        hv_listview = (ViewPager) findViewById(R.id.hv_listview);
        tv_count = (TextView) findViewById(R.id.tv_count);
        rl_buy = (RelativeLayout) findViewById(R.id.rl_buy);
        rl_buy.setOnClickListener(buyClick);
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_send.setOnClickListener(SendClick);
        // The outer layout is 42dp taller than the pager to leave room for the row holding the
        // balance and the send button.
        RelativeLayout.LayoutParams parma = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SystemUtils.dip2px(mContext, 42) + height);
        rl_layout.setLayoutParams(parma);
        RelativeLayout.LayoutParams parmas = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        hv_listview.setLayoutParams(parmas);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        CircleManager.getInstall(mContext).getPresentList(new OnAsyncResultListener<PresentResult>() {
            @Override
            public void onSuccess(PresentResult reustlt) {
                if (reustlt != null) {
                    if (reustlt.data != null && reustlt.data != null) {
                        datas = reustlt.data;
                        // initdata must run before addfragments, because it fills allList, which
                        // addfragments indexes page by page.
                        initdata();
                        // Rounds up, e.g. 23 presents give 2 full pages plus 1 for the remaining
                        // 3, so 3 pages; an empty list gives 0 pages.
                        int pagercount = reustlt.data.size() / num;
                        int piont = reustlt.data.size() % num;
                        if (piont != 0) {
                            pagercount = pagercount + 1;
                        }
                        addfragments(pagercount);
                        viewpagerAdapter = new PresentViewpagerAdapter(getFragmentManager(), fragments);
                        hv_listview.setAdapter(viewpagerAdapter);
                    }
                }
            }

            // On failure datas stays null, so SendClick does nothing and the pager stays empty.
            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onCache(int code, PresentResult reustlt) {

            }
        });
    }

    /**
     * 加载余额
     */
    private void loadCount() {
        CircleManager.getInstall(mContext).getAccount(new OnAsyncResultListener<AccountResult>() {
            @Override
            public void onSuccess(AccountResult reustlt) {
                if (reustlt != null) {
                    if (reustlt.data != null) {
                        // Kept for the price check in SendClick; until it arrives, a send tap
                        // shows the choose-a-present toast even with a present chosen.
                        accountData = reustlt.data;
                        tv_count.setText("余额: " + reustlt.data.availBalance);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onCache(int code, AccountResult reustlt) {

            }
        });
    }

    /**
     * 返回按钮
     */
    View.OnClickListener finishClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };
    /**
     * 跳转qjcount的点击事件
     */
    View.OnClickListener buyClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(mContext, BuyQjCountActivity.class);
            startActivity(intent);
        }

    };
    /**
     * 发送礼物按钮
     */
    View.OnClickListener SendClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (datas != null) {
                Present prese = null;
                // The loop does not stop at a match, so with duplicate ids the last matching
                // present is used.
                for (int i = 0; i < datas.size(); i++) {
                    if (datas.get(i).id == CHOOSEID) {
                        prese = datas.get(i);
                    }
                }
                if (prese == null || accountData == null) {
                    SystemUtils.showToastShort(mContext, "请先选择礼物");
                } else {
                    // A present costing 50 with a balance of 30 opens the top-up popup; at 30 or
                    // below it is sent, since equal amounts pass.
                    if (prese.qjMoney > accountData.availBalance) {
                        // mContext is this Activity, so the popup attaches to the decor view and
                        // the layout id passed here is not inflated.
                        QJCountfundsWindow countfundsWindow = new QJCountfundsWindow(mContext, R.layout.sendpresentactivity);
                        countfundsWindow.showmPopWindow();
                    } else {
                        sendPresent(prese);
                    }
                }
            }
        }
    };

    /**
     * 赠送礼物
     */
    private void sendPresent(final Present prese) {
        // With no receiver id nothing happens and no message is shown.
        if (!TextUtils.isEmpty(otherId)) {
            // CHOOSEID equals prese.id here, since SendClick picked prese by matching that id.
            CircleManager.getInstall(mContext).getUserPresent(Long.parseLong(otherId), CHOOSEID, new OnAsyncResultListener<userPresent>() {
                @Override
                public void onSuccess(userPresent reustlt) {
                    if (reustlt != null) {
                        if (reustlt.success) {
                            if (tv_count != null) {
                                // The result is set and finish is called first; finish only
                                // schedules the close, so the chat message and toast below still
                                // run.
                                Intent intent = new Intent();
                                intent.putExtra("animation", prese.animation);
                                intent.putExtra("animationSeconds", prese.animationSeconds);
                                intent.putExtra("animationname", prese.name);
                                // The caller gets the present's animation data to
                                // play.
                                SendPresentActivity.this.setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                            // The present is turned into JSON and sent to the receiver as a chat
                            // message, after the server has accepted the present.
                            JSONObject jsonObject = prese.parseJsonObject();
                            EaseCommonUtils.sendPresentMessage(otherId, jsonObject);
                            SystemUtils.showToastShort(mContext, "赠送成功" + reustlt.msg);
                        } else {
                            SystemUtils.showToastShort(mContext, "赠送失败" + reustlt.msg);
                        }
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    SystemUtils.showToastShort(mContext, message);
                }

                @Override
                public void onCache(int code, userPresent reustlt) {

                }
            });
        }
    }

    /**
     * 添加碎片
     */
    private void addfragments(int pagercount) {
        fragments = new ArrayList<>();
        for (int i = 0; i < pagercount; i++) {
            PresentFragment presentFragment = new PresentFragment();
            Bundle bundle = new Bundle();
            // allList has exactly pagercount entries, since both counts use the same rounding, so
            // get(i) stays in range; each fragment also gets the full list.
            bundle.putSerializable("PresentFragment.LISTDATA", allList.get(i));
            bundle.putSerializable("PresentFragment.ALLDATA", datas);
            presentFragment.setArguments(bundle);
            fragments.add(presentFragment);
        }
    }

    /**
     * 调整形态
     */
    private void initdata() {
        allList = new ArrayList<>();
        int arsize = 0;
        if (datas.size() % num == 0) {
            arsize = datas.size() / num;
        } else {
            arsize = datas.size() / num + 1;
        }
        for (int i = 0; i < arsize; i++) {
            ArrayList<Present> list = new ArrayList<Present>();
            // Page i covers indices i*num to i*num + num - 1, and the bound check drops those past
            // the end; with 23 presents page 2 holds indices 20 to 22.
            for (int j = i * num; j <= num * (i + 1) - 1; j++) {
                if (j <= datas.size() - 1) {
                    list.add(datas.get(j));
                }
            }
            allList.add(list);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CHOOSEID = -1;
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the slide-down exit animation on every finish, including the back button's
        // default handling and a successful send.
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
    }
}
