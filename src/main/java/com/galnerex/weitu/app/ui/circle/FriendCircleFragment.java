/*
 * Shows a paged feed of friend posts in a pull-to-refresh list, with a search and advert header
 * and a bottom popup for writing comments and replies. Swipe refresh and the registered broadcasts
 * call loadData, which goes through performRefresh and the retriever installed by the constructor
 * to getCircleListData; that method fetches page 1 of 30 posts and replaces the adapter's rows.
 * Scrolling near the end calls performLoadMore, then loadCircleListMore, which appends the next
 * page; the frush flag keeps these requests from overlapping. The adapter's comment listener
 * stores the chosen target in fields that the popup's send button reads when it posts through
 * CircleManager. Both receivers are registered in onCreateView and unregistered in onDestroyView.
 */
package com.galnerex.weitu.app.ui.circle;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.protocol.CircleListData;
import com.galnerex.weitu.app.protocol.FriendCicleAddData;
import com.galnerex.weitu.app.protocol.FriendDynamicData;
import com.galnerex.weitu.app.protocol.FriendDynamicResult;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.SmsCodeData;
import com.galnerex.weitu.app.protocol.StartAdvertisingData;
import com.galnerex.weitu.app.protocol.StartAdvertisingResult;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.NetUtil;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.CircleListService;
import com.galnerex.weitu.app.ui.activity.Activity_Info;
import com.galnerex.weitu.app.ui.activity.NewActicityActivity;
import com.galnerex.weitu.app.ui.common.MWTDataRetriever;
import com.galnerex.weitu.app.ui.common.MWTPageFragment;
import com.galnerex.weitu.app.ui.common.PreImeEditText;
import com.galnerex.weitu.app.ui.found.MWTContentActivity;
import com.galnerex.weitu.app.ui.search.SerachActivity;
import com.galnerex.weitu.app.ui.user.CommonSearchView;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.lcsky.SVProgressHUD;

/**
 * Fragment for the friend-circle feed; the constructor installs the data retriever, and all view
 * wiring happens in onCreateView.
 */
public class FriendCircleFragment extends MWTPageFragment {
	private SwipeRefreshLayout swipeLayout;
	private CircleMsgAdapter adapter;

	/**
	 * The refreshable ListView inside this widget carries the header views, the touch listener and
	 * the adapter.
	 */
	public PullToRefreshListView circlListView;

	private int clickCount = 0;
	private boolean isRegister = false;

	private RelativeLayout tittle_bar;

	private MWTDataRetriever dataRetriver;

	/**
	 * Holds only the most recently fetched page, not every row shown; each successful load
	 * replaces it, and its size sets the load-more threshold in onScroll.
	 */
	private ArrayList<FriendDynamicData> mFriendDynamicData;
	private ArrayList<CircleListData> mCircleListData;
	private FriendCicleAddAdapter addAdapter;
	private View headView;
	private HorizontalListView hlv_horizontalListView;
	private RelativeLayout mNotDynamic;
	private View addFrirndHead;
	private ImageView plaza_iv_avatar;
	private RelativeLayout join_palza;
	private RelativeLayout rl_goFound;
	private RelativeLayout layout_image;
	private LinearLayout layout_text;
	private TextView tv_title;
	private TextView tv_subTitle;
	private StartAdvertisingData advertisingData;
	private ImageView iv_adver_close;
	protected SharedPreferences sharedPreferences;
	/**
	 * The key constants below are public so that other components can use them; this file itself
	 * only registers receivers for InfoCircleBoardcastString and SELECTFRIENDCICLE.
	 */
	public static final String CIRCLESHARE = "circleShare";
	public static final String HAVENOTMESSAGE = "HAVENOTMESSAGE";
	public static final String HAVEMESSAGE = "HAVEMESSAGE";
	public static final String CURRENTTIME = "currentTime";
	public static final String MESSAGENUMBER = "MESSAGENUMBER";
	/**
	 * Action for InfoCircleBoardcast; the intent is expected to carry a CircleListData under the
	 * "DATA" extra.
	 */
	public static final String InfoCircleBoardcastString = "InfoFriendCircleBoardcastString";
	public static String STARTMESSAGE = "com.galnerex.startMessage";
	/**
	 * Static, so it is shared by every instance; while true, onResume does not call
	 * notifyDataSetChanged.
	 */
	public static boolean DontNotify = false;
	private final static String TAG = CircleFragment.class.getSimpleName();
	private UmengShareUtils umengShareUtils;
	public static final String SELECTFRIENDCICLE = "com.galnerex.weitu.app.ui.circle.SELECTFRIENDCICLE";

