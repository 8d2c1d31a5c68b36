/*
 * Lists the comments on one image, identified by the id and type extras, with pull-to-refresh
 * paging in both directions. A send box posts either a plain comment or a reply. Which one is
 * chosen depends on repltid, which ReplyCommentCast sets from an entry in the loaded list. After a
 * successful post, page 1 is reloaded and refresh broadcasts are sent for other screens. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.galnerex.weitu.app.ui.asset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.MWTAsset;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.ImageCommentListResult;
import com.galnerex.weitu.app.protocol.ImageDetailCommentData;
import com.galnerex.weitu.app.protocol.ImageInfoDetailResult;
import com.galnerex.weitu.app.protocol.SmsCodeData;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.common.PreImeEditText;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;

import java.util.ArrayList;

public class AssertCommentMoreActivity extends MWTBase2Activity {
    private PullToRefreshListView refreshListView;
    private ListView commentListView;
    private AssertCommentMoreAdapter commentListAdapter;
    private ArrayList<ImageDetailCommentData> comments;

    private Context mContext;
    /**
     * 1-based page number. Pull-down resets it to 1, and pull-up increments it before loading.
     * downLoadData steps it back when the extra page is empty or the request fails.
     */
    private int pagenum = 1;
    /**
     * Page size requested from the server.
     */
    private int count = 20;
    private ImageInfoDetailResult imageInfoDetailResult;
    private PreImeEditText mPreImeEditText;
    private Button mAssetSend;
    /**
     * 0 means the next send is a plain comment. A nonzero value is the reply target's user id,
     * parsed in ReplyCommentCast.
     */
    private int repltid;
    private String repltname = "";
    private long imageId = 0;
    private int imageType = 0;
    public static final String AssertCommentMore = "AssertCommentMore";
    public static final String IMAGEID = "IMAGEID";
    public static final String IMAGETYPE = "IMAGETYPE";
    public static final String FROMWHERE = "FROMWHERE";
    /**
     * The extra under this key carries an index into list, not a user id.
     */
    public static final String REPLYPosition = "REPLYUSERID";
    public static final String REPLYCOMMENTCAStT = "com.galnerex.weitu.app.ui.asset.ReplyCommentCastMORE";
    public static final String ACTIVITYRESULT = "ACTIVITYRESULT";
    /**
     * 0 or 1 chooses the first refresh broadcast's action in sendBroadCast. Any other value sends
     * an intent with no action.
     */
    private int fromWhere;
    private int p;
    private ArrayList<ImageDetailCommentData> list;
    private ReplyCommentCast replyCommentCast;
    private MWTAsset _asset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assert_more_layout);
        setTitleText("评论列表");
        mContext = this;

        initView();

        // Missing extras default to 0, which later makes addComment and addreplyComment skip the
        // request.
        Intent intent = getIntent();
        imageId = intent.getLongExtra(IMAGEID, 0);
        imageType = intent.getIntExtra(IMAGETYPE, 0);
        fromWhere = intent.getIntExtra(FROMWHERE, 0);
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        commentListView = refreshListView.getRefreshableView();
        commentListAdapter = new AssertCommentMoreAdapter(mContext);
        commentListView.setAdapter(commentListAdapter);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pagenum = 1;
                downLoadData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pagenum++;
                downLoadData(false);
            }
        });

        // The first page is loaded before the reply receiver is registered.
        downLoadData(true);
        regCommentCast();

    }

    private void initView() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.more_RefreshListView);
        mPreImeEditText = (PreImeEditText) findViewById(R.id.asset_commentText);
        // When the user is not signed in or has no user name, the box cannot take focus. Taps
        // still reach preOnclick, which shows the matching prompt.
        if (!MWTUserManager.getInstance().isLoaded() || !MWTUserManager.getInstance().isUserName()) {
            mPreImeEditText.setFocusable(false);
        }
        mPreImeEditText.setOnClickListener(preOnclick);
        mPreImeEditText.setOnFocusChangeListener(preOnFoucusChage);
        mAssetSend = (Button) findViewById(R.id.asset_send);
        mAssetSend.setOnClickListener(myOnclick);
    }

    View.OnClickListener preOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the box always switches back to plain-comment mode, dropping any reply
            // target chosen earlier.
            repltid = 0;
            mPreImeEditText.setHint("对此图片发点评论...");
            if (!MWTUserManager.getInstance().isLoaded()) {
                TiplandingDialogUtil.loadMessage(mContext, getResources().getString(R.string.loaded_is_comment));
            } else if (!MWTUserManager.getInstance().isUserName()) {
                TiplandingDialogUtil.CheckUserName(mContext);
            } else {
                SystemUtils.showKey(mPreImeEditText);
            }
        }
    };

    View.OnClickListener myOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String commentStr = mPreImeEditText.getText().toString();
            if (!commentStr.trim().isEmpty()) {
                // Length is measured on the untrimmed text, so 199 characters pass and 200 are
                // rejected.
                if (commentStr.length() >= 200) {
                    Toast.makeText(mContext, "您的评论内容过长", Toast.LENGTH_SHORT).show();
                } else {
                    if (repltid != 0) {
                        addreplyComment(commentStr);
                    } else {
                        addComment(commentStr);
                    }
                    // The box is cleared as soon as the request is sent, before the server
                    // answers.
                    mPreImeEditText.setText("");
                    SystemUtils.hideKeyboard(mContext, mPreImeEditText);
                }

            } else {
                Toast.makeText(mContext, "评论不能为空，请输入内容", Toast.LENGTH_SHORT).show();
            }
        }
    };

    View.OnFocusChangeListener preOnFoucusChage = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

        }
    };

    /**
     * clear=true replaces the adapter contents. clear=false appends, skipping empty pages. list
     * holds every loaded page in adapter order, and ReplyCommentCast indexes into it.
     */
    private void downLoadData(final boolean clear) {
        CircleManager.getInstall(mContext).getImageCommentList(imageId, imageType, pagenum, count, new OnAsyncResultListener<ImageCommentListResult>() {
            @Override
            public void onSuccess(ImageCommentListResult reustlt) {
                if (reustlt != null) {

                    if (clear) {
                        // Pull-down replaces the adapter contents, even with an empty page.
                        commentListAdapter.notifyList(reustlt.data.list, true);
                    } else {
                        if (reustlt.data.list.size() > 0) {
                            commentListAdapter.notifyList(reustlt.data.list, false);
                        } else {
                            // Example: pull-up asks for page 3, gets 0 items, and pagenum drops
                            // back to 2, so the next pull-up asks for page 3 again.
                            pagenum--;
                        }
                    }
                    // The mirror list is rebuilt on refresh or first load, and extended otherwise,
                    // so its order matches the adapter rows that ReplyCommentCast positions refer
                    // to.
                    if (clear || list == null) {
                        list = new ArrayList<ImageDetailCommentData>(reustlt.data.list);
                    } else {
                        list.addAll(reustlt.data.list);
                    }
                    // Stops the pull-to-refresh spinner once data arrives.
                    refreshListView.onRefreshComplete();

                }

            }

            @Override
            public void onFailure(int code, String message) {
                // Only pull-up advanced the page, so only pull-up rolls it back.
                if (!clear) {
                    pagenum--;
                }
                refreshListView.onRefreshComplete();
            }

            @Override
            public void onCache(int code, ImageCommentListResult reustlt) {
            }
        });

    }

    private void addreplyComment(String commentStr) {
        CircleManager circleManager = CircleManager.getInstall(mContext);
        // Both id and type must be nonzero; otherwise nothing is sent and no message is shown.
        boolean idError = imageId == 0;
        boolean typeError = imageType == 0;
        if (!(idError | typeError)) {
            circleManager.getImagereplyComment(imageId, imageType, commentStr, repltid, new OnAsyncHttpResultListener() {

                @Override
                public void onSuccess(String json) {
                    Gson gson = new Gson();
                    // The response is parsed only for its success flag; any other content is
                    // ignored.
                    SmsCodeData data = gson.fromJson(json, SmsCodeData.class);
                    if (data.success) {
                        // Reloading from page 1 brings in the new reply and resets paging.
                        pagenum = 1;
                        downLoadData(true);
                        sendBroadCast();
                    } else {
                        Toast.makeText(mContext, "评论失败！", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    Toast.makeText(mContext, "评论失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCache(int code, String json) {
                }

            });
        }
    }

    private void addComment(String commentStr) {
        CircleManager circleManager = CircleManager.getInstall(mContext);
        boolean idError = imageId == 0;
        boolean typeError = imageType == 0;
        if (!(idError | typeError)) {
            circleManager.getImageComment(imageId, imageType, commentStr, new OnAsyncHttpResultListener() {

                @Override
                public void onSuccess(String json) {
                    Gson gson = new Gson();
                    SmsCodeData data = gson.fromJson(json, SmsCodeData.class);
                    if (data.success) {
                        // Same reload and broadcast path as a successful reply.
                        pagenum = 1;
                        downLoadData(true);
                        sendBroadCast();
                    } else {
                        Toast.makeText(mContext, "评论失败！", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    Toast.makeText(mContext, "评论失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCache(int code, String json) {
                }

            });
        }

    }

    /**
     * Sends two broadcasts. The first action depends on fromWhere; the second is always sent, for
     * the image-info fragment.
     */
    private void sendBroadCast() {
        Intent intent = new Intent();
        if (fromWhere == 0) {
            intent.setAction("com.galnerex.weitu.app.ui.asset.RECOMMENTCAST");
        } else if (fromWhere == 1) {
            intent.setAction("weitu.app.ui.activity.Activity_Image_Info.refreshComment");
        }

        sendBroadcast(intent);

        Intent intent2 = new Intent();
        intent2.setAction(".ui.asset.AssertImageInfoFragment.REFRESHCOMMENT");
        sendBroadcast(intent2);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in regCommentCast, which uses the same context.
        if (replyCommentCast != null)
            mContext.unregisterReceiver(replyCommentCast);
    }

    private void regCommentCast() {
        replyCommentCast = new ReplyCommentCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(REPLYCOMMENTCAStT);
        // mContext is this activity, so the receiver is tied to its lifetime.
        mContext.registerReceiver(replyCommentCast, filter);

    }

    class ReplyCommentCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The position extra defaults to 0. Positions at or beyond the loaded list's size are
            // ignored.
            if (list != null && intent.getIntExtra(REPLYPosition, 0) < list.size()) {
                // The position is read again with the same default 0, so it is the index checked
                // above.
                ImageDetailCommentData data = list.get(intent.getIntExtra(REPLYPosition, 0));
                // Entries with an empty userId are ignored, so the reply mode stays unchanged.
                if (!TextUtils.isEmpty(data.userId)) {
                    // The user id string must parse as an int to become the reply target.
                    repltid = Integer.parseInt(data.userId);
                    repltname = data.nickname;
                    // The hint names the reply target so the user can see the box is in reply
                    // mode.
                    mPreImeEditText.setHint("回复" + repltname + ":");
                    if (!MWTUserManager.getInstance().isLoaded()) {
                        TiplandingDialogUtil.loadMessage(mContext, getResources().getString(R.string.loaded_is_comment));
                    } else if (!MWTUserManager.getInstance().isUserName()) {
                        TiplandingDialogUtil.CheckUserName(mContext);
                    } else {
                        SystemUtils.showKey(mPreImeEditText);
                    }
                }
            }

        }

    }

}
