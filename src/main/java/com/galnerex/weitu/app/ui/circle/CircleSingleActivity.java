/*
 * Shows one circle post in a single-row list and lets the user comment on it through a popup at
 * the bottom of the screen. onCreate reads SOURCEINFO. A non-zero value, including -1 when the
 * extra is missing, makes loadFriend load the user named by the userID extra before initCircleData
 * runs; zero calls initCircleData at once, with the signed-in user as author. initCircleData
 * fetches the post given by DYNAMICDATAId and hands it to CircleAdapter. A comment tap in the
 * adapter runs initPop and then showPopowindow, and the send button calls addComment, which
 * updates the row and broadcasts CircleFragment.FRUSH.
 */
package com.galnerex.weitu.app.ui.circle;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.CircleDetailResult;
import com.galnerex.weitu.app.protocol.CircleListData;
import com.galnerex.weitu.app.protocol.FriendDynamicData;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.SmsCodeData;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.UserOtherInfoResult;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.HttpUserManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.CircleListService;
import com.galnerex.weitu.app.protocol.service.ResetTicketService;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.common.PreImeEditText;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.lcsky.SVProgressHUD;

public class CircleSingleActivity extends MWTBase2Activity {
    /**
     * Intent extra key for where the caller came from; CirclePromptFragment passes 1, and 0 means
     * the post is shown with the signed-in user as author.
     */
    public static final String SOURCEINFO = "sourceInfo";
    /**
     * Intent extra key for the circle post id, which initCircleData reads with -1 as its default.
     */
    public static final String DYNAMICDATAId = "DynamicDataId";
    /**
     * Each initPop call replaces it.
     */
    private PopupWindow pop = null;
    private ListView mCircleList;
    private ArrayList<CircleListData> mCircleListData;
    private CircleAdapter mAdapter;
    /**
     * mReplyuserid, mPosition and mActivityId are set when a comment button is tapped, and
     * addComment reads them when the server answers.
     */
    private String mReplyuserid;
    private int mPosition;
    private long mActivityId;
    private RelativeLayout ll_popup;
    private PreImeEditText commentText;
    private Context mContext;
    private UmengShareUtils umengShareUtils;
    private FriendDynamicData mFriendDynamicData;
    /**
     * Author shown on the post when sourceInfo is non-zero; loadFriend fills it before calling
     * initCircleData.
     */
    private UserInfoData userInfoData;
    private int sourceInfo;
    /**
     * Value of the userID extra, which loadFriend parses as a long.
     */
    private String friendId;
    private long circleId;


    /**
     * Any broadcast delivered to this receiver reloads the post from the server.
     */
    public BroadcastReceiver frushCicle = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            initCircleData();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("", "------>" + "CircleSingleActivity");
        setContentView(R.layout.activity_single_circle);
        mContext = this;
        umengShareUtils = UmengShareUtils.getInstall(this);
        setTitleText("\u56fe\u7247\u8be6\u60c5");
        // -1 when the extra is missing, which takes the same friend path as 1.
        sourceInfo = getIntent().getIntExtra(SOURCEINFO, -1);
        // The adapter must exist before either load path can deliver data to it, and before
        // setAdapterListener attaches its listener.
        initList();

