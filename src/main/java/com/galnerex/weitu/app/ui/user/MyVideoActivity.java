/*
 * Shows the signed-in user's own posts, fetched 15 per page, in a pull-to-refresh list, and
 * auto-plays one video row when scrolling stops on Wi-Fi. Pull-down reloads page 1 and pull-up
 * appends the next page, with the last item's id as the cursor. Scrolling and lifecycle events
 * share the adapter's indexPostion/isPlaying pair and the playcount/showp fields with MediaHelp,
 * so that only the chosen row plays. A bottom popup gathers comment or reply text; which one is
 * sent depends on the replytype set by the adapter's comment listener. A local broadcast lets
 * other screens push an edited item back into the list.
 */
package com.galnerex.weitu.app.ui.user;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.MWTAuthManager;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.CircleListData;
import com.galnerex.weitu.app.protocol.CircleListResult;
import com.galnerex.weitu.app.protocol.SmsCodeData;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.service.CircleListService;
import com.galnerex.weitu.app.ui.Video.MediaHelp;
import com.galnerex.weitu.app.ui.Video.VideoSuperPlayer;
import com.galnerex.weitu.app.ui.circle.CircleCommentListener;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.common.PreImeEditText;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.lcsky.SVProgressHUD;

/**
 * @ClassName: MyVideoActivity
 * @Description: 我的视频
 */
public class MyVideoActivity extends MWTBase2Activity {
	/**
	 * Action for the receiver in regInfoCircleBoardcast; a sender must use this exact string for
	 * its intent to reach this screen.
	 */
	public static final String InfoCircleBoardcastString = "InfoVideoCircleBoardcastString";
	private Context mContext;
	/**
	 * Its refreshable ListView is kept in listView; the scroll code subtracts 2 from its positions
	 * to get data indices.
	 */
	private PullToRefreshListView myvideo_ListView;
	private MyVideoAdapter mEAdapter;
	private ListView listView;
	private UmengShareUtils umengShareUtils;
	/**
	 * Index into the adapter's data of the item being commented on, set by commentListener and
	 * passed back to the adapter after a successful post.
	 */
	private int position = 0;
	private ImageView noVideoUpload;
	/**
	 * Page sent with each fetch: reset to 1 on pull-down, raised before a load-more request and
	 * lowered again if it fails, so a retry asks for the same page.
	 */
	private int page =1;
	private int Position=0;
	private PopupWindow commentpop = null;
	private PreImeEditText commentText;
	private RelativeLayout commentll_popup;
	//跟新数据
	private long activityId;
	private int imageType;
	private int replytype;// -1 为评论，否则为被回复评论的下标
	/**
	 * Id of the user being answered, taken from the listener as a string and handed back to the
	 * adapter unchanged.
	 */
	private String replyuserid;
	/**
	 * Read from the tapped comment's userId in commentListener and sent as the reply target.
	 */
	private int replyId;// 被回复评论人的id
	private int userId;// 当前用户的id
	private InfoCircleBoardcast infoCircleBoardcast;
	/**
	 * Set only by a successful refresh; load-more appends results only once this is non-null.
	 */
	private ArrayList<CircleListData> mCircleListData;

