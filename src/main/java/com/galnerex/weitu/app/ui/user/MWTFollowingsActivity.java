/*
 * Shows the list of users that a given user follows, with the signed-in user's own list and other
 * users' lists loaded through different managers. onCreate reads the extras, then checkUpMyId
 * picks the loader. When the ISUNIQ extra is 0, the following list is fetched first and the
 * follower list second, and anyone in both lists is dropped before the adapter is set; otherwise
 * the following list is shown as fetched. A receiver registered in onCreate and unregistered in
 * onDestroy toggles the meFollowed flag of a matching entry and refreshes the list.
 */
package com.galnerex.weitu.app.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.FollowModel;
import com.galnerex.weitu.app.protocol.MyFriendManager;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.UserFollowDataManager;
import com.galnerex.weitu.app.ui.circle.CircleFragment;
import com.galnerex.weitu.app.ui.common.FragmentSidebarFlow;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.utils.ErrorPageManager;

import java.util.ArrayList;
import java.util.List;

public class MWTFollowingsActivity extends MWTBase2Activity {
	private Context mContext;
	private ListView listfollowings;
	/**
	 * Shared by the fetch callbacks, the adapter and the receiver; it is pruned in place, so the
	 * adapter shows the pruned contents.
	 */
	private List<FollowModel> mFollowingModels = new ArrayList<FollowModel>();
	/**
	 * Used only to decide which following entries to drop.
	 */
	private List<FollowModel> mFollowerModels = new ArrayList<FollowModel>();
	private NEWfollowAdapter adapter;
	private String userID;
	private ErrorPageManager mErrorPageManager;
	public final static String ISUNIQ = "MWTFollowingsActivity";
	private int uniq;

