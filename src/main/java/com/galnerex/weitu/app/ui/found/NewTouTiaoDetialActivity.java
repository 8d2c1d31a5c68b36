/*
 * Shows one article screen: a WebView header loads the passed content URL and sits above the
 * title, counts, source and recommended articles, with a paged comment list below. onCreate reads
 * the intent extras, builds the views and the comment popup, adds the header, then requests the
 * article data. Only when that request returns, with success or failure, is comment page 1
 * fetched, and scrolling to the end fetches later pages. Like, favourite and comment need a
 * logged-in user, and their views change only after the server reports success. The like and
 * comment counts live as text in TextViews and are parsed back when they change.
 */
package com.galnerex.weitu.app.ui.found;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.ArticleComonList;
import com.galnerex.weitu.app.protocol.ArticleData;
import com.galnerex.weitu.app.protocol.SmsCodeData;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.HomeManager;
import com.galnerex.weitu.app.protocol.recognitionService.HttpFoundManager;
import com.galnerex.weitu.app.protocol.recognitionService.NetRequestParams;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.common.PreImeEditText;
import com.galnerex.weitu.app.ui.enjoyplaying.PresentAnimWindow;
import com.galnerex.weitu.app.ui.enjoyplaying.SendPresentActivity;
import com.galnerex.weitu.app.ui.user.UserMeAdapter;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.FragmentWetuMe;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;
import com.galnerex.weitu.app.widget.FlexiListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.lcsky.SVProgressHUD;

/**
 * Extends the app's base activity; setisSlide, GoneBar and back are inherited from it, and back is
 * overridden below.
 */
