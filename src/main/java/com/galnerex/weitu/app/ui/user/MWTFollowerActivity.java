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

import java.util.ArrayList;
import java.util.List;

/**
 * The fans of the user given by the "userID" extra (a String): mine from the local follow data,
 * another user's from the server. With the "MWTFollowingsActivity" extra 0 (the default) the fans
 * I also follow (my friends) are left out; any other value lists all fans.
 */
public class MWTFollowerActivity extends MWTBase2Activity {
	private Context mContext;
	private ListView listfollowers;
	private List<FollowModel> mFollowerModels = new ArrayList<FollowModel>();
	private List<FollowModel> mFollowingModels = new ArrayList<FollowModel>();
	private NEWfollowAdapter adapter;
	private String userID;
	public final static String ISUNIQ = "MWTFollowingsActivity";
	private int uniq;

	private FlooserUpdateBroast friendUpdateBroast;
	private FragmentSidebarFlow friendFragmentSidebar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mwtfollower);
		setTitleText("粉丝");
		setRightImageGone();
		mContext = this;
		uniq = getIntent().getIntExtra(ISUNIQ, 0);
		userID = getIntent().getStringExtra("userID");

		listfollowers = (ListView) findViewById(R.id.list_followers);

		friendFragmentSidebar = (FragmentSidebarFlow) findViewById(R.id.letterIndexerView_floower);
		friendFragmentSidebar.setListView(listfollowers);

		checkUpMyId();

		recevieceCircleBroast();
	}

	private void checkUpMyId() {
		UserInfoData userInfoData = MWTUserManager.getInstance().getmCurrentUser();
		// My own fans come from the local follow data, anyone else's from the server.
		if (userInfoData != null && String.valueOf(userInfoData.id).equals(userID)) {
			loadFollower();
		} else {
			loadOtherFollower();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(friendUpdateBroast);
	}

	private void loadFollower() {
		MyFriendManager.getInstall().getFollowerInfo2(this, new FollowersLoaded(1));
	}

	// 浏览其它用户的粉丝列表
	private void loadOtherFollower() {
		UserFollowDataManager.getInstall().getOtherFollower(this, userID, new FollowersLoaded(2));
	}

	/**
	 * Takes the fans of my own list (userType 1) or another user's (2); unless all fans are asked
	 * for, the followings are loaded next so that friends can be left out.
	 */
	private class FollowersLoaded implements OnAsyncResultListener<List<FollowModel>> {
		private final int userType;

		FollowersLoaded(int userType) {
			this.userType = userType;
		}

		@Override
		public void onSuccess(List<FollowModel> reustlt) {
			if (reustlt == null) {
				return;
			}
			mFollowerModels.addAll(reustlt);
			if (uniq != 0) {
				showFollowers(userType);
			} else if (userType == 1) {
				MyFriendManager.getInstall().getFollowingInfo(mContext, new FollowingsLoaded(userType));
			} else {
				UserFollowDataManager.getInstall().getOtherFollowing(mContext, userID, new FollowingsLoaded(userType));
			}
		}

		@Override
		public void onFailure(int code, String errorMsg) {
		}

		@Override
		public void onCache(int code, List<FollowModel> reustlt) {
		}
	}

	/** Takes the followings, leaves them out of the fans and shows the rest. */
	private class FollowingsLoaded implements OnAsyncResultListener<List<FollowModel>> {
		private final int userType;

		FollowingsLoaded(int userType) {
			this.userType = userType;
		}

		@Override
		public void onSuccess(List<FollowModel> reustlt) {
			if (reustlt != null) {
				mFollowingModels.addAll(reustlt);
				removeFollowed();
				showFollowers(userType);
			}
		}

		@Override
		public void onFailure(int code, String errorMsg) {
			showFollowers(userType);
		}

		@Override
		public void onCache(int code, List<FollowModel> reustlt) {
		}
	}

	/** 去掉同时也被关注的粉丝 */
	private void removeFollowed() {
		for (int i = 0; i < mFollowerModels.size(); i++) {
			for (int j = 0; j < mFollowingModels.size(); j++) {
				if (mFollowerModels.get(i).userId == mFollowingModels.get(j).userId) {
					mFollowerModels.remove(i);
					i--;
					break;
				}
			}
		}
	}

	/** userType 1 for my own list, 2 for another user's; source 0 marks a fan list. */
	private void showFollowers(int userType) {
		adapter = new NEWfollowAdapter(mContext, userType, 0, mFollowerModels);
		listfollowers.setAdapter(adapter);
	}

	/**
	 * Keeps the follow flags of the shown fans in step with "FOLLOWCHANGESUCCESS" broadcasts.
	 */
	private class FlooserUpdateBroast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int userId = intent.getIntExtra(CircleFragment.CIRCLEUSERID, 0);
			if (adapter == null || mFollowerModels == null) {
				return;
			}
			for (int i = 0; i < mFollowerModels.size(); i++) {
				if (mFollowerModels.get(i).userId == userId) {
					mFollowerModels.get(i).meFollowed = !mFollowerModels.get(i).meFollowed;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	private void recevieceCircleBroast() {
		friendUpdateBroast = new FlooserUpdateBroast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("FOLLOWCHANGESUCCESS");
		mContext.registerReceiver(friendUpdateBroast, intentFilter);
	}
}
