/*
 * Keeps the local message store as a single Java-serialized DbMessageData object in one private
 * app file. loadDbMyPrompt reads the whole object back. updateReaded and both delete methods load
 * a fresh copy, change it in memory, then rewrite the whole file through saveDbMyPrompt. Lookups
 * match conversations by exact user id string. deleteDbMessage builds that id by prefixing the
 * message's userId with "qj". cleanDbMessage stores a serialized null, which later loads return as
 * null.
 */
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.easeui.domain.DbMessageConversation;
import com.hyphenate.easeui.domain.DbMessageData;
import com.hyphenate.easeui.domain.DbMessageDemo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地消息存储工具类
 */
public class MessageFileUtils {
	/**
	 * Every read and write in this class targets this one file in the app's private storage.
	 */
	private static final String AUTH_CONFIG_FILENAME = "MyDbPrompt.dat";

	/**
	 * 保存消息数据到本地
	 * @param ctx
	 * @param dbMyPrompt
	 */
	public static void saveDbMyPrompt(Context ctx, DbMessageData dbMyPrompt) {
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE without append truncates any existing file, so each save replaces the
			// whole store.
			FileOutputStream fos = ctx.openFileOutput(AUTH_CONFIG_FILENAME, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(dbMyPrompt);
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置会话为已读
	 * @param ctx
	 * @param messageConversation
	 */
	public static void updateReaded(Context ctx, DbMessageConversation messageConversation ){
		DbMessageData friendDynamicDatas = loadDbMyPrompt(ctx);
		if (friendDynamicDatas != null) {
			List<DbMessageConversation> messageConversationList = friendDynamicDatas.getConversation();
			if(messageConversationList != null){
				// Matching uses the conversation's equals method; a result of -1 leaves the list
				// untouched.
				int index = messageConversationList.indexOf(messageConversation);
				if (index >= 0){
					messageConversationList.get(index).setCount(0);
					messageConversationList.get(index).setStatus(1);
				}
			}
			// The store is written back whenever it was loaded, even when nothing matched.
			saveDbMyPrompt(ctx, friendDynamicDatas);
		}
	}

	/**
	 * 加载本地的消息数据
	 * @return
	 */
	public static DbMessageData loadDbMyPrompt(Context ctx) {
		ObjectInputStream ois = null;
		DbMessageData current = null;
		try {
			// A missing file, unreadable data or an unknown class prints a stack trace and leaves
			// current null, so callers treat null as an empty store.
			try {
				FileInputStream fis = ctx.openFileInput(AUTH_CONFIG_FILENAME);
				ois = new ObjectInputStream(fis);
				Object obj = ois.readObject();
				ois.close();
				if (obj != null) {
					// A stored object of another type throws ClassCastException here; the outer
					// catch swallows it and null is returned.
					current = (DbMessageData) obj;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {
			// 其他异常忽略，返回已读取的结果
		}
		return current;
	}

	/**
	 * 获取message
	 * @param userName
	 * @return
     */
	public static ArrayList<DbMessageDemo> findMessageDemo(Context ctx, String userName) {
		DbMessageData friendDynamicDatas = loadDbMyPrompt(ctx);
		// Returns null, not an empty list, when the store, its list or the name is missing, or
		// when no conversation matches.
		if (friendDynamicDatas != null && friendDynamicDatas.getConversation() != null && friendDynamicDatas.getConversation() != null && !TextUtils.isEmpty(userName)) {
			for (int i = 0; i < friendDynamicDatas.getConversation().size(); i++) {
				DbMessageConversation friendDynamicData = friendDynamicDatas.getConversation().get(i);
				if (friendDynamicData.getUserId().equals(userName)) {
					// Each call deserializes a fresh store, so edits to the returned list are not
					// written back unless a caller saves them some other way.
					return  friendDynamicData.getMap();
				}
			}
		}
		return null;
	}

	/**
	 * 通过id删除指定的
	 * @param ctx
	 * @param cDbMessageDemo
	 */
	public static void deleteDbMessage(Context ctx, DbMessageDemo cDbMessageDemo) {
		DbMessageData friendDynamicDatas = loadDbMyPrompt(ctx);
		if (friendDynamicDatas != null) {
			if (friendDynamicDatas.getConversation() != null) {
				for (int i = 0; i < friendDynamicDatas.getConversation().size(); i++) {
					DbMessageConversation friendDynamicData = friendDynamicDatas.getConversation().get(i);
					String userName = friendDynamicData.getUserId();
					String userName2 = "qj" + cDbMessageDemo.userId;
					// Conversation ids carry a "qj" prefix, so a message with userId 42 matches
					// the conversation "qj42".
					if (friendDynamicData.getUserId().equals("qj" + cDbMessageDemo.userId)) {
						if(friendDynamicDatas.getConversation().get(i).getMap() != null){
							for (int g = 0; g < friendDynamicDatas.getConversation().get(i).getMap().size(); g++) {
								// Each entry whose createTime passes this == test is removed, not
								// only the first one.
								if(friendDynamicDatas.getConversation().get(i).getMap().get(g).createTime == cDbMessageDemo.createTime){
									friendDynamicDatas.getConversation().get(i).getMap().remove(g);
									// Stepping g back re-checks the slot after a removal: removing
									// index 2 shifts the old index 3 down to 2, which would
									// otherwise be skipped.
									g--;
								}
							}
							// A conversation left with no messages is dropped from the list
							// entirely.
							if(friendDynamicDatas.getConversation().get(i).getMap().size() <= 0){
								friendDynamicDatas.getConversation().remove(i);
							}
						}
						// Only the first conversation with a matching id is processed.
						break;
					}
				}
			}
			// The file is rewritten even when nothing matched.
			saveDbMyPrompt(ctx, friendDynamicDatas);
		}
	}

	/**
	 * 删除指定的会话
	 * @param ctx
	 * @param userId
	 */
	public static void deleteDbConversation(Context ctx, String userId) {
		DbMessageData friendDynamicDatas = loadDbMyPrompt(ctx);
		if (friendDynamicDatas != null) {
			if (friendDynamicDatas.getConversation() != null) {
				for (int i = 0; i < friendDynamicDatas.getConversation().size(); i++) {
					DbMessageConversation friendDynamicData = friendDynamicDatas.getConversation().get(i);
					String userName = friendDynamicData.getUserId();
					if (friendDynamicData.getUserId().equals(userId)) {
						// Breaking right after remove(i) avoids index shifting, so only the first
						// conversation with that id is deleted.
						friendDynamicDatas.getConversation().remove(i);
						break;
					}
				}
			}
			saveDbMyPrompt(ctx, friendDynamicDatas);
		}
	}

	/**
	 * 清空
	 * @param ctx
	 */
	public static void cleanDbMessage(Context ctx) {
		ObjectOutputStream oos = null;
		try {
			FileOutputStream fos = ctx.openFileOutput(AUTH_CONFIG_FILENAME, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			// Writes a serialized null rather than deleting the file, so the next loadDbMyPrompt
			// reads null and returns null.
			oos.writeObject(null);
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取关注的消息
	 * @param userId
	 * @return
	 */
	public static DbMessageDemo getFollowMessage(Context ctx, String userId){
		List<DbMessageDemo> mdbMessageDemos = findMessageDemo(ctx, userId);;
		DbMessageDemo followMsg = null;
		if (mdbMessageDemos != null) {
			for (int i = 0; i < mdbMessageDemos.size(); i++) {
				DbMessageDemo messageDemo = mdbMessageDemos.get(i);
				// The loop never stops early, so when several entries have act 1 and dataType 1,
				// the last one in the list is returned.
				if(messageDemo.act == 1 && messageDemo.dataType == 1){
					followMsg = messageDemo;
				}
			}
			if(followMsg != null){
				// The text is changed only on the freshly loaded copy, never in the stored file:
				// the name is put in front and a fixed suffix added.
				String mess = followMsg.message.replace("你", "您");
				followMsg.message = followMsg.name + mess + "，快去看看他是不是您感兴趣的人吧";
			}
		}
		return followMsg;
	}

	/**
	 * Keeps, in order, the entries getFollowMessage would not pick (anything other than act 1 with
	 * dataType 1). Returns null, not an empty list, when the input is null or every entry is
	 * filtered out.
	 */
	public static List<DbMessageDemo> filterFollow(List<DbMessageDemo> mdbMessageDemos){
		List<DbMessageDemo> messageDemoList = null;
		if (mdbMessageDemos != null) {
			for (int i = 0; i < mdbMessageDemos.size(); i++) {
				DbMessageDemo messageDemo = mdbMessageDemos.get(i);
				if(messageDemo.act == 1 && messageDemo.dataType == 1){

				}else {
					if(messageDemoList == null){
						messageDemoList = new ArrayList<DbMessageDemo>();
					}
					messageDemoList.add(messageDemo);
				}
			}
		}
		return messageDemoList;
	}
}