public class NewTouTiaoDetialActivity extends MWTBase2Activity {
    /**
     * Lives inside the list header inflated in addheadview, not in the activity layout, so the
     * page scrolls together with the comments.
     */
    private WebView wv_webview;
    private RelativeLayout rl_likecount;
    /**
     * These three are filled from the contentUrl, shareUrl and tittle extras in onCreate;
     * getStringExtra gives null when an extra is absent, replacing the empty default.
     */
    private String url = "";
    private String shareUrl = "";
    private String tittle = "";
    TextView tv_lookcount, tv_likecount, tv_report_detial;
    private ImageView iv_s;
    private TextView tv_tittle;
    private TextView tv_source;
    private TextView tv_createtime;
    private ImageView iv_like;
    private LinearLayout ll_ac;
    private Context mContext;
    private ImageView leftImage;
    private RelativeLayout commentRL;
    private TextView tv_common;
    private ImageView iv_gift_share;
    private ImageView iv_share;
    /**
     * Article id from the actcle_id extra, 0 when absent; every request made by this screen is
     * keyed by it.
     */
    private long id_2;
    private Adap adapter;
    private FlexiListView lv_listview;
    private View head_WebView;
    /**
     * Comment page to request next; reset to 1 after the article call and raised by the scroll
     * listener before each further page.
     */
    private int pagenum = 1;
    private int pagesize = 20;
    /**
     * False while a comment request is in flight, so an idle scroll at the end cannot start a
     * second request; both callbacks set it back to true.
     */
    private boolean canFrush = true;
    /**
     * Backing list for Adap; page 1 replaces its contents, later pages append, and a comment sent
     * from here is inserted at index 0.
     */
    private ArrayList<ArticleComonList.DataBean.ListBean> listData = new ArrayList<>();
    /**
     * Comment heading row, inflated in addheadview and placed into ll_ac by addTopWord; its
     * visibility follows whether the comment total is above zero.
     */
    private View coView;
    private TextView tv_common_topsize;
    private TextView tv_comment_count;
    private RelativeLayout ll_popup;
    /**
     * Comment input popup, built once in initPop and shown by setCommon.
     */
    private PopupWindow pop = null;
    private PreImeEditText commentText;
    private UmengShareUtils umengShareUtils;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as the Context used for inflating, toasts and manager lookups, including from the
        // anonymous listeners below.
        mContext = this;
        setContentView(R.layout.toutiaodetial_lay);
        RelativeLayout layout1 = (RelativeLayout)findViewById(R.id.rl_base);
        setisSlide(true);
        GoneBar();
        umengShareUtils = UmengShareUtils.getInstall(this);
        // Extras are read before initView and addheadview, since setWebView loads url and every
        // request uses id_2.
        url = getIntent().getStringExtra("contentUrl");
        shareUrl = getIntent().getStringExtra("shareUrl");
        tittle = getIntent().getStringExtra("tittle");
        id_2 = getIntent().getLongExtra("actcle_id",0);
        initView();
        initPop();
        // The adapter is created here but attached only in getArticleCommonList; the header is
        // added first because older platforms accept addHeaderView only before setAdapter.
        adapter = new Adap();
        addheadview();
        // Starts the article request; its callback then starts the first comment page.
        getAtrcleData();
        // The Jsoup network fetch runs on its own thread, since network calls on the main thread
        // throw NetworkOnMainThreadException; any exception, including a null url reaching isUrl,
        // is caught and printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isUrl(url)) {
                        Elements links = Jsoup.connect(url).get().select("img");
                        for (int i = 0; i < links.size(); i++) {
                            String value = links.get(i).attr("src");
                            if (value.indexOf("http:") != -1) {

                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    public boolean isUrl(String text) {
        String reg = ".*http://.*";
        return text.matches(reg);
    }
    /**
     * Binds the bottom bar and list from the activity layout and wires back, scroll paging,
     * jump-to-comments and comment entry; the header views are bound later in addheadview.
     */
    private void initView() {
        iv_like = (ImageView) findViewById(R.id.iv_like);
        tv_common = (TextView) findViewById(R.id.tv_common);
        commentRL = (RelativeLayout) findViewById(R.id.commentRL);
        iv_gift_share = (ImageView) findViewById(R.id.iv_gift_share);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        lv_listview = (FlexiListView) findViewById(R.id.lv_listview);
        leftImage = (ImageView) findViewById(R.id.left_imbt);
        leftImage.setImageResource(R.drawable.ic_back);
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard for this button's window before back() finishes the activity.
                SystemUtils.hideKeyboard(mContext, leftImage);
                back();
            }
        });
        lv_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging fires only when scrolling stops with the last adapter row visible;
                // getCount includes the header, so with the header and 20 comments the last
                // position is 20.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (canFrush) {
                            // pagenum rises before the request so getArticleCommonList asks for
                            // the new page, for example 1 to 2 after the first page.
                            pagenum++;
                            getArticleCommonList();
                        }
                    }
                }
            }


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        tv_comment_count = (TextView) findViewById(R.id.tv_comment_count);
        commentRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listData != null && listData.size() > 0) {
                    // Position 0 is the header view, so position 1 is the first comment row; with
                    // no comments loaded the click does nothing.
                    lv_listview.setSelection(1);
                }
            }
        });
        tv_common.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a login a prompt is shown instead of the comment popup.
                if (!MWTUserManager.getInstance().isLoaded()) {
                    TiplandingDialogUtil.loadMessage(mContext, getResources().getString(R.string.loaded_is_comment));
                } else {
                    setCommon();
                }

            }
        });
    }

    @Override
    public void back() {
        if (FragmentWetuMe.isAPPOpen) {
            UserMeAdapter.isPresent = true;
            finish();
        } else {
            Intent intent = new Intent();
            ComponentName cn = new ComponentName("com.galnerex.galnerex.wallpager", "com.galnerex.galnerex.wallpager.ui.MQJMainActivity");
            intent.setComponent(cn);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Inflates the header holding the WebView, counts, title, source, time and the ll_ac
     * container, plus the separate comment heading coView, then starts the page load and attaches
     * the header. It must run after initView, which binds lv_listview, and before any setAdapter.
     */
    private void addheadview() {
        head_WebView = View.inflate(mContext, R.layout.lay_tt_webview, null);
        wv_webview = (WebView) head_WebView.findViewById(R.id.wv_webview);
        tv_lookcount = (TextView) head_WebView.findViewById(R.id.tv_lookcount);
        tv_likecount = (TextView) head_WebView.findViewById(R.id.tv_likecount);
        tv_report_detial = (TextView) head_WebView.findViewById(R.id.tv_report_detial);
        tv_tittle = (TextView) head_WebView.findViewById(R.id.tv_tittle);
        tv_source = (TextView) head_WebView.findViewById(R.id.tv_source);
        tv_createtime = (TextView) head_WebView.findViewById(R.id.tv_createtime);
        rl_likecount = (RelativeLayout) head_WebView.findViewById(R.id.rl_likecount);
        iv_s = (ImageView) head_WebView.findViewById(R.id.iv_s);
        ll_ac = (LinearLayout)head_WebView.findViewById(R.id.ll_ac);
        coView = View.inflate(mContext,R.layout.newsdetialtopcommon,null);
        tv_common_topsize = (TextView)coView.findViewById(R.id.tv_common_topsize);
        setWebView(wv_webview);
        lv_listview.addHeaderView(head_WebView);
        // Reporting has no login check and sends only the article id.
        tv_report_detial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setArtclereport();
            }
        });
    }

    /**
     * Configures the header WebView and starts loading the url field; the parameter only names the
     * view.
     */
    private void setWebView(WebView wv_webview) {
        // Fully transparent background, so the layout behind shows through around the page.
        wv_webview.setBackgroundColor(Color.parseColor("#00000000"));
        // JavaScript and DOM storage are enabled so pages that script their content or use
        // localStorage can render.
        wv_webview.getSettings().setJavaScriptEnabled(true);
        wv_webview.getSettings().setDomStorageEnabled(true);
        wv_webview.getSettings().setDefaultTextEncodingName("UTF-8");
        wv_webview.setVerticalScrollBarEnabled(false);
        // TEXT_AUTOSIZING exists only from KitKat (API 19), so older versions fall back to NORMAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wv_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            wv_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        wv_webview.loadUrl(url);
        wv_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // the default implementation cancels the load on certificate errors
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }


    /**
     * Turns a millisecond timestamp into a relative label with integer division: under 60 seconds
     * the first label, under 3600 minutes, under 86400 hours, otherwise days. Example: 125000 ms
     * ago gives 125 s, so 125 / 60 = 2 minutes; 90000000 ms ago gives 90000 s, 25 hours, so 1 day.
     * A time in the future gives a negative difference and falls into the first branch.
     */
    private String convert2String(long timelong) {
        long time = timelong;
        long currentTime = System.currentTimeMillis();
        return ((currentTime - time) / 1000) < 60 ? "刚刚" : ((currentTime - time) / 1000) >= 60 && ((currentTime - time) / 1000) < 60 * 60 ? (currentTime - time) / 1000 / 60 + "分钟前" :
                ((currentTime - time) / 1000) >= 60 * 60 && ((currentTime - time) / 1000) < 60 * 60 * 24 ? (currentTime - time) / 1000 / 60 / 60 + "小时前" : (currentTime - time) / 1000 / 60 / 60 / 24 + "天前";
    }

    /**
     * Fetches the article and fills the header; the listeners bound here capture the result
     * object, so set_like and set_fav read and flip its flags on later clicks.
     */
    private void getAtrcleData() {
        HomeManager.getInstall(mContext).getArticledata(id_2, new OnAsyncResultListener<ArticleData>() {
            @Override
            public void onSuccess(final ArticleData reustlt) {
                if (reustlt != null) {
                    // addTopWord runs first so coView is already placed before the comment request
                    // changes its visibility.
                    addTopWord(reustlt.data.rcArticleList);
                    // A count of zero shows a text label instead of a number; set_like compares
                    // against that exact label, spaces included, to know the count is zero.
                    if (reustlt.data.articleInfo.likeCount == 0) {
                        tv_likecount.setText(" 喜欢 ");
                        tv_likecount.setTextColor(Color.parseColor("#222222"));
                        iv_s.setImageResource(R.drawable.ic_tt_unlike);
                        rl_likecount.setBackgroundResource(R.drawable.bg_tt_count);
                    } else {
                        tv_likecount.setText("" + reustlt.data.articleInfo.likeCount);
                        tv_likecount.setTextColor(Color.parseColor("#f0401c"));
                        iv_s.setImageResource(R.drawable.ic_tt_like);
                        rl_likecount.setBackgroundResource(R.drawable.bg_tt_like);
                    }

                    tv_lookcount.setText("" + reustlt.data.articleInfo.viewCount);
                    tv_tittle.setText(reustlt.data.articleInfo.title);
                    // An empty source falls back to the author's nickname.
                    if(!TextUtils.isEmpty(reustlt.data.articleInfo.source)) {
                        tv_source.setText(reustlt.data.articleInfo.source);
                    }else{
                        tv_source.setText(reustlt.data.user.nickName);
                    }
                    tv_createtime.setText(SystemUtils.convert2Stringttdeatil(reustlt.data.articleInfo.creatTime));
                    // The liked flag sets colour, icon and background again after the count
                    // branch, so a non-zero count seen by a user who has not liked it is shown in
                    // the unliked style.
                    if (reustlt.data.hasLikedArticle) {
                        tv_likecount.setTextColor(Color.parseColor("#f0401c"));
                        iv_s.setImageResource(R.drawable.ic_tt_like);
                        rl_likecount.setBackgroundResource(R.drawable.bg_tt_like);
                    } else {
                        tv_likecount.setTextColor(Color.parseColor("#222222"));
                        iv_s.setImageResource(R.drawable.ic_tt_unlike);
                        rl_likecount.setBackgroundResource(R.drawable.bg_tt_count);
                    }
                    // Favourite state is shown only by the iv_like icon.
                    if (reustlt.data.hasCollectedArticle) {
                        iv_like.setImageResource(R.drawable.ic_detail_fav);
                    } else {
                        iv_like.setImageResource(R.drawable.ic_detail_unfav);
                    }
                    // Like and favourite clicks need login; otherwise a login prompt with the
                    // matching message appears.
                    rl_likecount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!MWTUserManager.getInstance().isLoaded()) {
                                TiplandingDialogUtil.loadMessage(mContext, getResources().getString(R.string.loaded_is_like));
                            } else {
                                set_like(id_2, reustlt);
                            }
                        }
                    });
                    iv_like.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!MWTUserManager.getInstance().isLoaded()) {
                                TiplandingDialogUtil.loadMessage(mContext, getResources().getString(R.string.loaded_is_collect));
                            } else {
                                set_fav(id_2, reustlt);
                            }
                        }
                    });
                    iv_share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            share(reustlt);
                        }
                    });
                    // In each branch the gift button gets the share icon and the same share
                    // action.
                    if (TextUtils.isEmpty(reustlt.data.articleInfo.source)) {
                        if (reustlt.data.user != null) {
                            if (reustlt.data.user.id < 1000) {
                                iv_gift_share.setImageResource(R.drawable.share_to);
                                iv_gift_share.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        share(reustlt);
                                    }
                                });
                            } else {
                                iv_gift_share.setImageResource(R.drawable.share_to);
                                iv_gift_share.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        share(reustlt);
                                    }
                                });
                            }
                        }else{
                            iv_gift_share.setImageResource(R.drawable.share_to);
                            iv_gift_share.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    share(reustlt);
                                }
                            });

                        }
                    }else{
                        iv_gift_share.setImageResource(R.drawable.share_to);
                        iv_gift_share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                share(reustlt);
                            }
                        });

                    }


                }
                // The comment list is requested only after the article call returns. On success,
                // addTopWord has already added coView below the recommended rows.
                pagenum = 1;
                getArticleCommonList();
            }

            @Override
            public void onFailure(int code, String message) {
                // A failed article load still starts comment page 1, so comments can appear
                // without the header data.
                pagenum = 1;
                getArticleCommonList();
            }

            @Override
            public void onCache(int code, ArticleData reustlt) {

            }
        });
    }

    /**
     * Requests page pagenum with pagesize rows and fills listData; canFrush stays false until
     * either callback returns.
     */
    private void getArticleCommonList() {
        canFrush = false;
        HomeManager.getInstall(mContext).getArticleCommonlist(id_2, pagenum, pagesize, new OnAsyncResultListener<ArticleComonList>() {


            @Override
            public void onSuccess(ArticleComonList reustlt) {
                canFrush = true;
                if (reustlt != null) {
                    // A total of zero hides both the bottom counter and coView; otherwise both
                    // show. Both counters then hold the total as a plain integer, which sendCommen
                    // later parses.
                    if (reustlt.data.total == 0) {
                        tv_comment_count.setVisibility(View.GONE);
                        coView.setVisibility(View.GONE);
                    }else{
                        tv_comment_count.setVisibility(View.VISIBLE);
                        coView.setVisibility(View.VISIBLE);
                    }
                    tv_comment_count.setText("" + reustlt.data.total);
                    tv_common_topsize.setText("" + reustlt.data.total);
                    // Page 1 attaches the adapter and replaces listData, so reloading does not
                    // duplicate rows; later pages append, for example page 2 adds rows 21 to 40
                    // with pagesize 20.
                    if (pagenum == 1) {
                        lv_listview.setAdapter(adapter);
                        listData.clear();
                        listData.addAll(reustlt.data.list);
                    } else {
                        listData.addAll(reustlt.data.list);
                    }
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(int code, String message) {
                canFrush = true;
                // On failure the adapter is still attached so the list shows whatever listData
                // holds, and since canFrush is reset another scroll can trigger a request.
                lv_listview.setAdapter(adapter);
            }

            @Override
            public void onCache(int code, ArticleComonList reustlt) {

            }
        });
    }

    /**
     * Shares the title, summary, first spliturl() entry and share link; an empty title or summary
     * is replaced with fixed text, and showDownload=1 is appended to the stored shareUrl.
     */
    private void share(ArticleData mdata) {
        String caption = mdata.data.articleInfo.title;
        String content = mdata.data.articleInfo.summary;
        shareUrl = shareUrl + "&showDownload=1";
        if (TextUtils.isEmpty(caption)) {
            caption = "全景";
        }
        if (TextUtils.isEmpty(content)) {
            content = "全景";
        }
        String imageUrl = mdata.data.articleInfo.spliturl()[0];
        umengShareUtils.shareContentImageUri(-1, caption, content, imageUrl, shareUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == SendPresentActivity.SendPresentResult) {
                String animation = data.getStringExtra("animation");
                double animationSeconds = data.getDoubleExtra("animationSeconds", 0);
                String animationname = data.getStringExtra("animationname");
                PresentAnimWindow mTTpw = new PresentAnimWindow(this,
                        R.layout.activity_newother_user, animation, animationSeconds);
                mTTpw.showmPopWindow();

            }
        }
    }

    /**
     * Opens SendPresentActivity for a result with the target user id as a string extra; the
     * slide-from-bottom transition is applied right after the start.
     */
    private void sendPresent(int otherUserID) {
        Intent intent = new Intent();
        intent.setClass(this, SendPresentActivity.class);
        intent.putExtra(SendPresentActivity.USERID, "" + otherUserID);
        startActivityForResult(intent, SendPresentActivity.SendPresentResult);
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
    }
    /**
     * Opens the comment popup: focuses and clears the input, animates the panel in, shows the
     * popup at the bottom, and after 500 ms asks the input method to show the keyboard.
     */
    private void setCommon() {
        commentText.setFocusable(true);
        commentText.setFocusableInTouchMode(true);
        commentText.requestFocus();
        commentText.setHint("输入评论内容");
      // A freshly inflated copy of this screen's layout is passed as the anchor for
      // showAtLocation; any exception from showing is caught and ignored.
      View parentView = getLayoutInflater().inflate(R.layout.toutiaodetial_lay, null);
       ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
        if (parentView != null) {
            try {
                if (pop != null) {
                    pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                }
            } catch (Exception e) {
            }
        }
        commentText.setText("");
        // The keyboard request waits 500 ms so the popup is shown and the field focused first; the
        // Timer is cancelled inside its single run so its thread ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) commentText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(commentText, 0);
                timer.cancel();
            }
        }, 500);
    }

    /**
     * Builds the comment popup once from view_popup_comment; ll_popup and commentText come from it
     * and are used later by setCommon and the send handler.
     */
    public void initPop() {
        pop = new PopupWindow(mContext);
        View view = getLayoutInflater().inflate(R.layout.view_popup_comment, null);
        ll_popup = (RelativeLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background lets outside touches and the back key dismiss the popup on older
        // platform versions; setFocusable lets the input field receive keyboard input.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        commentText = (PreImeEditText) view.findViewById(R.id.commentText);
        TextView send = (TextView) view.findViewById(R.id.send);
        // A tap on the outer area dismisses the popup and stops the panel animation.
        parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // The touch listener runs before the click listener and hides the keyboard; returning
        // false lets the click still reach onClick and dismiss the popup.
        parent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
                commentText.clearFocus();
                return false;
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks in order: empty text shows a 2000 ms notice and keeps the popup;
                // whitespace only shows a toast; 200 or more characters, counted untrimmed, shows
                // a too-long toast; otherwise the text is sent and the popup closed. Example: 199
                // characters are sent, 200 are refused.
                if (TextUtils.isEmpty(commentText.getText().toString())) {
                    SVProgressHUD.showInViewWithoutIndicator(mContext, "请输入评论内容", 2000);
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
                    commentText.clearFocus();
                    if (!commentText.getText().toString().trim().isEmpty()) {
                        if (commentText.getText().toString().length() >= 200) {
                            Toast.makeText(mContext, "您的评论内容过长", Toast.LENGTH_SHORT).show();
                        } else {
                            sendCommen(commentText.getText().toString());
                            pop.dismiss();
                            ll_popup.clearAnimation();
                        }
                    } else {
                        Toast.makeText(mContext, "评论不能为空，请输入内容", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Posts msg for the article. On success a row is built from the current user and inserted at
     * index 0, so the new comment appears first without reloading; failure leaves list and
     * counters unchanged.
     */
    private void sendCommen(final String msg) {
        HomeManager.getInstall(mContext).getArticleCommonuser(id_2, msg, new OnAsyncHttpResultListener() {
            @Override
            public void onSuccess(String reustlt) {
                ArticleComonList.DataBean.ListBean user = new ArticleComonList.DataBean.ListBean();
                user.avatar =  MWTUserManager.getInstance().getmCurrentUser().avatar;
                user.nickname = MWTUserManager.getInstance().getmCurrentUser().nickName;
                user.comment = msg;
                user.userId =  MWTUserManager.getInstance().getmCurrentUserId();
                user.time = System.currentTimeMillis();
                listData.add(0,user);
                adapter.notifyDataSetChanged();
                tv_comment_count.setVisibility(View.VISIBLE);
                coView.setVisibility(View.VISIBLE);
                // The new total is derived from the displayed count, so that text must already be
                // a plain integer: the layout starts it at 0 and getArticleCommonList sets it from
                // data.total. The top counter is then copied from it.
                tv_comment_count.setText((Integer.parseInt(tv_comment_count.getText().toString())+1)+"");
                tv_common_topsize.setText(tv_comment_count.getText().toString());
            }

            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onCache(int code, String reustlt) {

            }
        });

    }

    /**
     * Toggles the like through the server, choosing cancel or add from the captured flag; the flag
     * and count label change only in onSuccess, so a failed call leaves the view as it was.
     */
    private void set_like(long id,final ArticleData mreustlt) {
        if (mreustlt.data.hasLikedArticle) {
            HttpFoundManager.getInstall(mContext).getArticleCancelFollow(id, new OnAsyncResultListener<SmsCodeData>() {
                @Override
                public void onSuccess(SmsCodeData reustlt) {
                    mreustlt.data.hasLikedArticle = !mreustlt.data.hasLikedArticle;
                    // The count is parsed from the label. Example: 3 becomes 2 and stays a number;
                    // 1 becomes 0, which is replaced by the text label. Both branches apply the
                    // unliked colour, icon and background.
                    if (Integer.parseInt(tv_likecount.getText().toString()) > 0) {
                        tv_likecount.setText(Integer.parseInt(tv_likecount.getText().toString()) - 1 + "");
                        if (Integer.parseInt(tv_likecount.getText().toString()) <= 0) {
                            tv_likecount.setText(" 喜欢 ");
                            tv_likecount.setTextColor(Color.parseColor("#222222"));
                            iv_s.setImageResource(R.drawable.ic_tt_unlike);
                            rl_likecount.setBackgroundResource(R.drawable.bg_tt_count);
                        } else {
                            tv_likecount.setTextColor(Color.parseColor("#222222"));
                            iv_s.setImageResource(R.drawable.ic_tt_unlike);
                            rl_likecount.setBackgroundResource(R.drawable.bg_tt_count);
                        }
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                }

                @Override
                public void onCache(int code, SmsCodeData reustlt) {

                }
            });
        } else {
            HttpFoundManager.getInstall(mContext).getArticleFollow(id, new OnAsyncResultListener<SmsCodeData>() {
                @Override
                public void onSuccess(SmsCodeData reustlt) {

                    mreustlt.data.hasLikedArticle = !mreustlt.data.hasLikedArticle;

                    // The zero label becomes 1; any number n becomes n+1, for example 4 to 5. The
                    // liked style is then applied.
                    if (tv_likecount.getText().toString().equals(" 喜欢 ")) {
                        tv_likecount.setText("1");
                    } else {
                        tv_likecount.setText(Integer.parseInt(tv_likecount.getText().toString()) + 1 + "");
                    }
                    tv_likecount.setTextColor(Color.parseColor("#f0401c"));
                    iv_s.setImageResource(R.drawable.ic_tt_like);
                    rl_likecount.setBackgroundResource(R.drawable.bg_tt_like);
                }

                @Override
                public void onFailure(int code, String message) {
                }

                @Override
                public void onCache(int code, SmsCodeData reustlt) {

                }
            });
        }
    }

    /**
     * Same pattern as set_like for favourites: the captured hasCollectedArticle picks cancel or
     * add, and only a successful reply flips it and swaps the icon.
     */
    private void set_fav(long id,final ArticleData mreustlt) {
        if (mreustlt.data.hasCollectedArticle) {
            HttpFoundManager.getInstall(mContext).getArticlecanclefav(id, new OnAsyncResultListener<SmsCodeData>() {
                @Override
                public void onSuccess(SmsCodeData reustlt) {
                    mreustlt.data.hasCollectedArticle = !mreustlt.data.hasCollectedArticle;
                    iv_like.setImageResource(R.drawable.ic_detail_unfav);
                }

                @Override
                public void onFailure(int code, String message) {
                }

                @Override
                public void onCache(int code, SmsCodeData reustlt) {

                }
            });
        } else {
            HttpFoundManager.getInstall(mContext).getArticlefav(id, new OnAsyncResultListener<SmsCodeData>() {
                @Override
                public void onSuccess(SmsCodeData reustlt) {
                    mreustlt.data.hasCollectedArticle = !mreustlt.data.hasCollectedArticle;
                    iv_like.setImageResource(R.drawable.ic_detail_fav);
                }

                @Override
                public void onFailure(int code, String message) {
                }

                @Override
                public void onCache(int code, SmsCodeData reustlt) {

                }
            });
        }


    }

    /**
     * Sends a report for the current article and shows a short toast on success; a failure shows
     * nothing.
     */
    private void setArtclereport() {
        CircleManager.getInstall(mContext).setarticleReport(id_2, new OnAsyncHttpResultListener() {
            @Override
            public void onSuccess(String reustlt) {
                SystemUtils.showToastShort(mContext, "举报成功");
            }
            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onCache(int code, String reustlt) {

            }
        });
    }


    /**
     * Fills ll_ac with one row per recommended article, then appends coView; a null list hides
     * ll_ac instead.
     */
    private void addTopWord(ArrayList<ArticleData.DataBean.RcArticleList> rcArticleList) {
        if (ll_ac != null){
            if(rcArticleList != null)
            {
                ll_ac.setVisibility(View.VISIBLE);
                for (int i = 0; i < rcArticleList.size(); i++) {
                    View view = View.inflate(mContext, R.layout.lay_item_topword, null);
                    TextView textView = (TextView) view.findViewById(R.id.tv_tittle);
                    ImageView iv_topiv = (ImageView) view.findViewById(R.id.iv_topiv);
                    TextView tv_topsource = (TextView) view.findViewById(R.id.tv_topsource);
                    // A null entry still adds a row, but it gets no text, image or click action.
                    if (rcArticleList.get(i) != null) {
                        final ArticleData.DataBean.RcArticleList articleData = rcArticleList.get(i);
                        textView.setText(rcArticleList.get(i).title);
                        tv_topsource.setText(articleData.source);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opening a recommendation starts another instance of this
                                // activity with the four extras onCreate reads; contentUrl uses
                                // the /v1.1 path and shareUrl the base path, both with the id
                                // query.
                                Intent intent = new Intent(mContext, NewTouTiaoDetialActivity.class);
                                intent.putExtra("tittle", articleData.title);
                                intent.putExtra("contentUrl", NetRequestParams.NetUr.articleSys+"/v1.1?id="+articleData.id);
                                intent.putExtra("shareUrl", NetRequestParams.NetUr.articleSys+"?id="+articleData.id);
                                intent.putExtra("actcle_id", articleData.id);
                                startActivity(intent);
                            }
                        });
                        // Requests a 640 by 480 version of the first spliturl() entry; RGB_565
                        // decodes at 2 bytes per pixel instead of 4, with no alpha.
                        String url1 = ImageLoaderManager.getImageLoaderManager(mContext).smallImageSrc(articleData.spliturl()[0], 640, 480);
                        Picasso.get()
                                .load(url1)
                                .config(Bitmap.Config.RGB_565).into(iv_topiv);
                    }
                    ll_ac.addView(view);
                }
                // The comment header, made with the header view, is added after all recommended rows
                // and stays hidden until a comment page reports a total above zero. When
                // rcArticleList is null it is never added.
                ll_ac.addView(coView);
                coView.setVisibility(View.GONE);
            }else{
                ll_ac.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Caches a comment row's child views in the row's tag so recycled rows skip findViewById.
     */
    class CommentViewHolder {
        ImageView item_userImage;
        TextView item_comment;
        TextView item_username;
        TextView item_time;
        ImageView iv_userv;
        RelativeLayout rl_t;
        TextView tv_line;
    }

    /**
     * Adapter over listData; ListView wraps it together with the header, so positions passed here
     * start at the first comment.
     */
    class Adap extends BaseAdapter {

        @Override
        public int getCount() {
            return listData.size();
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
            CommentViewHolder holder;
            // A new row is inflated only when there is no recycled view; otherwise the holder
            // comes back from its tag.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.more_comment_item, null);
                holder = new CommentViewHolder();
                holder.item_userImage = (ImageView) convertView.findViewById(R.id.item_userImage);
                holder.item_comment = (TextView) convertView.findViewById(R.id.item_comment);
                holder.item_username = (TextView) convertView.findViewById(R.id.item_username);
                holder.item_time = (TextView) convertView.findViewById(R.id.item_time);
                holder.iv_userv = (ImageView) convertView.findViewById(R.id.iv_userv);
                holder.rl_t = (RelativeLayout) convertView.findViewById(R.id.rl_t);
                holder.tv_line = (TextView) convertView.findViewById(R.id.tv_line);
                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }
            final ArticleComonList.DataBean.ListBean data = listData.get(position);
            if (data != null) {
                ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImage(data.avatar, holder.item_userImage, -1, -1, ImageLoaderManager.AVATAR);
            }
            // Every property is set on each bind, since a recycled row keeps whatever the previous
            // comment left; the time text is filled while its view stays hidden.
            holder.tv_line.setVisibility(View.GONE);
            holder.item_time.setVisibility(View.GONE);
            holder.item_time.setText(convert2String(data.time));
            holder.item_userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, NewOtherUserActivity.class);
                    int userId = data.userId;
                    // A userId of -1 makes the avatar click do nothing; otherwise the profile
                    // screen opens with the id as a string.
                    if (userId != -1) {
                        intent.putExtra("userID",String.valueOf(userId));
                        mContext.startActivity(intent);
                    }
                }
            });
            holder.item_username.setTextSize(16);
            holder.item_comment.setTextSize(16);
            holder.item_username.setTextColor(Color.parseColor("#5d6d91"));
            holder.item_username.setText(data.nickname);
            holder.item_comment.setText(data.comment);
            return convertView;
        }
    }
}