        if (sourceInfo != 0) {
            friendId = getIntent().getStringExtra("userID");
            loadFriend();
        } else {
            initCircleData();
        }
        setAdapterListener();
    }

    /**
     * 获取好友信息，成功后加载详情
     */
    private void loadFriend() {
        // The post is loaded only after this user info arrives, because initCircleData then reads
        // userInfoData.
        HttpUserManager.getInstall(mContext).getOtherUserInfo(Long.parseLong(friendId), new OnAsyncHttpResultListener() {
            @Override
            public void onSuccess(String result) {
                UserOtherInfoResult userInfoResult;
                Gson gson = new Gson();
                try {
                    userInfoResult = gson.fromJson(result, UserOtherInfoResult.class);
                    if (userInfoResult != null) {
                        // The code of every parsed response, successful or not, is passed to
                        // ResetTicketService; both of its callbacks are empty.
                        ResetTicketService.getInstall(mContext).getResetTicket(userInfoResult.code, new MWTCallback() {
                            @Override
                            public void success() {

                            }

                            @Override
                            public void failure(MWTError mwtError) {

                            }
                        });
                        // Only a successful response loads the post; an unsuccessful one, a parse
                        // error or onFailure leaves the list empty.
                        if (userInfoResult.success) {
                            userInfoData = userInfoResult.data.user;
                            initCircleData();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onCache(int i, String s) {

            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

    /**
     * 初始化点击事件
     */
    private void setAdapterListener() {
        if (mAdapter != null) {
            // The listener ignores imageType and type and keeps only the reply user, the row
            // position and the activity id.
            mAdapter.setCommentListener(new CircleCommentListener() {

                @Override
                public void onSuccess(String replyuserid, int imageType, int position, long activityId, int type) {
                    // initPop must run first, because showPopowindow uses the commentText and
                    // ll_popup that it creates.
                    initPop();
                    mReplyuserid = replyuserid;
                    mPosition = position;
                    mActivityId = activityId;
                    showPopowindow();
                }
            });
        }
    }

    /**
     * 获取单张的图片详情列表
     */
    private void initCircleData() {
        // This local circleId shadows the field; -1 is sent when the extra is absent.
        long circleId = getIntent().getLongExtra(DYNAMICDATAId, -1);
        CircleListService.getInstall(mContext).getCircleDetail(circleId, new OnAsyncResultListener<CircleDetailResult>() {
            @Override
            public void onCache(int i, CircleDetailResult result) {
                Log.e("", i + "");
            }

            @Override
            public void onSuccess(CircleDetailResult reustlt) {
                if (reustlt != null) {
                    if (reustlt.data != null) {
                        ArrayList<CircleListData> circleListDatas = new ArrayList<>();
                        CircleListData itemData = reustlt.data;
                        // The user on the server's post data is replaced: with the loaded friend
                        // when sourceInfo is non-zero, or else with the signed-in user, or with a
                        // fresh ImageDetailLikeData if nobody is signed in.
                        ImageDetailLikeData userData = new ImageDetailLikeData();
                        if (sourceInfo != 0) {
                            userData.avatar = userInfoData.avatar;
                            userData.id = userInfoData.id;
                            userData.nickName = userInfoData.nickName;
                        } else {
                            UserInfoData userInfoData = MWTUserManager.getInstance().getmCurrentUser();
                            if (userInfoData != null) {
                                userData.avatar = userInfoData.avatar;
                                userData.id = userInfoData.id;
                                userData.nickName = userInfoData.nickName;
                            }
                        }
                        itemData.user = userData;
                        circleListDatas.add(itemData);
                        // The adapter receives a one-item list with mode 1.
                        mAdapter.setmCircleListData(1, circleListDatas);
                    }
                }
            }

            @Override
            public void onFailure(int i, String s) {
                Log.e("", "" + s);
            }
        });
    }

    private void initList() {
        mCircleList = (ListView) findViewById(R.id.single_circle_list);
        mAdapter = new CircleAdapter(this, mContext, false,mCircleList);
        mAdapter.setUmengShareUtils(umengShareUtils);
        mCircleList.setAdapter(mAdapter);
    }


    @Override
    protected void onDestroy() {

        // Detaches listeners from the UmengShareUtils obtained in onCreate before the activity is
        // torn down.
        if (umengShareUtils != null) {
            umengShareUtils.cleanListener();
        }
        super.onDestroy();
        finish();
    }


    public void initPop() {
        // Inflates a fresh comment view on every call, which also replaces ll_popup and
        // commentText.
        pop = new PopupWindow(mContext);
        View view = getLayoutInflater().inflate(R.layout.view_popup_comment, null);
        ll_popup = (RelativeLayout) view.findViewById(R.id.ll_popup);


        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with setOutsideTouchable lets a touch outside the popup
        // dismiss it; setFocusable lets the EditText take keyboard input.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        commentText = (PreImeEditText) view.findViewById(R.id.commentText);
        Button send = (Button) view.findViewById(R.id.send);
        parent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the popup's parent area closes the popup and stops the slide-in
                // animation.
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        parent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                commentText.clearFocus();
                // Returning false lets the same touch still reach the click listener above.
                return false;
            }
        });

        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty text shows a two-second message without a progress indicator and keeps the
                // popup open.
                if (TextUtils.isEmpty(commentText.getText().toString())) {
                    SVProgressHUD.showInViewWithoutIndicator(mContext, "\u8bf7\u8f93\u5165\u8bc4\u8bba\u5185\u5bb9", 2000L);
                } else {
                    SystemUtils.hideKeyboard(mContext, commentText);
                    commentText.clearFocus();
                    // The text is not cleared here; a successful addComment updates the row
                    // with the content passed to it.
                    addComment(commentText.getText().toString());
                    pop.dismiss();
                    ll_popup.clearAnimation();
                }
            }
        });
    }


    /**
     * content is final so the retry dialogs can resend exactly the same text.
     */
    private void addComment(final String content) {
        CircleManager mCircleManager = CircleManager.getInstall(mContext);
        mCircleManager.getCircleComment(mActivityId, content, new OnAsyncHttpResultListener() {
            @Override
            public void onCache(int i, String s) {

            }

            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                SmsCodeData smsCodeData;
                try {
                    smsCodeData = gson.fromJson(result, SmsCodeData.class);
                    // The success flag decides between updating the row and offering a retry; a
                    // response that fails to parse is only printed.
                    if (smsCodeData.success) {
                        // Uses mReplyuserid, mActivityId and mPosition as they are when the answer
                        // arrives, then tells screens listening for FRUSH to reload.
                        mAdapter.updateView(content, mReplyuserid, mActivityId, mPosition);
                        Intent intent = new Intent();
                        intent.setAction(CircleFragment.FRUSH);
                        mContext.sendBroadcast(intent);
                    } else {
                        // Yes calls addComment again with the same content, which can show this
                        // dialog again if the retry also fails; No does nothing.
                        new AlertDialog.Builder(mContext).setTitle("\u63d0\u793a").setMessage("\u53d1\u5e03\u5931\u8d25\uff0c\u518d\u8bd5\u4e00\u6b21\uff1f").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addComment(content);
                            }
                        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, String s) {

                // A transport failure offers the same retry as an unsuccessful answer.
                new AlertDialog.Builder(mContext).setTitle("\u63d0\u793a").setMessage("\u53d1\u5e03\u5931\u8d25\uff0c\u518d\u8bd5\u4e00\u6b21\uff1f").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addComment(content);
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
        });

    }


    private void showPopowindow() {
        // Focus is requested before the popup shows, so the keyboard that the timer opens targets
        // commentText.
        commentText.setFocusable(true);
        commentText.setFocusableInTouchMode(true);
        commentText.requestFocus();

        // The Timer runs once after 500 ms on its own background thread, shows the soft keyboard,
        // then cancels itself so its thread ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) commentText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(commentText, 0);
                timer.cancel();
            }
        }, 500);
        MWTUserManager.getInstance().getmCurrentUser();
        commentText.setHint("\u8f93\u5165\u8bc4\u8bba\u5185\u5bb9");
        View parentView = getLayoutInflater().inflate(R.layout.activity_single_circle, null);
        // The slide-in animation starts on the popup content just before the popup is shown at the
        // bottom of the screen.
        ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.activity_translate_in));
        pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        // The text is cleared after showing, so each popup opens empty.
        commentText.setText("");

    }

}