	/**
	 * The retriever only reaches the network once adapter exists, which happens in onCreateView;
	 * before that it reports success straight away so that callers can clear their spinners.
	 */
	public FriendCircleFragment() {
		setDataRetriver(new MWTDataRetriever() {
			@Override
			public void refresh(MWTCallback callback) {
				if (adapter != null) {
					getCircleListData(callback);
				} else {
					if (callback != null) {
						callback.success();
					}
				}
			}

			@Override
			public void loadMore(MWTCallback callback) {
				if (adapter != null) {
					loadCircleListMore(callback);
				} else {
					if (callback != null) {
						callback.success();
					}
				}
			}
		});
	}

	/**
	 * Static and set to the host activity in onCreateView; receivers are registered and
	 * unregistered on this same context, so it must not change between those two calls.
	 */
	public static Context mContext = null;

	private static int MENU_PHOTO = 1;
	/**
	 * 弹出窗对象，只弹全局的唯一窗口
	 */
	private static PopupWindow pop = null;

	private long firClick;
	private long secClick;
	private PreImeEditText commentText;
	private String replyuserid;
	private String dataType;
	private int mImageType;
	private int replytype;
	private int replyId;
	private Button btn_join;
	private static PopupWindow popCamera = null;
	private LinearLayout ll_popup_camera;

	private ImageView img_message_avatar;
	private TextView img_message_nickName;
	private ImageView mHaveMesageRemark;
	private RelativeLayout rel_circle_message;
	private ReceiveBroadCast receiveBroadCast;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order matters: adapter must exist before loadData, or the retriever skips the
		// request, and initPop must run before the adapter can call the comment listener.
		View view = inflater.inflate(R.layout.fragment_newest_circle,
				container, false);
		mContext = getActivity();
		umengShareUtils = UmengShareUtils.getInstall(getActivity());

