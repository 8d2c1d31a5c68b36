/*
 * Shows a pull-to-refresh list of circle posts under a header with the user's avatar, and lets the
 * user comment on posts and start picture or story posts. The constructor installs an
 * MWTDataRetriever: pulling down reloads the first page of 15 through CircleListService, and
 * pulling up asks for the next page using the last row's creatTime as the cursor. Broadcast
 * receivers tie the list to the rest of the app. They refresh it after login or upload, update
 * follow state, scroll to the top, and open the bottom comment popup. The comment broadcast stores
 * activityId, replyuserid and position, and addComment later uses them to post the comment and
 * update the row. The two popups are static fields built in initPop and initPopBottom. The
 * receivers and the header click check that they exist before using them.
 */
package com.galnerex.weitu.app.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.CircleListData;
import com.galnerex.weitu.app.protocol.CircleListResult;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.SmsCodeData;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.service.CircleListService;
import com.galnerex.weitu.app.ui.Article.EditArticleActivity;
import com.galnerex.weitu.app.ui.common.MWTDataRetriever;
import com.galnerex.weitu.app.ui.common.PreImeEditText;
import com.galnerex.weitu.app.ui.photo.Bimp;
import com.galnerex.weitu.app.ui.photo.ImageItem;
import com.galnerex.weitu.app.ui.photo.PictureUtil;
import com.galnerex.weitu.app.ui.search.OnSearchListener;
import com.galnerex.weitu.app.ui.user.LocalAlbumActivity;
import com.galnerex.weitu.app.ui.user.UpLoadPictureActivity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.lcsky.SVProgressHUD;

/**
 * Builds its views, popups and receivers in initView, called from onCreateView, and unregisters
 * the receivers in onDestroy.
 */
