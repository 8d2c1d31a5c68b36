/*
 * Handles the logout broadcast by wiping local session data and sending the user to the login
 * screen. The steps run in a fixed order. First the user and auth managers log out and cached
 * circle and user-relation data is cleared. Then cookies are deleted, two cached image files are
 * removed from external storage and chat contacts are deleted. Only after that is
 * WeiTuLogInActivity started.
 */
package com.galnerex.weitu.app.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.zalmevik.db.UserChatDao;
import com.galnerex.weitu.app.MWTConfig;
import com.galnerex.weitu.app.db.manager.UserRcInfoManager;
import com.galnerex.weitu.app.model.MWTAuthManager;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.service.CircleListService;
import com.galnerex.weitu.app.ui.user.WeiTuLogInActivity;
import com.galnerex.weitu.app.utils.CookieStoreManager;

import java.io.File;

public class UserExitLoginReceiver extends BroadcastReceiver{

	
	public void onReceive(Context context,Intent intent){
		
		// Any other action is ignored.
		if(intent.getAction().equals("com.galnerex.weitu.userLogout")){
			
			LogOut();
			CookieStoreManager.getInstall(context).deleteCookie();
			deleteUserBackgorudFile();
			UserChatDao userChatDao=new UserChatDao(context);
			userChatDao.deleteAllContactList();
			startLogin(context);
		}
	}
	
	/**清除本地用户资料
	 */
	public void LogOut(){
		MWTUserManager.getInstance().logout();
		MWTAuthManager.getInstance().logout();//退出登录
		// These two calls use the context from MWTConfig instead of the receiver's context.
		CircleListService.getInstall(MWTConfig.getInstance().getContext()).cleanMessage();//清除圈子里面的并且本地已经缓存的数据
		UserRcInfoManager.getInstall(MWTConfig.getInstance().getContext()).deleteListUserInfo();//清除用户数据
	}
	
	/**删除本地保存的用户背景图片
	 */
	public void deleteUserBackgorudFile(){
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "com.galnerex/weitu/imageloader/temporary_holder.jpg";
		String bg_path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "com.galnerex/weitu/imageloader/temporary_bg.jpg";
		
		File file = new File(path);
		// Each file is deleted only if it exists as a regular file; the result of delete is not
		// checked.
		if(file.exists() && file.isFile()){
			file.delete();
		}
		
		File bg_file = new File(bg_path);
		if(bg_file.exists() && bg_file.isFile()){
			bg_file.delete();
		}
	}
	
	
	/**清除信息之后，进入登陆页面
	 */
	public void startLogin(Context context){
		Intent exitIntent = new Intent();
		// NEW_TASK is required when starting from a receiver context, and EXCLUDE_FROM_RECENTS
		// keeps this task out of the recent-apps list.
		exitIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		exitIntent.setClass(context, WeiTuLogInActivity.class);
		context.startActivity(exitIntent);
	}
}
