/*
 * Shows one user's posts in a pull-to-refresh list backed by UserMeAdapter and lets the viewer
 * comment on them or reply to a comment. performRefresh loads the first page, and performLoadMore
 * asks for the page after the last post held; both read the parsed result back from
 * CircleListService once the request succeeds. Taps in the adapter reach commentListener, which
 * records the target in fields and opens a bottom comment popup whose send button posts through
 * CircleManager. The adapter holds the video play state, and this screen resets it on pause, on
 * pull-down and when the playing row scrolls away.
 */
package com.galnerex.weitu.app.ui.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.CircleListData;
import com.galnerex.weitu.app.protocol.CircleListResult;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.service.CircleListService;
import com.galnerex.weitu.app.ui.Video.MediaHelp;
import com.galnerex.weitu.app.ui.circle.CircleCommentListener;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.common.PreImeEditText;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;

import org.lcsky.SVProgressHUD;

/**
 * My circle: the posts of the user given by the "userID" extra (a String), newest first, with
 * likes, comments, sharing and deleting as on my own page. Pulling down reloads, pulling up loads
 * the next page.
 */
public class UserSquareActivity extends MWTBase2Activity {

	/**
	 * Number of posts asked for in each request, on refresh and on each further page.
	 */
	private static final int PAGESIZE = 15;

	private Context mContext;
	private PullToRefreshListView square_ListView;
	private ListView listView;
	private TextView squareEmpty;
	private UserMeAdapter mEAdapter;
	private UmengShareUtils umengShareUtils;
	private int userId;
	/**
	 * Index of the last page loaded. It is reset to 1 by a refresh and raised only when a further
	 * page brings posts, so each load-more asks for page + 1.
	 */
	private int page = 1;

	private PopupWindow commentpop;
	private PreImeEditText commentText;
	private RelativeLayout commentll_popup;
	/**
	 * Together with the fields below, these describe the target of the open comment popup;
	 * commentListener sets them before showing it.
	 */
	private long activityId;
	private int position;
	private int replytype;// -1 为评论，否则为被回复评论的下标
	private String replyuserid;
	private int replyId;// 被回复评论人的id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_square);
		mContext = this;
		setTitleText("我的圈子");
		setRightImageGone();
		umengShareUtils = UmengShareUtils.getInstall(this);

		String sUserId = getIntent().getStringExtra("userID");
		// A missing or empty extra gives 0, and then no load is started, so the list stays empty.
		userId = TextUtils.isEmpty(sUserId) ? 0 : Integer.parseInt(sUserId);

		square_ListView = (PullToRefreshListView) findViewById(R.id.square_ListView);
		squareEmpty = (TextView) findViewById(R.id.square_empty);
		listView = square_ListView.getRefreshableView();
		initcommentPop();
		newAdapter();
		if (userId > 0) {
			// The blocking progress view is shown only for this first load. performRefresh
			// dismisses it on success or failure, so later pull-down reloads run without it.
			SVProgressHUD.showInView(mContext, "加载中，请稍候...", true);
			performRefresh();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopPlay();
	}

