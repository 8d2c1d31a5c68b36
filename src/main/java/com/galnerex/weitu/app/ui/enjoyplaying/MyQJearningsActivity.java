/*
 * Shows the user's withdrawable balance and cash earnings and lets them bind WeChat before
 * withdrawing. onCreate builds the views, starts two independent requests (account figures and
 * bind status) and starts the order service through OrderDBmanager. The bind button runs wxLogin:
 * social-SDK OAuth, then a platform-info check, then bindWx on the server. Both bind outcomes end
 * in loadbindWX, which shows either the bind button or the withdraw button. onActivityResult must
 * forward results to the SDK's SSO handler, or the OAuth started in wxLogin never reaches its
 * callbacks.
 */
package com.galnerex.weitu.app.ui.enjoyplaying;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.AccountResult;
import com.galnerex.weitu.app.protocol.HasBindWX;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.CodeData;
import com.galnerex.weitu.app.ui.common.MWTBase2Activity;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.text.DecimalFormat;
import java.util.Map;

import org.lcsky.SVProgressHUD;

public class MyQJearningsActivity extends MWTBase2Activity {
    /**
     * Always this activity; the click listeners, network callbacks and progress indicator all use
     * it as their context.
     */
    private Context mCotext;
    private TextView tv_bindwx;
    private TextView tv_buyqjcount;
    private TextView tv_myqjcount;
    private TextView tv_myqjmoney;
    private TextView tv_gomoney;
    private TextView tv_newmoney;
    private TextView tv_newbuy;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initView and the loads, because the listeners and callbacks they register
        // read it.
        mCotext=this;
        setTitleText("我的收益");
        // Must precede initView, since findViewById only finds views after the layout is inflated.
        setContentView(R.layout.qjearningactivity);
        initView();
        // loadData and loadbindWX run concurrently, so their results can arrive in either order;
        // each updates separate views.
        loadData();
        loadbindWX();
        // Also creates the OrderDBmanager singleton with this activity as its context if no
        // earlier caller did.
        OrderDBmanager.getInstans(this).start(this);
    }
    private void initView( ) {
        tv_bindwx= (TextView) findViewById(R.id.tv_bindwx);//绑定微信
        tv_buyqjcount= (TextView) findViewById(R.id.tv_buyqjcount);//点击趣币不够的暴击
        tv_myqjcount= (TextView) findViewById(R.id.tv_myqjcount);//我的趣币的个数
        tv_myqjmoney= (TextView) findViewById(R.id.tv_myqjmoney);//我的现金收益
        tv_gomoney= (TextView) findViewById(R.id.tv_gomoney);//去提现的按钮
        tv_newmoney= (TextView) findViewById(R.id.tv_newmoney);//已绑定微信前去提现
        tv_newbuy= (TextView) findViewById(R.id.tv_newbuy);//购买趣币
        // Two views share buyclick and two share moneyClick, so both buy entries and both withdraw
        // entries behave the same.
        tv_newbuy.setOnClickListener(buyclick);

        tv_newmoney.setOnClickListener(moneyClick);
        tv_buyqjcount.setOnClickListener(buyclick);
        tv_gomoney.setOnClickListener(moneyClick);

        tv_bindwx.setOnClickListener(bindwx);

    }
    private void loadData(){
        // onFailure and onCache do nothing, so on error the two amounts keep whatever text the
        // layout gives them.
        CircleManager.getInstall(mCotext).getAccount( new OnAsyncResultListener<AccountResult>() {
            @Override
            public void onFailure(int code, String message) {
            }

            @Override
            public void onCache(int code, AccountResult reustlt) {
            }

            @Override
            public void onSuccess(AccountResult reustlt) {
                // Both the result and its data must be non-null; the numbers are shown as plain
                // string concatenation with no formatting.
                if(reustlt!=null&&reustlt.data!=null){
                    tv_myqjcount.setText(""+reustlt.data.withdrawBalance);
                    tv_myqjmoney.setText(""+reustlt.data.actualMoney);
                }
            }
        });
    }
    /**
     * Divides in float and rounds to two decimals, e.g. count 1234 with divisor 100 gives 12.34
     * and prints "12.34"; float keeps about seven significant digits, so very large counts lose
     * precision.
     */
    private String getmText(long count, int divisor){
        float num= (float)count/(float)divisor;
        DecimalFormat df=new DecimalFormat("0.00");
        return df.format(num);
    }
    /**
     * Double overload, picked when the divisor is a double; DecimalFormat rounds half-even by
     * default, so count 1 over 8.0 = 0.125 prints "0.12".
     */
    private String getmText(long count, double divisor) {
        double num =  count / divisor;
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(num);
    }
    View.OnClickListener buyclick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mCotext,BuyQjCountActivity.class);
            startActivity(intent);
        }
    };
    View.OnClickListener moneyClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new popup object is built on every click of either withdraw view.
            BindWXwindow mPopupwindow=new BindWXwindow(mCotext,R.layout.qjearningactivity);
            mPopupwindow.showmPopWindow();
        }
    };
    View.OnClickListener bindwx=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every path out of wxLogin clears this indicator: directly when the client is missing
            // or no handler exists, and in the auth callbacks otherwise.
            SVProgressHUD.showInView(mCotext, "正在加载", false);
            wxLogin();
        }
    };
    //微信登录
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    private String wxappid="YOUR_WX_APP_ID";
    private String wxappsc="YOUR_WX_APP_SECRET";
    public void wxLogin(){
        // The handler is built and registered again on every bind tap, with token refresh turned
        // off.
        UMWXHandler wxHandler = new UMWXHandler(this,wxappid,wxappsc);
        wxHandler.setRefreshTokenAvailable(false);
        wxHandler.addToSocialSDK();
        // If no SSO handler is found for this code, the bind button is restored and a retry
        // message shows for 2000 ms.
        if (mController.getConfig().getSsoHandler(10085) != null){
            boolean flag = mController.getConfig().getSsoHandler(10085).isClientInstalled();
            if(!flag)
            {
                SVProgressHUD.dismiss(mCotext);
                SVProgressHUD.showInViewWithoutIndicator(mCotext,"请先安装微信客户端" , 2000);
            }else{
                // Only reached when the client app is installed; the indicator is dismissed as
                // soon as authorization starts.
                mController.doOauthVerify(mCotext, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        SVProgressHUD.dismiss(mCotext);
                    }
                    @Override
                    public void onComplete(Bundle value, SHARE_MEDIA platform) {
                        value.getString("access_token");
                        // openid and unionid are captured as finals so the nested listener can
                        // pass them to bindWx.
                        final String openid = value.getString("openid");
                        final String unionId = value.getString("unionid");
                        mController.getPlatformInfo(mCotext,SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {
                            @Override
                            public void onStart() {
                            }
                            @Override
                            public void onComplete(int status, Map<String, Object> info) {
                                SVProgressHUD.dismiss(mCotext);
                                // The profile is used only as a check: status 200 with a non-null
                                // map leads to the server bind, anything else re-queries the bind
                                // state to reset the buttons.
                                if(status == 200 && info != null){
                                    bindWx(openid,unionId);
                                }else{
                                    loadbindWX();
                                }
                            }
                        });
                    }
                    @Override
                    public void onError(SocializeException e, SHARE_MEDIA platform) {
                        // An auth error leaves the screen in the unbound state, with the bind
                        // button visible and withdraw hidden.
                        tv_newmoney.setVisibility(View.GONE);
                        tv_bindwx.setVisibility(View.VISIBLE);
                        SVProgressHUD.dismiss(mCotext); }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        SVProgressHUD.dismiss(mCotext);
                        tv_newmoney.setVisibility(View.GONE);
                        tv_bindwx.setVisibility(View.VISIBLE);
                    }
                });
            }
        }else{
            SVProgressHUD.dismiss(mCotext);
            tv_newmoney.setVisibility(View.GONE);
            tv_bindwx.setVisibility(View.VISIBLE);
            SVProgressHUD.showInViewWithoutIndicator(mCotext,"绑定失败请重试" , 2000);
        }
    }
    //接收回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Looks up the handler by request code; codes the SDK does not know give null and are
        // ignored.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
                requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Shows exactly one of tv_newmoney or tv_bindwx. It runs at start and after every bind
     * attempt, so the screen follows the server's answer.
     */
    private void loadbindWX() {
        CircleManager.getInstall(mCotext).getHasBindwx(new OnAsyncResultListener<HasBindWX>() {
            @Override
            public void onSuccess(HasBindWX reustlt) {
                // A null result leaves visibility unchanged.
                if (reustlt != null) {
                    if(reustlt.data){
                        tv_newmoney.setVisibility(View.VISIBLE);
                        tv_bindwx.setVisibility(View.GONE);
                    }else{
                        tv_newmoney.setVisibility(View.GONE);
                        tv_bindwx.setVisibility(View.VISIBLE);
                    }
                }
            }
            @Override
            public void onFailure(int code, String message) {
                // The server message is toasted; concatenating with "" turns a null message into
                // the text "null".
                SystemUtils.showToastShort(mCotext, "" + message);
            }

            @Override
            public void onCache(int code, HasBindWX reustlt) {
            }
        });
    }
    /**
     * Success and failure both re-query the bind state rather than trusting this response; a
     * failure shows no message of its own.
     */
    private void  bindWx(String openId,String unionId){
            CircleManager.getInstall(mCotext).getAccountbind(openId, unionId, new OnAsyncResultListener<CodeData>() {
                @Override
                public void onSuccess(CodeData reustlt) {
                    loadbindWX();
                }

                @Override
                public void onFailure(int code, String message) {
                    loadbindWX();
                }

                @Override
                public void onCache(int code, CodeData reustlt) {
                }
            });
    }

}