		rl_goFound = (RelativeLayout) view.findViewById(R.id.rl_goFound);
		rl_goFound.setOnClickListener(goFoundClick );
		swipeLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipeLayout);
		circlListView = (PullToRefreshListView) view
				.findViewById(R.id.talentListView);
		// With the library's own pull mode disabled, refresh gestures come from swipeLayout, and
		// the list only serves as the scroll container.
		circlListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mNotDynamic = (RelativeLayout) view.findViewById(R.id.notDynamic);
		mNotDynamic.setVisibility(View.GONE);
		// The spinner can move down to 56dp below the top edge, starting from 0.
		swipeLayout.setProgressViewOffset(true, 0,
				SystemUtils.dip2px(mContext, 56));
		swipeLayout.setColorSchemeResources(R.color.userinfo);
			swipeLayout
					.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
						@Override
						public void onRefresh() {
							// The shared add-friend data is cleared before reloading. The delayed
							// runnable hides both spinners after 500ms even if the response has
							// not arrived yet.
							swipeLayout.setRefreshing(true);
							FriendCicleAddData.getInstance().clear();
							loadData(2, headnum);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									swipeLayout.setRefreshing(false);
									circlListView.onRefreshComplete();
								}
							}, 500);
						}
					});
		
		circlListView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				FriendCicleAddData.getInstance().clear();
				loadData(2, headnum);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						swipeLayout.setRefreshing(false);
						circlListView.onRefreshComplete();
					}
				}, 500);
			}
		});
		// The adapter receives the inner ListView, and the same adapter is then bound to the
		// pull-to-refresh wrapper.
		adapter = new CircleMsgAdapter(getActivity(), mContext,circlListView.getRefreshableView());
		addAdapter = new FriendCicleAddAdapter(mContext);
		circlListView.setAdapter(adapter);
		addAddfreindhead();
		adapter.setUmengShareUtils(umengShareUtils);
		adapter.setCommentListener(mCircleCommentListener);
		// Tracks swipe direction; getCircleListData detaches it while the feed is empty and
		// attaches it again when rows arrive.
		circlListView.getRefreshableView().setOnTouchListener(onTouchListener);
		circlListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// getChildAt counts from the first visible child, so when firstVisibleItem is 0
				// this is the top row. Swipe refresh is enabled only when that row sits at top 0,
				// for example a top of -30 disables it, so a pull-down gesture scrolls the list
				// rather than refreshing.
				View firstView = view.getChildAt(firstVisibleItem);
				if (firstVisibleItem == 0&&(firstView == null || firstView.getTop() == 0)) {
					swipeLayout.setEnabled(true);
				} else {
					swipeLayout.setEnabled(false);
				}
				// Remaining rows equals totalItemCount - (firstVisibleItem + visibleItemCount). If
				// the last page had fewer than 5 posts, loading starts once 2 or fewer rows
				// remain: size 3, total 8, first 3, visible 4 gives 1. Otherwise it starts when
				// exactly 10 remain: total 35, first 20, visible 5. frush blocks a second request
				// while one is in flight.
				if (mFriendDynamicData != null) {
					if (mFriendDynamicData.size() < 5) {
						if ((totalItemCount - (firstVisibleItem + visibleItemCount)) <= 2){
							if(frush) performLoadMore();	
						}
							

					} else if (mFriendDynamicData.size() < 3) {
						if ((totalItemCount - (firstVisibleItem + visibleItemCount)) <= 1){
							
							if(frush) performLoadMore();	
						}
						
					} else {
						if ((totalItemCount - (firstVisibleItem + visibleItemCount)) == 10){
							if(frush) performLoadMore();	
						}
							
					}
				}
			}
		});
		// Receivers are registered and the header is added before the first load, so a broadcast
		// that arrives during that load triggers a reload.
		receiveBroadCast();
		addHead();
		loadData(1,headnum);
		initPop();
		regInfoCircleBoardcast();
		return view;
	}
	
	public void setTittleView(RelativeLayout tittle_bar){
		this.tittle_bar = tittle_bar;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	public void onStop(){
		super.onStop();
		isNotFirst = true;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Redraws the rows on return, for example after edits made in other screens, unless
		// DontNotify is set.
		if(adapter != null){
			if (!DontNotify) {
				adapter.notifyDataSetChanged();
			}	
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	/**
	 * 关联另一个类，在里面实现刷新和加载更多的具体动作
	 * 
	 * @param dataRetriver
	 */
	public void setDataRetriver(MWTDataRetriever dataRetriver) {
		this.dataRetriver = dataRetriver;
	}

	/**
	 * Always asks for page 1 with 30 posts and resets pageIndex to 1 on success or failure, so the
	 * next load-more asks for page 2. A null result leaves the adapter as it was; only a non-empty
	 * list is copied into a new list and handed to setmFriendDynamicdata.
	 */
	private void getCircleListData(final MWTCallback callback) {
		CircleListService mCircleService = CircleListService
				.getInstall(mContext);
		mCircleService.getDynamic(1, 30,
				new OnAsyncResultListener<FriendDynamicResult>() {
					@Override
					public void onSuccess(FriendDynamicResult friendDynamicResult) {
						pageIndex = 1;
						if (friendDynamicResult != null) {
							mFriendDynamicData = new ArrayList<FriendDynamicData>();
							mFriendDynamicData = friendDynamicResult.data;
							ArrayList<FriendDynamicData> newmFriendDynamicData = new ArrayList<FriendDynamicData>();
							for (int i = 0; mFriendDynamicData != null && i < mFriendDynamicData.size(); i++) {
								FriendDynamicData circleListData = mFriendDynamicData
										.get(i);
								newmFriendDynamicData.add(circleListData);
							}
							// When the page is empty, the "no posts" view is shown and the touch
							// listener is removed; the adapter is not given new rows.
							if (mFriendDynamicData == null
									|| mFriendDynamicData.size() <= 0) {
								mNotDynamic.setVisibility(View.VISIBLE);
								circlListView.getRefreshableView()
										.setOnTouchListener(null);
							} else {
								mNotDynamic.setVisibility(View.GONE);
								circlListView.getRefreshableView()
										.setOnTouchListener(onTouchListener);
								adapter.setmFriendDynamicdata(newmFriendDynamicData);
							}
						}
						stopRefreshAnimation();
					}

					@Override
					public void onFailure(int code, String message) {
						pageIndex = 1;
						stopRefreshAnimation();
					}

					@Override
					public void onCache(int code, FriendDynamicResult t) {
						stopRefreshAnimation();
					}
				});
	}

	/**
	 * Page number of the last load-more request. It is incremented before each request and
	 * decremented on failure, so after a refresh (1) a failed load of page 2 retries page 2.
	 */
	private int pageIndex = 1;
	/**
	 * Row index in the adapter's list of the post being commented on; the comment listener sets it
	 * and the post callbacks read it.
	 */
	private int mPosition = 0;
	/**
	 * True while no load-more request is pending: performLoadMore clears it, and the success and
	 * failure callbacks of loadCircleListMore set it again.
	 */
	private boolean frush = true;

	public void loadCircleListMore(final MWTCallback callback) {
		CircleListService mCircleService = CircleListService
				.getInstall(mContext);
		// Pre-increment, so the request asks for the page after the last one loaded.
		mCircleService.getDynamic(++pageIndex, 30,
				new OnAsyncResultListener<FriendDynamicResult>() {
					@Override
					public void onSuccess(FriendDynamicResult friendDynamicResult) {
						if (friendDynamicResult != null && friendDynamicResult.data != null
								&& !friendDynamicResult.data.isEmpty()) {
							Log.i(TAG, "" + friendDynamicResult.data.size());
							Log.i(TAG, "" + friendDynamicResult.data.get(0).userId);
						}

						if (friendDynamicResult != null) {
							mFriendDynamicData = new ArrayList<FriendDynamicData>();
							mFriendDynamicData = friendDynamicResult.data;
							ArrayList<FriendDynamicData> newmFriendDynamicData = new ArrayList<FriendDynamicData>();
							for (int i = 0; mFriendDynamicData != null && i < mFriendDynamicData.size(); i++) {
								FriendDynamicData circleListData = mFriendDynamicData
										.get(i);
								newmFriendDynamicData.add(circleListData);
							}
							// Appends to the existing rows. mFriendDynamicData now holds only this
							// page, so its size decides the next load-more threshold.
							adapter.appendAssets(newmFriendDynamicData);
						}
						stopRefreshAnimation();
						frush = true;
					}

					@Override
					public void onFailure(int code, String message) {
						// Rolls back the pre-increment so the next attempt asks for the same page
						// again.
						pageIndex--;
						stopRefreshAnimation();
						frush = true;
					}

					@Override
					public void onCache(int code, FriendDynamicResult t) {
					}
				});
	}

	/**
	 * swipeLayout and circlListView are assigned together in onCreateView, so this one null check
	 * also covers swipeLayout.
	 */
	private void stopRefreshAnimation() {
		if (circlListView != null) {
			swipeLayout.setRefreshing(false);
			circlListView.onRefreshComplete();
		}
	}

	/**
	 * Both outcomes stop the spinners and dismiss the progress HUD.
	 */
	private void performRefresh() {
		if (this.dataRetriver != null) {
			this.dataRetriver.refresh(new MWTCallback() {
				@Override
				public void success() {
					stopRefreshAnimation();
					SVProgressHUD.dismiss(mContext);
				}

				@Override
				public void failure(MWTError error) {
					stopRefreshAnimation();
					SVProgressHUD.dismiss(mContext);
				}
			});
		}
	}
	
	/**
	 * All four actions lead to the same action in ReceiveBroadCast: scroll to the top and reload.
	 */
	private void receiveBroadCast() {
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galnerex.weitu.LoginSuccess");
		filter.addAction("com.quanjign.UPLOADPICTURESUCCESS");
		filter.addAction("com.galnerex.deleteimage");
		filter.addAction(SELECTFRIENDCICLE);
		mContext.registerReceiver(receiveBroadCast, filter);
	}

	public class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Jumps to the top first so that the reloaded first page is what the user sees.
			circlListView.getRefreshableView().setSelection(0);
			loadData(1,headnum);
		}
	}

	/**
	 * Each receiver is unregistered and then set to null, so the null checks in onDestroy skip a
	 * second unregister, which Android would reject with IllegalArgumentException.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (receiveBroadCast != null) {
			mContext.unregisterReceiver(receiveBroadCast);
			receiveBroadCast = null;
		}
		if (infoCircleBoardcast != null) {
			mContext.unregisterReceiver(infoCircleBoardcast);
			infoCircleBoardcast = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiveBroadCast != null)
			mContext.unregisterReceiver(receiveBroadCast);
		if (infoCircleBoardcast != null)
			mContext.unregisterReceiver(infoCircleBoardcast);
	}

	/**
	 * Clears frush before the request so that onScroll, which fires often, cannot start a second
	 * load for the same page.
	 */
	private void performLoadMore() {
		if (this.dataRetriver != null) {
			frush = false;
			this.dataRetriver.loadMore(new MWTCallback() {
				@Override
				public void success() {
					stopRefreshAnimation();
					SVProgressHUD.dismiss(mContext);
				}

				@Override
				public void failure(MWTError error) {
					stopRefreshAnimation();
					SVProgressHUD.dismiss(mContext);
				}
			});
		}
	}

	/**
	 * 初始化弹出窗口
	 */
	public void initPop() {
		// Builds the comment popup: it is focusable so the EditText can open the keyboard, and it
		// closes on outside touch.
		pop = new PopupWindow(getActivity());
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.view_popup_comment, null);
		ll_popup = (RelativeLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());// 点击屏幕和物理返回键,PopupWindow消失
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		commentText = (PreImeEditText) view.findViewById(R.id.commentText);
		Button send = (Button) view.findViewById(R.id.send);
		// Tapping the dimmed area outside the input closes the popup and stops any entry animation
		// still running.
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		// Hides the keyboard on any touch, and returns false so that the click listener above
		// still receives the tap.
		parent.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
				commentText.clearFocus();
				return false;
			}
		});

		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in this order: empty text shows a HUD, whitespace-only text and text
				// of 200 or more characters show toasts (199 characters pass), and valid text is
				// posted. replytype -1 posts a top-level comment; any other value posts a reply.
				// The popup stays open when the text is rejected.
				if (TextUtils.isEmpty(commentText.getText().toString())) {
					SVProgressHUD.showInViewWithoutIndicator(getActivity(),
							"请输入评论内容", 2000);
				} else {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
					commentText.clearFocus();
					if (replytype == -1) {
						if (!commentText.getText().toString().trim().isEmpty()) {
							if (commentText.getText().toString().length() >= 200) {
								Toast.makeText(mContext, "您的评论内容过长", Toast.LENGTH_SHORT).show();
							} else {
								addComment(commentText.getText().toString());
								pop.dismiss();
								ll_popup.clearAnimation();
							}

						} else {
							Toast.makeText(mContext, "评论不能为空，请输入内容", Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						if (!commentText.getText().toString().trim().isEmpty()) {
							if (commentText.getText().toString().length() >= 200) {
								Toast.makeText(mContext, "您的评论内容过长", Toast.LENGTH_SHORT).show();
							} else {
								addreplyComment(commentText.getText()
										.toString());
								pop.dismiss();
								ll_popup.clearAnimation();
							}
						} else {
							Toast.makeText(mContext, "评论不能为空，请输入内容", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			}
		});
	}

	boolean isTabShow = true;

	/**
	 * Y position of the gesture start; the direction is measured from this point and not from the
	 * previous MOVE.
	 */
	float downY = 0;
	boolean isActionDown = false;

	/**
	 * 记录列表的滑动方向：向上滑动时 isTabShow 置为 false，向下滑动时置为 true
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				isActionDown = false;
				break;
			case MotionEvent.ACTION_DOWN:
				isActionDown = true;
				downY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// If no DOWN was seen, the first MOVE becomes the baseline.
				if (!isActionDown) {
					isActionDown = true;
					downY = event.getY();
					break;
				}
				float currentY = event.getY();
				// Thresholds differ by direction: from a down at 500, a move to 489 (-11) sets
				// isTabShow to false, while a move to 505 (+5) sets it back to true.
				if (currentY - downY < -10 && isTabShow) {
					isTabShow = false;
				} else if (currentY - downY > 4 && !isTabShow) {
					isTabShow = true;
				}
				break;
			}
			// Never consumes the event, so the list keeps scrolling normally.
			return false;
		}

	};

	View.OnClickListener goFoundClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Asks another component, through a broadcast with FOUND set to 1, to switch to its
			// found page.
			Intent intent = new Intent("com.galnerex.galnerex.wallpager.ui.LOGINHOME");
			intent.putExtra("FOUND", 1);
			mContext.sendBroadcast(intent);
		}
	};

	/**
	 * Posts a reply to user replyId under post mActivityId. The success branch reads replyuserid,
	 * mPosition and replytype when the response arrives, so choosing another target before that
	 * updates the newer row.
	 */
	private void addreplyComment(final String content) {
		CircleManager circleManager = CircleManager.getInstall(mContext);
		circleManager.getCircleUserComment(mActivityId, content, replyId,
				new OnAsyncHttpResultListener() {

					@Override
					public void onSuccess(String json) {
						Gson gson = new Gson();
						try {
							SmsCodeData smsCodeData = gson.fromJson(json,
									SmsCodeData.class);
							// The response is parsed as SmsCodeData for its success flag and msg.
							// A false flag shows the server message only if that message is
							// non-empty.
							if (smsCodeData.success) {
								adapter.updatereplyView(content, replyuserid, mActivityId,
										mPosition, replytype);
							} else {
								if (!TextUtils.isEmpty(smsCodeData.msg)) {
									SVProgressHUD.showInViewWithoutIndicator(
											mContext, smsCodeData.msg, 2000);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							SVProgressHUD.showInViewWithoutIndicator(
									mContext, "发布失败", 2000);
						}
					}

					@Override
					public void onFailure(int code, String message) {
						// Network failure offers a retry dialog; "yes" posts the same content
						// again, and "no" does nothing.
						new AlertDialog.Builder(getActivity())
								.setTitle("提示")
								.setMessage("发布失败，再试一次？")
								.setPositiveButton(android.R.string.yes,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												addreplyComment(content);
											}
										})
								.setNegativeButton(android.R.string.no,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
					}

					@Override
					public void onCache(int code, String json) {

					}
				});
	}

	/**
	 * Same flow as addreplyComment but posts a top-level comment on mActivityId, and on success
	 * calls updateView, which takes no reply type.
	 */
	private void addComment(final String content) {
		CircleManager circleManager = CircleManager.getInstall(mContext);
		circleManager.getCircleComment(mActivityId, content,
				new OnAsyncHttpResultListener() {

					@Override
					public void onSuccess(String json) {
						Gson gson = new Gson();
						try {
							SmsCodeData smsCodeData = gson.fromJson(json,
									SmsCodeData.class);
							if (smsCodeData.success) {
								adapter.updateView(content, replyuserid, mActivityId,
										mPosition);
							} else {
								if (!TextUtils.isEmpty(smsCodeData.msg)) {
									SVProgressHUD.showInViewWithoutIndicator(
											mContext, smsCodeData.msg, 2000);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							SVProgressHUD.showInViewWithoutIndicator(
									mContext, "发布失败", 2000);
						}
					}

					@Override
					public void onFailure(int code, String message) {
						new AlertDialog.Builder(mContext)
								.setTitle("提示")
								.setMessage("发布失败，再试一次？")
								.setPositiveButton(android.R.string.yes,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												addComment(content);
											}
										})
								.setNegativeButton(android.R.string.no,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
					}

					@Override
					public void onCache(int code, String json) {

					}
				});
	}

	/**
	 * 评论回复监听器对象，由适配器的实例调用 点击评论的时候会发生的动作
	 */
	CircleCommentListener mCircleCommentListener = new CircleCommentListener() {

		// The adapter calls this when a comment or reply is tapped. It stores the target in fields
		// that send and the post callbacks use, and opens the popup with an empty input. type -1
		// means a new comment; any other value is an index into that post's comment list, so type
		// 2 replies to its third comment and takes that comment's userId and nickname.
		@Override
		public void onSuccess(String replyuserid, int imageType,
				int position, long activityId, int type) {
			commentText.setFocusable(true);
			commentText.setFocusableInTouchMode(true);
			commentText.requestFocus();
			// One-shot timer: the keyboard is requested 500ms later, once the popup is on screen,
			// and the timer then cancels itself to release its thread.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) commentText
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(commentText, 0);
					timer.cancel();
				}
			}, 500);

			if (type == -1) {
				FriendCircleFragment.this.replytype = type;
				FriendCircleFragment.this.replyuserid = replyuserid;
				FriendCircleFragment.this.dataType = replyuserid;
				FriendCircleFragment.this.mImageType = imageType;
				FriendCircleFragment.this.mActivityId = activityId;
				FriendCircleFragment.this.mPosition = position;
				commentText.setHint("输入评论内容");
				final View parentView = getActivity().getLayoutInflater()
						.inflate(R.layout.fragment_new_circle, null);
				ll_popup.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), R.anim.activity_translate_in));
				pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				commentText.setText("");
			} else {
				FriendCircleFragment.this.replytype = type;
				FriendCircleFragment.this.replyuserid = replyuserid;
				FriendCircleFragment.this.dataType = replyuserid;
				FriendCircleFragment.this.mImageType = imageType;
				FriendCircleFragment.this.mActivityId = activityId;
				FriendCircleFragment.this.mPosition = position;
				// position indexes the adapter's own list, which is the same index the adapter
				// reported.
				FriendDynamicData data = adapter.getmCircleListData().get(
						position);
				FriendCircleFragment.this.replyId = data.target.comment.list
						.get(type).userId;
				commentText.setHint("回复"
						+ data.target.comment.list.get(type).nickname + ":");
				final View parentView = getActivity().getLayoutInflater()
						.inflate(R.layout.fragment_new_circle, null);
				ll_popup.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), R.anim.activity_translate_in));
				pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				commentText.setText("");
			}
		}
	};

	/**
	 * Content view of the popup, assigned in initPop; the entry animation is started and cleared
	 * on it.
	 */
	private RelativeLayout ll_popup;

	// 又当是新增朋友以部分
	private void addAddfreindhead() {
		// Inflates the horizontal add-friend strip and binds it to addAdapter.
		addFrirndHead = View.inflate(mContext, R.layout.friendaddheadlayout,
				null);
		hlv_horizontalListView = (HorizontalListView) addFrirndHead
				.findViewById(R.id.hlv_horizontalListView);
		hlv_horizontalListView.setAdapter(addAdapter);
	}

	private LinearLayout ll_adserach;

	/**
	 * Builds the list header: a search box that opens the search screen, plus the advert area
	 * filled in by getAdvert, and attaches it to the inner ListView.
	 */
	private void addHead() {
		headView = View.inflate(mContext, R.layout.plaza_head, null);

		plaza_iv_avatar = (ImageView) headView
				.findViewById(R.id.plaza_iv_avatar);
		join_palza = (RelativeLayout) headView.findViewById(R.id.join_palza);
		ll_adserach = (LinearLayout) headView.findViewById(R.id.ll_adserach);

		CommonSearchView searchHeaderView = new CommonSearchView(mContext);
		searchHeaderView.setChatLP(mContext);
		searchHeaderView.setFoundBK();
		searchHeaderView.SetText("搜索");
		searchHeaderView.showShow();
		searchHeaderView.setCicleSerach();

		LinearLayout homeSearch = (LinearLayout) headView
				.findViewById(R.id.qj_home_search);
		homeSearch.addView(searchHeaderView);
		homeSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops rapid repeat taps so that the search screen is not opened twice.
				if (SystemUtils.isFastDoubleClick()) {
					return;
				} else {
					Intent intent = new Intent();
					intent.setClass(mContext, SerachActivity.class);
					intent.putExtra("WeiTuSerachFragmentISFROM", "found");
					intent.putExtra("ISHOT", true);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.serachenteralpha, R.anim.serachexitalpha);
				}
			}
		});
		getAdvert(headView);
		circlListView.getRefreshableView().addHeaderView(headView);
	}

	private long getCursorIndex() {
		long millis = System.currentTimeMillis();
		return millis;
	}

	private ImageView iv_adver;

	/**
	 * 设置顶部的广告条
	 * 
	 * @param view
	 */
	private void getAdvert(View view) {
		layout_image = (RelativeLayout) view.findViewById(R.id.layout_image);
		iv_adver = (ImageView) view.findViewById(R.id.iv_adver);
		iv_adver_close = (ImageView) view.findViewById(R.id.iv_adver_close);
		layout_text = (LinearLayout) view.findViewById(R.id.layout_text);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_subTitle = (TextView) view.findViewById(R.id.tv_subTitle);
		btn_join = (Button) view.findViewById(R.id.btn_join);

		CircleListService.getInstall(mContext).getCircleAdvert(mContext,
				new OnAsyncResultListener<StartAdvertisingResult>() {
					@Override
					public void onSuccess(StartAdvertisingResult reustlt) {
						if (reustlt != null) {
							if (reustlt.data != null) {
								if (reustlt.data.size() > 0) {
									// Only the first advert is used; it is kept in advertisingData
									// for the click handlers.
									advertisingData = reustlt.data.get(0);
									if (TextUtils
											.isEmpty(advertisingData.imageUrl)) {
										layout_text.setVisibility(View.VISIBLE);
										layout_image
												.setVisibility(View.GONE);
										tv_title.setText(advertisingData.advText1Data.title);
										tv_subTitle.setText(advertisingData.advText1Data.subtitle);
										btn_join.setText(advertisingData.advText1Data.button);
									} else {
										layout_text.setVisibility(View.GONE);
										layout_image
												.setVisibility(View.VISIBLE);
										ImageLoaderManager.getImageLoaderManager(mContext).setDisplayImage(advertisingData.imageUrl, iv_adver, -1, -1,ImageLoaderManager.PICTURE);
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
						if (reustlt != null) {
							if (reustlt.data != null
									&& reustlt.data.size() > 0) {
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
									ImageLoaderManager.getImageLoaderManager(mContext).setloadImage(advertisingData.imageUrl, iv_adver, -1, -1,ImageLoaderManager.PICTURE);
								}
							} else {
								layout_text.setVisibility(View.GONE);
								layout_image.setVisibility(View.GONE);
							}
						}
					}
				});
		btn_join.setOnClickListener(onClickListener);
		iv_adver.setOnClickListener(onClickListener);
		iv_adver_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks the service to remove the advert, then hides only the image layout; the
				// text layout keeps its current visibility.
				CircleListService.getInstall(mContext).removeCircleAd(mContext);
				layout_image.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * Reads advertisingData at click time; before an advert loads it is null and goToAdverIndex
	 * does nothing.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goToAdverIndex(advertisingData);
		}
	};

	/**
	 * Routes an advert tap. linkDataType 1 opens content with source 1. Otherwise,
	 * advText2Data.type 1 opens content with source 4. Otherwise, a linkData of "activityList"
	 * opens the activity list, and any other value opens Activity_Info for advText2Data.id, passed
	 * as a string.
	 */
	private void goToAdverIndex(StartAdvertisingData data) {
		if (data != null) {
			if (data.linkDataType == 1) {
				goToIndex(data, 1);
			} else if (data.advText2Data != null && data.advText2Data.type == 1) {
				goToIndex(data, 4);
			} else {
				if (data.linkData.equals("activityList")) {
					Intent intent = new Intent();
					intent.setClass(mContext, NewActicityActivity.class);
					mContext.startActivity(intent);
				} else if (data.advText2Data != null) {
					Intent intent = new Intent();
					intent.setClass(mContext, Activity_Info.class);
					intent.putExtra(Activity_Info.ACTIVITY_ID,
							data.advText2Data.id + "");
					mContext.startActivity(intent);
				}
			}
		}
	}

	/**
	 * Builds the extras for MWTContentActivity. The url comes from linkData for source 1 and from
	 * advText2Data.page for source 4. The caption is advText1Data.title for text-only adverts,
	 * text1 for image adverts with linkDataType 1, and advText2Data.name otherwise.
	 */
	private void goToIndex(StartAdvertisingData data, int source) {
		String url = "";
		String imageUrl = "";
		String caption = "";
		String summary = "";
		if (source == 1) {
			if (!TextUtils.isEmpty(data.linkData)) {
				url = data.linkData;
			} else {
				url = "";
			}
		} else if (source == 4) {
			if (data.advText2Data != null) {
				if (!TextUtils.isEmpty(data.advText2Data.page)) {
					url = data.advText2Data.page;
				} else {
					url = "";
				}
			} else {
				url = "";
			}
		}

		if (TextUtils.isEmpty(data.imageUrl)) {
			if (!TextUtils.isEmpty(data.advText1Data.title)) {
				caption = data.advText1Data.title;
			} else {
				caption = "";
			}
		} else {
			if (data.linkDataType == 1) {
				if (!TextUtils.isEmpty(data.text1)) {
					caption = data.text1;
				} else {
					caption = "";
				}
			} else {
				if (data.advText2Data != null) {
					if (!TextUtils.isEmpty(data.advText2Data.name)) {
						caption = data.advText2Data.name;
					} else {
						caption = "";
					}
				} else {
					caption = "";
				}
			}
		}

		if (TextUtils.isEmpty(data.imageUrl)) {
			// 无图广告沿用上面取自标题的 caption
		} else if (data.linkDataType == 1) {
			if (!TextUtils.isEmpty(data.text1)) {
				caption = data.text1;
			} else {
				caption = "";
			}
		} else {
			if (data.advText2Data != null) {
				if (!TextUtils.isEmpty(data.advText2Data.name)) {
					caption = data.advText2Data.name;
				} else {
					caption = "";
				}
			} else {
				caption = "";
			}
		}

		// The summary comes only from advText2Data; when that is absent, it stays empty.
		if (data.advText2Data != null) {
			if (!TextUtils.isEmpty(data.advText2Data.summary)) {
				summary = data.advText2Data.summary;
			} else {
				summary = "";
			}
		} else {
			summary = "";
		}

		if (!TextUtils.isEmpty(data.imageUrl)) {
			imageUrl = data.imageUrl;
		} else {
			imageUrl = "";
		}

		// No screen opens when the url is empty, for example with source 4 and a blank page. The
		// same url is used for both display and sharing.
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent();
			intent.setClass(mContext, MWTContentActivity.class);
			intent.putExtra("content", summary);
			intent.putExtra("contentUrl", url);
			intent.putExtra("shareUrl", url);
			intent.putExtra("SOURCE", source);
			intent.putExtra("imageUrl", imageUrl);
			intent.putExtra("caption", caption);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Id of the post being commented on; the comment listener sets it, and addComment and
	 * addreplyComment send it.
	 */
	private long mActivityId;

	private int headnum = 20;

	private MenuItem addMenuItem;

	private boolean isNotFirst;

	/**
	 * Every refresh path goes through here: swipe, broadcasts and the first load. It delegates to
	 * performRefresh, which requests page 1 with 30 posts through the retriever.
	 */
	private void loadData(final int lpage, final int pagecount) {
		performRefresh();
				
	}

	

	private InfoCircleBoardcast infoCircleBoardcast;

	/**
	 * 注册朋友圈数据更新接收器
	 */
	private void regInfoCircleBoardcast() {
		infoCircleBoardcast = new InfoCircleBoardcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(InfoCircleBoardcastString);
		mContext.registerReceiver(infoCircleBoardcast, filter);
	}

	class InfoCircleBoardcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Updates one post in place through changeCircleData without reloading the feed; a
			// missing extra or a missing adapter is ignored.
			CircleListData data = (CircleListData) intent.getSerializableExtra("DATA");
			if(data!=null&&adapter!=null){
				adapter.changeCircleData(data);
			}
		}
	}

	/**
	 * Slides the view up by 48dp over 300ms, starting from its current translation, so an
	 * interrupted slide continues smoothly.
	 */
	private void goneView(View view) {
		float curTranslationY = view.getTranslationY();
		ObjectAnimator animator = ObjectAnimator
				.ofFloat(view, "translationY", curTranslationY,
						-SystemUtils.dip2px(mContext, 48));
		animator.setDuration(300);
		animator.start();
	}

	/**
	 * Slides the view back to translation 0 over 300ms, starting from wherever it is now.
	 */
	private void visView(View view) {
		float curTranslationY = view.getTranslationY();
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY",
				curTranslationY, 0);
		animator.setDuration(300);
		animator.start();
	}
}