	private void newAdapter() {
		mEAdapter = new UserMeAdapter(mContext, listView);
		mEAdapter.setUmengShareUtils(umengShareUtils);
		mEAdapter.setCommentListener(commentListener);
		// BOTH enables pull-down to reload and pull-up to load more, both handled by the
		// OnRefreshListener2 below.
		square_ListView.setMode(PullToRefreshBase.Mode.BOTH);
		square_ListView.setAdapter(mEAdapter);
		square_ListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state closes the popup window the adapter may have open
				// over a row.
				PopupWindow pw = mEAdapter.getPw();
				if (pw != null) {
					pw.dismiss();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// A video that scrolls out of sight stops.
				int first = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
				// Visible positions include the list's header views, so the header count is
				// subtracted to compare them with adapter rows. For example, with one header and
				// first visible position 3, the first visible row is 2.
				int last = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
				// Unlike stopPlay, this releases the player and clears the flags without redrawing
				// the rows.
				if (mEAdapter.isPlaying && (mEAdapter.indexPostion < first || mEAdapter.indexPostion > last)) {
					mEAdapter.indexPostion = -1;
					mEAdapter.isPlaying = false;
					MediaHelp.release();
				}
			}
		});
		square_ListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				// Playback stops first, which resets the adapter's playing row to -1 before the
				// rows are reloaded.
				stopPlay();
				performRefresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				performLoadMore();
			}
		});
	}

	private void performRefresh() {
		// -1 stands where performLoadMore passes the last post's id, and page 1 is asked for. The
		// callback receives only JSON; the parsed list is read from getmotherCircleList.
		CircleListService.getInstall(mContext).getMineListAll(-1, PAGESIZE, 1, userId, new OnAsyncHttpResultListener() {
			@Override
			public void onSuccess(String json) {
				SVProgressHUD.dismiss(mContext);
				CircleListResult result = CircleListService.getInstall(mContext).getmotherCircleList();
				// A null result or null data counts as an empty list, which shows the empty-state
				// text.
				ArrayList<CircleListData> datas = result == null || result.data == null
						? new ArrayList<CircleListData>() : result.data;
				page = 1;
				// Mode 1 is passed for a refresh and mode 2 for a further page in performLoadMore.
				mEAdapter.setmCircleListData(1, datas);
				squareEmpty.setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
				stopRefreshAnimation();
			}

			@Override
			public void onFailure(int code, String message) {
				SVProgressHUD.dismiss(mContext);
				// A failed refresh leaves the rows already shown and reports the error for 2000
				// ms.
				SVProgressHUD.showInViewWithoutIndicator(mContext, "加载失败，请检查网络", 2000);
				stopRefreshAnimation();
			}

			@Override
			public void onCache(int code, String json) {
			}
		});
	}

	private void performLoadMore() {
		final ArrayList<CircleListData> datas = mEAdapter.getmCircleListData();
		// With nothing loaded there is no last id to page from, so a pull-up falls back to a full
		// refresh.
		if (datas == null || datas.isEmpty()) {
			performRefresh();
			return;
		}
		// The next page starts after the last post shown.
		long cursor = datas.get(datas.size() - 1).id;
		// After a refresh, page is 1, so this asks for page 2 after the last post's id. If posts
		// come back, page becomes 2 and the next pull-up asks for page 3.
		CircleListService.getInstall(mContext).getMineListAll(cursor, PAGESIZE, page + 1, userId, new OnAsyncHttpResultListener() {
			@Override
			public void onSuccess(String json) {
				CircleListResult result = CircleListService.getInstall(mContext).getmotherCircleList();
				// An empty or missing result leaves the page and the rows as they were, so the
				// next pull-up repeats the same request.
				if (result != null && result.data != null && !result.data.isEmpty()) {
					page++;
					mEAdapter.setmCircleListData(2, result.data);
				}
				stopRefreshAnimation();
			}

			@Override
			public void onFailure(int code, String message) {
				stopRefreshAnimation();
			}

			@Override
			public void onCache(int code, String json) {
			}
		});
	}

	private void stopRefreshAnimation() {
		if (square_ListView != null) {
			square_ListView.onRefreshComplete();
		}
	}

	/**
	 * Clears the adapter's playing row and flag, redraws the rows and releases the media player.
	 * It runs on pause and before a pull-down reload.
	 */
	private void stopPlay() {
		if (mEAdapter != null) {
			mEAdapter.indexPostion = -1;
			mEAdapter.isPlaying = false;
			mEAdapter.notifyDataSetChanged();
			MediaHelp.release();
		}
	}

	/**
	 * 初始化评论PopuWindow
	 */
	private void initcommentPop() {
		commentpop = new PopupWindow(mContext);
		View view = View.inflate(mContext, R.layout.view_popup_comment, null);
		commentll_popup = (RelativeLayout) view.findViewById(R.id.ll_popup);
		commentpop.setWidth(LayoutParams.MATCH_PARENT);
		commentpop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable is set along with outside-touchable so that a touch outside the
		// popup dismisses it.
		commentpop.setBackgroundDrawable(new BitmapDrawable());
		commentpop.setFocusable(true);
		commentpop.setOutsideTouchable(true);
		commentpop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		commentText = (PreImeEditText) view.findViewById(R.id.commentText);
		Button send = (Button) view.findViewById(R.id.send);
		// A tap on the popup's parent layout closes it without sending and stops the slide-in
		// animation.
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				commentpop.dismiss();
				commentll_popup.clearAnimation();
			}
		});
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String content = commentText.getText().toString();
				// Text made only of whitespace is refused before any request is made.
				if (content.trim().isEmpty()) {
					Toast.makeText(mContext, "评论不能为空，请输入内容", Toast.LENGTH_SHORT).show();
					return;
				}
				// The untrimmed length is checked, so 200 characters or more, spaces included, are
				// refused, and at most 199 pass.
				if (content.length() >= 200) {
					Toast.makeText(mContext, "您的评论内容过长", Toast.LENGTH_SHORT).show();
					return;
				}
				// The keyboard is hidden before the popup is dismissed, while commentText still
				// has its window token.
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
				commentText.clearFocus();
				// replytype -1 sends a new comment; any other value sends a reply to the comment
				// at that index.
				if (-1 == replytype) {
					addComment(content);
				} else {
					addreplyComment(content);
				}
				commentpop.dismiss();
				commentll_popup.clearAnimation();
			}
		});
	}

	/** 发表评论：发送成功后在列表中显示 */
	private void addComment(final String content) {
		// The target fields are copied before the request because a later tap on another row
		// overwrites them. The response and any retry then go to the post this text was written
		// for.
		final String cReplyuserid = replyuserid;
		final long cActivityId = activityId;
		final int cPosition = position;
		CircleManager.getInstall(mContext).getCircleComment(cActivityId, content, new OnAsyncHttpResultListener() {
			@Override
			public void onSuccess(String json) {
				mEAdapter.updateView(content, cReplyuserid, cActivityId, cPosition);
			}

			@Override
			public void onFailure(int code, String message) {
				// The retry reuses this same listener, so a retry that fails again shows the
				// dialog again, and a success updates the original row.
				final OnAsyncHttpResultListener self = this;
				retryDialog(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						CircleManager.getInstall(mContext).getCircleComment(cActivityId, content, self);
					}
				});
			}

			@Override
			public void onCache(int code, String json) {
			}
		});
	}

	/** 回复评论 */
	private void addreplyComment(final String content) {
		final String cReplyuserid = replyuserid;
		final long cActivityId = activityId;
		final int cPosition = position;
		final int cReplytype = replytype;
		final int cReplyId = replyId;
		// cReplyId is the user id of the author of the comment being answered, taken from the
		// row's comment list in commentListener.
		CircleManager.getInstall(mContext).getCircleUserComment(cActivityId, content, cReplyId, new OnAsyncHttpResultListener() {
			@Override
			public void onSuccess(String json) {
				// cReplytype tells the adapter which comment of the row was answered.
				mEAdapter.updatereplyView(content, cReplyuserid, cActivityId, cPosition, cReplytype);
			}

			@Override
			public void onFailure(int code, String message) {
				final OnAsyncHttpResultListener self = this;
				retryDialog(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						CircleManager.getInstall(mContext).getCircleUserComment(cActivityId, content, cReplyId, self);
					}
				});
			}

			@Override
			public void onCache(int code, String json) {
			}
		});
	}

	/**
	 * Yes runs the given retry; no just closes the dialog, and the next popup opens with an empty
	 * field.
	 */
	private void retryDialog(DialogInterface.OnClickListener retry) {
		new AlertDialog.Builder(mContext).setTitle("提示").setMessage("发布失败，再试一次？")
				.setPositiveButton(android.R.string.yes, retry)
				.setNegativeButton(android.R.string.no, null).show();
	}

	/*********************** 点击评论/回复 ****************************/
	private CircleCommentListener commentListener = new CircleCommentListener() {
		public void onSuccess(String cReplyuserid, int cImageType, int cPosition, long cActivityId, int type) {
			// type is -1 for a new comment, otherwise the index of the tapped comment in the row's
			// comment list. position indexes the adapter's current posts.
			replytype = type;
			activityId = cActivityId;
			replyuserid = cReplyuserid;
			position = cPosition;
			if (-1 == type) {// 点击评论
				commentText.setHint("输入评论内容");
			} else {// 点击回复
				CircleListData data = mEAdapter.getmCircleListData().get(position);
				// For example, type 2 replies to the third comment of that post, and replyId
				// becomes that comment author's id.
				replyId = data.comment.list.get(type).userId;
				commentText.setHint("回复" + data.comment.list.get(type).nickname + ":");
			}
			// The field is cleared on every open, so text from an earlier unsent or failed attempt
			// does not carry over.
			commentText.setText("");
			commentText.requestFocus();
			commentll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.activity_translate_in));
			// The popup is anchored to the bottom of the window's decor view, and then the
			// keyboard is shown for the focused field.
			commentpop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			SystemUtils.showKeyboard(commentText);
		}
	};
}
