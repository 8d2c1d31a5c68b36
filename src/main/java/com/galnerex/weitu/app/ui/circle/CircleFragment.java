package com.galnerex.weitu.app.ui.circle;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.CircleActionResult;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.CircleListData;
import com.galnerex.weitu.app.protocol.CircleListResult;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.ReplaceTOPIC;
import com.galnerex.weitu.app.protocol.SmsCodeData;
import com.galnerex.weitu.app.protocol.StartAdvertisingData;
import com.galnerex.weitu.app.protocol.StartAdvertisingResult;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.CircleListService;
import com.galnerex.weitu.app.ui.Article.EditArticleActivity;
import com.galnerex.weitu.app.ui.Video.MediaHelp;
import com.galnerex.weitu.app.ui.Video.VideoSuperPlayer;
import com.galnerex.weitu.app.ui.activity.Activity_Info;
import com.galnerex.weitu.app.ui.activity.NewActicityActivity;
import com.galnerex.weitu.app.ui.common.MWTDataRetriever;
import com.galnerex.weitu.app.ui.common.PreImeEditText;
import com.galnerex.weitu.app.ui.found.MWTContentActivity;
import com.galnerex.weitu.app.ui.photo.Bimp;
import com.galnerex.weitu.app.ui.photo.ImageItem;
import com.galnerex.weitu.app.ui.photo.PictureUtil;
import com.galnerex.weitu.app.ui.search.SerachActivity;
import com.galnerex.weitu.app.ui.user.CommonSearchView;
import com.galnerex.weitu.app.ui.user.LocalAlbumActivity;
import com.galnerex.weitu.app.ui.user.UpLoadPictureActivity;
import com.galnerex.weitu.app.utils.CicleWriteObject;
import com.galnerex.weitu.app.utils.ErrorUpPic;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;
import com.galnerex.weitu.app.widget.LazyFragment;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.lcsky.SVProgressHUD;

/**
 * 发现广场
 *
 */
public class CircleFragment extends LazyFragment{
	private static final String TAG = CircleFragment.class.getSimpleName();
	/**
	 * Built in onCreateView; many callbacks below use it without a null check, so they assume the
	 * view has been created.
	 */
	private CircleAdapter adapter;

