/*
 * Shows and sends comments for one circle post, whose id comes from the IMAGEID extra.
 * loadComments fetches the post detail and fills AllCommentAdapter with its comments. Tapping a
 * comment stores its writer in replyUserid and sets the hint, so the next send answers that user;
 * tapping the empty box switches back to commenting on the post. sendComment checks the login, the
 * text and its length, then posts through CircleManager. On success it clears the box, sets
 * changed and reloads, so finish can broadcast the reloaded post to both feed fragments.
 */
package com.galnerex.weitu.app.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.CircleDetailResult;
import com.galnerex.weitu.app.protocol.CircleListData;
import com.galnerex.weitu.app.protocol.SmsCodeData;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.CircleListService;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.ui.common.PreImeEditText;
import com.galnerex.weitu.app.utils.OnSendCommentMsg;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;

import org.lcsky.SVProgressHUD;

/**
 * All comments of a circle post (extra IMAGEID, the post id), where the user can comment on the
 * post or answer a comment. Afterwards the changed post is announced to the feeds.
 */
public class AllCommentActivity extends MWTBase2Activity {

	/**
	 * Intent extra key holding the post id, read as a long.
	 */
	public static final String IMAGEID = "IMAGEID";
	public static final String IMAGETYPE = "IMAGETYPE";

	private Context mContext;
	private long circleId;
	/**
	 * The last detail loaded; finish broadcasts it, so it must be reloaded after a send to carry
	 * the new comment.
	 */
	private CircleListData circleItem;
	private AllCommentAdapter adapter;
	private PreImeEditText commentText;
	/**
	 * 0 means a comment on the post itself; any other value is the id of the user being answered,
	 * and it chooses the endpoint in sendComment.
	 */
	private int replyUserid;
	/**
	 * Set only after a send the server reports as successful; it gates the broadcast in finish.
	 */
	private boolean changed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.all_comment_activity);
		setTitleText("评论");
		// A missing extra gives -1, and loadComments then skips the request, leaving the list
		// empty.
		circleId = getIntent().getLongExtra(IMAGEID, -1);

		ListView listView = (ListView) findViewById(R.id.all_comment_list);
		adapter = new AllCommentAdapter(mContext);
		adapter.setonSendCommentMsg(new OnSendCommentMsg() {
			@Override
			public void onPresentListener(String rename, long replyUserid, int replytype) {
				AllCommentActivity.this.replyUserid = (int) replyUserid;
				commentText.setHint("回复" + rename + ":");
				// The keyboard opens only for a logged-in user with a user name; otherwise
				// checkUser shows the matching dialog instead.
				if (checkUser()) {
					SystemUtils.showKey(commentText);
				}
			}
		});
		listView.setAdapter(adapter);

		commentText = (PreImeEditText) findViewById(R.id.all_comment_text);
		// Guests get a box that takes no focus, so a tap types nothing but still reaches the click
		// listener below, where checkUser prompts them.
		if (!MWTUserManager.getInstance().isLoaded() || !MWTUserManager.getInstance().isUserName()) {
			commentText.setFocusable(false);
		}
		commentText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty box comments on the post itself.
				if (TextUtils.isEmpty(commentText.getText().toString())) {
					replyUserid = 0;
					commentText.setHint(R.string.all_comment_hint);
				}
				if (checkUser()) {
					SystemUtils.showKey(commentText);
				}
			}
		});
		Button send = (Button) findViewById(R.id.all_comment_send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendComment();
			}
		});
		loadComments();
	}

	/**
	 * Login is checked before the user name, so a guest sees only the login prompt. The method
	 * returns true only when both checks pass.
	 */
	private boolean checkUser() {
		if (!MWTUserManager.getInstance().isLoaded()) {
			TiplandingDialogUtil.loadMessage(mContext, getResources().getString(R.string.loaded_is_comment));
			return false;
		}
		if (!MWTUserManager.getInstance().isUserName()) {
			TiplandingDialogUtil.CheckUserName(mContext);
			return false;
		}
		return true;
	}

	private void loadComments() {
		if (circleId <= 0) {
			return;
		}
		CircleListService.getInstall(mContext).getCircleDetail(circleId, new OnAsyncResultListener<CircleDetailResult>() {
			@Override
			public void onSuccess(CircleDetailResult reustlt) {
				// Null results are ignored. Otherwise the rows are replaced, not appended, so a
				// reload after a send shows no duplicates.
				if (reustlt != null && reustlt.data != null) {
					circleItem = reustlt.data;
					if (circleItem.comment != null) {
						adapter.setCommentList(true, circleItem.comment.list);
						// The title shows the larger of the server total and the rows shown; for
						// example, a total of 3 with 5 rows gives "评论(5)".
						setTitleText("评论(" + Math.max(circleItem.comment.total, adapter.getCount()) + ")");
					}
				}
			}

			@Override
			public void onFailure(int code, String message) {
			}

			@Override
			public void onCache(int code, CircleDetailResult reustlt) {
			}
		});
	}

	private void sendComment() {
		if (!checkUser()) {
			return;
		}
		final String content = commentText.getText().toString();
		// Text of only whitespace is rejected, but the untrimmed text is what gets sent.
		if (content.trim().isEmpty()) {
			Toast.makeText(mContext, "评论不能为空，请输入内容", Toast.LENGTH_SHORT).show();
			return;
		}
		// Text of 200 characters or more is rejected, so at most 199 characters are sent.
		if (content.length() >= 200) {
			Toast.makeText(mContext, "您的评论内容过长", Toast.LENGTH_SHORT).show();
			return;
		}
		OnAsyncHttpResultListener listener = new OnAsyncHttpResultListener() {
			@Override
			public void onSuccess(String json) {
				try {
					SmsCodeData data = new Gson().fromJson(json, SmsCodeData.class);
					// A successful send resets the box to a post-level comment and reloads, which
					// refreshes circleItem before finish can broadcast it.
					if (data != null && data.success) {
						changed = true;
						replyUserid = 0;
						commentText.setText("");
						commentText.setHint(R.string.all_comment_hint);
						loadComments();
					} else if (data != null && !TextUtils.isEmpty(data.msg)) {
						SVProgressHUD.showInViewWithoutIndicator(mContext, data.msg, 2000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int code, String message) {
				Toast.makeText(mContext, "评论失败！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCache(int code, String json) {
			}
		};
		if (replyUserid != 0) {
			CircleManager.getInstall(mContext).getCircleUserComment(circleId, content, replyUserid, listener);
		} else {
			CircleManager.getInstall(mContext).getCircleComment(circleId, content, listener);
		}
		// The keyboard is hidden as soon as the request is sent, before any answer arrives.
		SystemUtils.hideKeyboard(mContext, commentText);
	}

	@Override
	public void finish() {
		// The feeds take over the post's new comments.
		if (changed && circleItem != null) {
			// Runs only after a successful send and a loaded detail. Both feed fragments get the
			// same post under the "DATA" extra.
			Intent intent = new Intent(CircleFragment.InfoCircleBoardcastString);
			intent.putExtra("DATA", circleItem);
			sendBroadcast(intent);
			Intent friendIntent = new Intent(FriendCircleFragment.InfoCircleBoardcastString);
			friendIntent.putExtra("DATA", circleItem);
			sendBroadcast(friendIntent);
		}
		super.finish();
	}
}
