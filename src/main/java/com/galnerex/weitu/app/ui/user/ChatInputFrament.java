/*
 * Chat input bar. Pressing Enter in the text field opens ChatActivity with the typed text, and
 * tapping the present area broadcasts a present request carrying the user id. The user id comes
 * from the newInstance arguments, while the chat target comes from setUserInfo. setUserInfo must
 * be called before sendMessage, or no chat screen opens. Sending is skipped whenever
 * TiplandingDialogUtil.pleaseLoad returns true.
 */
package com.galnerex.weitu.app.ui.user;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalmevik.ui.ChatActivity;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.ui.common.PreImeEditText;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;

public class ChatInputFrament extends Fragment {
    public static final String TAG = ChatInputFrament.class.getSimpleName();
    private Context context;
    private String mUserID;
    public static final String USERID = "userid";

    public static final int REQUEST_CODE_SEND_RED_PACKET= 16; // 发送红包请求码


    /**
     * Stores userId in the arguments bundle so it is kept when the fragment is re-created.
     * onCreateView reads it back into mUserID.
     */
    public static ChatInputFrament newInstance(String userId) {
        ChatInputFrament frament = new ChatInputFrament();
        Bundle bundle = new Bundle();
        bundle.putString(USERID, userId);
        frament.setArguments(bundle);
        return frament;
    }

    private RelativeLayout rl_inputsendpre;
    private PreImeEditText input_commentText;
    public static final String CHATMESSAGE= "chatMessage";
    private UserInfoData userInfoData;

    /**
     * Must be set before sendMessage. While userInfoData is null, pressing Enter opens nothing.
     */
    public void setUserInfo(UserInfoData userInfoData){
        this.userInfoData = userInfoData;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_input, container, false);
        this.context = getActivity();
        // Without arguments, mUserID stays null and the present broadcast carries a null userId.
        if (getArguments() != null) {
            mUserID = getArguments().getString(USERID);
        }
        initView(view);
        return view;
    }

    private void initView(View view) {
        input_commentText = (PreImeEditText) view.findViewById(R.id.input_commentText);
        rl_inputsendpre = (RelativeLayout) view.findViewById(R.id.rl_inputsendpre);
        rl_inputsendpre.setOnClickListener(sendpresent);
        input_commentText.setOnKeyListener(EnteyKey);

    }

    View.OnClickListener sendpresent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent= new Intent();
            // The recipient here is mUserID from the arguments, not userInfoData.
            intent.setAction(NewOtherUserActivity.PresentBoardcast);
            intent.putExtra("userId",mUserID);
            getActivity().sendBroadcast(intent);
        }
    };
    View.OnKeyListener EnteyKey = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event){
            boolean eat = false;
            // Enter is consumed on both key down and key up, so the field never receives it. Only
            // the down event sends, so one press sends once.
            if(keyCode== KeyEvent.KEYCODE_ENTER)
            {
                eat = true;
                // When pleaseLoad returns true, the press is consumed and nothing is sent.
                if (event.getAction() == KeyEvent.ACTION_DOWN && !TiplandingDialogUtil.pleaseLoad(getActivity(), "请登录后使用该功能")) {
                    String content = input_commentText.getText().toString();
                    if (TextUtils.isEmpty(content)) {
                        // Empty text shows a short toast instead of opening the chat.
                        SystemUtils.showToastShort(getActivity(), "不能发送空消息");
                    } else {
                        sendMessage(content);
                    }
                }
            }
            return eat;
        }
    };

    static final int ITEM_LOCATION = 0x3;
    static final int ITEM_PICTURE = 0x2;
    private static final int ITEM_RED_PACKET = 0x10;   //红包
    static final int ITEM_TAKE_PICTURE = 0x1;
    /**
     * itemStrings, itemdrawables and itemIds are parallel arrays. Index 0 is take-picture with id
     * 1 and index 1 is picture with id 2, matching ITEM_TAKE_PICTURE and ITEM_PICTURE.
     */
    protected int[] itemStrings = { R.string.attach_take_pic, R.string.attach_picture};
    protected int[] itemdrawables = {R.drawable.ease_chat_takepic_selector, R.drawable.ease_chat_image_selector};
    protected int[] itemIds = { 1, 2};
    protected static final int REQUEST_CODE_CAMERA = 2;
    protected static final int REQUEST_CODE_LOCAL = 3;


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void dissKeyboard() {
        SystemUtils.hideKeyboard(getActivity(), input_commentText);
    }

    public void  sendMessage(String content){
        if(userInfoData != null){
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            // The chat id is the user id with a "qj" prefix, the same prefix ChitChatLogin puts on
            // the logged-in account name.
            intent.putExtra("userId", "qj" + userInfoData.id);
            intent.putExtra("isAppStart",1);
            // The typed text travels to ChatActivity under the CHATMESSAGE key.
            intent.putExtra(CHATMESSAGE, content);
            getActivity().startActivity(intent);
        }
    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }
}