	private FlooserUpdateBroast friendUpdateBroast;
	private FragmentSidebarFlow friendFragmentSidebar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mwtfollowings);
		setTitleText("关注");
		setRightImageGone();
		mContext = this;
		// With no extra, uniq is 0, which selects the two-fetch path that filters out followers.
		uniq = getIntent().getIntExtra(ISUNIQ, 0);
		userID = getIntent().getStringExtra("userID");
		mErrorPageManager = new ErrorPageManager(this, this);
		mErrorPageManager.setErrorView(R.id.error_following);

		listfollowings = (ListView) findViewById(R.id.list_followings);

		friendFragmentSidebar = (FragmentSidebarFlow) findViewById(R.id.letterIndexerView_floowing);
		friendFragmentSidebar.setListView(listfollowings);

		// Starts the asynchronous load chain; the list stays empty until a callback sets the
		// adapter.
		checkUpMyId();

		setRightImageGone();
		recevieceCircleBroast();
	}

	private void checkUpMyId() {
		UserInfoData userInfoData = MWTUserManager.getInstance()
				.getmCurrentUser();
		if (userInfoData != null) {
			// The numeric id is turned into a string with + "" so it can be compared with the
			// string extra, e.g. id 42 matches "42"; userID must be present, since equals is
			// called on it.
			if (userID.equals(userInfoData.id + "")) {
				loadFollowing();
			} else {
				loadOtherFollowing();
			}
		} else {
			// With no signed-in user, the requested list is always loaded as another user's.
			loadOtherFollowing();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in recevieceCircleBroast, which runs on every onCreate.
		unregisterReceiver(friendUpdateBroast);
	}

	private void loadFollowing() {
		MyFriendManager.getInstall().getFollowingInfo2(this,
				new OnAsyncResultListener<List<FollowModel>>() {
					@Override
					public void onSuccess(List<FollowModel> reustlt) {
						if (reustlt != null) {
							mFollowingModels.addAll(reustlt);
							// Display waits for loadFollower, which filters and then sets the
							// adapter.
							if (uniq == 0) {
								loadFollower();
							} else {
								adapter = new NEWfollowAdapter(mContext, 1, 1,
										mFollowingModels);
								listfollowings.setAdapter(adapter);
							}
						}
					}

					@Override
					public void onFailure(int code, String errorMsg) {

					}

					@Override
					public void onCache(int code, List<FollowModel> reustlt) {

					}
				});
	}

	private void loadFollower() {
		MyFriendManager.getInstall().getFollowerInfo(this,
				new OnAsyncResultListener<List<FollowModel>>() {
					@Override
					public void onSuccess(List<FollowModel> reustlt) {
						if (reustlt != null) {
							mFollowerModels.addAll(reustlt);
							// 去掉同时也是粉丝的关注
							for (int i = 0; i < mFollowingModels.size(); i++) {
								for (int j = 0; j < mFollowerModels.size(); j++) {
									if (mFollowingModels.get(i).userId == mFollowerModels
											.get(j).userId) {
										// After a removal, i is decremented so the element that
										// shifts into slot i is checked next, and break stops the
										// follower scan for the removed entry. Example: following
										// [A,B,C] and followers [B] gives B removed at i=1, i back
										// to 0, then C checked at i=1, so the result is [A,C].
										mFollowingModels.remove(i);
										i--;
										break;
									}
								}
							}
							adapter = new NEWfollowAdapter(mContext, 1, 1,
									mFollowingModels);
							listfollowings.setAdapter(adapter);
						}
					}

					@Override
					public void onFailure(int code, String errorMsg) {

					}

					@Override
					public void onCache(int code, List<FollowModel> reustlt) {

					}
				});
	}

	private class FlooserUpdateBroast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			int userId = intent.getIntExtra(CircleFragment.CIRCLEUSERID, 0);
			boolean followed = intent.getBooleanExtra(
					CircleFragment.CIRCLEFOLLOWED, false);
			// Broadcasts that arrive before any adapter is set are ignored.
			if (adapter == null || mFollowingModels == null) {
				return;
			}
			for (int i = 0; i < mFollowingModels.size(); i++) {
				if (mFollowingModels.get(i).userId == userId) {
					// The flag is inverted rather than set from the followed extra, so each
					// broadcast for the same userId toggles it again.
					mFollowingModels.get(i).meFollowed = !mFollowingModels
							.get(i).meFollowed;
				}
			}

			adapter.notifyDataSetChanged();
		}
	}

	private void recevieceCircleBroast() {
		friendUpdateBroast = new FlooserUpdateBroast();
		IntentFilter intentFilter = new IntentFilter();
		// Senders must use this exact action string for the list to update.
		intentFilter.addAction("FOLLOWCHANGESUCCESS");
		mContext.registerReceiver(friendUpdateBroast, intentFilter);

	}

	// 浏览其它用户的关注列表
	private void loadOtherFollowing() {
		UserFollowDataManager.getInstall().getOtherFollowing(this, userID,
				new OnAsyncResultListener<List<FollowModel>>() {
					@Override
					public void onSuccess(List<FollowModel> reustlt) {
						if (reustlt != null) {
							mFollowingModels.addAll(reustlt);
							if (uniq == 0) {
								loadOtherFollower();
							} else {
								adapter = new NEWfollowAdapter(mContext, 2, 1,
										mFollowingModels);
								listfollowings.setAdapter(adapter);
							}
						}
					}

					@Override
					public void onFailure(int code, String errorMsg) {

					}

					@Override
					public void onCache(int code, List<FollowModel> reustlt) {

					}
				});
	}

	private void loadOtherFollower() {
		UserFollowDataManager.getInstall().getOtherFollower(this, userID,
				new OnAsyncResultListener<List<FollowModel>>() {
					@Override
					public void onSuccess(List<FollowModel> reustlt) {
						if (reustlt != null) {
							mFollowerModels.addAll(reustlt);
							// Same in-place pruning as in loadFollower, applied to the other
							// user's lists.
							for (int i = 0; i < mFollowingModels.size(); i++) {
								for (int j = 0; j < mFollowerModels.size(); j++) {
									if (mFollowingModels.get(i).userId == mFollowerModels
											.get(j).userId) {
										mFollowingModels.remove(i);
										i--;
										break;
									}
								}
							}
							adapter = new NEWfollowAdapter(mContext, 2, 1,
									mFollowingModels);
							listfollowings.setAdapter(adapter);
						}
					}

					@Override
					public void onFailure(int code, String errorMsg) {
						// If the follower fetch fails, the following list is still shown, just
						// without filtering.
						adapter = new NEWfollowAdapter(mContext, 2, 1, mFollowingModels);
						listfollowings.setAdapter(adapter);
					}

					@Override
					public void onCache(int code, List<FollowModel> reustlt) {

					}
				});
	}
}
