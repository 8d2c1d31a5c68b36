/*
 * Maps ImageDetailLikeData records to DbUserInfoDemo rows and saves, updates, finds and deletes
 * them through the DbUtils handle from DbWtOpenHelper. The save variants copy different subsets of
 * fields: the following variants put hasFollowed into following, the follower variants into
 * follower. DbException is printed and swallowed; the finders then return null and the boolean
 * methods return false.
 */
package com.galnerex.weitu.app.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.galnerex.weitu.app.db.demo.DbUserInfoDemo;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;

import java.util.ArrayList;

public class UserInfoDao {
    public static final String TABLE_NAME = "UerInfo";
    public static final String COLUMN_NAME_ID = "user_id";
    public static final String COLUMN_NAME_NICK = "nick_name";
    public static final String COLUMN_NAME_AVATAR = "avatar";
    public static final String COLUMN_NAME_sign = "sign";
    public static final String COLUMN_Seat_of = "seat_of";
    public static final String COLUMN_Place_of_birth = "place_of_birth";
    public static final String COLUMN_Residence = "residence";
    public static final String COLUMN_sex = "sex";
    public static final String COLUMN_job = "job";
    public static final String COLUMN_hobby = "hobby";
    public static final String COLUMN_follower = "follower";
    public static final String COLUMN_following = "following";
    public static final String COLUMN_identity = "identity";
    public static final String COLUMN_photo = "photo";
    public static final String COLUMN_age = "age";
    public static final String COLUMN_constellation = "constellation";
    public static final String COLUMN_password = "password";
    public static final String COLUMN_creatTime = "creatTime";
    private DbUtils dbHelper;

    public UserInfoDao(Context context) {
        // Every dao construction calls createDataBase, which also re-runs the table check.
        dbHelper = DbWtOpenHelper.getInstance(context).createDataBase();
    }

    /**
     * 保存单个好友
     *
     * @param user
     */
    public void saveUserInfo(ImageDetailLikeData user) {
        try {
            DbUserInfoDemo userInfo = new DbUserInfoDemo();
            // The id is turned into text and parsed, so text that is not a valid long throws
            // NumberFormatException, which is not a DbException and reaches the caller.
            Long userId = Long.parseLong(user.id+"");
            userInfo.UserId = userId;
            userInfo.avatar = user.avatar;
            userInfo.nickName = user.nickName;
            userInfo.following = user.hasFollowed;
            dbHelper.save(userInfo);
        }catch (DbException e){
            e.printStackTrace();
        }
    }

    /**
     * Like saveUserInfo but also stores header name, creation time and type; synchronized on this
     * dao instance.
     */
    public synchronized void saveUserfollowing(ImageDetailLikeData user) {
        try {
            DbUserInfoDemo userInfo = new DbUserInfoDemo();
            Long userId = Long.parseLong(user.id+"");
            userInfo.UserId = userId;
            userInfo.avatar = user.avatar;
            userInfo.nickName = user.nickName;
            userInfo.headerName = user.headName;
            userInfo.following = user.hasFollowed;
            userInfo.createTime = user.creatTime;
            userInfo.type = user.type;
            dbHelper.save(userInfo);
        }catch (DbException e){
            e.printStackTrace();
        }
    }

    public void saveUserfollower(ImageDetailLikeData user) {
        try {
            DbUserInfoDemo userInfo = new DbUserInfoDemo();
            Long userId = Long.parseLong(user.id+"");
            userInfo.UserId = userId;
            userInfo.avatar = user.avatar;
            userInfo.nickName = user.nickName;
            // Here hasFollowed is stored in follower rather than following.
            userInfo.follower = user.hasFollowed;
            userInfo.headerName = user.headName;
            userInfo.createTime = user.creatTime;
            userInfo.type = user.type;

            dbHelper.save(userInfo);
        }catch (DbException e){
            e.printStackTrace();
        }
        
    }


    public synchronized void updateUserFollowing(ImageDetailLikeData user) {

        try {
            DbUserInfoDemo userInfo = new DbUserInfoDemo();
            Long userId = Long.parseLong(user.id+"");
            userInfo.UserId = userId;
            userInfo.avatar = user.avatar;
            userInfo.nickName = user.nickName;
            userInfo.following = user.hasFollowed;
            userInfo.type = user.type;
            // Only the named columns are passed to update, so header name and creation time keep
            // their stored values.
            dbHelper.update(userInfo,"avater","nick_name","following"
                    ,"type");
        }catch (DbException e){
            e.printStackTrace();
        }

    }

    public void updateUserFollower(ImageDetailLikeData user) {
        try {
            DbUserInfoDemo userInfo = new DbUserInfoDemo();
            Long userId = Long.parseLong(user.id+"");
            userInfo.UserId = userId;
            userInfo.avatar = user.avatar;
            userInfo.nickName = user.nickName;
            userInfo.follower = user.hasFollowed;
            userInfo.type = user.type;
            dbHelper.update(userInfo,"avater","nick_name","follower"
                    ,"type");
        }catch (DbException e){
            e.printStackTrace();
        }

    }


    /**
     * 根据用户id返回一个好友实体
     *
     * @param userId
     * @return
     */
    public DbUserInfoDemo findUserInfo(Long userId) {

        DbUserInfoDemo user = null;
        try {
            // Null when no row matches or the lookup fails.
            user = dbHelper.findById(DbUserInfoDemo.class,userId);
        }catch (DbException e){
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Stops at the first failed save, keeping rows already saved: with five users and a failure on
     * the third, two rows remain and false is returned.
     */
    public boolean saveListUserInfo(ArrayList<ImageDetailLikeData> users) {
        boolean isSucess = false;
        try{
            for (int i = 0 ; i < users.size();i++) {
                ImageDetailLikeData user = users.get(i);
                DbUserInfoDemo userInfo = new DbUserInfoDemo();
                Long userId = Long.parseLong(user.id+"");
                userInfo.UserId = userId;
                userInfo.avatar = user.avatar;
                userInfo.nickName = user.nickName;
                userInfo.following = user.hasFollowed;
                dbHelper.save(userInfo);
            }
            isSucess = true;
        }catch(DbException e){
            e.printStackTrace();

        }
        return isSucess;
    }

    /**
     * True means no exception was raised, not that a row with this id existed.
     */
    public synchronized boolean deleteUserInfo(Long userId) {
        boolean isSucess = false;
        try{
            dbHelper.deleteById(DbUserInfoDemo.class,userId);
            isSucess = true;
        }catch(DbException e){
            e.printStackTrace();

        }
        return isSucess;
    }

    public boolean deleteAllUserInfo() {
        boolean isSucess = false;
        try{
            dbHelper.deleteAll(DbUserInfoDemo.class);
            isSucess = true;
        }catch(DbException e){
            e.printStackTrace();

        }
        return isSucess;
    }

    public ArrayList<DbUserInfoDemo> getAllListUserInfo() {
        ArrayList<DbUserInfoDemo> usersList = null;
        try{
            // The cast relies on findAll returning an ArrayList; on a DbException the result stays
            // null.
            usersList =(ArrayList<DbUserInfoDemo>) dbHelper.findAll(DbUserInfoDemo.class);
        }catch(DbException e){
            e.printStackTrace();

        }

        return usersList;
    }
}
