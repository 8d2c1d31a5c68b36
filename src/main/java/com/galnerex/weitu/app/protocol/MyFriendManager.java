/*
 * Builds friend lists and counts from the locally stored user rows and runs follow, unfollow and
 * sync requests. The list and count methods each start a new thread that reads every row through
 * UserRcInfoManager.findListUserInfo and filters it on the Boolean following and follower flags,
 * where null counts as false. Matches become FollowModel items sorted by headerName, or a count.
 * The result is posted to the context's main looper through MyHandler or MyHandlerCount, so
 * callbacks run on the main thread. Follow and unfollow parse the server reply as SmsCodeData and,
 * on success, save a copy of the user made by dbUser with hasFollowed updated.
 */
package com.galnerex.weitu.app.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.db.demo.DbUserInfoDemo;
import com.galnerex.weitu.app.db.manager.UserRcInfoManager;
import com.galnerex.weitu.app.model.MWTAuthManager;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.HttpUserManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.UserFollowDataManager;
import com.galnerex.weitu.app.protocol.service.ResetTicketService;
import com.galnerex.weitu.app.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyFriendManager {

	/**
	 * Lazily created shared instance; getInstall creates it on the first call and returns the same
	 * object afterwards.
	 */
	private static MyFriendManager mMyFriendManager;

	private MyFriendManager() {

	}

	public static MyFriendManager getInstall() {
		if (mMyFriendManager == null) {
			mMyFriendManager = new MyFriendManager();
		}
		return mMyFriendManager;
	}

	/**
	 * Lists users the local rows mark as followed whose follower flag is false or null, so every
	 * returned model has meFollowed false.
	 */
	public void getFollowingInfo2(final Context context, final OnAsyncResultListener<List<FollowModel>> onCallBack) {

		new Thread() {
			public void run() {
				UserRcInfoManager dbManager = UserRcInfoManager.getInstall(context);
				ArrayList<DbUserInfoDemo> userInfoDemos = dbManager.findListUserInfo();
				List<FollowModel> followModels = new ArrayList<FollowModel>();
				for (int i = 0; i < userInfoDemos.size(); i++) {
					DbUserInfoDemo data = userInfoDemos.get(i);
					// following is a Boolean wrapper, so the null check comes before unboxing, and
					// a null flag is treated like false.
					if (data.following != null && data.following) {
						FollowModel model = new FollowModel();
						// meFollowed takes the row's follower flag, with null mapped to false, and
						// then decides below whether the row is kept.
						if (data != null && data.follower != null) {
							model.meFollowed = data.follower;
						} else {
							model.meFollowed = false;
						}
						// Example: a row with following=true and follower=null is kept, while
						// following=true and follower=true is skipped.
						if (!model.meFollowed) {
							model.userId = data.UserId;
							model.nickName = data.nickName;
							model.userUrl = data.avatar;
							model.creatTime = data.createTime;
							model.type = data.type;
							String headerName = data.headerName;
							// An empty stored headerName falls back to SystemUtils.initial of the
							// nickname, because headerName is the sort key used below.
							if (TextUtils.isEmpty(headerName)) {
								headerName = SystemUtils.initial(data.nickName);
							}
							model.headerName = headerName;
							followModels.add(model);
						}
					}

				}
				// String.compareTo orders by UTF-16 code units and is case-sensitive, so "B" sorts
				// before "a", and digits sort before letters.
				Collections.sort(followModels, new Comparator<FollowModel>() {

					@Override
					public int compare(FollowModel lhs, FollowModel rhs) {

						return lhs.headerName.compareTo(rhs.headerName);
					}
				});
				// A Handler bound to the context's main looper delivers the list, so
				// onCallBack.onSuccess runs on the main thread and not on this worker thread.
				Message message = new Message();
				message.obj = followModels;
				MyHandler myHandler = new MyHandler(context.getMainLooper(), onCallBack);
				myHandler.sendMessage(message);
			};
		}.start();

	}

	/**
	 * Lists every row with following true, whether or not they follow back; meFollowed carries the
	 * row's follower flag.
	 */
	public void getFollowingInfo(final Context context, final OnAsyncResultListener<List<FollowModel>> onCallBack) {

		new Thread() {
			public void run() {
				UserRcInfoManager dbManager = UserRcInfoManager.getInstall(context);
				ArrayList<DbUserInfoDemo> userInfoDemos = dbManager.findListUserInfo();
				List<FollowModel> followModels = new ArrayList<FollowModel>();
				for (int i = 0; i < userInfoDemos.size(); i++) {
					DbUserInfoDemo data = userInfoDemos.get(i);
					if (data.following != null && data.following) {
						FollowModel model = new FollowModel();
						if (data != null && data.follower != null) {
							model.meFollowed = data.follower;
						} else {
							model.meFollowed = false;
						}
						model.userId = data.UserId;
						model.nickName = data.nickName;
						model.userUrl = data.avatar;
						model.creatTime = data.createTime;
						model.type = data.type;
						String headerName = data.headerName;
						if (TextUtils.isEmpty(headerName)) {
							headerName = SystemUtils.initial(data.nickName);
						}
						model.headerName = headerName;
						followModels.add(model);
					}

				}
				Collections.sort(followModels, new Comparator<FollowModel>() {

					@Override
					public int compare(FollowModel lhs, FollowModel rhs) {

						return lhs.headerName.compareTo(rhs.headerName);
					}
				});
				Message message = new Message();
				message.obj = followModels;
				MyHandler myHandler = new MyHandler(context.getMainLooper(), onCallBack);
				myHandler.sendMessage(message);
			};
		}.start();

	}

	/**
	 * Lists every row with follower true, with the roles of the flags swapped: meFollowed holds
	 * the row's following flag, so it tells whether the follower is followed back.
	 */
	public void getFollowerInfo(final Context context, final OnAsyncResultListener<List<FollowModel>> onCallBack) {

		new Thread() {
			@Override
			public void run() {
				UserRcInfoManager dbManager = UserRcInfoManager.getInstall(context);
				ArrayList<DbUserInfoDemo> userInfoDemos = dbManager.findListUserInfo();
				List<FollowModel> followModels = new ArrayList<FollowModel>();
				for (int i = 0; i < userInfoDemos.size(); i++) {
					DbUserInfoDemo data = userInfoDemos.get(i);
					// Only followers pass; a null follower flag excludes the row.
					if (data.follower != null && data.follower) {
						FollowModel model = new FollowModel();
						if (data != null && data.following != null) {
							model.meFollowed = data.following;
						} else {
							model.meFollowed = false;
						}
						model.userId = data.UserId;
						model.nickName = data.nickName;
						model.userUrl = data.avatar;
						model.creatTime = data.createTime;
						model.type = data.type;
						String headerName = data.headerName;
						if (TextUtils.isEmpty(headerName)) {
							headerName = SystemUtils.initial(data.nickName);
						}
						model.headerName = headerName;
						followModels.add(model);
					}

				}
				Collections.sort(followModels, new Comparator<FollowModel>() {

					@Override
					public int compare(FollowModel lhs, FollowModel rhs) {

						return lhs.headerName.compareTo(rhs.headerName);
					}
				});
				Message message = new Message();
				message.obj = followModels;
				MyHandler myHandler = new MyHandler(context.getMainLooper(), onCallBack);
				myHandler.sendMessage(message);
			};
		}.start();

	}

	/**
	 * Lists followers who are not followed back, so every returned model has meFollowed false.
	 */
	public void getFollowerInfo2(final Context context, final OnAsyncResultListener<List<FollowModel>> onCallBack) {

		new Thread() {
			@Override
			public void run() {
				UserRcInfoManager dbManager = UserRcInfoManager.getInstall(context);
				ArrayList<DbUserInfoDemo> userInfoDemos = dbManager.findListUserInfo();
				List<FollowModel> followModels = new ArrayList<FollowModel>();
				for (int i = 0; i < userInfoDemos.size(); i++) {
					DbUserInfoDemo data = userInfoDemos.get(i);
					if (data.follower != null && data.follower) {
						FollowModel model = new FollowModel();
						if (data != null && data.following != null) {
							model.meFollowed = data.following;
						} else {
							model.meFollowed = false;
						}
						// Followers already followed back are dropped by the empty branch; only
						// the else branch fills and adds the model.
						if (model.meFollowed) {
							// do nothing...
						} else {
							model.userId = data.UserId;
							model.nickName = data.nickName;
							model.userUrl = data.avatar;
							model.creatTime = data.createTime;
							model.type = data.type;
							String headerName = data.headerName;
							if (TextUtils.isEmpty(headerName)) {
								headerName = SystemUtils.initial(data.nickName);
							}
							model.headerName = headerName;
							followModels.add(model);
						}
					}

				}
				Collections.sort(followModels, new Comparator<FollowModel>() {

					@Override
					public int compare(FollowModel lhs, FollowModel rhs) {

						return lhs.headerName.compareTo(rhs.headerName);
					}
				});
				Message message = new Message();
				message.obj = followModels;
				MyHandler myHandler = new MyHandler(context.getMainLooper(), onCallBack);
				myHandler.sendMessage(message);
			};
		}.start();

	}

	/**
	 * 获取关注总数
	 * @param context
	 * @param onCallBack
	 */
	public void getFollowingInfoCount(final Context context, final OnAsyncResultListener<Integer> onCallBack) {
		// Counts rows with following true and delivers the number through MyHandlerCount on the
		// main looper; an empty table yields 0.
		new Thread() {
			public void run() {
				UserRcInfoManager dbManager = UserRcInfoManager.getInstall(context);
				ArrayList<DbUserInfoDemo> userInfoDemos = dbManager.findListUserInfo();
				int count = 0;
				for (int i = 0; i < userInfoDemos.size(); i++) {
					DbUserInfoDemo data = userInfoDemos.get(i);
					if (data.following != null && data.following) {
						count++;
					}
				}
				Message message = new Message();
				message.obj = count;
				MyHandlerCount myHandler = new MyHandlerCount(context.getMainLooper(), onCallBack);
				myHandler.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * 获取已关注但未被回关的人数
	 * @param context
	 * @param onCallBack
	 */
	public void getFollowingInfoCount2(final Context context, final OnAsyncResultListener<Integer> onCallBack) {
		// A row counts only when following is true and follower is null or false; for example,
		// rows (true,false), (true,null) and (true,true) give 2.
		new Thread() {
			public void run() {
				UserRcInfoManager dbManager = UserRcInfoManager.getInstall(context);
				ArrayList<DbUserInfoDemo> userInfoDemos = dbManager.findListUserInfo();
				int count = 0;
				for (int i = 0; i < userInfoDemos.size(); i++) {
					DbUserInfoDemo data = userInfoDemos.get(i);
					if (data.following != null && data.following) {
						if (data == null || data.follower == null || !data.follower) {
							count++;
						}
					}
				}
				Message message = new Message();
				message.obj = count;
				MyHandlerCount myHandler = new MyHandlerCount(context.getMainLooper(), onCallBack);
				myHandler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Counts rows whose follower flag is true, regardless of following.
	 */
	public void getFollowerInfoCount(final Context context, final OnAsyncResultListener<Integer> onCallBack) {
		new Thread() {
			@Override
			public void run() {
				UserRcInfoManager dbManager = UserRcInfoManager.getInstall(context);
				ArrayList<DbUserInfoDemo> userInfoDemos = dbManager.findListUserInfo();
				int count = 0;
				for (int i = 0; i < userInfoDemos.size(); i++) {
					DbUserInfoDemo data = userInfoDemos.get(i);

					if (data.follower != null && data.follower) {
						count++;
					}
				}
				Message message = new Message();
				message.obj = count;
				MyHandlerCount myHandler = new MyHandlerCount(context.getMainLooper(), onCallBack);
				myHandler.sendMessage(message);
			};
		}.start();
	}

	/*
	* 获取未回关的粉丝人数
	* */
	public void getFollowerInfoCount2(final Context context, final OnAsyncResultListener<Integer> onCallBack) {
		// Counts followers not followed back; for example, follower/following pairs (true,null),
		// (true,false) and (true,true) give 2.
		new Thread() {
			@Override
			public void run() {
				UserRcInfoManager dbManager = UserRcInfoManager.getInstall(context);
				ArrayList<DbUserInfoDemo> userInfoDemos = dbManager.findListUserInfo();
				int count = 0;
				for (int i = 0; i < userInfoDemos.size(); i++) {
					DbUserInfoDemo data = userInfoDemos.get(i);

					if (data.follower != null && data.follower) {
						if (data.following == null || !data.following) {
							count++;
						}
					}
				}
				Message message = new Message();
				message.obj = count;
				MyHandlerCount myHandler = new MyHandlerCount(context.getMainLooper(), onCallBack);
				myHandler.sendMessage(message);
			};
		}.start();
	}


	/**
	 * Counts mutual relations, where both flags are non-null and true; a null in either flag
	 * excludes the row.
	 */
	public void getFollowerAndFollowingCount(final Context context, final OnAsyncResultListener<Integer> onCallBack) {
		new Thread() {
			@Override
			public void run() {
				UserRcInfoManager dbManager = UserRcInfoManager.getInstall(context);
				ArrayList<DbUserInfoDemo> userInfoDemos = dbManager.findListUserInfo();
				int count = 0;
				for (int i = 0; i < userInfoDemos.size(); i++) {
					DbUserInfoDemo data = userInfoDemos.get(i);

					if (data.follower != null && data.following != null && data.follower && data.following) {
						count++;
					}
				}
				Message message = new Message();
				message.obj = count;
				MyHandlerCount myHandler = new MyHandlerCount(context.getMainLooper(), onCallBack);
				myHandler.sendMessage(message);
			};
		}.start();
	}

	/**
	 * Maps every stored row with no flag filter, so followed users and followers appear together;
	 * meFollowed is not assigned in this method.
	 */
	public void getFollowerOrFollowing(final Context context, final OnAsyncResultListener<List<FollowModel>> onCallBack) {

		new Thread() {
			@Override
			public void run() {
				UserRcInfoManager dbManager = UserRcInfoManager.getInstall(context);
				ArrayList<DbUserInfoDemo> userInfoDemos = dbManager.findListUserInfo();
				List<FollowModel> followModels = new ArrayList<FollowModel>();
				for (int i = 0; i < userInfoDemos.size(); i++) {
					DbUserInfoDemo data = userInfoDemos.get(i);
					FollowModel model = new FollowModel();

					model.userId = data.UserId;
					model.nickName = data.nickName;
					model.userUrl = data.avatar;
					model.creatTime = data.createTime;
					model.type = data.type;
					String headerName = data.headerName;
					if (TextUtils.isEmpty(headerName)) {
						headerName = SystemUtils.initial(data.nickName);
					}
					model.headerName = headerName;
					followModels.add(model);
				}
				Collections.sort(followModels, new Comparator<FollowModel>() {

					@Override
					public int compare(FollowModel lhs, FollowModel rhs) {

						return lhs.headerName.compareTo(rhs.headerName);
					}
				});
				Message message = new Message();
				message.obj = followModels;
				MyHandler myHandler = new MyHandler(context.getMainLooper(), onCallBack);
				myHandler.sendMessage(message);
			};
		}.start();

	}

	/**
	 * Lists mutual relations only; because the filter requires following true, meFollowed is true
	 * for every returned model.
	 */
	public void getFollowerAndFollowing(final Context context, final OnAsyncResultListener<List<FollowModel>> onCallBack) {

		new Thread() {
			@Override
			public void run() {
				UserRcInfoManager dbManager = UserRcInfoManager.getInstall(context);
				ArrayList<DbUserInfoDemo> userInfoDemos = dbManager.findListUserInfo();
				List<FollowModel> followModels = new ArrayList<FollowModel>();
				for (int i = 0; i < userInfoDemos.size(); i++) {
					DbUserInfoDemo data = userInfoDemos.get(i);
					if (data.follower != null && data.following != null && data.follower && data.following) {
						FollowModel model = new FollowModel();

						model.userId = data.UserId;
						model.nickName = data.nickName;
						model.userUrl = data.avatar;
						model.creatTime = data.createTime;
						model.meFollowed = data.following;
						model.type = data.type;
						String headerName = data.headerName;
						if (TextUtils.isEmpty(headerName)) {
							headerName = SystemUtils.initial(data.nickName);
						}
						model.headerName = headerName;
						followModels.add(model);

					}
				}
				Collections.sort(followModels, new Comparator<FollowModel>() {

					@Override
					public int compare(FollowModel lhs, FollowModel rhs) {

						return lhs.headerName.compareTo(rhs.headerName);
					}
				});
				Message message = new Message();
				message.obj = followModels;
				MyHandler myHandler = new MyHandler(context.getMainLooper(), onCallBack);
				myHandler.sendMessage(message);
			};
		}.start();

	}

	/**
	 * Fetches a page of users remotely and removes those the local table already marks as followed
	 * before calling onSuccess; failures are forwarded unchanged and cached replies are ignored.
	 */
	public void getRcUser(Context context, int pageNum, int pageSize,
			final OnAsyncResultListener<RcUserResult> onAsyncResultListener) {
		HttpUserManager manager = HttpUserManager.getInstall(context);
		manager.getRcUser(pageNum, pageSize, new OnAsyncResultListener<RcUserResult>() {

			@Override
			public void onFailure(int code, String message) {
				onAsyncResultListener.onFailure(code, message);
			}

			@Override
			public void onSuccess(RcUserResult reustlt) {
				// A null result, or a null list, is forwarded to onSuccess without filtering.
				if (reustlt != null && reustlt.data.list != null) {
					UserRcInfoManager.getInstall(context).findListUserInfo();
					for (int i = 0; i < reustlt.data.list.size(); i++) {
						RcUserDataList dataList = reustlt.data.list.get(i);
						// Entries without userShow cannot be looked up and stay in the list.
						if (dataList.userShow != null) {
							boolean hasFollowed = UserRcInfoManager.getInstall(context)
									.hasFollowing(dataList.userShow.id);
							if (hasFollowed) {
								// Example: for [A,B,C] with A followed, A is removed, i goes from
								// 0 to -1, and the loop's increment brings it back to 0, so B is
								// checked next.
								reustlt.data.list.remove(i);
								// the next element has shifted into index i
								i--;
							}
						}
					}
				}
				onAsyncResultListener.onSuccess(reustlt);
			}

			@Override
			public void onCache(int code, RcUserResult reustlt) {

			}
		});
	}

	/**
	 * Sends a follow request for the user's id, then saves a dbUser copy with hasFollowed true;
	 * onSuccess receives the caller's original object, whose hasFollowed is not changed here.
	 */
	public void getFollow(final Context context, ImageDetailLikeData muser,
			final OnAsyncResultListener<ImageDetailLikeData> onBack) {
		final ImageDetailLikeData user = dbUser(muser);
		final UserRcInfoManager dbManager = UserRcInfoManager.getInstall(context);
		CircleManager.getInstall(context).getFollow(user.id, new OnAsyncHttpResultListener() {
			@Override
			public void onSuccess(String json) {
				Gson gson = new Gson();
				try {
					SmsCodeData smsCodeData = gson.fromJson(json, SmsCodeData.class);
					// The reply code goes to ResetTicketService before success is checked, so it
					// is passed on for both outcomes; both of its callbacks are empty.
					ResetTicketService.getInstall(context).getResetTicket(smsCodeData.code, new MWTCallback() {

						@Override
						public void success() {
						}

						@Override
						public void failure(MWTError error) {
						}
					});

					// Only a successful reply changes local state; the saved copy's hasFollowed
					// becomes true, and it is this copy that saveUserFollowing stores.
					if (smsCodeData.success) {
						// reset follow

						user.hasFollowed = true;
						dbManager.saveUserFollowing(user);
						onBack.onSuccess(muser);
					} else {
						onBack.onFailure(smsCodeData.code, "关注失败！");
					}
				} catch (Exception e) {
					onBack.onFailure(-1, e.getMessage());
				}
			}

			@Override
			public void onFailure(int code, String message) {
				onBack.onFailure(code, message);
			}

			@Override
			public void onCache(int code, String json) {

			}
		});

	}

	/**
	 * Mirror of getFollow for unfollowing: the same request and reply flow, but a success stores
	 * hasFollowed false on the copy.
	 */
	public void getCacelFollow(final Context context, ImageDetailLikeData muser,
			final OnAsyncResultListener<ImageDetailLikeData> onBack) {
		final ImageDetailLikeData user = dbUser(muser);
		final UserRcInfoManager dbManager = UserRcInfoManager.getInstall(context);
		CircleManager.getInstall(context).getCacelFollow(user.id, new OnAsyncHttpResultListener() {
			@Override
			public void onSuccess(String json) {
				Gson gson = new Gson();
				try {
					SmsCodeData smsCodeData = gson.fromJson(json, SmsCodeData.class);
					ResetTicketService.getInstall(context).getResetTicket(smsCodeData.code, new MWTCallback() {

						@Override
						public void success() {
						}

						@Override
						public void failure(MWTError error) {
						}
					});

					// On success the copy is saved with hasFollowed false, while the caller's
					// muser is passed back unchanged.
					if (smsCodeData.success) {
						// reset follow

						user.hasFollowed = false;
						dbManager.saveUserFollowing(user);
						onBack.onSuccess(muser);
					} else {
						onBack.onFailure(smsCodeData.code, "取消关注失败！");
					}
				} catch (Exception e) {
					onBack.onFailure(-1, e.getMessage());
				}
			}

			@Override
			public void onFailure(int code, String message) {
				onBack.onFailure(code, message);
			}

			@Override
			public void onCache(int code, String json) {

			}
		});
	}

	/**
	 * Does nothing unless MWTAuthManager reports an authenticated session; the access token value
	 * is passed as the user id argument.
	 */
	public void syncFollowingFollower(final Context context, final OnAsyncHttpResultListener onBack) {

		MWTAuthManager am = MWTAuthManager.getInstance();
		if (am.isAuthenticated()) {
			String sUserId = am.getAccessToken().tokenValue;

			// The following and follower fetches run as two independent requests, so onBack can be
			// called twice, once per request, in whichever order they finish; one success and one
			// failure may both arrive.
			UserFollowDataManager.getInstall().getFollowing(context, sUserId, new OnAsyncResultListener<List<FollowModel>>() {

				@Override
				public void onSuccess(List<FollowModel> reustlt) {
					if (onBack != null) {
						onBack.onSuccess("success");
					}
				}

				@Override
				public void onFailure(int code, String message) {
					if (onBack != null) {
						onBack.onFailure(code, message);
					}
				}

				@Override
				public void onCache(int code, List<FollowModel> reustlt) {

				}
			});

			UserFollowDataManager.getInstall().getFollower(context, sUserId, new OnAsyncResultListener<List<FollowModel>>() {

				@Override
				public void onSuccess(List<FollowModel> reustlt) {
					if (onBack != null) {
						onBack.onSuccess("success");
					}
				}

				@Override
				public void onFailure(int code, String message) {
					if (onBack != null) {
						onBack.onFailure(code, message);
					}
				}

				@Override
				public void onCache(int code, List<FollowModel> reustlt) {

				}
			});
		}

	}

	/**
	 * 转换为Db类型
	 * @param muser
	 * @return
	 */
	private ImageDetailLikeData dbUser(ImageDetailLikeData muser) {
		// Copies the user field by field. amount is always a new RcAmount, filled only when the
		// source has one. String fields are copied only when non-empty, so empty or null strings
		// stay unset on the copy; id, hasFollowed, creatTime and type are always copied.
		ImageDetailLikeData dbUser = new ImageDetailLikeData();
		RcAmount amount = new RcAmount();
		if (muser.amount != null) {
			amount.collect = muser.amount.collect;
			amount.fans = muser.amount.fans;
			amount.follow = muser.amount.follow;
			amount.like = muser.amount.like;
			amount.upload = muser.amount.upload;
		}
		dbUser.amount = amount;
		if (!TextUtils.isEmpty(muser.avatar)) {
			dbUser.avatar = muser.avatar;
		}
		if (!TextUtils.isEmpty(muser.tag)) {
			dbUser.tag = muser.tag;
		}
		dbUser.id = muser.id;
		if (!TextUtils.isEmpty(muser.nickname)) {
			dbUser.nickname = muser.nickname;
		}
		if (!TextUtils.isEmpty(muser.nickName)) {
			dbUser.nickName = muser.nickName;
		}
		if (!TextUtils.isEmpty(muser.headName)) {
			dbUser.headName = muser.headName;
		}
		dbUser.hasFollowed = muser.hasFollowed;
		dbUser.creatTime = muser.creatTime;
		dbUser.type = muser.type;
		return dbUser;
	}

	/**
	 * Non-static inner Handler that runs on the looper it is given and passes msg.obj, cast to the
	 * list type, to onSuccess.
	 */
	class MyHandler extends Handler {
		OnAsyncResultListener<List<FollowModel>> onCallBack;

		public MyHandler(Looper looper, OnAsyncResultListener<List<FollowModel>> onCallBack) {
			super(looper);
			this.onCallBack = onCallBack;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The cast is unchecked; it holds because the list methods only ever put a List of
			// FollowModel into obj.
			List<FollowModel> followModels = (List<FollowModel>) msg.obj;
			onCallBack.onSuccess(followModels);
		}
	}

	/**
	 * Count counterpart of MyHandler: msg.obj holds the autoboxed int the count methods set, and
	 * it is passed to onSuccess as an Integer.
	 */
	class MyHandlerCount extends Handler {
		OnAsyncResultListener<Integer> onCallBack;

		public MyHandlerCount(Looper looper, OnAsyncResultListener<Integer> onCallBack) {
			super(looper);
			this.onCallBack = onCallBack;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Integer count = (Integer) msg.obj;
			onCallBack.onSuccess(count);
		}
	}

}
