/*
 * Shows the avatar and nickname of one chat partner, whose id arrives in the userId intent extra,
 * and offers four actions on it: adding users through a contact picker, clearing the conversation,
 * filing a report and opening the partner's profile. The profile is fetched asynchronously after
 * the views are bound, and refreshInfo fills the views once the callback delivers it.
 */
package com.zalmevik.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.LoadQJUserInfo;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.hyphenate.easeui.widget.EaseSwitchButton;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;

public class ChatUserInfoActivity extends BaseActivity implements View.OnClickListener{


    private ImageView vAddUser;
    private ImageView vAvatar;
    private TextView vName;
    private RelativeLayout vAllHistory;
    private RelativeLayout vReport;
    private EaseSwitchButton switchButton;
    private EaseUser mUser;
    private String vUserId;
    /**
     * Request code passed to the contact picker started from the add_user click.
     */
    private int REQUEST_CODE_ADD_USER=1;
    private LinearLayout vUserItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_user_info);
        // findId must run first: it reads vUserId, which loadData sends to the fetch.
        findId();
        loadData();
    }

    private void loadData() {
        LoadQJUserInfo.fetchUserChatByID(mContext, vUserId, new LoadQJUserInfo.UserCallBack() {
            @Override
            public void success(EaseUser user) {
                mUser=user;
                // refreshInfo runs inside the fetch callback, so the views keep their layout
                // defaults until the user arrives.
                refreshInfo();
            }
        });
    }

    private void findId() {
        vUserId = getIntent().getStringExtra("userId");
        vAddUser = (ImageView)findViewById(R.id.add_user);
        vAvatar = (ImageView)findViewById(R.id.iv_avatar);
        vName = (TextView)findViewById(R.id.tv_name);
        vAllHistory = (RelativeLayout)findViewById(R.id.clear_all_history);
        switchButton = (EaseSwitchButton)findViewById(R.id.switch_btn);
        vReport = (RelativeLayout)findViewById(R.id.report);
        vUserItem = (LinearLayout)findViewById(R.id.user_item);
        vAddUser.setOnClickListener(this);
        vAllHistory.setOnClickListener(this);
        vReport.setOnClickListener(this);
        vUserItem.setOnClickListener(this);
    }

    private void refreshInfo() {
        // Each field is replaced only when the fetched value is non-empty; the avatar shows the
        // default placeholder while Glide loads it, and Glide caches it on disk.
        if(mUser!=null&&!TextUtils.isEmpty(mUser.getAvatar())){
            Glide.with(mContext).load(mUser.getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ease_default_avatar).into(vAvatar);
        }
        if(mUser!=null&&!TextUtils.isEmpty(mUser.getNick())){
                vName.setText(mUser.getNick());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_user:
                Intent intent=new Intent(ChatUserInfoActivity.this, GroupPickContactsActivity.class);
                // The picker receives source 3 and this partner's id as extras.
                intent.putExtra("source",3);
                intent.putExtra("userId",vUserId);
                startActivityForResult(intent,REQUEST_CODE_ADD_USER);
                break;
            case R.id.clear_all_history://清空记录
                emptyHistory();
                break;
            case R.id.report:
                reqeustReport();
                break;
            case R.id.user_item://查看用户详情
                goToNewOtherUserActivity(ChatUserInfoActivity.this, vUserId);
                break;
        }
    }

    protected void emptyHistory() {
        String msg = getResources().getString(R.string.Whether_to_empty_all_chats);
        new EaseAlertDialog(this, null, msg, null, new EaseAlertDialog.AlertDialogUser() {

            @Override
            public void onResult(boolean confirmed, Bundle bundle) {
                // Nothing is deleted unless the dialog is confirmed; true also removes the
                // conversation's stored messages.
                if (confirmed) {

                    EMClient.getInstance().chatManager().deleteConversation(vUserId, true);

                }
            }
        }, true).show();
    }

    /**
     * 投诉
     */
    private void reqeustReport() {
        // Every "qj" in the id is removed before parsing, e.g. "qj123" becomes 123; an id that
        // still holds non-digits throws NumberFormatException.
        String commentID = vUserId.replace("qj", "");
        final long l = Long.parseLong(commentID);
        CircleManager.getInstall(mContext).setUserReport(l, new OnAsyncHttpResultListener() {
            @Override
            public void onSuccess(String json) {

                Toast.makeText(mContext, "投诉成功！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int code, String message) {

                Toast.makeText(mContext, "投诉失败！", Toast.LENGTH_SHORT).show();
            }

            // Cached results are ignored, so only the network outcome produces a toast.
            @Override
            public void onCache(int code, String json) {

            }
        });

    }

    /**
     * 跳转到另一个用户个人页
     */
    public static void goToNewOtherUserActivity(Context context, String id) {
        // A null or empty id does nothing.
        if (!TextUtils.isEmpty(id)) {
            // Removes every "qj" the same way as reqeustReport, so the profile screen gets the
            // bare id, e.g. qj42 becomes 42.
            id=id.replace("qj","");
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The explicit component points into another application package; if that package is
            // not installed, startActivity throws ActivityNotFoundException.
            ComponentName cn = new ComponentName("com.galnerex.galnerex.wallpager", "com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity");
            intent.setComponent(cn);
            intent.putExtra("userID", id);
            context.startActivity(intent);
        }
    }
}