	/**
	 * Handle for the CIRCLESHARE preferences, created lazily by editorCursorTime.
	 */
	protected SharedPreferences sharedPreferences;
	/**
	 * Action name sent by sendBroadcast, with no extras.
	 */
	public static String STARTMESSAGE = "com.galnerex.startMessage";
	/**
	 * One of three actions routed to CircleUpdateBroast, which passes follow changes to the
	 * adapter.
	 */
	public static String FRUSH = "com.galnerex.frushCilcleBoardcast";
	/**
	 * Action for InfoCircleBoardcast; the sender puts a serializable CircleListData under the DATA
	 * extra and the adapter swaps in that row.
	 */
	public static final String InfoCircleBoardcastString = "InfoCircleBoardcastString";
	/**
	 * Extra keys read by CircleUpdateBroast: the user id, with default 0, and the new followed
	 * state, with default false.
	 */
	public static String CIRCLEUSERID = "CIRCLEUSERID";
	public static String CIRCLEFOLLOWED = "CIRCLEFOLLOWED";
	/**
	 * Action received by ActionCircleBoardcast; its extras replace the query filters and trigger a
	 * reload from page 1.
	 */
	public static String ActionCircleBoardcast="ActionCircleBoardcast";
	/**
	 * Set once in the constructor; its refresh and loadMore route to getCircleListData and
	 * loadCircleListMore.
	 */
	private MWTDataRetriever dataRetriver;
	/**
	 * Request codes chained in onActivityResult: a TAKE_PICTURE result opens the image editor with
	 * ACTION_REQUEST_EDITIMAGE, and that result starts the upload screen.
	 */
	private static final int TAKE_PICTURE = 1;
	public final static int ACTION_REQUEST_EDITIMAGE = 9;
	public PullToRefreshListView circlListView;
	private SwipeRefreshLayout swipeLayout;
	/**
	 * Set to true when the user leaves for the app settings screen from the location prompt in the
	 * header.
	 */
	public static boolean LOC = false;
	/**
	 * Static, so every instance shares it; onCreateView assigns the host activity, and most
	 * receivers, dialogs and service calls below use it as their context.
	 */
	public static Context mContext = null;
	/**
	 * Guards register and unregister, so hideKeyBoardcast is registered at most once and is only
	 * unregistered while registered.
	 */
	private boolean isRegister = false;
	private UmengShareUtils umengShareUtils;
	private ReceiveBroadCast receiveBroadCast;
	private boolean nofrush = true;
	/**
	 * Read from the BOOLEAN argument. When true, performRefresh runs without the visibility check
	 * and the success handlers skip the ActionSelectBoardcast broadcast.
	 */
	private boolean ishasCate;
	/**
	 * Coordinates for the category query; with isgps set, a pair of 0 and 0 counts as no location
	 * and shows the open_Gps prompt instead of the list.
	 */
	private double latitude, longitude;
	/**
	 * action keeps the default value and Action holds the current category; getCircleListData and
	 * loadCircleListMore choose their query by comparing the two. If the arguments or a broadcast
	 * omit ACTION, Action becomes null, action.equals(null) is false and the literal comparison
	 * also fails, so the paged category query is used.
	 */
	private String action = "广场";
	private String Action = "广场";
	/**
	 * Tab index sent back in the SELECTP extra of ActionSelectBoardcast after a successful
	 * refresh.
	 */
	private int Position = 0;
	/**
	 * Filters passed unchanged to getCircleActionList; they come from the arguments and from
	 * ActionCircleBoardcast.
	 */
	private boolean isgps = false;
	private int gender = 0;
	private int type = 0;
	private boolean isMp4 = false;
	/**
	 * Rows of the last refresh as handed to the adapter; after an online refresh it is the list
	 * object from the service result. Load-more pages go to the adapter with 2 and are not added
	 * here.
	 */
	private ArrayList<CircleListData> mCircleListData;
	private CircleUpdateBroast mCircleUpdateBroast;
	private boolean isPrepared;
	/**
	 * Reused buffer for the offline refresh: it is cleared, filled with the current rows plus
	 * local pending and failed posts, then handed to the adapter.
	 */
	private ArrayList<CircleListData> errorListdata = new ArrayList<CircleListData>();
	/**弹出输入评论Window**/
	private static PopupWindow pop = null;
	private RelativeLayout ll_popup;
	private PreImeEditText commentText;
	/**
	 * Target of the comment being typed, captured by commentListener and read by addComment or
	 * addreplyComment when the server answers.
	 */
	private String replyuserid;
	private long activityId;
	private View headView;
	private ImageView plaza_iv_avatar;
	private RelativeLayout join_palza;
	/**弹出camera Window**/
	private static PopupWindow popCamera = null;
	private RelativeLayout open_Gps;
	private TextView tv_golocsetting;
	private RelativeLayout homeTab;
	private ImageView mHaveMesageRemark;
	private RelativeLayout tittle_bar;
	
	
	/**
	 * Any message runs performRefresh on the main thread; ReceiveBroadCast posts an empty message
	 * 500 ms after a broadcast.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			performRefresh();
		};
	};
	/**
	 * Shared click handler for the three title-bar views wired in initFindById. Nothing happens
	 * unless TiplandingDialogUtil.IsLogin returns true; then the collect view opens the publish
	 * popup, the information view sends the side-menu broadcast and the message view hides the
	 * unread mark.
	 */
	class myOncl1ikc implements OnClickListener{
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (!TiplandingDialogUtil.IsLogin(mContext)) {
			} else {
				if (id == R.id.new_home_collect) {
					View parentView = getActivity().getLayoutInflater().inflate(R.layout.fragment_new_circle, null);
					ll_popup_camera.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.activity_translate_in));
					popCamera.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
					} else if (id == R.id.new_home_infornation) {// 资讯
				sidlingMene();
				} else if (id == R.id.tilte_message) {// 通知
					if (mHaveMesageRemark != null) {
					mHaveMesageRemark.setVisibility(View.GONE);
					}
					}
			}

		}
		
	}
	/**
	 * User id of the comment being answered, sent by addreplyComment; it is set only when a reply,
	 * with a type other than -1, is started.
	 */
	private int replyId;
	private int imageType;
	private BroadcastReceiver commentBroad = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
		
	};
	/**
	 * -1 means a new comment on the post; any other value is the index in data.comment.list of the
	 * comment being answered, and it is passed to adapter.updatereplyView.
	 */
	private int replytype;
	/**
	 * Dismisses the comment popup when the hideKeyboard action arrives; registered by register in
	 * onCreateView.
	 */
	private BroadcastReceiver hideKeyBoardcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(pop != null) {
				pop.dismiss();
			}
		}
		
	};
	
	/**
	 * Builds the list header: advert slot, join button with avatar, location prompt and search
	 * box. It needs circlListView and mContext, so onCreateView calls it after creating the
	 * adapter; getAdvert fills the advert slot asynchronously.
	 */
	private void addHead() {
		headView = View.inflate(mContext, R.layout.plaza_head, null);
		RelativeLayout rl_adv = (RelativeLayout) headView.findViewById(R.id.rl_adv);
		// ADDADVHEAD is static and read only here, so a change affects only headers built
		// afterwards.
		if (ADDADVHEAD == 0) {
			rl_adv.setVisibility(View.GONE);
		} else {
			rl_adv.setVisibility(View.VISIBLE);
		}
		plaza_iv_avatar = (ImageView) headView.findViewById(R.id.plaza_iv_avatar);
		join_palza = (RelativeLayout) headView.findViewById(R.id.join_palza);
		join_palza.setOnClickListener(headClick);
		open_Gps = (RelativeLayout) headView.findViewById(R.id.open_Gps);
		tv_golocsetting = (TextView) headView.findViewById(R.id.tv_golocsetting);
		// The prompt fills what is left of the screen: the second value from
		// SystemUtils.getDisplayWidth minus 230dp and the navigation bar. For example, 1920 px at
		// density 3 with a 144 px bar gives 1920 - 690 - 144 = 1086 px.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (SystemUtils.getDisplayWidth(mContext)[1]-SystemUtils.dip2px(mContext, 230))-SystemUtils.getNavigationBarHeight(mContext));
		open_Gps.setLayoutParams(layoutParams);
		open_Gps.setVisibility(View.GONE);
		tv_golocsetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens this app's details page in system settings so the user can grant location
				// access.
				LOC = true;
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		        intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
		        startActivity(intent);
			}
		});
		CommonSearchView searchHeaderView=new CommonSearchView(mContext);
		searchHeaderView.setChatLP(mContext);
		searchHeaderView.setFoundBK();
		searchHeaderView.SetText("搜索");
		searchHeaderView.showShow();
		searchHeaderView.setCicleSerach();
		LinearLayout homeSearch=(LinearLayout)headView.findViewById(R.id.qj_home_search);
		homeSearch.addView(searchHeaderView);
		homeSearch.setOnClickListener(new OnClickListener() {
			  public void onClick(View v) {
				  // isFastDoubleClick drops a second tap in quick succession, so the search screen
				  // is not opened twice.
				  if(!SystemUtils.isFastDoubleClick()){
				    Intent intent=new Intent();
				    intent.setClass(mContext, SerachActivity.class);
				    intent.putExtra("WeiTuSerachFragmentISFROM", "found");
					intent.putExtra("ISHOT", true);
				    startActivity(intent);
				    getActivity().overridePendingTransition(R.anim.serachenteralpha, R.anim.serachexitalpha);
				  }
			   }
		  });
		
		getAdvert(headView);
		// Added as a header of the inner ListView; the scroll and video code below turn list
		// positions into data indexes by subtracting 2.
		circlListView.getRefreshableView().addHeaderView(headView);
	}
	/**
	 * Join button in the header; opens the publish popup through goActivity(0), which asks for
	 * login first, and does nothing until initPopBottom has run.
	 */
	OnClickListener headClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (popCamera != null) {
			goActivity(0);
			}
		}
	};
	/**
	 * Called by the adapter when the user taps comment or reply on a post. type -1 starts a new
	 * comment; any other type is a comment index in that post and starts a reply to that comment's
	 * author.
	 */
	CircleCommentListener commentListener = new CircleCommentListener() {
		
		@Override
		public void onSuccess(String	cReplyuserid, int cImageType, int cPosition, long cActivityId, int type) {

			// Focus is requested before the popup shows, so the delayed keyboard call below has a
			// focused target.
			commentText.setFocusable(true);
			commentText.setFocusableInTouchMode(true);
			commentText.requestFocus();
			
			// The keyboard is requested 500 ms later, after the popup has had time to appear; the
			// timer cancels itself after its single run.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask()
			{
				public void run()
				{
					InputMethodManager inputManager = (InputMethodManager) commentText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(commentText, 0);
					timer.cancel();
				}

			}, 500);
			if(type==-1){
				replytype=type;
				activityId = cActivityId;
				replyuserid = cReplyuserid;
				// The targets are stored in fields because the send button and the server
				// callbacks read them later, not these parameters.
				position = cPosition;
				imageType=cImageType;
				commentText.setHint("输入评论内容");
				View	parentView = getActivity().getLayoutInflater().inflate(R.layout.fragment_new_circle, null);
				ll_popup.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.activity_translate_in));
				if(parentView!=null){
					try {
						// Any exception from showing the popup is ignored; the fields above stay
						// set.
						if(pop!=null){pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);}
					} catch (Exception e) {}
					
				}
				
				// Clears any draft left from an earlier comment.
				commentText.setText("");
			}else{
				replytype=type;
				activityId = cActivityId;
				replyuserid = cReplyuserid;
				position = cPosition;
				imageType=cImageType;
				// The reply target is looked up in the adapter's current rows: cPosition must
				// index a post and type an entry of its comment list, or get throws. For example,
				// type 2 answers the third comment, and the hint shows its nickname.
				CircleListData data=adapter.getmCircleListData().get(cPosition);
				replyId=data.comment.list.get(type).userId;
				commentText.setHint("回复"+data.comment.list.get(type).nickname+":");
				View	parentView = getActivity().getLayoutInflater().inflate(R.layout.fragment_new_circle, null);
				ll_popup.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.activity_translate_in));
				if(parentView!=null){
					try {
						if(pop!=null){pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);}
					} catch (Exception e) {}
				}
				commentText.setText("");
			}
		}
	};
	/**
	 * Adapter row of the post being commented on, passed to adapter.updateView or updatereplyView
	 * on success.
	 */
	private int position = 0;
	/** 发布布局 **/
	private LinearLayout ll_popup_camera;
	private View popcaview;
	/**
	 * performRefresh runs only while this is false, unless ishasCate is set; the refresh paths set
	 * it back to false.
	 */
	private boolean mHasLoadedOnce = false;
	/**
	 * Builds the comment popup and wires its buttons; onCreateView calls it before any comment can
	 * start. A background drawable plus outside-touchable lets a tap outside close the window, and
	 * focusable lets the edit text take the keyboard.
	 */
	public void initPop() {
		pop = new PopupWindow(this.getActivity());  
        View view = this.getActivity().getLayoutInflater().inflate(R.layout.view_popup_comment, null);  
        ll_popup = (RelativeLayout) view.findViewById(R.id.ll_popup);  
        pop.setWidth(LayoutParams.MATCH_PARENT);  
        pop.setHeight(LayoutParams.WRAP_CONTENT);  
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);  
        pop.setOutsideTouchable(true);  
        pop.setContentView(view);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        commentText = (PreImeEditText) view.findViewById(R.id.commentText);  
        Button send = (Button) view.findViewById(R.id.send);
        parent.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();  
				ll_popup.clearAnimation();  
			}
		});
        // Returning false lets the same touch still reach the click listener above, so one tap
        // both hides the keyboard and dismisses the popup.
        parent.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
				commentText.clearFocus();
				return false;
			}
		});
        send.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Order of checks: empty text shows a hint, whitespace-only text shows a toast,
				// and 200 characters or more are rejected, so 199 characters are sent and 200 are
				// not. The popup closes only when a request is sent.
				if (TextUtils.isEmpty(commentText.getText().toString())) {
					SVProgressHUD.showInViewWithoutIndicator(getActivity(), "请输入评论内容", 2000);
				}else {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
					commentText.clearFocus();
					// replytype picks the request: -1 posts a comment on the post, and any other
					// value posts a reply to replyId.
					if(replytype==-1){
						if (!commentText.getText().toString().trim().isEmpty()) {
						if (commentText.getText().toString().length()>=200) {
							Toast.makeText(mContext, "您的评论内容过长", Toast.LENGTH_SHORT).show();
							} else {
								addComment(commentText.getText().toString());
								pop.dismiss();  
								ll_popup.clearAnimation();  
							}  
						}else{
							Toast.makeText(mContext, "评论不能为空，请输入内容", Toast.LENGTH_SHORT).show();
						} 
					}else{
						if (!commentText.getText().toString().trim().isEmpty()) {
						if (commentText.getText().toString().length()>=200) {
							Toast.makeText(mContext, "您的评论内容过长", Toast.LENGTH_SHORT).show();
							} else {
								addreplyComment(commentText.getText().toString());
								pop.dismiss();  
								ll_popup.clearAnimation();  
							}  
						}else{
							Toast.makeText(mContext, "评论不能为空，请输入内容", Toast.LENGTH_SHORT).show();
						} 
					}
				}
			}
		});
	}
	private void register(){
		if (isRegister == false) {		
			IntentFilter filter2 = new IntentFilter("com.galnerex.hideKeyboard");
			getActivity().registerReceiver(hideKeyBoardcast, filter2);
			isRegister = true;
		}
	}
	private void unregister(){
		if (isRegister == true) {
			this.getActivity().unregisterReceiver(hideKeyBoardcast);
			isRegister = false;
		}
		
	}

	/**
	 * Posts a comment on activityId. The JSON answer is parsed as SmsCodeData: on success the text
	 * is added to the row through adapter.updateView, otherwise the server message is shown if
	 * present. replyuserid, activityId and position are read when the answer arrives, so they hold
	 * the latest target at that moment. A parse error is only printed.
	 */
	private void addComment(final String content) {
		CircleManager circleManager=CircleManager.getInstall(mContext);
		circleManager.getCircleComment(activityId, content, new OnAsyncHttpResultListener(){

			@Override
			public void onSuccess(String json) {
					Gson gson = new Gson();
					try{
						SmsCodeData smsCodeData = gson.fromJson(json, SmsCodeData.class);
						if (smsCodeData.success) {
							adapter.updateView(content, replyuserid, activityId, position);
						} else {
						     if(!TextUtils.isEmpty(smsCodeData.msg)){
								SVProgressHUD.showInViewWithoutIndicator(mContext, smsCodeData.msg, 2000);
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int code, String message) {
					// On a network failure the user may retry: yes calls addComment again with the
					// same text, and no does nothing.
					new android.app.AlertDialog.Builder(CircleFragment.this.getActivity())
					.setTitle("提示")
					.setMessage("发布失败，再试一次？")
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

					    public void onClick(DialogInterface dialog, int which) {
					  		addComment(content);
					    }

					})
					.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

					    public void onClick(DialogInterface dialog, int which) {
					    }
					})
					.show();	
				}

				@Override
				public void onCache(int code, String json) {
				}
				
		});
	}
	/**
	 * Same flow as addComment, but it sends replyId as the user being answered and, on success,
	 * passes replytype so the adapter can place the reply.
	 */
	private void addreplyComment(final String content) {
		CircleManager circleManager=CircleManager.getInstall(mContext);
		circleManager.getCircleUserComment(activityId, content, replyId,new OnAsyncHttpResultListener(){
			
			@Override
			public void onSuccess(String json) {
				Gson gson = new Gson();
				try{
					SmsCodeData smsCodeData = gson.fromJson(json, SmsCodeData.class);
					if (smsCodeData.success) {
						adapter.updatereplyView(content, replyuserid, activityId, position,replytype);
					} else {
						if(!TextUtils.isEmpty(smsCodeData.msg)){
							SVProgressHUD.showInViewWithoutIndicator(mContext, smsCodeData.msg, 2000);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int code, String message) {
				new android.app.AlertDialog.Builder(CircleFragment.this.getActivity())
				.setTitle("提示")
				.setMessage("发布失败，再试一次？")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						addreplyComment(content);
					}
					
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();	
			}
			
			@Override
			public void onCache(int code, String json) {
			}
			
		});
	}
	/**
	 * Builds the publish popup. Camera clears the selected images and starts photo(); the album
	 * and edit buttons call Publish.publishPicture with 2 and 1; cancel and a tap outside only
	 * close it. Each action button closes the popup right after starting its action.
	 */
	public void initPopBottom() {
		popCamera = new PopupWindow(getActivity());
		popcaview = getActivity().getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		ll_popup_camera = (LinearLayout) popcaview.findViewById(R.id.ll_popup);
		popCamera.setWidth(LayoutParams.MATCH_PARENT);
		popCamera.setHeight(LayoutParams.WRAP_CONTENT);
		popCamera.setBackgroundDrawable(new BitmapDrawable());
		popCamera.setFocusable(true);
		popCamera.setOutsideTouchable(true);
		popCamera.setContentView(popcaview);
		
		RelativeLayout parent = (RelativeLayout) popcaview.findViewById(R.id.parent);
		Button bt1 = (Button) popcaview.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) popcaview.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) popcaview.findViewById(R.id.item_popupwindows_cancel);
		popcaview.findViewById(R.id.ll_EditPic).setVisibility(View.VISIBLE);//打开　拍照编辑，发送本地
		popcaview.findViewById(R.id.ll_sendLocalAlbum).setVisibility(View.VISIBLE);
		Button btSendLocal = (Button) popcaview.findViewById(R.id.item_popupwindows_LocalAlbum);
		Button btnEditPic = (Button) popcaview.findViewById(R.id.item_popupwindows_editpic);

		parent.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popCamera.dismiss();
				ll_popup_camera.clearAnimation();
			}
		});
		bt1.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bimp.tempSelectBitmap.clear();
				photo();
				popCamera.dismiss();
				ll_popup_camera.clearAnimation();
			}
		});
		bt2.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Publish.publishPicture(mContext, "发布图片", 2);
				popCamera.dismiss();
				ll_popup_camera.clearAnimation();
			}
		});
		bt3.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popCamera.dismiss();
				ll_popup_camera.clearAnimation();
			}
		});
		
		btnEditPic.setOnClickListener(new android.view.View.OnClickListener() {  //跳转照片编辑
			
			@Override
			public void onClick(View v) {
				Publish.publishPicture(mContext, "编辑图片", 1);
				popCamera.dismiss();
				ll_popup_camera.clearAnimation();
			}
		});
		
		btSendLocal.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bimp.tempSelectBitmap.clear();
				// A MyArticles.dat file in the app's files directory marks an unfinished article.
				// If it exists, the user chooses to resume it in EditArticleActivity with
				// ISFROMFILE 1, or to delete it and start a new story from LocalAlbumActivity;
				// otherwise the album opens directly.
				final File f=new File(mContext.getFilesDir(), "MyArticles.dat");
				if(f.exists()){
					
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(mContext.getResources().getString(R.string.alertContinueDialog_tip));
					
					builder.setPositiveButton(mContext.getResources().getString(R.string.alertDialog_positive), 
							new DialogInterface.OnClickListener() {					
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(mContext,EditArticleActivity.class);
									intent.putExtra("ISFROMFILE", 1);
									startActivity(intent);
									dialog.dismiss();		
								}
							});
					builder.setNegativeButton(mContext.getResources().getString(R.string.alertDialog_negative), 
							new DialogInterface.OnClickListener() {					
								@Override
								public void onClick(DialogInterface dialog, int which) {
									f.delete();
									Intent intent = new Intent(mContext,LocalAlbumActivity.class);
									intent.putExtra("title", "发布图文故事");
									intent.putExtra("com.galnerex.sourceInfo", 0);
									startActivity(intent);
									dialog.dismiss();		
								}
							});
					
					builder.create().show();
					
					
					
				}else{
					Intent intent = new Intent(mContext,LocalAlbumActivity.class);
					intent.putExtra("title", "发布图文故事");
					intent.putExtra("com.galnerex.sourceInfo", 0);
					startActivity(intent);
				}
				// The popup closes at once, while the draft dialog, if shown, stays open.
				popCamera.dismiss();
				ll_popup_camera.clearAnimation();
			}
		});
	}
	/**
	 * Installs the data retriever. Before onCreateView has built the adapter, refresh and loadMore
	 * call success at once, so callers still stop their spinners.
	 */
	public CircleFragment() {
		setDataRetriver(new MWTDataRetriever() {
			@Override
			public void refresh(MWTCallback callback) {
				if(adapter!=null){
					getCircleListData(callback);
				}else{
					if (callback != null){
						callback.success();
					}
				}
				
			}
			@Override
			public void loadMore(MWTCallback callback) {
				if(adapter!=null){
					loadCircleListMore(callback);
				}else{
					if (callback != null){
						callback.success();
					}
				}
			}
		});
	}
	@Override
	public void onPause() {
		super.onPause();
		// CircleAdapter.isPresent is static; while it is set, stopPlay is skipped on pause and
		// stop.
		if(!CircleAdapter.isPresent){
			stopPlay();
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		
	}
	@Override
	public void onStop() {
		super.onStop();
		isNotFirst=true;
		if(!CircleAdapter.isPresent){
			stopPlay();
		}
	}
	/*
	 * onResume Fragment生命周期
	 */
	@Override
	public void onResume() {
		// reloadVideo runs only when isPresent was not set, and the flag is then cleared, so it
		// spans a single pause and resume.
		super.onResume();
		if(!CircleAdapter.isPresent){
			reloadVideo();
			if (adapter!=null) {
				adapter.notifyDataSetChanged();	
			}
		}
		CircleAdapter.isPresent=false;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	};

	/**
	 * Order matters: mContext is set first because the header, popups and receivers use it; the
	 * adapter exists before addHead; initPop runs before any comment callback; and getAgBundle
	 * fills the filters before the first refresh. The receivers are registered only while
	 * receiveBroadCast is null, so a recreated view does not register them twice.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// 显示主页布局
		View view = inflater.inflate(R.layout.fragment_new_circle, container, false);
		mContext = getActivity();
		umengShareUtils = UmengShareUtils.getInstall(getActivity());
		circlListView = (PullToRefreshListView) view.findViewById(R.id.talentListView);
		// The list's own pull gestures are disabled; pull-down refresh comes from the
		// SwipeRefreshLayout.
		circlListView.setMode(Mode.DISABLED);
		circlListView.getRefreshableView().setHeaderDividersEnabled(false);
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);		
		swipeLayout.setProgressViewOffset(true,0, SystemUtils.dip2px(mContext, 56));
    	swipeLayout.setColorSchemeResources(R.color.userinfo);
    	// Pull-down refresh: resets to page 1, stops any playing video and refreshes; the spinners
    	// are turned off after 500 ms whether or not the request has finished.
    	swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				swipeLayout.setRefreshing(true);
				mHasLoadedOnce = false;
				page=1;
				adapter.indexPostion = -1;
				adapter.isPlaying = false;
				adapter.notifyDataSetChanged();
		        MediaHelp.release();
				performRefresh();
				new Handler().postDelayed(new Runnable() {
		      	  @Override
		      	  public void run() {
		      		swipeLayout.setRefreshing(false);
		      		circlListView.onRefreshComplete();
		      	  }
		        }, 500);
				
			}
			
		});
    	
    	circlListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {				
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mHasLoadedOnce = false;
				page=1;
				adapter.indexPostion = -1;
				adapter.isPlaying = false;
				adapter.notifyDataSetChanged();
		        MediaHelp.release();
				performRefresh();
				new Handler().postDelayed(new Runnable() {
		      	  @Override
		      	  public void run() {
		      		swipeLayout.setRefreshing(false);
		      		circlListView.onRefreshComplete();
		      	  }
		        }, 500);
			}
			
			// Stops playback and asks for the next page through performLoadMore.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				frush = true;
				if(frush){
					adapter.indexPostion = -1;
					adapter.isPlaying = false;
					MediaHelp.release();
				 	performLoadMore();   
				}
			}
		});
		// The adapter receives the activity and mContext, which are the same object here, and the
		// inner ListView.
		adapter = new CircleAdapter(getActivity(),mContext,false,circlListView.getRefreshableView());
		adapter.setUmengShareUtils(umengShareUtils);
		adapter.setCommentListener(commentListener);
		circlListView.setAdapter(adapter);
		circlListView.setOnScrollListener(myOnScroollList);
		circlListView.getRefreshableView().setOnTouchListener(onTouchListener);
		addHead();
		isPrepared = true;
		getAgBundle(getArguments());
		initFindById(view);
		initPop();
		initPopBottom();
		updateUserInfoData();
		register();
		if (receiveBroadCast == null) {
			registerjioncircle();
			regActionCircleBoardcast();
			receviecePic();
			recevieceBroast();
			recevieceCircleBroast();
			regUpPicCircleBoardcast();//上传图片处理
			regInfoCircleBoardcast();
		}
		return view;
	}
	public void setTitlebar(RelativeLayout relativeLayout) {
		this.tittle_bar = relativeLayout;
	}
	/**
	 * Any visibility change stops video playback; before onCreateView the adapter is null and
	 * nothing happens.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (adapter!=null) {
			adapter.indexPostion = -1;
			adapter.isPlaying = false;
			adapter.notifyDataSetChanged();
            MediaHelp.release();
		}
	}
	/**
	 * Called by LazyFragment; performRefresh itself checks isPrepared, the inherited isVisible and
	 * mHasLoadedOnce.
	 */
	@Override
	protected void lazyLoad() {
	    performRefresh();
		
	}
	/**
	 * Clears the playing index and flag, redraws the rows and releases the shared player.
	 */
	public void stopPlay() {
		if (adapter!=null) {
			adapter.indexPostion = -1;
			adapter.isPlaying = false;
			adapter.notifyDataSetChanged();
            MediaHelp.release();
		}
		
	}
	
	/**
	 * Reloads the current user from the server and, on success, stores it and redraws the header
	 * avatar; failures are ignored.
	 */
	public void updateUserInfoData() {
		MWTUserManager.getInstance().refreshCurrentUserInfo(mContext, new MWTCallback(){
			@Override
			public void success() {
				userInfoData=MWTUserManager.getInstance().getmCurrentUser();
				updateAvatarImageView();
			}
			@Override
			public void failure(MWTError error) {
				
			}
			
    	});
	}
	/**
	 * Loads the avatar at 85dp square, or the default icon when the user has none; nothing changes
	 * while no user is loaded.
	 */
	public void updateAvatarImageView() {
		UserInfoData userInfoData=MWTUserManager.getInstance().getmCurrentUser();
		if(userInfoData != null){
    		if (userInfoData.avatar != null) {
    			ImageLoaderManager.getImageLoaderManager(mContext).setloadImageSmall(userInfoData.avatar, plaza_iv_avatar,
    					SystemUtils.dip2px(mContext, 85), SystemUtils.dip2px(mContext, 85), ImageLoaderManager.AVATAR);
    		} else {
    			plaza_iv_avatar.setImageResource(R.drawable.icon_default_avatar);
    		}
    		adapter.notifyDataSetChanged();
		}
	}
	/**
	 * With flag 0 the publish popup opens only when pleaseLoad returns false, which ties it to
	 * login; any other flag skips that check.
	 */
	private void goActivity(int flag) {
		if (flag != 0 || !TiplandingDialogUtil.pleaseLoad(mContext, "请登录后再分享")) {
			View parentView = View.inflate(mContext, R.layout.activity_info_user_item, null);
			popcaview.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.activity_translate_in));
			popCamera.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		}
	}
	/**
	 * Each of the three views gets its own myOncl1ikc instance; they share no state.
	 */
	private void initFindById(View view) {
		LinearLayout myCollect = (LinearLayout) view.findViewById(R.id.new_home_collect);
		LinearLayout mInfornation = (LinearLayout) view.findViewById(R.id.new_home_infornation); // 资讯
		TextView titleMessage = (TextView) view.findViewById(R.id.tilte_message); // 通知
		homeTab=(RelativeLayout)view.findViewById(R.id.new_home_tab);
		mHaveMesageRemark=(ImageView)view.findViewById(R.id.circleHaveMessage);
		myCollect.setOnClickListener(new myOncl1ikc());
		mInfornation.setOnClickListener(new myOncl1ikc());
		titleMessage.setOnClickListener(new myOncl1ikc());
	}
	/**
	 * Refresh path chosen by Action. The default mode loads the newest 20 posts and merges in the
	 * device's pending and failed posts, or works offline from the last rows. The literal mode
	 * loads top posts and keeps a cursor; any other value loads page 'page' of the category query
	 * with the filter fields.
	 */
	private void getCircleListData(final MWTCallback callback) {
		
		// Location gate: with isgps set and coordinates 0,0, the prompt is shown and the inner
		// list loses its adapter; otherwise the prompt is hidden and the adapter is reattached if
		// the prompt had been visible. The fetch below runs in both cases.
		if (open_Gps != null) {
			if (isgps && latitude == 0 && longitude == 0) {
				circlListView.setMode(Mode.DISABLED);
				open_Gps.setVisibility(View.VISIBLE);
				circlListView.getRefreshableView().setAdapter(null);
			} else {
				circlListView.setMode(Mode.DISABLED);
				if (open_Gps.getVisibility() == View.VISIBLE) {
					circlListView.setAdapter(adapter);
				}
				open_Gps.setVisibility(View.GONE);
			}
		}
		
		
		// Jumps to the top because the rows are about to be replaced.
		circlListView.getRefreshableView().setSelection(0);
		if(action.equals(Action)){
			// Offline: nothing is fetched. If rows exist, a copy plus the local posts is shown; if
			// mCircleListData is null, nothing changes.
			if(!SystemUtils.checkNet(mContext)){
				if(mCircleListData!=null){
						ArrayList<CircleListData> sdlist=getSdList();
						ArrayList<CircleListData> errorlist=getErrorList();
						errorListdata.clear();
						errorListdata.addAll(mCircleListData);
						if(sdlist!=null){
							// For each shown row, a matching pending post gives its picture data
							// to the shown row and is removed, so sdlist ends with the posts not
							// yet on screen. Matching failed posts are dropped the same way. The
							// failed list is used only when the pending list is not null.
							for(int i=0;i<mCircleListData.size();i++){
								for (int j = 0; j < sdlist.size(); j++) {
									if(samePost(mCircleListData.get(i),sdlist.get(j))){
										ArrayList<CircleCommentContentData> Rlist=mCircleListData.get(i).getCircleCommentContentDatas();
										ArrayList<CircleCommentContentData> Slist=sdlist.get(j).getCircleCommentContentDatas();
										replaceData(Rlist, Slist);
										sdlist.remove(j);
									}
								}
								for (int j = 0; errorlist != null && j < errorlist.size(); j++) {
									if(samePost(mCircleListData.get(i),errorlist.get(j))){
										errorlist.remove(j);
									}
								}
							}
							if(errorlist!=null){
								// Unshown failed and pending posts go to the front; the sort below
								// sets the final order.
								errorListdata.addAll(0,errorlist);
							}
							errorListdata.addAll(0, sdlist);
						}			
						replacePicData(errorListdata);
						// Newest first: with 0, the comparator compares b's creatTime string to
						// a's, so 2000 comes before 1000.
						Sort(errorListdata, "creatTime", 0);
						if (adapter != null && errorListdata != null) {
							adapter.setmCircleListData(1, errorListdata);
						}
						new Handler().postDelayed(new Runnable() {
			      	  @Override
			      	  public void run() {
			      		swipeLayout.setRefreshing(false);
			      		circlListView.onRefreshComplete();
			      	  }
			        }, 500);
					
				}
				
			}else{
				adapter.setTimeVisible(true);
				// Cursor -1 and size 20 ask for the newest page; the rows are read from the
				// service's stored result, not from the json argument.
				CircleListService.getInstall(mContext).getCircleList(-1, 20, -1, new OnAsyncHttpResultListener(){
					@Override
					public void onSuccess(String json) {
						// Tells the category selector which tab the loaded data belongs to, unless
						// the fragment was created for a fixed category.
						if(!ishasCate){
							Intent intent=new Intent();
							intent.setAction("com.galnerex.galnerex.wallpager.ui.circle.ActionSelectBoardcast");
							intent.putExtra("SELECTP", Position);
							mContext.sendBroadcast(intent);
						}
						CircleAdapter.isGps=false;
						CircleListResult circleListResult=CircleListService.getInstall(mContext).getmCircleList();
						if(circleListResult != null){
							if(mCircleListData!=null){
								mCircleListData.clear();
							}
							// Same merge as the offline path, but against the server rows; here
							// the failed list is merged even when the pending list is null.
							ArrayList<CircleListData> sdlist=getSdList();
							ArrayList<CircleListData> errorlist=getErrorList();
							if(sdlist!=null){
								for(int i=0;i<circleListResult.data.size();i++){
									for (int j = 0; j < sdlist.size(); j++) {
										if(samePost(circleListResult.data.get(i),sdlist.get(j))){
											ArrayList<CircleCommentContentData> Rlist=circleListResult.data.get(i).getCircleCommentContentDatas();
											ArrayList<CircleCommentContentData> Slist=sdlist.get(j).getCircleCommentContentDatas();
											replaceData(Rlist, Slist);
											sdlist.remove(j);
										}
									}
								}
								circleListResult.data.addAll(0, sdlist);
							}
							if(errorlist!=null){
								for(int i=0;i<circleListResult.data.size();i++){
									for (int j = 0; j < errorlist.size(); j++) {
										if(samePost(circleListResult.data.get(i),errorlist.get(j))){
											ArrayList<CircleCommentContentData> Rlist=circleListResult.data.get(i).getCircleCommentContentDatas();
											ArrayList<CircleCommentContentData> Slist=errorlist.get(j).getCircleCommentContentDatas();
											replaceData(Rlist, Slist);
											errorlist.remove(j);
										}
									}
								}
								circleListResult.data.addAll(0, errorlist);
							}
							replacePicData(circleListResult.data);
							Sort(circleListResult.data, "creatTime", 0);
							// From here mCircleListData is the service's data list, with the local
							// posts merged in.
							mCircleListData = circleListResult.data;
							if (adapter != null && mCircleListData != null) {
								adapter.setmCircleListData(1, mCircleListData);
							}
							stopRefreshAnimation();
							reloadVideo();
							callback.success();
							// The leftover lists are saved back: pending or failed posts that
							// matched a server row leave storage, and the unmatched ones stay for
							// the next merge.
							CicleWriteObject.getCicleWriteObject(mContext).setSdCiclelist(sdlist);
							ErrorUpPic.getCicleWriteObject(mContext).setSdCiclelist(errorlist);
						}
					}
					
					@Override
					public void onFailure(int code, String message) {
						swipeLayout.setRefreshing(false);
						circlListView.onRefreshComplete();
						stopRefreshAnimation();
					}
					
					@Override
					public void onCache(int code, String json) {
						
					}
					
				});
			}
		}else if("推荐".equals(Action)){
			adapter.setTimeVisible(false);
			// Top-post query. On a non-null result the rows go to the adapter and the smallest
			// creatTime is kept as the next cursor; the callback and stopRefreshAnimation are
			// reached only when the result is null.
			CircleListService.getInstall(mContext).gettopCircleList(-1, 20, -1, new OnAsyncHttpResultListener(){
				@Override
				public void onSuccess(String json) {
					if(!ishasCate){
						Intent intent=new Intent();
						intent.setAction("com.galnerex.galnerex.wallpager.ui.circle.ActionSelectBoardcast");
						intent.putExtra("SELECTP", Position);
						mContext.sendBroadcast(intent);
					}
					CircleAdapter.isGps=false;
					CircleListResult circleListResult=CircleListService.getInstall(mContext).getmCircleList();
					if(circleListResult != null){
						loadMoreCursorIndex = getsmallCreattime(circleListResult);
						mCircleListData = circleListResult.data;
						if (adapter != null && mCircleListData != null) {
							adapter.setmCircleListData(1, mCircleListData);
						}
						reloadVideo();
						
					}else{
						stopRefreshAnimation();
						callback.success();
						mHasLoadedOnce = false;
					}
				}
				
				@Override
				public void onFailure(int code, String message) {
					swipeLayout.setRefreshing(false);
					circlListView.onRefreshComplete();
					stopRefreshAnimation();
				}
				
				@Override
				public void onCache(int code, String json) {
					
				}
				
			});
		}else{
			adapter.setTimeVisible(true);
			// Category query by page and filters; on success, the static CircleAdapter.isGps
			// mirrors isgps.
			CircleListService.getInstall(mContext).getCircleActionList(page,20,Action,CircleListService.distance,latitude,longitude,isgps,gender,isMp4,type,new OnAsyncHttpResultListener(){
				@Override
				public void onSuccess(String json) {
					if(!ishasCate){
						Intent intent=new Intent();
						intent.setAction("com.galnerex.galnerex.wallpager.ui.circle.ActionSelectBoardcast");
						intent.putExtra("SELECTP", Position);
						mContext.sendBroadcast(intent);
					}
					if(isgps){
						CircleAdapter.isGps=true;
					}else{
						CircleAdapter.isGps=false;
					}
					CircleActionResult circleListResult=CircleListService.getInstall(mContext).getmCircleActionList();
					if(circleListResult != null){
						if(mCircleListData!=null){
							mCircleListData.clear();
						}
						mCircleListData = circleListResult.data.list;
						if (adapter != null && mCircleListData != null) {
							adapter.setmCircleListData(1, mCircleListData);
						}
						stopRefreshAnimation();
						reloadVideo();
						callback.success();
						mHasLoadedOnce = false;
					}
				}
				
				@Override
				public void onFailure(int code, String message) {
					swipeLayout.setRefreshing(false);
					circlListView.onRefreshComplete();
					stopRefreshAnimation();
				}
				
				@Override
				public void onCache(int code, String json) {
				}
				
			});
		}
	}
	private int lastItemIndex = 0;
	/**
	 * Load-more lock: performLoadMore clears it, its callbacks set it again, and onScroll starts a
	 * load only while it is true.
	 */
	private boolean frush = true;
	/**
	 * Current page of the category query. Refreshes and category changes reset it to 1; it
	 * advances only when the next page succeeds with data.
	 */
	private int page = 1;
	/**
	 * Cursor for the next top-post page. A refresh sets it to the smallest creatTime, and it is
	 * cleared after the first page loaded with it; 0 means the last row is used instead.
	 */
	private long loadMoreCursorIndex;

	/**
	 * Loads the next page for the current mode and hands it to the adapter with 2. The last row's
	 * creatTime is the cursor: 25 rows use getItem(24), and with no rows the index is clamped to
	 * 0.
	 */
	public void loadCircleListMore(final MWTCallback callback) {
		int count;
		if(adapter.getCount() - 1 < 0){
			count = 0;
		}else{
			count = adapter.getCount() - 1;
		}
		CircleListData data=(CircleListData) adapter.getItem(count);
		if(action.equals(Action)){
			// No request is made when the last row is missing or has creatTime -1.
			if(data != null && data.creatTime!=-1){
			CircleListService.getInstall(mContext).getCircleList(data.creatTime, 20, -1, new OnAsyncHttpResultListener(){
				@Override
				public void onSuccess(String json) {
					CircleAdapter.isGps=false;
					CircleListResult circleListResult = CircleListService.getInstall(mContext).getmCircleList(); 
					if(circleListResult != null){
						if (adapter != null && mCircleListData != null && circleListResult.data != null) {
							adapter.setmCircleListData(2, circleListResult.data);
						}
						stopRefreshAnimation();
						callback.success();
					}
				}
				
				@Override
				public void onFailure(int code, String message) {
					swipeLayout.setRefreshing(false);
					circlListView.onRefreshComplete();
					stopRefreshAnimation();
				}
				
				@Override
				public void onCache(int code, String json) {
				}
				
			});
		}
		}else if("推荐".equals(Action)){
			if(data != null && data.creatTime!=-1){
				long i=data.creatTime;
				// After a refresh, the stored smallest creatTime wins over the last row. For
				// example, rows with creatTime 900, 500 and 700 give cursor 500 instead of 700;
				// later pages use the last row again.
				if(loadMoreCursorIndex != 0){
					i = loadMoreCursorIndex;
				}
				CircleListService.getInstall(mContext).gettopCircleList(i, 20, -1, new OnAsyncHttpResultListener(){
					@Override
					public void onSuccess(String json) {
						loadMoreCursorIndex = 0;
						CircleAdapter.isGps=false;
						CircleListResult circleListResult = CircleListService.getInstall(mContext).getmCircleList(); 
						if(circleListResult != null){
							if (adapter != null && mCircleListData != null && circleListResult.data != null) {
								adapter.setmCircleListData(2, circleListResult.data);
							}
							stopRefreshAnimation();
							callback.success();
						}
					}
					
					@Override
					public void onFailure(int code, String message) {
						swipeLayout.setRefreshing(false);
						circlListView.onRefreshComplete();
						stopRefreshAnimation();
					}
					
					@Override
					public void onCache(int code, String json) {
					}
					
				});
			}
		}else{
			// page changes only on success. At page 3 this asks for 4; a failure leaves page at 3,
			// so the next attempt asks for 4 again.
			final int nextPage = page + 1;
			CircleListService.getInstall(mContext).getCircleActionList(nextPage, 20,Action,CircleListService.distance,latitude,longitude,isgps,gender,isMp4,type,new OnAsyncHttpResultListener(){
				@Override
				public void onSuccess(String json) {
					if(isgps){
						CircleAdapter.isGps=true;
					}else{
						CircleAdapter.isGps=false;
					}
					CircleActionResult circleListResult = CircleListService.getInstall(mContext).getmCircleActionList(); 
					if(circleListResult != null){
						if (adapter != null && mCircleListData != null && circleListResult.data != null) {
							page = nextPage;
							adapter.setmCircleListData(2, circleListResult.data.list);
						}
						stopRefreshAnimation();
						callback.success();
					}
				}
			
				@Override
				public void onFailure(int code, String message) {
					swipeLayout.setRefreshing(false);
					circlListView.onRefreshComplete();
					stopRefreshAnimation();
				}
			
				@Override
				public void onCache(int code, String json) {
				}
			
			});
		}
	}
		
	/**
	 * Sets a top margin of height dp on the list, so 48 gives 144 px at density 3; skipped while
	 * the list is not built.
	 */
	private void setListHeight(int height) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, 0, 0, 0);
		layoutParams.setMargins(0, SystemUtils.dip2px(mContext, height), 0, 0);
		if (circlListView != null) {
			circlListView.setLayoutParams(layoutParams);
		}
	}
	// 发出广播
	private void sendBroadcast() {
		// Announces STARTMESSAGE to any receiver; nothing is attached to the intent.
		Intent intent = new Intent();
		intent.setAction(STARTMESSAGE);
		mContext.sendBroadcast(intent);
	}

	@SuppressWarnings("unused")
	private void sidlingMene() {
		sendResideBroadcast();

	}

	/**
	 * Sends the side-menu action with no extras; the information button reaches it through
	 * sidlingMene.
	 */
	private void sendResideBroadcast() {
		Intent intent=new Intent();
		intent.setAction("com.quangjing.circle.openresideMenu");
		mContext.sendBroadcast(intent);
	}

	public void setDataRetriver(MWTDataRetriever dataRetriver) {
		this.dataRetriver = dataRetriver;
	}

	private void startRefreshAnimation() {
		if (circlListView != null) {
			circlListView.setRefreshing(true);
		}
	}
	/**
	 * Stops both spinners; swipeLayout and circlListView are set together in onCreateView, so the
	 * one null check covers both.
	 */
	private void stopRefreshAnimation() {
		if (circlListView != null) {
			swipeLayout.setRefreshing(false);
			circlListView.onRefreshComplete();
		}
	}
	/**
	 * Refreshes only when the view is prepared and visible and mHasLoadedOnce is false, or
	 * whenever ishasCate is set. Success and failure both stop the spinners and close the progress
	 * overlay; failure also shows a toast.
	 */
	private void performRefresh(){
		if((isPrepared && isVisible && !mHasLoadedOnce) || ishasCate ){
		if (dataRetriver != null){
			dataRetriver.refresh(new MWTCallback() {
				@Override
				public void success() {
					stopRefreshAnimation();
					SVProgressHUD.dismiss(mContext);
				}
				@Override
				public void failure(MWTError error) {
					Toast.makeText(getActivity(), error.getMessageWithPrompt("刷新失败"), Toast.LENGTH_SHORT).show();
					stopRefreshAnimation();
					SVProgressHUD.dismiss(mContext);
				}
			});
		}
		}
	}
	/**
	 * Clears frush while a load runs, so onScroll starts no second one; both callbacks set it
	 * back.
	 */
	private void performLoadMore(){
		if (dataRetriver != null){
			frush = false;
			dataRetriver.loadMore(new MWTCallback() {
				@Override
				public void success() {
					stopRefreshAnimation();
					SVProgressHUD.dismiss(mContext);
					frush = true;
				}
				@Override
				public void failure(MWTError error) {
					Toast.makeText(getActivity(), error.getMessageWithPrompt("无法加载更多"), Toast.LENGTH_SHORT).show();
					stopRefreshAnimation();
					SVProgressHUD.dismiss(mContext);
					frush = true;
				}
			});
		}
	}
	/**
	 * Receives the three actions registered in recevieceBroast. It stops playback, scrolls to the
	 * top when Selection is 0 (the default 1 leaves the position), then either merges local posts
	 * at once when Add is true or refreshes 500 ms later through handler.
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			mHasLoadedOnce = false;
			// On a user-info refresh, the adapter re-reads the current user id before the list
			// reloads.
			if("com.weitu.refreshUserInfo".equals(intent.getAction())){
				if(adapter !=null){
					adapter.upMyUserId();
				}
			}
			stopPlay();
			if(intent.getBooleanExtra("Frush", false)){
			}
			if (intent.getIntExtra("Selection", 1) == 0) {
				circlListView.getRefreshableView().setSelection(0);
				circlListView.setAdapter(adapter);
			}

			if(intent.getBooleanExtra("Add", false)){
				addSd();
			}else{
				new Handler().postDelayed(new Runnable() {
		      	  @Override
		      	  public void run() {
		      		handler.sendEmptyMessage(1);
		      	  }
		        }, 500);
				
			}
		}
	}
	/**
	 * Re-reads the user and redraws the avatar when FRUSHUSERPIC arrives.
	 */
	public class FrushUserPic extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			updateUserInfoData();
		}}
	private FrushUserPic frushUserPic;
	public static final String FRUSHUSERPIC = "com.galnerex.weitu.app.ui.circle.FRUSHUSERPIC";
	private UserInfoData userInfoData;
	
	private void recevieceBroast(){
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.quanjign.UPLOADPICTURESUCCESS");
		filter.addAction("com.galnerex.deleteimage");
		filter.addAction("com.weitu.refreshUserInfo");
		mContext.registerReceiver(receiveBroadCast, filter);
	}
	public static final String CIRCLESHARE ="circleShare";
	public static final String CURRENTTIME = "currentTime";
	
	/**
	 * Passes a follow change to the adapter; with missing extras it sends user 0 and false.
	 */
	private class CircleUpdateBroast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			int userId = intent.getIntExtra(CIRCLEUSERID, 0);
			boolean flag = intent.getBooleanExtra(CIRCLEFOLLOWED, false);
			if (adapter != null) {
				adapter.updateCircle(userId, flag);
			}
		}
	}
	
	/**
	 * Routes FOLLOWCHANGESUCCESS, AssertLikeMoreAdapter and FRUSH to the one follow receiver.
	 */
	private void recevieceCircleBroast(){
		mCircleUpdateBroast = new CircleUpdateBroast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("FOLLOWCHANGESUCCESS");
		filter.addAction("AssertLikeMoreAdapter");
		filter.addAction(FRUSH);
		mContext.registerReceiver(mCircleUpdateBroast, filter);
	}
	
	private void receviecePic(){
		frushUserPic=new FrushUserPic();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(CircleFragment.FRUSHUSERPIC);
		mContext.registerReceiver(frushUserPic, intentFilter);
	}
	
	
	private void unrecevicePic() {
		mContext.unregisterReceiver(frushUserPic);
	}
	/**
	 * Merges pending and failed posts into the current rows without asking the server, then saves
	 * the pending list. Matched rows that already carry an id leave the saved list, while those
	 * still at id 0 go back into it. The failed list is not saved here.
	 */
	private void addSd() {
		if(mCircleListData!=null){
			ArrayList<CircleListData> sdlist=getSdList();
			ArrayList<CircleListData> errorlist=getErrorList();
			// 已经显示、还没发到服务器的内容不再加一次，但留在待发列表里
			ArrayList<CircleListData> shownSending=new ArrayList<CircleListData>();
			if(sdlist!=null){
				for(int i=0;i<mCircleListData.size();i++){
					for (int j = 0; j < sdlist.size(); j++) {
						if(samePost(mCircleListData.get(i),sdlist.get(j))){
							ArrayList<CircleCommentContentData> Rlist=mCircleListData.get(i).getCircleCommentContentDatas();
							ArrayList<CircleCommentContentData> Slist=sdlist.get(j).getCircleCommentContentDatas();
							replaceData(Rlist, Slist);
							if(sdlist.get(j).id==0){
								shownSending.add(sdlist.get(j));
							}
							sdlist.remove(j);
						}
					}
				}
				mCircleListData.addAll(0, sdlist);
				sdlist.addAll(shownSending);
			}
			if(errorlist!=null){
				for(int i=0;i<mCircleListData.size();i++){
					for (int j = 0; j < errorlist.size(); j++) {
						if(samePost(mCircleListData.get(i),errorlist.get(j))){
							ArrayList<CircleCommentContentData> Rlist=mCircleListData.get(i).getCircleCommentContentDatas();
							ArrayList<CircleCommentContentData> Slist=errorlist.get(j).getCircleCommentContentDatas();
							replaceData(Rlist, Slist);
							errorlist.remove(j);
						}
					}
				}
				mCircleListData.addAll(0, errorlist);
			}			
			replacePicData(mCircleListData);
			Sort(mCircleListData, "creatTime", 0);
			if (adapter != null && mCircleListData != null) {
				adapter.setmCircleListData(1, mCircleListData);
			}
			CicleWriteObject.getCicleWriteObject(mContext).setSdCiclelist(sdlist);
		}		
	}

	/**
	 * Unregisters the receivers registered in onCreateView. An exception stops the remaining calls
	 * without notice, and super.onDestroy runs afterwards in every case.
	 */
	@Override
	public void onDestroy() {
		try {
			if(receiveBroadCast!=null){
			mContext.unregisterReceiver(receiveBroadCast);
			}
			if (umengShareUtils != null) {
				umengShareUtils.cleanListener();

			}
			if(mCircleUpdateBroast!=null){
				mContext.unregisterReceiver(mCircleUpdateBroast);
			}
			if (jionCircleBoardcast != null) {
				mContext.unregisterReceiver(jionCircleBoardcast);
			}
			if(actionCircleBoardcast!=null){
				mContext.unregisterReceiver(actionCircleBoardcast);
			}
			if(upPicCircleBoardcast!=null){
				mContext.unregisterReceiver(upPicCircleBoardcast);
			}
			if(infoCircleBoardcast!=null){
				mContext.unregisterReceiver(infoCircleBoardcast);
			}
			
			unregister();
			unrecevicePic();
		} catch (Exception e) {
		}

		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,final Intent data) {
		// The path must equal localTempImgDir plus localTempImgFileName as used by photo();
		// changing one without the other breaks the chain. Share results are forwarded first for
		// every request.
		final String path=Environment.getExternalStorageDirectory()+"/com.galnerex/galnerex_temp.jpg";
		if (umengShareUtils != null) {
		umengShareUtils.onShareActivityResult(requestCode, resultCode, data);
		}
		// Camera result: the editor reads and writes the same file, so the edited image replaces
		// the photo.
		if (requestCode == TAKE_PICTURE && resultCode == Activity.RESULT_OK) {
			
			Thread thread = new Thread(new Runnable() { 
				@Override
				public void run() { 
					Intent it = new Intent(mContext, EditImageActivity.class);
					//传递地址
			    	it.putExtra("file_path", path);
			    	//执行生成图片
			    	it.putExtra("extra_output", path);
			    	
			    	startActivityForResult(it,ACTION_REQUEST_EDITIMAGE);
				}
		    });
		    thread.start();
			
		} else if (requestCode == ACTION_REQUEST_EDITIMAGE && resultCode == Activity.RESULT_OK) {
			
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					ImageItem takePhoto = new ImageItem();
					takePhoto.setImagePath(path);
					takePhoto.setBitmap(PictureUtil.getSmallBitmap(path));
					Bimp.tempSelectBitmap.add(takePhoto);
					
					Intent intent = new Intent(getActivity(), UpLoadPictureActivity.class);
					intent.putExtra("uponly", true);
					startActivity(intent);
				}
			});
		    thread.start();
			
		}
	}
	
	/**
	 * Asks the camera to save the photo at the temp path, creating the folder first; the result
	 * arrives in onActivityResult with TAKE_PICTURE.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		new File(Environment.getExternalStorageDirectory()+"/"+localTempImgDir).mkdirs();
		Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/"+localTempImgDir+"/"+localTempImgFileName));  
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}
	
	/**
	 * Must match the path written out in onActivityResult.
	 */
	public static String localTempImgDir = "com.galnerex";//本地拍摄和裁剪缓存文件夹
	public static  String localTempImgFileName = "galnerex_temp.jpg";//本地拍摄和裁剪缓存图片命名
    /**
     * Drag tracking for the list: isTabShow turns false after an upward drag of more than 10 px
     * from downY and true after a downward drag of more than 4 px. For example, down at 500 and a
     * move to 488 hide it; a later move to 505 shows it.
     */
    boolean isTabShow=true;
    float downY=0;
    boolean isActionDown=false; 
    OnTouchListener onTouchListener=new OnTouchListener() {
    	@Override
    	public boolean onTouch(View v, MotionEvent event) {
    	  switch(event.getAction()){
    	  case MotionEvent.ACTION_DOWN:
    	    isActionDown = true;
    	    downY = event.getY();
    	    break;
    	  case MotionEvent.ACTION_UP:
    	    isActionDown = false;
    	    break;
    	  case MotionEvent.ACTION_MOVE:
    	    // A move with no recorded down, as when another view took the down event, starts the
    	    // drag at this point instead.
    	    if(!isActionDown){
    	      isActionDown = true;
    	      downY = event.getY();
    	      break;
    	    }
    	    float currentY = event.getY();
    	    if(currentY - downY < -10 && isTabShow){
    	    	isTabShow=false;
    	      break;
    	    }
    	    if(currentY - downY > 4 && !isTabShow){
    	    	isTabShow=true;
    	    }
    	    break;
    	  }
    	  // Returning false leaves scrolling and clicks to the list.
    	  return false;
    	}
    	};
    	AbsListView.OnScrollListener myOnScroollList=new AbsListView.OnScrollListener() {
    	/**滚动状态改变时调用*/
    	@Override
    	public void onScrollStateChanged(AbsListView absListView, int i) {
    		// Any exception in this handler is caught and ignored.
    		try{
    			// Any scroll state change closes the adapter's popup.
    			PopupWindow pw= adapter.getPw();
    			if(pw!=null){
    				pw.dismiss();
    			}
				// Autoplay runs only when scrolling stops on Wi-Fi.
				if(SCROLL_STATE_IDLE==i && SystemUtils.isWifi(mContext)){
					// f and l turn the first and last visible positions into data indexes. For
					// example, positions 5 to 7 give f 3, l 5, shown 2 and showp 1, so data row 4
					// is the candidate. A negative f means header rows are visible.
					int f = circlListView.getRefreshableView().getFirstVisiblePosition()-2;
					int l = circlListView.getRefreshableView().getLastVisiblePosition()-2;
					if (f>=0) {
						showp=0;
	        			int shown =  (l-f); 
						// With two rows visible, a single video row wins; if both are videos, the
						// one whose top lies closer to the screen's top edge in absolute distance
						// wins, so tops at -600 and 200 pick the second.
						if (shown == 1) {
							if (adapter.getmCircleListData().get(f+0).type == 4&&adapter.getmCircleListData().get(f+1).type != 4) {
								showp=0;
							}else if (adapter.getmCircleListData().get(f+1).type == 4&&adapter.getmCircleListData().get(f+0).type != 4) {
								showp=1;
							}else if (adapter.getmCircleListData().get(f+0).type == 4&&adapter.getmCircleListData().get(f+1).type == 4){
								View one = absListView.getChildAt(0);
						         View two = absListView.getChildAt(1);
						         int[] onexy = new int[2];
						         one.getLocationOnScreen(onexy);
						         int[] twoxy= new int[2];
						         two.getLocationOnScreen(twoxy);
						         if (Math.abs(onexy[1]) >= Math.abs(twoxy[1])) {
						        	 showp=1;
								}else{
									showp=0;
								}
							}
						}else{
	        			showp=shown/2;
						}
						View view = absListView.getChildAt(showp);
						// playcount remembers the last chosen row, so settling on the same row
						// does not restart it.
						if (playcount != showp+f) {
							playcount = showp+f;
							CircleListData circleItem=adapter.getmCircleListData().get(playcount);
							if(circleItem.type==4){
								VideoSuperPlayer vsp_video = (VideoSuperPlayer) view.findViewById(R.id.vsp_video);
								ImageView pb_loadvideo = (ImageView) view.findViewById(R.id.pb_loadvideo);
								ImageView iv_videoshot = (ImageView) view.findViewById(R.id.iv_videoshot);
								// The video URL is the row's first content entry.
								adapter.wifiVideo(circleItem.getCircleCommentContentDatas().get(0).url,pb_loadvideo,iv_videoshot, vsp_video, showp+f);
							}
						}
					}else{
						// Headers visible: playback stops and only data row 0 can start, as child
						// 2 when f is -2 and as child 1 when f is -1; any other value starts
						// nothing.
						stopPlay();
						CircleListData circleItem=adapter.getmCircleListData().get(0);
						if(circleItem.type==4){
							if (f==-2) {
								View view = absListView.getChildAt(2);
								VideoSuperPlayer vsp_video = (VideoSuperPlayer) view.findViewById(R.id.vsp_video);
								ImageView pb_loadvideo = (ImageView) view.findViewById(R.id.pb_loadvideo);
								ImageView iv_videoshot = (ImageView) view.findViewById(R.id.iv_videoshot);
								adapter.wifiVideo(circleItem.getCircleCommentContentDatas().get(0).url,pb_loadvideo,iv_videoshot, vsp_video, 0);
							}else if(f==-1){
								View view = absListView.getChildAt(1);
								VideoSuperPlayer vsp_video = (VideoSuperPlayer) view.findViewById(R.id.vsp_video);
								ImageView pb_loadvideo = (ImageView) view.findViewById(R.id.pb_loadvideo);
								ImageView iv_videoshot = (ImageView) view.findViewById(R.id.iv_videoshot);
								adapter.wifiVideo(circleItem.getCircleCommentContentDatas().get(0).url,pb_loadvideo,iv_videoshot, vsp_video, 0);
							}
						}
					}
				}
    		}catch(Exception e){};
    	}
    	/**滚动时调用*/
    	@Override
    	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
    		   // Swipe refresh is allowed only when the list is at its very top; otherwise a
    		   // downward swipe scrolls the list.
    		   View firstView=view.getChildAt(firstVisibleItem);
    		   if(firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0))
    			   swipeLayout.setEnabled(true);
    			  else
    			   swipeLayout.setEnabled(false);
    			   // Load more starts when exactly 10 rows remain below the visible ones and no
    			   // load is running, for example 50 in total with 35 first and 5 visible.
    			   if(totalItemCount-(firstVisibleItem+visibleItemCount)==10 && frush){
    					adapter.indexPostion = -1;
    					adapter.isPlaying = false;
    					MediaHelp.release();
    			       	performLoadMore();  
    				}
    			   // A playing video is released once its data index leaves the visible range;
    			   // visible positions 6 to 9 cover data 4 to 7, so a video at index 2 stops.
    			   if (adapter.indexPostion < circlListView.getRefreshableView().getFirstVisiblePosition()-2 
    					   || adapter.indexPostion > circlListView.getRefreshableView().getLastVisiblePosition()-2) {
    				   if (adapter.isPlaying) {
    					   adapter.indexPostion = -1;
    					   adapter.isPlaying = false;
    					   MediaHelp.release();
				}
			}
		}
    	};
	/*****************************视频位置***************************************/
	private int playcount = 0;
	/**
	 * showp is the child index and playcount the data index chosen by the last idle scroll;
	 * reloadVideo reuses both.
	 */
	private int showp=0;
	/**
	 * Picture replacements keyed by content id, filled by replaceData and applied by
	 * replacePicData on later merges; entries stay for the fragment's lifetime.
	 */
	private Map<Long,ReplaceTOPIC> picMap=new HashMap<Long,ReplaceTOPIC>();
	/**
	 * Restarts autoplay after a refresh or resume, on Wi-Fi and with data only. With f above 0 it
	 * uses the saved showp and playcount; with f -2 or -1 it tries data row 0; f 0 matches neither
	 * case, so nothing starts. Exceptions are ignored.
	 */
	public void reloadVideo(){
		try {
			if (mContext!=null&&SystemUtils.isWifi(mContext)&&adapter.getmCircleListData()!=null&&adapter.getmCircleListData().size()>0) {
				int f = circlListView.getRefreshableView().getFirstVisiblePosition()-2;
				if (f>0) {
					View rview = circlListView.getRefreshableView().getChildAt(showp);
					CircleListData circleItem=adapter.getmCircleListData().get(playcount);
					if(circleItem.type==4){
						VideoSuperPlayer vsp_video = (VideoSuperPlayer) rview.findViewById(R.id.vsp_video);
						ImageView pb_loadvideo = (ImageView) rview.findViewById(R.id.pb_loadvideo);
						ImageView iv_videoshot = (ImageView) rview.findViewById(R.id.iv_videoshot);
						adapter.wifiVideo(circleItem.getCircleCommentContentDatas().get(0).url,pb_loadvideo,iv_videoshot, vsp_video, playcount);
					}
				}else{
					CircleListData circleItem=adapter.getmCircleListData().get(0);
					if(circleItem.type==4){
						if (f==-2) {
							View view = circlListView.getRefreshableView().getChildAt(2);
							VideoSuperPlayer vsp_video = (VideoSuperPlayer) view.findViewById(R.id.vsp_video);
							ImageView pb_loadvideo = (ImageView) view.findViewById(R.id.pb_loadvideo);
							ImageView iv_videoshot = (ImageView) view.findViewById(R.id.iv_videoshot);
							adapter.wifiVideo(circleItem.getCircleCommentContentDatas().get(0).url,pb_loadvideo,iv_videoshot, vsp_video, 0);
						}else if(f==-1){
							View view = circlListView.getRefreshableView().getChildAt(1);
							VideoSuperPlayer vsp_video = (VideoSuperPlayer) view.findViewById(R.id.vsp_video);
							ImageView pb_loadvideo = (ImageView) view.findViewById(R.id.pb_loadvideo);
							ImageView iv_videoshot = (ImageView) view.findViewById(R.id.iv_videoshot);
							adapter.wifiVideo(circleItem.getCircleCommentContentDatas().get(0).url,pb_loadvideo,iv_videoshot, vsp_video,0);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		
	}
/**************************轮播图*******************************
/***************添加轮播图*****************************/
	private ActionCircleBoardcast actionCircleBoardcast;
	private RelativeLayout layout_image;
	private ImageView iv_adver;
	private ImageView iv_adver_close;
	private LinearLayout layout_text;
	private TextView tv_title, tv_subTitle;
	private Button btn_join;
	/**
	 * Registers ActionCircleBoardcast; onDestroy unregisters it.
	 */
	private void regActionCircleBoardcast() {
		actionCircleBoardcast = new ActionCircleBoardcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ActionCircleBoardcast);
		mContext.registerReceiver(actionCircleBoardcast, filter);
	}
	/**
	 * Replaces every filter from the extras, with missing ones falling back to 0, false or null,
	 * then stops video, resets to page 1 and refreshes.
	 */
	class ActionCircleBoardcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Action = intent.getStringExtra("ACTION");
			Position = intent.getIntExtra("POSITION", 0);
			longitude = intent.getDoubleExtra("LONGITUDE", 0);
			latitude = intent.getDoubleExtra("LATITUDE", 0);
			isgps = intent.getBooleanExtra("ISGPS", false);
			gender = intent.getIntExtra("GENDER",0);
			isMp4 = intent.getBooleanExtra("ISMP4",false);
			type = intent.getIntExtra("TYPE",0);
			adapter.indexPostion = -1;
			adapter.isPlaying = false;
			adapter.notifyDataSetChanged();
	        MediaHelp.release();
			page=1;
			performRefresh();
		}
	}
	/**
	 * Reads the same filter keys from the arguments, plus BOOLEAN for ishasCate; with no arguments
	 * the field defaults stay.
	 */
	private void getAgBundle(Bundle bundle) {
		if (bundle!=null) {
			Action = bundle.getString("ACTION");
			Position = bundle.getInt("POSITION",0);
			longitude = bundle.getDouble("LONGITUDE",0);
			latitude = bundle.getDouble("LATITUDE",0);
			isgps = bundle.getBoolean("ISGPS",false);
			gender = bundle.getInt("GENDER",0);
			isMp4 = bundle.getBoolean("ISMP4",false);
			type = bundle.getInt("TYPE",0);
			ishasCate = bundle.getBoolean("BOOLEAN");
		}
	}
	/**
	 * Finds the advert views and loads the advert; only the first entry is used. An empty imageUrl
	 * shows the text layout from advText1Data, otherwise the image layout; a null or empty result
	 * hides both, and a failure leaves them as they are.
	 */
	private void getAdvert(View view) {
		layout_image = (RelativeLayout) view.findViewById(R.id.layout_image);
		iv_adver = (ImageView) view.findViewById(R.id.iv_adver);
		iv_adver_close=(ImageView)view.findViewById(R.id.iv_adver_close);
		layout_text = (LinearLayout) view.findViewById(R.id.layout_text);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_subTitle = (TextView) view.findViewById(R.id.tv_subTitle);
		btn_join = (Button) view.findViewById(R.id.btn_join);
		CircleListService.getInstall(mContext).getCircleAdvert(mContext, new OnAsyncResultListener<StartAdvertisingResult>() {
			
			@Override
			public void onSuccess(StartAdvertisingResult reustlt) {
				if (reustlt != null) {
				if (reustlt.data != null) {
					if (reustlt.data.size()>0) {
						advertisingData = reustlt.data.get(0);
						if (TextUtils.isEmpty(advertisingData.imageUrl)) {
							layout_text.setVisibility(View.VISIBLE);
							layout_image.setVisibility(View.GONE);
							tv_title.setText(advertisingData.advText1Data.title);
							tv_subTitle.setText(advertisingData.advText1Data.subtitle);
							btn_join.setText(advertisingData.advText1Data.button);
						} else {
							layout_text.setVisibility(View.GONE);
							layout_image.setVisibility(View.VISIBLE);
							ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImage(
					    			advertisingData.imageUrl,
					    			iv_adver, -1, -1, ImageLoaderManager.PICTURE);
						}
					} else {
						layout_text.setVisibility(View.GONE);
						layout_image.setVisibility(View.GONE);
					}
				} else {
					layout_text.setVisibility(View.GONE);
					layout_image.setVisibility(View.GONE);
				}
				} else {
					layout_text.setVisibility(View.GONE);
					layout_image.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onFailure(int code, String message) {
				
			}
			
			@Override
			public void onCache(int code, StartAdvertisingResult reustlt) {
				// Cached result: the same layout choice as onSuccess, with exceptions ignored.
				try {
					if (reustlt.data != null && reustlt.data.size()>0) {
						advertisingData = reustlt.data.get(0);
						if (TextUtils.isEmpty(advertisingData.imageUrl)) {
							layout_text.setVisibility(View.VISIBLE);
							layout_image.setVisibility(View.GONE);
							tv_title.setText(advertisingData.advText1Data.title);
							tv_subTitle.setText(advertisingData.advText1Data.subtitle);
							btn_join.setText(advertisingData.advText1Data.button);
						} else {
							layout_text.setVisibility(View.GONE);
							layout_image.setVisibility(View.VISIBLE);
							ImageLoaderManager.getImageLoaderManager(mContext).setloadImage(
									advertisingData.imageUrl, iv_adver,
									-1, -1, ImageLoaderManager.PICTURE);
						}
					} else {
						layout_text.setVisibility(View.GONE);
						layout_image.setVisibility(View.GONE);
					}
				} catch (Exception e) {

				}
			}
		});

		btn_join.setOnClickListener(onClickListener);
		iv_adver.setOnClickListener(onClickListener);
		iv_adver_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closing asks the service to remove the advert and hides only the image layout.
				CircleListService.getInstall(mContext).removeCircleAd(mContext);
				layout_image.setVisibility(View.GONE);
			}
		});
	}
	
	private StartAdvertisingData advertisingData;
	
	/**
	 * Shared by the join button and the advert image; it reads advertisingData at click time, so a
	 * tap before the advert loads does nothing.
	 */
	OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			goToAdverIndex(advertisingData);
		}
	};
	
	/**
	 * linkDataType 1 opens the link and advText2Data.type 1 opens its page; otherwise linkData
	 * activityList opens the activity list, and any other value opens the activity whose
	 * advText2Data.id is passed as text.
	 */
	private void goToAdverIndex(StartAdvertisingData advertisingData) {
		if (advertisingData != null) {
			if (advertisingData.linkDataType == 1) {
				goToIndex(advertisingData, 1);
			} else if(advertisingData.advText2Data.type == 1) {
				goToIndex(advertisingData, 4);
			} else {
				
				if (advertisingData.linkData.equals("activityList")) {
					Intent intent = new Intent();
					intent.setClass(mContext, NewActicityActivity.class);
					mContext.startActivity(intent);
					
				} else {					
					Intent intent = new Intent();
					intent.setClass(mContext, Activity_Info.class);
					intent.putExtra(Activity_Info.ACTIVITY_ID, "" + advertisingData.advText2Data.id);
					mContext.startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * Builds the content screen's extras: url from linkData for source 1 or from advText2Data.page
	 * for source 4, plus caption, summary and image. Nothing opens when url stays empty.
	 */
	private void goToIndex(StartAdvertisingData advertisingData, int source) {
		String url = "";
		String imageUrl = "";
		String caption = "";
		String summary = "";
		
		if (source == 1) {
			if (!TextUtils.isEmpty(advertisingData.linkData)) {
				url = advertisingData.linkData;
			}
		} else if (source == 4) {
			if (advertisingData.advText2Data!=null && !TextUtils.isEmpty(advertisingData.advText2Data.page)) {
				url = advertisingData.advText2Data.page;
			}
		}
		
		// The second block below overrides this caption whenever its text is not empty. For
		// example, with no image, linkDataType 1, title A and text1 B, the caption becomes A and
		// then B.
		if (TextUtils.isEmpty(advertisingData.imageUrl)) {
			if (!TextUtils.isEmpty(advertisingData.advText1Data.title)) {
				caption = advertisingData.advText1Data.title;
			}
		} else if (advertisingData.linkDataType == 1) {
			if (!TextUtils.isEmpty(advertisingData.text1)) {
				caption = advertisingData.text1;
			}
		} else {
			if (advertisingData.advText2Data!=null && !TextUtils.isEmpty(advertisingData.advText2Data.name)) {
				caption = advertisingData.advText2Data.name;
			}
		}
		
		if (advertisingData.linkDataType == 1) {
			if (!TextUtils.isEmpty(advertisingData.text1)) {
				caption = advertisingData.text1;
			}
		} else {
			if (advertisingData.advText2Data!=null && !TextUtils.isEmpty(advertisingData.advText2Data.name)) {
				caption = advertisingData.advText2Data.name;
			}
		}
		
		if (advertisingData.advText2Data!=null && !TextUtils.isEmpty(advertisingData.advText2Data.summary)) {
			summary = advertisingData.advText2Data.summary;
		}
		
		if (!TextUtils.isEmpty(advertisingData.imageUrl)) {
			imageUrl =  advertisingData.imageUrl;
		}
		
		if(!TextUtils.isEmpty(url)){
			Intent intent = new Intent();
			intent.setClass(mContext, MWTContentActivity.class);
			intent.putExtra("content", summary);
			intent.putExtra("contentUrl", url);
			intent.putExtra("shareUrl", url);
			intent.putExtra("SOURCE", source);
			intent.putExtra("imageUrl",imageUrl);
			intent.putExtra("caption", caption);
			mContext.startActivity(intent);
		}
	}
/**广播登录**/
	private JionCircleBoardcast jionCircleBoardcast;
	public static final String JIONCIRCLE = "JIONCICLE";
	private UpPicCircleBoardcast upPicCircleBoardcast;
	/**
	 * UPITEM is the extra that carries the uploaded rows with the UPPicCircleBoardcast action.
	 */
	public static final String UPITEM="#UPITEM";
	public static final String UPPicCircleBoardcast="#00UP";
	
	/**
	 * Opens the publish popup through the login check, once initPopBottom has run.
	 */
	class JionCircleBoardcast extends BroadcastReceiver {	
		@Override
		public void onReceive(Context context, Intent intent) {
			if (popCamera != null) {
			 goActivity(0);
			}
		}
	}
	private void registerjioncircle() {
		jionCircleBoardcast=new JionCircleBoardcast();
		IntentFilter filter =new IntentFilter();
		filter.addAction(JIONCIRCLE);
		mContext.registerReceiver(jionCircleBoardcast, filter);
	}
	/**
	 * Receives the uploaded rows and waits 5000 ms before setId copies their ids into the shown
	 * rows.
	 */
	class UpPicCircleBoardcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			final ArrayList<CircleListData> data=(ArrayList<CircleListData>) intent.getSerializableExtra(UPITEM);
			new Handler().postDelayed(new Runnable() {
			      	  @Override
			      	  public void run() {
			      		 setId(data);	
			      	  }
			        }, 5000);
		}
		
	}
	private void regUpPicCircleBoardcast() {
		upPicCircleBoardcast=new UpPicCircleBoardcast();
		IntentFilter filter =new IntentFilter();
		filter.addAction(UPPicCircleBoardcast);
		mContext.registerReceiver(upPicCircleBoardcast, filter);
	}
	/**
	 * Matches uploaded rows to shown rows by sdcount, copies the post id, then the id of each
	 * content entry at the same index whose url is equal. If an uploaded row has fewer entries,
	 * get throws and the catch ends the update.
	 */
	private void setId(ArrayList<CircleListData> data) {
		try {
			if(data!=null&&mCircleListData!=null){
				for(int i=0;i<data.size();i++){
					for (int j = 0; j < mCircleListData.size(); j++) {
						if(data.get(i).sdcount==mCircleListData.get(j).sdcount){
							mCircleListData.get(j).id=data.get(i).id;
							for (int a = 0; a < mCircleListData.get(j).getCircleCommentContentDatas().size(); a++) {
								if(data.get(i).getCircleCommentContentDatas().get(a).url.equals(mCircleListData.get(j).getCircleCommentContentDatas().get(a).url)){
									mCircleListData.get(j).getCircleCommentContentDatas().get(a).id=data.get(i).getCircleCommentContentDatas().get(a).id;
								}
							}			
						}
					}
				}	
				
			}
		} catch (Exception e) {
		}		
	}
	/**
	 * Replaces one row with the CircleListData sent in DATA; ignored when the extra is missing or
	 * the adapter is not built.
	 */
	class InfoCircleBoardcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			CircleListData data = (CircleListData) intent.getSerializableExtra("DATA");
			if (data != null && adapter != null) {
				adapter.changeCircleData(data);
			}
		}
	}
	private InfoCircleBoardcast infoCircleBoardcast;
	private void regInfoCircleBoardcast() {
		infoCircleBoardcast = new InfoCircleBoardcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(InfoCircleBoardcastString);
		mContext.registerReceiver(infoCircleBoardcast, filter);
	}
	private boolean isNotFirst;
	/**
	 * Slides the view up by 48dp over 300 ms from its current offset; visView slides it back to 0.
	 */
	private void goneView(final View view) {
		float curTranslationY = view.getTranslationY();  
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", curTranslationY,-SystemUtils.dip2px(mContext, 48));  
		animator.setDuration(300).start();  
	}
	@SuppressWarnings("unused")
	private void visView(final View view) {
		float curTranslationY = view.getTranslationY();  
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", curTranslationY,0);  
		animator.setDuration(300).start();  
	}
	/**
	 * Static switch read by addHead: 0 hides the advert container.
	 */
	public static int ADDADVHEAD = 0;// 首页头
	/**
	 * Pending posts saved on the device; callers handle a null list.
	 */
	private ArrayList<CircleListData> getSdList() {
		ArrayList<CircleListData> list=CicleWriteObject.getCicleWriteObject(mContext).getSdCiclelist();
		return list;
	}
	// 本地内容按 sdcount 对上自己那一行（那一行的 id 要 5 秒后才写上），服务器上的行按 id 对上
	private static boolean samePost(CircleListData shown, CircleListData local) {
		// && binds tighter than ||, so this is an sdcount match with a nonzero local sdcount, or
		// an id match with a nonzero local id. A local post with both at 0 never matches; local id
		// 42 matches a shown id 42 whatever the sdcount.
		return local.sdcount!=0&&shown.sdcount==local.sdcount||local.id!=0&&shown.id==local.id;
	}
	/**
	 * Posts whose upload failed, saved on the device; callers handle a null list.
	 */
	private ArrayList<CircleListData> getErrorList() {
		ArrayList<CircleListData> list=ErrorUpPic.getCicleWriteObject(mContext).getSdCiclelist();
		return list;
	}
	//排序
		public void Sort(List<CircleListData> list, final String method,final Integer sort) {  
		    // Sorts in place by the public field named method, read by reflection and compared as
		    // strings; 0 puts larger values first. A missing field makes every comparison 0, and
		    // the stable sort leaves the order unchanged.
		    Collections.sort(list, new Comparator<CircleListData>() {  
		        public int compare(CircleListData a, CircleListData b) {  
		            int ret = 0;  
		            try{  
		                Field field1 = a.getClass().getField(method);
		                Field field2 = a.getClass().getField(method);
		                if (sort == 0) {
		                	ret = field2.get(b).toString().compareTo(field1.get(a).toString());
		                }else{
		                	ret = field1.get(a).toString().compareTo(field2.get(b).toString());
		                }
		            }catch(IllegalArgumentException e){  
		                e.printStackTrace();  
		            }catch(IllegalAccessException e){  
		                e.printStackTrace();  
		            }catch(NoSuchFieldException e){  
		                e.printStackTrace();  
		            }  
		            return ret;  
		        }  
		    });  
		}
		/**
		 * For each server picture with a nonzero id, copies url, width and height from the local
		 * picture with the same id, and records them in picMap so later refreshes reapply them.
		 */
		private void replaceData(
				ArrayList<CircleCommentContentData> Rlist,
				ArrayList<CircleCommentContentData> Slist) {
			for (int i = 0; i < Rlist.size(); i++) {
				for (int j = 0; j < Slist.size(); j++) {
					// 还没发到服务器的图片 id 都是 0，不能互相替换
					if(Rlist.get(i).id!=0&&Rlist.get(i).id==Slist.get(j).id){
						Rlist.get(i).url=Slist.get(j).url;
						Rlist.get(i).width=Slist.get(j).width;
						Rlist.get(i).height=Slist.get(j).height;
						picMap.put(Rlist.get(i).id, new ReplaceTOPIC(Rlist.get(i).url, Rlist.get(i).width, Rlist.get(i).height));
					}
				}
			}
		}
		/**
		 * Applies every picMap entry to the rows' content entries by id; entries without a match
		 * keep their data.
		 */
		private void replacePicData(ArrayList<CircleListData> data) {
			for (int i = 0; i < data.size(); i++) {
				for (int j = 0; j < data.get(i).getCircleCommentContentDatas().size(); j++) {
					if(picMap.get(data.get(i).getCircleCommentContentDatas().get(j).id)!=null){
						data.get(i).getCircleCommentContentDatas().get(j).url=picMap.get(data.get(i).getCircleCommentContentDatas().get(j).id).url;
						data.get(i).getCircleCommentContentDatas().get(j).width=picMap.get(data.get(i).getCircleCommentContentDatas().get(j).id).wdith;
						data.get(i).getCircleCommentContentDatas().get(j).height=picMap.get(data.get(i).getCircleCommentContentDatas().get(j).id).height;
					}
				}
			}
			
		}
		/**
		 * Returns the current time in milliseconds.
		 */
		private long getCursorIndex() {
			long cursorIndex = System.currentTimeMillis();
			return cursorIndex;
		}
		/**
		 * Creates the preferences handle on first use, then reads CURRENTTIME with default 0.
		 */
		private void editorCursorTime() {
			if (sharedPreferences == null) {
				sharedPreferences = mContext.getSharedPreferences(CIRCLESHARE, Context.MODE_PRIVATE);
			}
			sharedPreferences.getLong(CURRENTTIME, 0);
		}
		
		/**
		 * 获取url集合里面入参创建时间的最小值
		 */
		private long getsmallCreattime(CircleListResult result){
			// Returns the smallest creatTime, or 0 for a null or empty result; 900, 500 and 700
			// give 500, and 0 makes loadCircleListMore use the last row.
			long createtime = 0;
			if (result != null && result.data != null && !result.data.isEmpty()) {
				List<CircleListData> listDatas = result.data;
				createtime = listDatas.get(0).creatTime;
				for (int i = 0; i < listDatas.size(); i++) {
					if (listDatas.get(i).creatTime < createtime) {
						createtime = listDatas.get(i).creatTime;
					}
				}
			}
			return createtime;
		}
}
