/*
 * Screen for buying the in-app currency: it shows the current user's avatar, nickname and account
 * balance, and lists purchasable packages fetched through CircleManager. initHeadData and
 * addListData each start a request whose success callback writes into the views found by initView,
 * so initView must run first. Tapping a package's price starts an ALPayGalnerexCount payment, and
 * a successful payment reloads the balance. Failed and cached responses are ignored, so the views
 * keep whatever they already show.
 */
package com.galnerex.weitu.app.ui.enjoyplaying;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.AccountResult;
import com.galnerex.weitu.app.protocol.ComboListData;
import com.galnerex.weitu.app.protocol.ComboListResult;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.ui.QJAliPay.ALPayGalnerexCount;
import com.galnerex.weitu.app.ui.QJAliPay.WeituPay;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.utils.ImageLoaderManager;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TextParser;

import java.util.ArrayList;

/**
 * 全景币
 */
public class BuyQjCountActivity extends MWTBase2Activity {
    /**
     * Holds this activity; used where a Context is needed inside listeners and the adapter.
     */
    private Context mCotext;
    private ListView lv_buyqjlist;
    private ImageView iv_buyavatar;
    private TextView tv_buyusername, tv_bugcount;
    private UserInfoData userInfoData;
    /**
     * Filled only by addListData; the adapter reads it and shows zero rows while it is null.
     */
    private ArrayList<ComboListData> beanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCotext = this;
        setContentView(R.layout.buyqjcountactivity);
        setTitleText("购买全景币");
        userInfoData = MWTUserManager.getInstance().getmCurrentUser();
        initView();
        // With no signed-in user, the avatar and nickname keep their layout defaults, but the
        // balance and packages are still requested.
        if (userInfoData != null) {
            // The avatar is requested at 80dp square, converted to pixels for the screen density.
            ImageLoaderManager.getImageLoaderManager(mCotext).setDisplayImageSmall(userInfoData.avatar, iv_buyavatar,
                    SystemUtils.dip2px(mCotext, 80.0F),
                    SystemUtils.dip2px(mCotext, 80.0F), ImageLoaderManager.AVATAR);
            tv_buyusername.setText(userInfoData.nickName);
        }
        initHeadData();
        addListData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // tv_bugcount is set by initView in onCreate, so this reloads the balance each time the
        // screen returns; on first start it makes a second request after the one from onCreate.
        if(tv_bugcount != null){
            initHeadData();
        }
    }

    private void initView( ) {
        iv_buyavatar = (ImageView)findViewById(R.id.iv_buyavatar);
        tv_bugcount = (TextView)findViewById(R.id.tv_bugcount);
        tv_buyusername = (TextView)findViewById(R.id.tv_buyusername);
        lv_buyqjlist = (ListView)findViewById(R.id.lv_buyqjlist);


    }

    private void initHeadData() {
        CircleManager.getInstall(mCotext).getAccount(new OnAsyncResultListener<AccountResult>() {
            @Override
            public void onCache(int i, AccountResult accountResult) {

            }

            @Override
            public void onSuccess(AccountResult reustlt) {
                if(reustlt != null){
                    if(reustlt.data != null){
                        // Builds the label as grey "账户余额: " followed by the balance in orange,
                        // both at size 14, e.g. "账户余额: 120".
                        TextParser pictextParser = new TextParser();
                        pictextParser.append("账户余额: ", 14, Color.parseColor("#999999"));
                        pictextParser.append(reustlt.data.availBalance+"", 14, Color.parseColor("#e25620"));
                        pictextParser.parse(tv_bugcount);
                    }
                }
            }

            @Override
            public void onFailure(int i, String ex) {

            }
        });
    }

    /**
     * One row per package in beanList; getItem and getItemId return placeholders, so rows are only
     * filled through getView.
     */
    class BuyAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return  beanList != null ? beanList.size():0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            BuyHolder holder;
            // Rows are recycled: a new view caches its two TextViews in a BuyHolder tag, and a
            // reused view takes them back from that tag.
            if(view == null){
                holder = new BuyHolder();
                view = View.inflate(mCotext, R.layout.buycountlistitem,null);
                holder.tv_buy = (TextView)view.findViewById(R.id.tv_buy);
                holder.tv_count = (TextView)view.findViewById(R.id.tv_count);
                view.setTag(holder);
            }else{
                holder = (BuyHolder)view.getTag();
            }

            if(beanList.get(i) != null){

                final ComboListData data = beanList.get(i);
                if(data != null){
                    holder.tv_count.setText(data.qjMoney+"");
                    holder.tv_buy.setText("¥ "+data.price);
                    // The listener is set again on each bind, so a recycled row pays for the
                    // package it now shows, not the one it showed before.
                    holder.tv_buy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // data is captured per row; pay uses its id, and only a successful
                            // payment triggers the balance refresh.
                            ALPayGalnerexCount alPayGalnerexCount = new ALPayGalnerexCount(BuyQjCountActivity.this, new WeituPay.PaySucceedCallback() {
                                @Override
                                public void paySucceed() {
                                    initHeadData();
                                }
                            });
                            alPayGalnerexCount.pay(data.id);
                        }
                    });
                }



            }
            return view;
        }
    }

    class BuyHolder{
        TextView tv_count,tv_buy;
    }

    private void addListData() {

        CircleManager.getInstall(mCotext).getComboList(new OnAsyncResultListener<ComboListResult>() {
            @Override
            public void onCache(int i, ComboListResult comboListResult) {

            }

            @Override
            public void onSuccess(ComboListResult reustlt) {
                if(reustlt != null){
                    if(reustlt.data != null){
                        // A new adapter is set each time the list arrives, replacing any earlier
                        // one.
                        beanList = reustlt.data;
                        lv_buyqjlist.setAdapter(new BuyAdapter());
                    }


                }

            }

            @Override
            public void onFailure(int i, String ex) {

            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