	/**
	 * Order matters: initView must set listView before newAdapter uses it, and the adapter must
	 * exist before getDataInfo starts a fetch whose callback writes to it. The receiver is
	 * registered last and removed in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.myvideolayout);
		umengShareUtils = UmengShareUtils.getInstall(this);
		setTitleText("我的视频");
		setRightImageGone();
		initView();
		initcommentPop();
		newAdapter();
		getDataInfo();
		regInfoCircleBoardcast();
	}

	@Override
	protected void onDestroy() {
		// The receiver field is null only if onCreate never reached registration, so the null
		// check avoids unregistering a receiver that was never registered.
		super.onDestroy();
		if (null != infoCircleBoardcast)
			unregisterReceiver(infoCircleBoardcast);
	}

	@Override
	public void onPause() {
		// Playback stops on pause and again on stop, so a video never keeps playing once the
		// screen is covered or hidden.
		super.onPause();
		stopPlay();
	}

	@Override
	public void onStop() {
		super.onStop();
		stopPlay();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the chosen video on return. On the first resume after onCreate the data is
		// usually still empty, and reloadVideo then does nothing.
		reloadVideo();
		if (null != mEAdapter){
			mEAdapter.notifyDataSetChanged();
		}
	}

	private void initView() {
		myvideo_ListView = (PullToRefreshListView) findViewById(R.id.myvideo_ListView);
		noVideoUpload = (ImageView) findViewById(R.id.noVideoUpload);
		listView = myvideo_ListView.getRefreshableView();
		// The circlenoadv header sits above the data rows and is one of the rows the -2 offset in
		// the scroll code skips.
		View headView = View.inflate(mContext, R.layout.circlenoadv, null);
		listView.addHeaderView(headView);
	}

	private void newAdapter() {
		listView.setHeaderDividersEnabled(false);
		mEAdapter = new MyVideoAdapter(this,mContext,listView);
		mEAdapter.setUmengShareUtils(umengShareUtils);
		mEAdapter.setCommentListener(commentListener);
		myvideo_ListView.setAdapter(mEAdapter);
		myvideo_ListView.setOnScrollListener(myOnScroollList);
		// 刷新监听
		myvideo_ListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Without a network the pull-down does nothing here. Otherwise playback
						// state is cleared and the player released before page 1 is fetched, so no
						// stale row keeps playing while the list is replaced.
						if (SystemUtils.checkNet(mContext)) {
							page = 1;
							mEAdapter.indexPostion = -1;
							mEAdapter.isPlaying = false;
							mEAdapter.notifyDataSetChanged();
							MediaHelp.release();
							performRefresh();
							// Hides the pull indicator after 500 ms, whether or not the request
							// has finished.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									myvideo_ListView.onRefreshComplete();
								}
							}, 500);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up only appends; paging and the cursor are handled in
						// performLoadMore.
						performLoadMore();
					}
				});
	}

	private void getDataInfo() {
		// With no access token the list stays empty and no request is made.
		if (null == MWTAuthManager.getInstance().getAccessToken()){
			return ;
		}
		String sUserId = MWTAuthManager.getInstance().getAccessToken().tokenValue;
		userId = 0;
		if (!TextUtils.isEmpty(sUserId)) {
			// The token value is used as the numeric user id. A non-numeric value throws
			// NumberFormatException here, and an empty one skips the fetch and leaves userId 0.
			userId = Integer.parseInt(sUserId);
			performRefresh();
		}
	}

	private void performRefresh() {
		// A cursor of -1 asks for the newest items, 15 per page. The result is read back from the
		// service's cached getmotherCircleList, not parsed from the json argument.
		CircleListService.getInstall(mContext).getMineList(-1, 15, page,userId,4,new OnAsyncHttpResultListener() {
			@Override
			public void onSuccess(String json) {
				CircleListResult circleListResult = CircleListService.getInstall(mContext).getmotherCircleList();
				if (null != circleListResult) {
					if (null != mCircleListData) {
						mCircleListData.clear();
					}
					mCircleListData = circleListResult.data;
					// An empty first page shows the noVideoUpload placeholder instead of handing
					// data to the adapter. Mode 1 here is for a refresh and mode 2 in
					// performLoadMore is for appending.
					if (null != mEAdapter && mCircleListData.size() > 0) {
						if (null != noVideoUpload){
							noVideoUpload.setVisibility(View.GONE);
						}
						mEAdapter.setmCircleListData(1, mCircleListData);
					} else {
						if (null != noVideoUpload){
							noVideoUpload.setVisibility(View.VISIBLE);
						}
					}
					stopRefreshAnimation();
					// reloadVideo is posted 500 ms after the new data is set, and only runs if
					// Wi-Fi and non-empty data still hold at that point.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							reloadVideo();
						}
					}, 500);
				}
			}

			@Override
			public void onFailure(int code, String message) {
				myvideo_ListView.onRefreshComplete();
				stopRefreshAnimation();
			}

			@Override
			public void onCache(int code, String json) {

			}
		});
	}

	private void performLoadMore() {
		// Nothing is requested while the adapter has no list; in that case page is not incremented
		// either.
		ArrayList<CircleListData> datas = mEAdapter.getmCircleListData();
		if (null != datas) {
			page++;
			long  morecreatTime = -1;
			if (datas.size() > 0) {
				CircleListData data = datas.get(datas.size() - 1);
				if (null != data)
					morecreatTime = data.id;
			}
			CircleListService.getInstall(mContext).getMineList(morecreatTime, 15, page,userId,4,new OnAsyncHttpResultListener() {
				@Override
				public void onSuccess(String json) {
					CircleListResult circleListResult = CircleListService.getInstall(mContext).getmotherCircleList();
					if (null != circleListResult) {
						if (null != mEAdapter && null != mCircleListData
								&& null != circleListResult.data) {
							mEAdapter.setmCircleListData(2,
									circleListResult.data);
						}
						stopRefreshAnimation();
					}
				}

				@Override
				public void onFailure(int code, String message) {
					// Undoes the increment made before the request so the next pull-up asks for
					// the same page again.
					page--;
					myvideo_ListView.onRefreshComplete();
					stopRefreshAnimation();
				}

				@Override
				public void onCache(int code, String json) {
				}
			});
		}
	}

	private void stopRefreshAnimation() {
		if (null != myvideo_ListView) {
			myvideo_ListView.onRefreshComplete();
		}
	}
	/**
	 * 初始化评论PopuWindow
	 */
	public void initcommentPop() {
		// Built once and reused for both comments and replies; only the hint, text and target
		// fields change between uses.
		commentpop = new PopupWindow(mContext);
		View view = View.inflate(mContext, R.layout.view_popup_comment, null);
		commentll_popup = (RelativeLayout) view.findViewById(R.id.ll_popup);

		commentpop.setWidth(LayoutParams.MATCH_PARENT);
		commentpop.setHeight(LayoutParams.WRAP_CONTENT);
		// A non-null background combined with setOutsideTouchable(true) is what lets a tap outside
		// the PopupWindow dismiss it; focusable lets the EditText inside take keyboard input.
		commentpop.setBackgroundDrawable(new BitmapDrawable());
		commentpop.setFocusable(true);
		commentpop.setOutsideTouchable(true);
		commentpop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		commentText = (PreImeEditText) view.findViewById(R.id.commentText);
		Button send = (Button) view.findViewById(R.id.send);
		// The root area around the input box dismisses the popup, and clearing the slide-in
		// animation stops it from replaying on the next show.
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				commentpop.dismiss();
				commentll_popup.clearAnimation();
			}
		});
		parent.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, final MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
				commentText.clearFocus();
				// Returning false leaves the touch unconsumed, so the click listener above still
				// dismisses the popup after the keyboard is hidden.
				return false;
			}
		});
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The raw text is checked first; whitespace-only text passes this check and is
				// caught by the trim checks below.
				if (TextUtils.isEmpty(commentText.getText().toString())) {
					SVProgressHUD.showInViewWithoutIndicator(mContext,"请输入评论内容", 2000);
				} else {
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
					commentText.clearFocus();
					// replytype -1 sends a new comment, and any other value sends a reply. Both
					// branches apply the same rules: blank after trimming is rejected, and 200 or
					// more characters is too long, so 199 characters is the largest text accepted.
					if (-1 == replytype) {
						if (!commentText.getText().toString().trim().isEmpty()) {
							if (commentText.getText().toString().length() >= 200) {
								Toast.makeText(mContext, "您的评论内容过长", Toast.LENGTH_SHORT).show();
							} else {
								addComment(commentText.getText().toString());
								commentpop.dismiss();
								commentll_popup.clearAnimation();
							}
						} else {
							Toast.makeText(mContext, "评论不能为空，请输入内容",Toast.LENGTH_SHORT).show();
						}
					} else {
						if (!commentText.getText().toString().trim().isEmpty()) {
							if (commentText.getText().toString().length() >= 200) {
								Toast.makeText(mContext, "您的评论内容过长", Toast.LENGTH_SHORT).show();
							} else {
								addreplyComment(commentText.getText().toString());
								commentpop.dismiss();
								commentll_popup.clearAnimation();
							}
						} else {
							Toast.makeText(mContext, "评论不能为空，请输入内容",Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
	}

	/***
	 * 回复评论
	 */
	private void addreplyComment(final String content) {
		CircleManager circleManager = CircleManager.getInstall(mContext);
        // Sends the reply to the comment author in replyId on activity activityId. On success the
        // adapter is given the row position and the comment index (replytype), so it can insert
        // the reply under the right comment.
        circleManager.getCircleUserComment(activityId,content,replyId,new OnAsyncHttpResultListener() {
			@Override
			public void onSuccess(String json) {
				mEAdapter.updatereplyView(content,replyuserid,activityId,position,replytype);
			}
			@Override
			public void onFailure(int code, String message) {
				new AlertDialog.Builder(mContext).setTitle("提示")
						.setMessage("发布失败，再试一次？").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Retrying calls this method again with the same content.
								// activityId and replyId are re-read from the fields at that
								// moment.
								addreplyComment(content);
							}

						}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { }
						}).show();
			}

			@Override
			public void onCache(int code, String json) {

			}
		});
	}
	/***
	 * 发表评论，content 为评论内容
	 */
	private void addComment(final String content) {
		CircleManager circleManager = CircleManager.getInstall(mContext);
		// Posts a top-level comment. On success the adapter updates the row at position, and the
		// response is parsed into SmsCodeData; parse errors are caught and only printed.
		circleManager.getCircleComment(activityId,content,new OnAsyncHttpResultListener() {
			@Override
			public void onSuccess(String json) {
					mEAdapter.updateView(content,replyuserid,activityId,position);
					Gson gson = new Gson();
					try {
						SmsCodeData smsCodeData = gson.fromJson(json, SmsCodeData.class);
						boolean success = smsCodeData.success;
					} catch (Exception e) {
						e.printStackTrace();
					}
			}

			@Override
			public void onFailure(int code, String message) {
				new AlertDialog.Builder(mContext).setTitle("提示")
						.setMessage("发布失败，再试一次？")
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								// Retries with the same content, re-reading activityId at the
								// moment of the retry.
								addComment(content);
							}

						}).setNegativeButton(android.R.string.no,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
							}
						}).show();
			}

			@Override
			public void onCache(int code, String json) {

			}
		});
	}

	/*********************** 点击评论/回复 ****************************/
	CircleCommentListener commentListener = new CircleCommentListener() {
		public void onSuccess(final String cReplyuserid,
				final int cImageType,
				final int cPosition, // position
				final long cActivityId, final int type) {
			commentText.setFocusable(true);
			commentText.setFocusableInTouchMode(true);
			commentText.requestFocus();
			// The keyboard is requested 500 ms later on a Timer thread, after focus has been given
			// to the input, and the timer cancels itself after its single run.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) commentText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(commentText, 0);
					timer.cancel();
				}

			}, 500);
			// type -1 means a new comment on the post at cPosition. Any other value is the index
			// of the tapped comment in that post's comment.list.
			if (-1 == type) {// 点击评论
				replytype = type;
				activityId = cActivityId;
				replyuserid = cReplyuserid;
				position = cPosition;
				imageType = cImageType;
				commentText.setHint("输入评论内容");
				View parentView = getLayoutInflater().inflate(R.layout.fragment_new_circle, null);
				commentll_popup.startAnimation(AnimationUtils.loadAnimation(MyVideoActivity.this, R.anim.activity_translate_in));
				commentpop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				commentText.setText("");
			} else {// 点击回复
				replytype = type;
				activityId = cActivityId;
				replyuserid = cReplyuserid;
				position = cPosition;
				imageType = cImageType;
				CircleListData data = mEAdapter.getmCircleListData().get(position);
				// The reply goes to the author of comment number type. For example, with type 2
				// the target id and the hint nickname come from comment.list.get(2) of item
				// cPosition.
				replyId = data.comment.list.get(type).userId;
				commentText.setHint("回复" + data.comment.list.get(type).nickname + ":");
				// The popup is shown at the bottom, anchored to a freshly inflated view, and its
				// text is cleared so earlier input does not carry over.
				View parentView = getLayoutInflater().inflate(R.layout.fragment_new_circle, null);
				commentll_popup.startAnimation(AnimationUtils
						.loadAnimation(MyVideoActivity.this,
								R.anim.activity_translate_in));
				commentpop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				commentText.setText("");
			}
		}

	};

	/**
	 * Picks which visible video row plays automatically, using positions converted to data indices
	 * by subtracting 2.
	 */
	AbsListView.OnScrollListener myOnScroollList = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView absListView, int i) {
			try {
				// Any scroll state change closes the adapter's own popup, if one is open.
				PopupWindow pw = mEAdapter.getPw();
				if (pw != null) {
					pw.dismiss();
				}
				// Auto-play is only chosen once scrolling has stopped and the device is on Wi-Fi.
				if (i == SCROLL_STATE_IDLE
						&& SystemUtils.isWifi(mContext)) {
					int f =  listView.getFirstVisiblePosition()-2;
					int l =   listView.getLastVisiblePosition()-2;
					Log.e("height",f+"-"+l);
					// f >= 0 means the header rows have scrolled off, so child 0 is data item f.
					// showp is the child offset of the chosen row, and showp + f is its data
					// index.
					if (  f >= 0 ) {  //正常显示区域
						showp = 0 ;
						int shown = l-f;
						// With exactly two rows visible, the video row is chosen when only one of
						// them is type 4 (video). When both are, the row whose top is nearer the
						// screen's top edge in absolute value wins, and ties go to the second;
						// when neither is, the first is kept.
						if(shown ==1){
							if( mEAdapter.getmCircleListData().get(f + 0).type!=4 &&   mEAdapter.getmCircleListData().get(f + 1).type==4 ){//下一个
								showp = 1;
							}else if( mEAdapter.getmCircleListData().get(f + 0).type==4 && mEAdapter.getmCircleListData().get(f + 1).type!=4  ){//上一个
								showp = 0;
							}else if( mEAdapter.getmCircleListData().get(f + 0).type==4 && mEAdapter.getmCircleListData().get(f + 1).type==4  ){//都是
								View one=absListView.getChildAt(0);
								View two=absListView.getChildAt(1);
								int[] onexy = new int[2];
								one.getLocationOnScreen(onexy);
								int[] twoxy = new int[2];
								two.getLocationOnScreen(twoxy);
								Log.e("height","onexy"+ onexy[0]+onexy[1]+"-------twoxy"+twoxy[0]+twoxy[1]);
								if(Math.abs(onexy[1])>=Math.abs(twoxy[1])){
									showp = 1;
								}else{
									showp = 0;
								}
							}

						}else{
							// With more rows visible the middle one is chosen. For example, f=5
							// and l=9 give shown=4, showp=2 and data item 7.
							showp = shown/2;
						}
						View view  = absListView.getChildAt(showp);
						// The player is only started when the chosen index differs from the one
						// last started, so settling on the same row again does not restart it.
						if(playcount!=(showp+f)){
							playcount=showp+f;
							Log.e("height",playcount+"showp+f");
							CircleListData circleItem =  mEAdapter.getmCircleListData().get(playcount);
							// Only type 4 items are started; the first content entry's url is the
							// video source.
							if (circleItem.type == 4) {
								VideoSuperPlayer vsp_video = (VideoSuperPlayer) view.findViewById(R.id.vsp_video);
								ImageView pb_loadvideo = (ImageView) view.findViewById(R.id.pb_loadvideo);
								ImageView iv_videoshot = (ImageView) view.findViewById(R.id.iv_videoshot);
								mEAdapter.wifiVideo(circleItem.getCircleCommentContentDatas().get(0).url,
										pb_loadvideo, iv_videoshot, vsp_video,showp+f);
							}
						}

					}else{
						Log.e("---f=",f+"="+l);
						// While header rows are still visible, any playback is stopped first. Item
						// 0 is then started from child 2 when f is -2 (both header rows showing)
						// or from child 1 when f is -1, and playcount is left unchanged.
						stopPlay();
						CircleListData circleItem =  	 mEAdapter.getmCircleListData().get(0);
						if (circleItem.type == 4) {
							if(f==-2){
								View view = absListView.getChildAt(2);
								VideoSuperPlayer vsp_video = (VideoSuperPlayer) view.findViewById(R.id.vsp_video);
								ImageView pb_loadvideo = (ImageView) view.findViewById(R.id.pb_loadvideo);
								ImageView iv_videoshot = (ImageView) view.findViewById(R.id.iv_videoshot);
								mEAdapter.wifiVideo(circleItem.getCircleCommentContentDatas().get(0).url,
										pb_loadvideo, iv_videoshot, vsp_video,0);
							}else	if(f==-1){
								View view = absListView.getChildAt(1);
								VideoSuperPlayer vsp_video = (VideoSuperPlayer) view.findViewById(R.id.vsp_video);
								ImageView pb_loadvideo = (ImageView) view.findViewById(R.id.pb_loadvideo);
								ImageView iv_videoshot = (ImageView) view.findViewById(R.id.iv_videoshot);
								mEAdapter.wifiVideo( circleItem.getCircleCommentContentDatas().get(0).url,
										pb_loadvideo, iv_videoshot, vsp_video,0);
							}
						}

					}
				}
			}catch (Exception e){

			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			// Releases the player once the playing item leaves the visible data range. For
			// example, visible positions 4 to 7 map to data indices 2 to 5, so a playing index 1
			// is stopped.
			if((mEAdapter. indexPostion  < listView.getFirstVisiblePosition()-2 ||mEAdapter. indexPostion  >listView.getLastVisiblePosition() -2) && mEAdapter.isPlaying ){
				mEAdapter. indexPostion = -1;
				mEAdapter.isPlaying = false;
				MediaHelp.release();
			}
		}
	};
	/**
	 * Data index of the item last started by the scroll handler; reloadVideo restarts this item.
	 */
	private int playcount=0;
	/**
	 * Child offset of that item within the visible rows; reloadVideo reuses it to find the row's
	 * view.
	 */
	private int showp=0;
    /**
     * Clears the adapter's playing index and flag, redraws the rows so they drop their playing
     * state, and releases the shared player.
     */
    public void stopPlay(){
		if(null!= mEAdapter){
			mEAdapter.indexPostion=-1;
			mEAdapter.isPlaying=false;
			mEAdapter.notifyDataSetChanged();
			MediaHelp.release();
		}
	}
	/**
	 * Restarts the remembered video after a resume or refresh, on Wi-Fi and only when data is
	 * loaded.
	 */
	public void reloadVideo(){
		try{
			if (null != mContext && SystemUtils.isWifi(mContext) && null!=mEAdapter.getmCircleListData() && mEAdapter.getmCircleListData().size()>0) {
				int f = listView.getFirstVisiblePosition() - 2;
				// When f is exactly 0, neither branch plays anything: this test needs f > 0, and
				// the else branch only handles -2 and -1.
				if(f>0){
					View rview  = listView.getChildAt(showp);
					CircleListData circleItem =  mEAdapter.getmCircleListData().get(playcount);
					if (circleItem.type == 4) {
						VideoSuperPlayer vsp_video = (VideoSuperPlayer) rview.findViewById(R.id.vsp_video);
						ImageView pb_loadvideo = (ImageView) rview.findViewById(R.id.pb_loadvideo);
						ImageView iv_videoshot = (ImageView) rview.findViewById(R.id.iv_videoshot);
						mEAdapter.wifiVideo(circleItem.getCircleCommentContentDatas().get(0).url,
								pb_loadvideo, iv_videoshot, vsp_video,playcount);
					}
				}else{//过渡期间
					CircleListData circleItem =  	 mEAdapter.getmCircleListData().get(0);
					if (circleItem.type == 4) {
						if(f==-2){
							View view = listView.getChildAt(2);
							VideoSuperPlayer vsp_video = (VideoSuperPlayer) view.findViewById(R.id.vsp_video);
							ImageView pb_loadvideo = (ImageView) view.findViewById(R.id.pb_loadvideo);
							ImageView iv_videoshot = (ImageView) view.findViewById(R.id.iv_videoshot);
							mEAdapter.wifiVideo(circleItem.getCircleCommentContentDatas().get(0).url,
									pb_loadvideo, iv_videoshot, vsp_video,0);
						}else	if(f==-1){
							View view = listView.getChildAt(1);
							VideoSuperPlayer vsp_video = (VideoSuperPlayer) view.findViewById(R.id.vsp_video);
							ImageView pb_loadvideo = (ImageView) view.findViewById(R.id.pb_loadvideo);
							ImageView iv_videoshot = (ImageView) view.findViewById(R.id.iv_videoshot);
							mEAdapter.wifiVideo( circleItem.getCircleCommentContentDatas().get(0).url,
									pb_loadvideo, iv_videoshot, vsp_video,0);
						}
					}

				}
			}
		}catch (Exception e){

		}

	}
	private void regInfoCircleBoardcast() {
		infoCircleBoardcast = new InfoCircleBoardcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(InfoCircleBoardcastString);
		// From Android 13 (TIRAMISU) a dynamically registered receiver must declare whether it is
		// exported; RECEIVER_NOT_EXPORTED blocks broadcasts from other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(infoCircleBoardcast, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(infoCircleBoardcast, filter);
		}
	}

	class InfoCircleBoardcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The updated item travels as a Serializable under "DATA". Intents without it, or
			// arriving before the adapter exists, are ignored.
			CircleListData data = (CircleListData) intent.getSerializableExtra("DATA");
			if(null!=data &&  null !=mEAdapter){
				mEAdapter.changeCircleData(data);
			}
		}
	}
}
