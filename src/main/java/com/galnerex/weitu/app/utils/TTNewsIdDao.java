/*
 * Records news IDs in a local database named "TouTiaoID" through one shared instance wrapping
 * xUtils DbUtils, with one TTNewsDaoID row per saved ID. setID inserts rows, getId and queryById
 * answer whether an ID is stored, and getList returns every row. Each public method checks for a
 * missing db first and returns its default. A DbException is printed and swallowed, so callers
 * then see false or null rather than an error.
 */
package com.galnerex.weitu.app.utils;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.galnerex.weitu.app.model.TTNewsDaoID;

import java.util.List;

public class TTNewsIdDao {
	//数据库操作对象
	private DbUtils db;
	//单例对象
	private static TTNewsIdDao TTNewsIdDaoUtils = null;
	private Context mContext;
	//单例 构造函数
	private TTNewsIdDao(Context context) {
		mContext = context;
		DatabaseUtils(mContext);
	}
	
	/**
	 * The first caller's context builds the instance; contexts passed on later calls are ignored.
	 */
	public static TTNewsIdDao getTTNewsIdDao(Context context) {
		if (TTNewsIdDaoUtils == null) {
			TTNewsIdDaoUtils = new TTNewsIdDao(context);
		}
		return TTNewsIdDaoUtils;
	}
	
	/**
	 * 初始化数据库
	 */
	public void DatabaseUtils(Context context) {
		mContext = context;
		db = DbUtils.create(context,"TouTiaoID");
	}
	
	
	/*
	 * 保存头条ID到数据库
	 */
	public void setID(long ttid) {
		if (db == null)return;
		try {
			TTNewsDaoID TTID = new TTNewsDaoID(ttid);
			db.save(TTID);
			Log.e("TTNewsDaoID", "saveture");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * 查询ID是否已保存
	 */
	public boolean getId(long ttid) {
		boolean vlaue = false;
		if (db == null)return false;
		try {
			// This loads every row and compares ttId in Java, stopping at the first match; an
			// empty table gives false.
			List<TTNewsDaoID> userlist = db.findAll(TTNewsDaoID.class);
			Log.e("TTNewsDaoID",userlist.toString());
			for(TTNewsDaoID useid: userlist) {
				if(useid != null) {
					if(ttid == useid.getTtId() ) {
						vlaue = true;
						break;
					}
				}
			}
			
		} catch (DbException e) {
			e.printStackTrace();
		}
		return vlaue;
	}
	
	
	/**
	 * 根据ID查询 数据
	 */
	public boolean queryById(long id) {
		boolean vlaue = false;
		if (db == null)
			return false;
		try {
			// Unlike getId, this filters in SQL on the "ttId" column and only asks for the first
			// match.
			TTNewsDaoID user = db.findFirst(Selector.from(TTNewsDaoID.class).where("ttId", "=", id));
			if (user != null) {
				vlaue = true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return vlaue;
	}

	/*
	 * 查询所有数据
	 */
	public List<TTNewsDaoID> getList() {
		// Null comes back both when db is missing and when the query throws, not an empty list.
		List<TTNewsDaoID> list = null;
		if (db == null)return list;
		try {
			list = db.findAll(TTNewsDaoID.class);
		} catch (DbException e) {
			e.printStackTrace();
		}	
		return list;
	}
	
}
