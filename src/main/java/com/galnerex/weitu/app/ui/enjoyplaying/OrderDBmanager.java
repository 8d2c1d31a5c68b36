/*
 * A lazily created singleton around an xUtils database "order.db" with one table of DbOrderState
 * rows keyed by order id. It also starts two app services by intent action.
 */
package com.galnerex.weitu.app.ui.enjoyplaying;

import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.galnerex.weitu.app.protocol.DbOrderState;

import java.util.List;

public class OrderDBmanager {
    private DbUtils db;
    private Context mContext;
    /**
     * Holds the context of whichever caller created it first; contexts passed later are ignored.
     */
    private static OrderDBmanager orderDBmanager=null;
    private OrderDBmanager(Context mcontext){
        this.mContext=mcontext;
        // If creation fails, db stays null, addID does nothing and getData returns null.
        try {
            db = DbUtils.create(mcontext, "order.db");
            db.createTableIfNotExist(DbOrderState.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    /**
     * Not synchronized, so the check-then-create is only consistent when called from one thread.
     */
    public static OrderDBmanager getInstans(Context context){
        if(orderDBmanager==null){
            orderDBmanager = new OrderDBmanager(context);
        }
      return orderDBmanager;
    }
    /**添加一个id*/
    public void addID(String id){
        if(db!=null){
            try {
                DbOrderState state=new DbOrderState();
                state.setOrderId(id);
                db.save(state);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns null, not an empty list, when there is no database or the query throws.
     */
    public List<DbOrderState> getData(){
        List<DbOrderState> list=null;
        if(db!=null){
            try {
                 list = db.findAll(DbOrderState.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return  list;
    }
    public void delData(DbOrderState state){
        try {
            // Removes every row whose orderId equals the given state's, so duplicate ids added
            // through addID go together; db must be non-null here.
            db.delete(DbOrderState.class, WhereBuilder.b("orderId", "=", state.getOrderId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    public void start(Context mContext){
        Intent mIntent=new Intent();
        mIntent.setAction("app.ui.enjoyplaying.DBOrderSerivce");
        // setPackage limits the implicit intent to services inside this app.
        mIntent.setPackage(mContext.getPackageName());
        mContext.startService(mIntent);
    }
    public void startload(Context mContext){
        Intent mIntent=new Intent();
        mIntent.setAction("app.ui.enjoyplaying.DownloadGifSerivce");
        mIntent.setPackage(mContext.getPackageName());
        mContext.startService(mIntent);
    }
}
