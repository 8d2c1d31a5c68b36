/*
 * Keeps a local store of follow relationships with other users in step with incoming data. One
 * lazily created instance wraps a UserInfoDao. The save and update methods look up the stored row
 * by user id, then write, update or delete it based on the incoming hasFollowed flag and the
 * stored follower or following flag. The following and follower paths mirror each other with the
 * two flags swapped, so a row is deleted only when neither direction of the relationship remains.
 */
package com.galnerex.weitu.app.db.manager;

import android.content.Context;
import android.text.TextUtils;

import com.galnerex.weitu.app.db.UserInfoDao;
import com.galnerex.weitu.app.db.UserUtils;
import com.galnerex.weitu.app.db.demo.DbUserInfoDemo;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;

import java.util.ArrayList;

/**体验队友，摄影师管理类
 */
public class UserRcInfoManager {

	private static UserRcInfoManager userRcInfoManager;
	private UserInfoDao dao;

	private UserRcInfoManager(Context context){
		dao = new UserInfoDao(context);
	}

	/**
	 * Returns the shared instance, creating it with the first caller's context; contexts passed on
	 * later calls are ignored.
	 */
	public static UserRcInfoManager getInstall(Context context){
		if(userRcInfoManager == null){
			userRcInfoManager = new UserRcInfoManager(context);
		}
		
		return userRcInfoManager;
	}
	
	/**更新当前登录用户与其他用户关注关系---关注列表取消，删除或者更新数据
	 * @param user
	 */
	public void updateUserFollowing(ImageDetailLikeData user){
		// Widens the int id to the Long key the DAO uses; for example, id 42 becomes "42" and then
		// 42L.
		Long userId=Long.parseLong(""+user.id);
		if(!user.hasFollowed){
			DbUserInfoDemo info = findUserInfo(userId);
			// The stored row is kept and updated while the other user's follower flag is still
			// set; a null flag counts as false, so the row is deleted.
			if(info!=null && info.follower!=null && info.follower){
				dao.updateUserFollowing(user);
			}else{
				dao.deleteUserInfo(userId);
			}
		}else{
			dao.updateUserFollowing(user);
		}
	}
	
	
	/**更新当前登录用户与其他用户关注关系---关注列表取消，删除或者更新数据
	 * @param user
	 */
	public void updateUserFollower(ImageDetailLikeData user){
		Long userId=Long.parseLong(""+user.id);
		if(!user.hasFollowed){
			DbUserInfoDemo info = findUserInfo(userId);
			if(info!=null && info.following!=null && info.following){
				dao.updateUserFollower(user);
			}else{
				dao.deleteUserInfo(userId);
			}
		}else{
			dao.updateUserFollower(user);
		}
	}
	
	/**根据传递的数据，对当前用户和其他用户之间的关注关系进行判断---保存数据
	 * @param user
	 */
	public synchronized void saveUserFollowing(ImageDetailLikeData user){
		Long userId=Long.parseLong(""+user.id);
		DbUserInfoDemo info = findUserInfo(userId);
		// With no stored row, a headName is derived from the nickname when it is empty, then the
		// row is inserted. Otherwise the same keep-or-delete rule as updateUserFollowing applies.
		if(info == null){
			if(TextUtils.isEmpty(user.headName)){
				user.headName = UserUtils.initial(user.nickName);
			}
			dao.saveUserfollowing(user);
		}else{
			if(!user.hasFollowed){
				if(info.follower!=null && info.follower){
					dao.updateUserFollowing(user);
				}else{
					dao.deleteUserInfo(userId);
				}
			}else{
				dao.updateUserFollowing(user);
			}
		}
	}
	
	/**根据传递的数据，对当前用户和其他用户之间的关注关系进行判断---保存数据
	 * @param user
	 */
	public synchronized void saveUserFollower(ImageDetailLikeData user){
		Long userId=Long.parseLong(""+user.id);
		DbUserInfoDemo info = findUserInfo(userId);
		if(info == null){
			if(TextUtils.isEmpty(user.headName)){
				user.headName = UserUtils.initial(user.nickName);
			}
			dao.saveUserfollower(user);
		}else{
			if(!user.hasFollowed){
				if(info.following!=null && info.following){
					dao.updateUserFollower(user);
				}else{
					dao.deleteUserInfo(userId);
				}
			}else{
				dao.updateUserFollower(user);
			}
		}
	}

	/*
	 * 查找该用户数据
	 */
	public synchronized DbUserInfoDemo findUserInfo(Long userId){
		return dao.findUserInfo(userId);
	}
	
	/*
	 * 查找该用户数据 返回列表
	 */
	public ArrayList<DbUserInfoDemo> findListUserInfo(){
		return dao.getAllListUserInfo();
	}
	
	/*
	 * 删除该用户数据
	 */
	public void deleteListUserInfo(){
		dao.deleteAllUserInfo();
	}

	/**
	 * Returns true only when a stored row exists and its following flag is set; a missing row or a
	 * null flag gives false.
	 */
	public boolean hasFollowing(int userId) {
		boolean isSucess = false;
        Long mUserId=Long.parseLong(""+userId);
		DbUserInfoDemo demo = findUserInfo(mUserId);
		if(demo != null){
			if(demo.following != null && demo.following){
				isSucess = true;
			}
		}
		return isSucess;
	}
	

}