public class PlazaFragment extends Fragment {
    public static final String CIRCLESHARE = "circleShare";
    public static final String CURRENTTIME = "currentTime";
    public static final String HAVEMESSAGE = "HAVEMESSAGE";
    public static final String HAVENOTMESSAGE = "HAVENOTMESSAGE";
    public static final String MESSAGENUMBER = "MESSAGENUMBER";
    /**
     * Request code for the camera intent in photo(); onActivityResult acts only on this code.
     */
    private static final int TAKE_PICTURE = 1;
    public static String STARTMESSAGE = "com.galnerex.startMessage";
    /**
     * One of the three actions CircleUpdateBroast listens for; every action goes through the same
     * handler.
     */
    public static String FRUSH = "com.galnerex.frushCilcleBoardcast";
    /**
     * Extra keys read by CircleUpdateBroast; a missing extra defaults to 0 and false.
     */
    public static String CIRCLEUSERID = "CIRCLEUSERID";
    public static String CIRCLEFOLLOWED = "CIRCLEFOLLOWED";
    /**
     * Static, so the comment popup is shared by every instance and replaced whenever initPop runs
     * again. hideKeyBoardcast and the send and parent listeners dismiss it, and commentBroad shows
     * it.
     */
    private static PopupWindow pop = null;
    /**
     * Static camera and album popup built in initPopBottom; headClick does nothing until it
     * exists.
     */
    private static PopupWindow popCamera = null;
    /**
     * Reply context set by commentBroad and read by addComment when the post succeeds or is
     * retried.
     */
    private long activityId;
    private PlazaAdapter adapter;
    private PreImeEditText commentText;
    private MWTDataRetriever dataRetriver;
    private GoTopBroadCast goTopBroadCast;
    private View headView;
    private RelativeLayout join_palza;
    private RelativeLayout ll_popup;
    private LinearLayout ll_popup_camera;
    /**
     * First page from the last successful refresh; the load-more success path skips the adapter
     * update while it is still null.
     */
    private ArrayList<CircleListData> mCircleListData;
    private CircleUpdateBroast mCircleUpdateBroast;
    private Context mContext;
    private ImageView mHaveMesageRemark;
    private RelativeLayout new_palza_tab;
    private OnSearchListener onSearchListener;
    private PullToRefreshListView plazaListView;
    private ImageView plaza_iv_avatar;
    private ImageView plaza_serach;
    private ListView plazalistview;
    private View popcaview;
    private ReceiveBroadCast receiveBroadCast;
    private String replyuserid;
    protected SharedPreferences sharedPreferences;
    private UmengShareUtils umengShareUtils;
    private UserInfoData userInfoData;
    /**
     * Guards register and unregister so each pair runs once; unregister also removes the three
     * receivers added in initView.
     */
    private boolean isRegister = false;
    private int position = 0;
    /**
     * Directory and file name of the camera output under external storage. photo() and
     * onActivityResult build the same path from them, e.g. <external
     * storage>/com.galnerex/galnerex_temp.jpg, so the two must stay in step.
     */
    String localTempImgDir = "com.galnerex";
    String localTempImgFileName = "galnerex_temp.jpg";
    /**
     * True by default. goSerach sets it false, so the next time the fragment becomes visible it
     * skips one user-info refresh, then it resets to true.
     */
    private boolean nofrush = true;
    View.OnClickListener searchClick = new View.OnClickListener() {
        public void onClick(View v) {
            PlazaFragment.this.goSerach();
        }
    };
    View.OnClickListener headClick = new View.OnClickListener() {
        public void onClick(View v) {
            // Goes through goActivity(0), which applies the login check before opening the camera
            // popup.
            if (PlazaFragment.popCamera != null) {
                PlazaFragment.this.goActivity(0);
            }
        }
    };
    /**
     * Closes the comment popup when another screen broadcasts the hide-keyboard action.
     */
    private BroadcastReceiver hideKeyBoardcast = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (PlazaFragment.pop != null) {
                PlazaFragment.pop.dismiss();
            }
        }
    };
    /**
     * Opens the comment bar for the post named in the broadcast; initPop must already have created
     * commentText, ll_popup and pop.
     */
    private BroadcastReceiver commentBroad = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            PlazaFragment.this.commentText.setFocusable(true);
            PlazaFragment.this.commentText.setFocusableInTouchMode(true);
            PlazaFragment.this.commentText.requestFocus();
            // The keyboard is requested 500 ms later, after the popup below has been shown and
            // holds the focused field.
            new Timer().schedule(new TimerTask() {
                public void run() {
                    ((InputMethodManager) PlazaFragment.this.commentText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(PlazaFragment.this.commentText, 0);
                }
            }, 500);
            // Missing extras give 0, null and 0; these values stay until the next comment
            // broadcast.
            PlazaFragment.this.activityId = intent.getLongExtra("activityId", 0);
            PlazaFragment.this.replyuserid = intent.getStringExtra("replyuserid");
            PlazaFragment.this.position = intent.getIntExtra("position", 0);
            MWTUserManager.getInstance().getmCurrentUser();
            PlazaFragment.this.commentText.setHint("输入评论内容");
            // A freshly inflated layout that is never attached; it serves only as the anchor view
            // passed to showAtLocation.
            View parentView = PlazaFragment.this.getActivity().getLayoutInflater().inflate(R.layout.fragment_new_circle, null);
            PlazaFragment.this.ll_popup.startAnimation(AnimationUtils.loadAnimation(PlazaFragment.this.getActivity(), R.anim.activity_translate_in));
            // The comment bar is anchored to the bottom of the window.
            PlazaFragment.pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            // Cleared each time so the text from an earlier comment does not carry over to the
            // next post.
            PlazaFragment.this.commentText.setText("");
        }
    };

    public class GoTopBroadCast extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (PlazaFragment.this.plazalistview != null) {
                // Row 0 is the header view added in initView, so this scrolls to the very top.
                PlazaFragment.this.plazalistview.setSelection(0);
            }
        }
    }

    private class CircleUpdateBroast extends BroadcastReceiver {
        private CircleUpdateBroast() {
        }

        public void onReceive(Context context, Intent intent) {
            // Any of the three registered actions lands here; the adapter receives the user id and
            // followed flag as sent, or 0 and false if they are missing.
            int userId = intent.getIntExtra(PlazaFragment.CIRCLEUSERID, 0);
            boolean flag = intent.getBooleanExtra(PlazaFragment.CIRCLEFOLLOWED, false);
            if (PlazaFragment.this.adapter != null) {
                PlazaFragment.this.adapter.updateCircle(userId, flag);
            }
        }
    }

    public class ReceiveBroadCast extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
            // Login, upload success and image deletion all trigger the same reload of the user
            // info and the first page.
            PlazaFragment.this.updateUserInfoData(false);
            PlazaFragment.this.performRefresh();
        }
    }

    public PlazaFragment() {
        // Both methods check the adapter, so a refresh before initView has built it reports
        // success at once and only stops the spinners.
        setDataRetriver(new MWTDataRetriever() {
            public void refresh(MWTCallback callback) {
                if (PlazaFragment.this.adapter != null) {
                    PlazaFragment.this.getCircleListData(callback);
                } else if (callback != null) {
                    callback.success();
                }
            }

            public void loadMore(MWTCallback callback) {
                if (PlazaFragment.this.adapter != null) {
                    PlazaFragment.this.loadCircleListMore(callback);
                } else if (callback != null) {
                    callback.success();
                }
            }
        });
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.plazafragment_view, container, false);
        // Set before initView, which uses mContext for inflation, image loading and receiver
        // registration.
        this.mContext = getActivity();
        this.umengShareUtils = UmengShareUtils.getInstall(getActivity());
        initView(fragmentView);
        return fragmentView;
    }

    /**
     * Only becoming visible has an effect; hiding the fragment changes nothing.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (this.nofrush) {
                updateUserInfoData(false);
            }
            this.nofrush = true;
        }
    }

    /**
     * The order matters. The header is added before setAdapter, and the adapter exists before
     * performRefresh so the retriever fetches data instead of short-circuiting. initPop runs
     * before the receivers are registered, so commentBroad never meets a null commentText.
     */
    private void initView(View view) {
        this.plazaListView = (PullToRefreshListView) view.findViewById(R.id.plazaListView);
        this.plazaListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                PlazaFragment.this.performRefresh();
            }

            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                PlazaFragment.this.performLoadMore();
            }
        });
        this.headView = View.inflate(this.mContext, R.layout.plaza_head, null);
        this.headView.setOnClickListener(this.headClick);
        this.plaza_iv_avatar = (ImageView) this.headView.findViewById(R.id.plaza_iv_avatar);
        // Asynchronous; the avatar is set when the user info returns, because plaza_iv_avatar has
        // been found just above.
        updateUserInfoData(false);
        this.plazalistview = this.plazaListView.getRefreshableView();
        this.plazalistview.addHeaderView(this.headView);
        this.adapter = new PlazaAdapter(getActivity(),this.mContext);
        this.adapter.setUmengShareUtils(this.umengShareUtils);
        this.plazalistview.setAdapter(this.adapter);
        performRefresh();
        initPop();
        initPopBottom();
        register();
        recevieceBroast();
        recevieceCircleBroast();
        receviceTopBroast();
    }

    /**
     * With isFrist true, the fresh user data is stored but the avatar and list are not redrawn.
     */
    public void updateUserInfoData(final boolean isFrist) {
        MWTUserManager.getInstance().refreshCurrentUserInfo(this.mContext, new MWTCallback() {
            public void success() {
                PlazaFragment.this.userInfoData = MWTUserManager.getInstance().getmCurrentUser();
                if (!isFrist) {
                    PlazaFragment.this.updateAvatarImageView();
                }
            }

            public void failure(MWTError error) {
            }
        });
    }

    public void updateAvatarImageView() {
        if (this.userInfoData != null) {
            if (this.userInfoData.avatar != null) {
                // Loads the avatar into an 85 dp square, converted to pixels for the screen
                // density.
                ImageLoaderManager.getImageLoaderManager(this.mContext).setloadImageSmall(this.userInfoData.avatar, this.plaza_iv_avatar, SystemUtils.dip2px(this.mContext, 85.0f), SystemUtils.dip2px(this.mContext, 85.0f), ImageLoaderManager.AVATAR);
            } else {
                this.plaza_iv_avatar.setImageResource(R.drawable.icon_default_avatar);
            }
            // Redraws the rows as well, since they may depend on the current user.
            this.adapter.notifyDataSetChanged();
        }
    }

    private void recevieceCircleBroast() {
        this.mCircleUpdateBroast = new CircleUpdateBroast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("FOLLOWCHANGESUCCESS");
        filter.addAction("AssertLikeMoreAdapter");
        filter.addAction(FRUSH);
        this.mContext.registerReceiver(this.mCircleUpdateBroast, filter);
    }

    private void recevieceBroast() {
        this.receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galnerex.weitu.LoginSuccess");
        filter.addAction("com.quanjign.UPLOADPICTURESUCCESS");
        filter.addAction("com.galnerex.deleteimage");
        this.mContext.registerReceiver(this.receiveBroadCast, filter);
    }

    private void receviceTopBroast() {
        this.goTopBroadCast = new GoTopBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galnerex.weitu.ui.circle.gotop");
        this.mContext.registerReceiver(this.goTopBroadCast, filter);
    }

    /**
     * Both outcomes stop the pull animation and dismiss the progress HUD; a failure also shows a
     * toast with the error's prompt text.
     */
    private void performRefresh() {
        if (this.dataRetriver != null) {
            this.dataRetriver.refresh(new MWTCallback() {
                public void success() {
                    PlazaFragment.this.stopRefreshAnimation();
                    SVProgressHUD.dismiss(PlazaFragment.this.mContext);
                }

                public void failure(MWTError error) {
                    Toast.makeText(PlazaFragment.this.getActivity(), error.getMessageWithPrompt("刷新失败"), Toast.LENGTH_SHORT).show();
                    PlazaFragment.this.stopRefreshAnimation();
                    SVProgressHUD.dismiss(PlazaFragment.this.mContext);
                }
            });
        }
    }

    private void performLoadMore() {
        if (this.dataRetriver != null) {
            this.dataRetriver.loadMore(new MWTCallback() {
                public void success() {
                    PlazaFragment.this.stopRefreshAnimation();
                    SVProgressHUD.dismiss(PlazaFragment.this.mContext);
                }

                public void failure(MWTError error) {
                    Toast.makeText(PlazaFragment.this.getActivity(), error.getMessageWithPrompt("无法加载更多"), Toast.LENGTH_SHORT).show();
                    PlazaFragment.this.stopRefreshAnimation();
                    SVProgressHUD.dismiss(PlazaFragment.this.mContext);
                }
            });
        }
    }

    private void getCircleListData(final MWTCallback callback) {
        // The -1 cursor asks for the first page, in pages of 15. The callback runs only when the
        // service holds a parsed result. Cache responses do nothing here.
        CircleListService.getInstall(this.mContext).getCircleList(-1, 15, -1, new OnAsyncHttpResultListener() {
            public void onSuccess(String result) {
                CircleListResult mCircleListResult = CircleListService.getInstall(PlazaFragment.this.mContext).getmCircleList();
                // A null parsed result ends the request quietly, without calling the callback or
                // stopping the animation.
                if (mCircleListResult != null) {
                    if (PlazaFragment.this.mCircleListData != null) {
                        PlazaFragment.this.mCircleListData.clear();
                    }
                    // The new page replaces the field by reference, and refresh mode 1 is passed
                    // to the adapter; loadCircleListMore passes mode 2.
                    PlazaFragment.this.mCircleListData = mCircleListResult.data;
                    if (!(PlazaFragment.this.adapter == null || PlazaFragment.this.mCircleListData == null)) {
                        PlazaFragment.this.adapter.setmCircleListData(1, PlazaFragment.this.mCircleListData);
                    }
                    PlazaFragment.this.stopRefreshAnimation();
                    callback.success();
                }
            }

            // A network failure handles its own toast, animation and HUD here without going
            // through the callback.
            public void onFailure(int errorCode, String errorMsg) {
                Toast.makeText(PlazaFragment.this.getActivity(), "刷新失败", Toast.LENGTH_SHORT).show();
                PlazaFragment.this.stopRefreshAnimation();
                SVProgressHUD.dismiss(PlazaFragment.this.mContext);
            }

            public void onCache(int requestCode, String results) {
            }
        });
    }

    /**
     * Pages backwards from the oldest loaded item. The last adapter row's creatTime is the cursor,
     * and the index is clamped to 0 when the adapter is empty. With 16 rows, row 15's creatTime is
     * sent. A creatTime of -1, or a null item, sends no request and reports success at once.
     */
    public void loadCircleListMore(final MWTCallback callback) {
        int i = 0;
        if (this.adapter.getCount() - 1 >= 0) {
            i = this.adapter.getCount() - 1;
        }
        CircleListData data = (CircleListData) this.adapter.getItem(i);
        // Any other creatTime is sent unchanged as the cursor, with the same page size of 15 as a
        // refresh.
        if (data != null && data.creatTime != -1) {
            CircleListService.getInstall(this.mContext).getCircleList(data.creatTime, 15, -1, new OnAsyncHttpResultListener() {
                public void onSuccess(String result) {
                    CircleListResult mCircleListResult = CircleListService.getInstall(PlazaFragment.this.mContext).getmCircleList();
                    if (mCircleListResult != null) {
                        // Rows are handed on only after a refresh has filled mCircleListData and
                        // the new page carries data.
                        if (!(PlazaFragment.this.adapter == null || PlazaFragment.this.mCircleListData == null || mCircleListResult.data == null)) {
                            PlazaFragment.this.adapter.setmCircleListData(2, mCircleListResult.data);
                        }
                        PlazaFragment.this.stopRefreshAnimation();
                        callback.success();
                    }
                }

                // A failure stops the pull animation and nothing more.
                public void onFailure(int errorCode, String errorMsg) {
                    PlazaFragment.this.stopRefreshAnimation();
                }

                public void onCache(int requestCode, String results) {
                }
            });
        } else if (callback != null) {
            callback.success();
        }
    }

    public void setDataRetriver(MWTDataRetriever dataRetriver) {
        this.dataRetriver = dataRetriver;
    }

    /**
     * Needed after every request, or the pull-to-refresh header stays in its loading state.
     */
    private void stopRefreshAnimation() {
        if (this.plazaListView != null) {
            this.plazaListView.onRefreshComplete();
        }
    }

    /**
     * These two receivers are registered on the activity; since mContext is the same activity,
     * unregister can remove all five through getActivity().
     */
    private void register() {
        if (!this.isRegister) {
            getActivity().registerReceiver(this.commentBroad, new IntentFilter("com.galnerex.sendComment"));
            getActivity().registerReceiver(this.hideKeyBoardcast, new IntentFilter("com.galnerex.hideKeyboard"));
            this.isRegister = true;
        }
    }

    /**
     * Runs after the view is gone; unregister still needs the activity, so getActivity() must be
     * non-null here.
     */
    public void onDestroy() {
        super.onDestroy();
        unregister();
    }

    /**
     * Removes both the two receivers from register() and the three added in initView, all under
     * one flag.
     */
    private void unregister() {
        if (this.isRegister) {
            getActivity().unregisterReceiver(this.commentBroad);
            getActivity().unregisterReceiver(this.hideKeyBoardcast);
            getActivity().unregisterReceiver(this.goTopBroadCast);
            if (this.receiveBroadCast != null) {
                getActivity().unregisterReceiver(this.receiveBroadCast);
            }
            if (this.mCircleUpdateBroast != null) {
                getActivity().unregisterReceiver(this.mCircleUpdateBroast);
            }
            this.isRegister = false;
        }
    }

    /**
     * Builds the bottom comment bar once. Focusable lets the edit text take the keyboard, and the
     * background drawable together with outside-touchable lets a tap outside or the back key close
     * it.
     */
    public void initPop() {
        pop = new PopupWindow(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.view_popup_comment, null);
        this.ll_popup = (RelativeLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        this.commentText = (PreImeEditText) view.findViewById(R.id.commentText);
        Button send = (Button) view.findViewById(R.id.send);
        // A tap on the dimmed area around the bar closes it and stops its slide-in animation.
        parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PlazaFragment.pop.dismiss();
                PlazaFragment.this.ll_popup.clearAnimation();
            }
        });
        // Hides the keyboard on any touch and returns false, so the click listener above still
        // receives the tap and closes the popup.
        parent.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                ((InputMethodManager) PlazaFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(PlazaFragment.this.commentText.getWindowToken(), 0);
                PlazaFragment.this.commentText.clearFocus();
                return false;
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The first check catches a field with no text at all and shows a 2000 ms HUD.
                // Text of only spaces, e.g. "   ", passes here but fails the trimmed check below
                // and gets a toast instead.
                if (TextUtils.isEmpty(PlazaFragment.this.commentText.getText().toString())) {
                    SVProgressHUD.showInViewWithoutIndicator(PlazaFragment.this.getActivity(), "请输入评论内容", 2000);
                    return;
                }
                ((InputMethodManager) PlazaFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(PlazaFragment.this.commentText.getWindowToken(), 0);
                PlazaFragment.this.commentText.clearFocus();
                if (!PlazaFragment.this.commentText.getText().toString().trim().isEmpty()) {
                    // Comments of 200 or more characters are refused and the popup stays open; 199
                    // characters are sent.
                    if (PlazaFragment.this.commentText.getText().toString().length() >= 200) {
                        Toast.makeText(PlazaFragment.this.mContext, "您的评论内容过长", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // The popup closes only after the text passed every check; on any refusal
                        // it stays open with the text kept.
                        PlazaFragment.this.addComment(PlazaFragment.this.commentText.getText().toString());
                        PlazaFragment.pop.dismiss();
                        PlazaFragment.this.ll_popup.clearAnimation();
                    }
                } else {
                    Toast.makeText(PlazaFragment.this.mContext, "评论不能为空，请输入内容", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts the comment for the stored activityId and reads the reply's success flag. On success
     * the adapter row at the stored position gets the new text. On a false flag or a network
     * failure a dialog offers a retry that calls this method again with the same content. The
     * retry reads the reply fields at that moment.
     */
    private void addComment(final String content) {
        CircleManager.getInstall(this.mContext).getCircleComment(this.activityId, content, new OnAsyncHttpResultListener() {
            public void onSuccess(String s) {
                Gson gson = new Gson();
                try {
                    if (gson.fromJson(s, SmsCodeData.class).success) {
                        PlazaFragment.this.adapter.updateView(content, PlazaFragment.this.replyuserid, PlazaFragment.this.activityId, PlazaFragment.this.position);
                    } else {
                        new AlertDialog.Builder(PlazaFragment.this.getActivity()).setTitle("提示").setMessage("发布失败，再试一次？").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                PlazaFragment.this.addComment(content);
                            }
                        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed is printed and dropped; the user sees neither
                    // the update nor the retry dialog.
                    e.printStackTrace();
                }
            }

            public void onFailure(int i, String s) {
                new AlertDialog.Builder(PlazaFragment.this.getActivity()).setTitle("提示").setMessage("发布失败，再试一次？").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PlazaFragment.this.addComment(content);
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }

            public void onCache(int i, String s) {
            }
        });
    }

    /**
     * Builds the bottom menu with camera, album, story and cancel. Each choice closes the popup
     * and stops its animation.
     */
    public void initPopBottom() {
        popCamera = new PopupWindow(getActivity());
        this.popcaview = getActivity().getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        this.ll_popup_camera = (LinearLayout) this.popcaview.findViewById(R.id.ll_popup);
        popCamera.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popCamera.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popCamera.setBackgroundDrawable(new BitmapDrawable());
        popCamera.setFocusable(true);
        popCamera.setOutsideTouchable(true);
        popCamera.setContentView(this.popcaview);
        RelativeLayout parent = (RelativeLayout) this.popcaview.findViewById(R.id.parent);
        Button bt1 = (Button) this.popcaview.findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) this.popcaview.findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) this.popcaview.findViewById(R.id.item_popupwindows_cancel);
        // The story row is hidden in the layout and shown only in this fragment's copy of the
        // menu.
        this.popcaview.findViewById(R.id.ll_sendLocalAlbum).setVisibility(View.VISIBLE);
        Button btSendLocal = (Button) this.popcaview.findViewById(R.id.item_popupwindows_LocalAlbum);
        parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PlazaFragment.popCamera.dismiss();
                PlazaFragment.this.ll_popup_camera.clearAnimation();
            }
        });
        bt1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each path clears the shared selection first, so the next screen starts from an
                // empty set of pictures.
                Bimp.tempSelectBitmap.clear();
                PlazaFragment.this.photo();
                PlazaFragment.popCamera.dismiss();
                PlazaFragment.this.ll_popup_camera.clearAnimation();
            }
        });
        // Opens the album picker with source code 2.
        bt2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bimp.tempSelectBitmap.clear();
                Intent intent = new Intent(PlazaFragment.this.getActivity(), LocalAlbumActivity.class);
                intent.putExtra("title", "发布图片");
                intent.putExtra("com.galnerex.sourceInfo", 2);
                PlazaFragment.this.startActivity(intent);
                PlazaFragment.popCamera.dismiss();
                PlazaFragment.this.ll_popup_camera.clearAnimation();
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PlazaFragment.popCamera.dismiss();
                PlazaFragment.this.ll_popup_camera.clearAnimation();
            }
        });
        btSendLocal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A saved draft file in app storage decides the path. With a draft, a dialog
                // either reopens the editor from the file (ISFROMFILE 1) or deletes the draft and
                // opens the album with source code 0. Without one, the album opens at once. The
                // popup closes right away in both cases, while the dialog is still open.
                Bimp.tempSelectBitmap.clear();
                final File f = new File(PlazaFragment.this.mContext.getFilesDir(), "MyArticles.dat");
                if (f.exists()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PlazaFragment.this.mContext);
                    builder.setMessage(PlazaFragment.this.mContext.getResources().getString(R.string.alertContinueDialog_tip));
                    builder.setPositiveButton(PlazaFragment.this.mContext.getResources().getString(R.string.alertDialog_positive), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(PlazaFragment.this.mContext, EditArticleActivity.class);
                            intent.putExtra("ISFROMFILE", 1);
                            PlazaFragment.this.startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(PlazaFragment.this.mContext.getResources().getString(R.string.alertDialog_negative), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            f.delete();
                            Intent intent = new Intent(PlazaFragment.this.mContext, LocalAlbumActivity.class);
                            intent.putExtra("title", "发布图文故事");
                            intent.putExtra("com.galnerex.sourceInfo", 0);
                            PlazaFragment.this.startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    Intent intent = new Intent(PlazaFragment.this.mContext, LocalAlbumActivity.class);
                    intent.putExtra("title", "发布图文故事");
                    intent.putExtra("com.galnerex.sourceInfo", 0);
                    PlazaFragment.this.startActivity(intent);
                }
                PlazaFragment.popCamera.dismiss();
                PlazaFragment.this.ll_popup_camera.clearAnimation();
            }
        });
    }

    /**
     * Creates the directory first so the camera can write the full-size photo to the file URI
     * given in EXTRA_OUTPUT; the result returns through onActivityResult with TAKE_PICTURE.
     */
    public void photo() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        new File(Environment.getExternalStorageDirectory() + "/" + this.localTempImgDir).mkdirs();
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + this.localTempImgDir + "/" + this.localTempImgFileName)));
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed to the share helper first, whatever their request code.
        if (this.umengShareUtils != null) {
            this.umengShareUtils.onShareActivityResult(requestCode, resultCode, data);
        }
        // A cancelled capture is ignored.
        if (requestCode == TAKE_PICTURE && resultCode == Activity.RESULT_OK) {
            // Must equal the output path built in photo().
            final String path = Environment.getExternalStorageDirectory() + "/" + this.localTempImgDir + "/" + this.localTempImgFileName;
            new Thread(new Runnable() {
                public void run() {
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setImagePath(path);
                    // Decoding the photo runs off the main thread. The upload screen is started
                    // once the photo has been added.
                    takePhoto.setBitmap(PictureUtil.getSmallBitmap(path));
                    Bimp.tempSelectBitmap.add(takePhoto);
                    // Posting to the list view moves the start of the activity back onto the main
                    // thread.
                    PlazaFragment.this.plazaListView.post(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(PlazaFragment.this.getActivity(), UpLoadPictureActivity.class);
                            intent.putExtra("uponly", true);
                            PlazaFragment.this.startActivity(intent);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * With flag 0, the popup opens only when TiplandingDialogUtil.pleaseLoad returns false; any
     * other flag skips that check.
     */
    private void goActivity(int flag) {
        if (flag != 0 || !TiplandingDialogUtil.pleaseLoad(this.mContext, "请登录后再分享")) {
            View parentView = View.inflate(this.mContext, R.layout.activity_info_user_item, null);
            this.popcaview.startAnimation(AnimationUtils.loadAnimation(this.mContext, R.anim.activity_translate_in));
            popCamera.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        }
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    /**
     * The search listener gets a null result, and nofrush is cleared only when a listener is set.
     */
    private void goSerach() {
        if (this.onSearchListener != null) {
            this.onSearchListener.onSearchResult(null);
            this.nofrush = false;
        }
    }
}
