/*
 * Builds the message tab that merges two conversation sources into one list: chat SDK
 * conversations (souce 1) and locally stored prompt conversations loaded through CircleListService
 * (souce 2). Lifecycle callbacks, tab selection and a login-success broadcast all lead to
 * performRefresh, which fetches new prompts from the server and then rebuilds the list through
 * loadConversationsWithRecentChat. Taps and context-menu actions check souce to decide whether to
 * act on the SDK conversation or the stored one. A header search box, a network-error header and a
 * title-bar popup menu (contacts, group creation, invite sharing) are wired up around the list.
 * checkuser runs on each resume and stores a CodeData result that the group-creation entry later
 * reads.
 */
package com.zalmevik.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.db.InviteMessgeDao;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.DbMessageConversation;
import com.hyphenate.easeui.domain.DbMessageDemo;
import com.hyphenate.easeui.domain.MyEMConversation;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.hyphenate.easeui.widget.EaseConversationList;
import com.hyphenate.util.NetUtils;
import com.galnerex.umengshare.UmengShareUtils;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.FriendDynamicResult;
import com.galnerex.weitu.app.protocol.UserInfoData;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.galnerex.weitu.app.protocol.service.CircleListService;
import com.galnerex.weitu.app.protocol.service.CodeData;
import com.galnerex.weitu.app.ui.search.SerachActivity;
import com.galnerex.weitu.app.ui.settings.AdaterInviteFriend;
import com.galnerex.weitu.app.ui.user.ChitChatLogin;
import com.galnerex.weitu.app.ui.user.CommonSearchView;
import com.galnerex.weitu.app.utils.CheckUserInfoDialog;
import com.galnerex.weitu.app.utils.SystemUtils;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.lcsky.SVProgressHUD;

public class ConversationListFragment extends EaseConversationListFragment implements View.OnClickListener {
    /**
     * Filled asynchronously by checkuser; while it holds a non-empty msg, the group-creation menu
     * entry shows a dialog instead of opening the contact picker.
     */
    private CodeData codeData;
    /**
     * Rebuilt by initPop on every title-bar click, so each click creates a fresh popup and
     * listeners.
     */
    private PopupWindow pop;
    private View popView;

    /**
     * Set in initView and written by onConnectionDisconnected, so it must not be used before
     * initView has run.
     */
    private TextView errorText;
    /**
     * Kept as the hosting activity; setUserVisibleHint checks it for null because visibility can
     * change before initView assigns it.
     */
    private Context mContext;

    @Override
    protected void initView() {
        super.initView();
        mContext = getActivity();

        /*添加一个头部 网络连接不可用*/
        LinearLayout errorItemContainer = (LinearLayout) View.inflate(
                getActivity(), R.layout.em_chat_neterror_item, null);
        // The local variable shadows the inherited container field; this. targets the parent's
        // container so the inflated error row becomes its child.
        this.errorItemContainer.addView(errorItemContainer);

        //添加头部搜索
        addSearchHeader();

        // Looked up after inflation and attachment so the disconnect handler can change the
        // message text later.
        errorText = (TextView) errorItemContainer.findViewById(R.id.tv_connect_errormsg);
    }

    @Override
    protected void setUpView() {
        super.setUpView();
        // Builds the list once on setup; the prompt fetch is asynchronous, so its callbacks
        // rebuild the list again when the server answers.
        initTitle();
        performRefresh();
        registerForContextMenu(conversationListView);
        // Registers with the activity context; onDestroy unregisters the same receiver instance.
        recevieceBroast();
        conversationListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        MyEMConversation mYconversation = conversationListView
                                .getItem(position);
                        // Stored prompt conversations open a chat using their newest entry (index
                        // 0 after the sort in loadConversationsWithRecentChat) and are then marked
                        // read.
                        if (mYconversation.souce == 2) {
                            DbMessageConversation dbMessageConversation = mYconversation.dbMessageConversation;
                            startPrompt(dbMessageConversation.getMap().get(0));
                            CircleListService.getInstall(mContext)
                                    .updateReaded(dbMessageConversation);
                        } else if (mYconversation.souce == 1) {
                            EMConversation conversation = mYconversation.emMessage;
                            String username = conversation.getUserName();
                            // Opening a chat with the logged-in account itself is refused with a
                            // toast.
                            if (username.equals(EMClient.getInstance().getCurrentUser()))
                                Toast.makeText(getActivity(), R.string.Cant_chat_with_yourself, Toast.LENGTH_SHORT).show();
                            else {
                                // start chat acitivity
                                Intent intent = new Intent(getActivity(), ChatActivity.class);
                                // Only group conversations get a chatType extra; chat rooms and
                                // ordinary groups get different constants, and one-to-one chats
                                // rely on ChatActivity's default.
                                if (conversation.isGroup()) {
                                    if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
                                        intent.putExtra("chatType", ChatActivity.CHATTYPE_CHATROOM);
                                    } else {
                                        intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
                                    }

                                }
                                intent.putExtra("userId", username);
                                startActivity(intent);
                            }
                        }
                    }
                });
        //red packet code : 处理红包回执透传消息
        conversationListView.setConversationListHelper(new EaseConversationList.EaseConversationListHelper() {
            @Override
            public String onSetItemSecondaryText(EMMessage lastMessage) {
                String sendNick = "";
                String receiveNick = "";
                String notice = null;
                if (lastMessage.getBooleanAttribute("is_open_money_msg", false)) {
                    sendNick = lastMessage.getStringAttribute("money_sender", "");
                    receiveNick = lastMessage.getStringAttribute("money_receiver", "");

                    if (lastMessage.direct() == EMMessage.Direct.RECEIVE) {
                        notice = String.format(getResources().getString(R.string.msg_someone_take_red_packet), receiveNick);
                    } else {
                        if (sendNick.equals(receiveNick)) {
                            notice = getResources().getString(R.string.msg_take_red_packet);
                        } else {
                            notice = String.format(getResources().getString(R.string.msg_take_someone_red_packet), sendNick);
                        }
                    }
                }

                return notice;
            }
        });
        super.setUpView();
    }

    private void initTitle() {
        titleBar.setTitle("消息");
        titleBar.setRightImageResource(R.drawable.icon_actionbar_add);
        // The fragment itself handles the right-hand title button, which opens the popup menu in
        // onClick.
        titleBar.setRightLayoutClickListener(this);

    }

    @Override
    public void onResume() {
        // Starts the asynchronous user check before the list reloads; its result arrives later and
        // only updates codeData.
        checkuser();
        super.onResume();
        // The list is rebuilt on resume only while the fragment is shown; onHiddenChanged covers
        // the case where it becomes visible later.
        if (!hidden) {
            loadConversationsWithRecentChat();
        }
    }

    /**
     * 如果之前未登录过聊天系统，则登录
     */
    public void checkLogin() {
        // Logs in only when the SDK reports no earlier login; the login is started with a null
        // callback, so nothing here waits for it.
        boolean mQJIsLoggedIn = EMClient.getInstance().isLoggedInBefore();
        if (!mQJIsLoggedIn)
            ChitChatLogin.getInstall(mContext).Login(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Saves the new state in the inherited flag that onResume checks.
        this.hidden = hidden;
        if (!hidden && !isConflict) {
            loadConversationsWithRecentChat();
        }
    }

    @Override
    protected void onConnectionDisconnected() {
        super.onConnectionDisconnected();
        // Tells a server-side failure apart from a missing network: with a network present the
        // message blames the chat server, otherwise the device connection.
        if (NetUtils.hasNetwork(getActivity())) {
            errorText.setText(R.string.can_not_connect_chat_server_connection);
        } else {
            errorText.setText(R.string.the_current_network);
        }
    }

    private void startPrompt(DbMessageDemo friendDynamicData) {
        // Stored conversations with no entry produce no navigation.
        if (friendDynamicData == null)
            return;
        long userId = friendDynamicData.userId;

        Intent intent = new Intent(getActivity(), ChatActivity.class);
        // Chat user ids are formed by prefixing the numeric id with "qj", so user 42 opens a chat
        // with "qj42"; isAppStart is passed as 1.
        intent.putExtra("userId", "qj" + userId);
        intent.putExtra("isAppStart", 1);
        startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        getActivity().getMenuInflater().inflate(R.menu.em_delete_message,
                menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The two menu entries differ only in this flag, which becomes the second argument of the
        // SDK's deleteConversation call.
        boolean deleteMessage = false;
        if (item.getItemId() == R.id.delete_message) {
            deleteMessage = true;
        } else if (item.getItemId() == R.id.delete_conversation) {
            deleteMessage = false;
        }
        MyEMConversation myEMMessage = conversationListView
                .getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
        // Stored prompt conversations are deleted by user id through the service; SDK
        // conversations go down the other branch.
        if (myEMMessage.souce == 2) {
            CircleListService.getInstall(mContext).deleteDbConversation(
                    myEMMessage.dbMessageConversation.getUserId());
        } else if (myEMMessage.souce == 1) {
            EMConversation tobeDeleteCons = myEMMessage.emMessage;
            if (tobeDeleteCons == null) {
                return true;
            }
            if (tobeDeleteCons.getType() == EMConversation.EMConversationType.GroupChat) {
                // Group conversations are also removed from the set of groups holding an
                // @-mention, so no mention marker remains for a deleted conversation.
                EaseAtMessageHelper.get().removeAtMeGroup(tobeDeleteCons.getUserName());
            }
            try {
                // delete conversation
                EMClient.getInstance().chatManager().deleteConversation(tobeDeleteCons.getUserName(), deleteMessage);
                // Invite messages stored for the same user name are deleted along with the
                // conversation; any exception from either delete is only printed, and the list is
                // still reloaded.
                InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(getActivity());
                inviteMessgeDao.deleteMessage(tobeDeleteCons.getUserName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        loadConversationsWithRecentChat();
        // Returning true marks the menu item as handled, including when there was no SDK
        // conversation to delete.
        return true;
    }

    public void performRefresh() {
        // Fetching starts from the cursor stored by SystemUtils, so only prompts newer than the
        // last successful fetch are requested.
        getData(0, SystemUtils.getCursorIndex(mContext));
    }

    private void getData(int i, long cursorIndex) {
        CircleListService mCirclListService = CircleListService.getInstall(mContext);
        // Asks for at most 30 prompts. All three callbacks end by rebuilding the list from local
        // storage, so the UI is refreshed whether the fetch succeeds, fails or answers from cache.
        mCirclListService.getPrompt(cursorIndex, 30, new OnAsyncResultListener<FriendDynamicResult>() {
            @Override
            public void onSuccess(FriendDynamicResult reustlt) {
                SVProgressHUD.dismiss(mContext);
                // The stored cursor time moves forward only when the server returned at least one
                // prompt, so an empty or null result keeps the old starting point.
                if (reustlt != null && reustlt.data != null && reustlt.data.size() > 0) {
                    SystemUtils.saveCursorTime(mContext);
                    loadConversationsWithRecentChat();
                }
                loadConversationsWithRecentChat();
            }

            @Override
            public void onFailure(int code, String message) {
                SVProgressHUD.dismiss(mContext);
                loadConversationsWithRecentChat();
            }

            @Override
            public void onCache(int code, FriendDynamicResult reustlt) {
                loadConversationsWithRecentChat();
            }
        });
    }

    /**
     * 加载最近聊天的对象
     */
    public synchronized void loadConversationsWithRecentChat() {
        // list中存入最近聊天对象
        myPromptConversationList.clear();
        // Prompt conversations come from local storage, so the list reflects whatever getPrompt
        // has saved before this point.
        List<DbMessageConversation> DbConversation = CircleListService.getInstall(mContext).loadMyDbPrompt();
        for (int i = 0; DbConversation != null && i < DbConversation.size(); i++) {
            DbMessageConversation dbMessageConversation = DbConversation.get(i);
            MyEMConversation myEMMessage = new MyEMConversation();
            // Conversations that are null, have no entries, or belong to user id "qj99" are left
            // out of the list.
            if (dbMessageConversation != null && dbMessageConversation.getMap() != null && dbMessageConversation.getMap().size() > 0 && !dbMessageConversation.getUserId().equals("qj99")) {
                if (dbMessageConversation.getMap().size() > 0) {
                    // Sorts entries newest first so index 0 holds the latest. Example: create
                    // times 100 and 200 give Long.compare(200, 100) > 0, so the entry at 200 comes
                    // first.
                    Collections.sort(dbMessageConversation.getMap(),
                            new Comparator<DbMessageDemo>() {
                                @Override
                                public int compare(DbMessageDemo lhs,
                                                   DbMessageDemo rhs) {
                                    // 按创建时间倒序，最新的在前面
                                    return Long.compare(rhs.createTime, lhs.createTime);
                                }
                            });
                    // The newest entry becomes the row's preview data; the click handler opens
                    // index 0 as well.
                    myEMMessage.setPromptData(dbMessageConversation.getMap().get(0));
                }
                // Marks the row as a stored conversation so the click and delete handlers choose
                // the service branch.
                myEMMessage.souce = 2;
                myEMMessage.dbMessageConversation = dbMessageConversation;
                myPromptConversationList.add(myEMMessage);
            }
        }
        //把list存入adapter
        refresh();
    }

    // 接收登录成功广播后刷新UI
    private void recevieceBroast() {
        // A new receiver object is created for each call; unReceiveBroadCast releases only the one
        // held in the field.
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        // Listens for the login-success action so the list refreshes once a login completes.
        filter.addAction("com.galnerex.weitu.LoginSuccess");
        mContext.registerReceiver(receiveBroadCast, filter);
    }

    private void unReceiveBroadCast() {
        // Skips the call when setUpView never registered a receiver.
        if (receiveBroadCast != null) {
            mContext.unregisterReceiver(receiveBroadCast);
        }
    }

    private ReceiveBroadCast receiveBroadCast;

    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 更新UI
            performRefresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The mContext check skips work when the fragment is selected before initView has run.
        if (isVisibleToUser && mContext != null) {
            checkLogin();//每次选到我时，验证是否登录聊天服务器
            performRefresh();//每次选到我时，数据刷新
        }
    }

    //头部编辑点击
    @Override
    public void onClick(View v) {
        initPop();
        // Shows the popup below the button, shifted left by the pixel equivalent of 76 dp and down
        // by 4 px.
        pop.showAsDropDown(v,
                -SystemUtils.dip2px(mContext, 76.0F), 4);
    }

    private UmengShareUtils umengShareUtils;

    public void initPop() {
        popView = View.inflate(mContext, R.layout.messagepop, null);
        pop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // The empty background together with focusable and outside-touchable settings lets a touch
        // outside the popup close it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(popView);
        RelativeLayout bt1 = (RelativeLayout) popView.findViewById(R.id.rl_msgpopbook);
        RelativeLayout bt2 = (RelativeLayout) popView.findViewById(R.id.rl_msgpopgroup);
        RelativeLayout bt3 = (RelativeLayout) popView.findViewById(R.id.rl_msgpopadd);
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                Intent intent = new Intent(mContext, ContactListActivity.class);
                Bundle bundle = new Bundle();
                // Opens the contact list with source -1.
                bundle.putInt("source", -1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty msg from the user check blocks group creation and shows the info
                // dialog instead; a null codeData (check not yet answered or failed) lets the user
                // proceed.
                if (codeData != null
                        && !TextUtils.isEmpty(codeData.msg)) {
                    CheckUserInfoDialog.getInstall().initDiaLog(mContext);
                    pop.dismiss();
                } else {
                    pop.dismiss();
                    UserInfoData user = MWTUserManager.getInstance().getmCurrentUser();
                    // Without a current user nothing opens, although the popup is already
                    // dismissed.
                    if(user!=null){
                        Intent intent = new Intent(getActivity(), GroupPickContactsActivity.class);
                        // The group name reuses the "qj" prefix with the current user's id, and
                        // the picker is opened with source 2 and request code 0.
                        intent.putExtra("groupName", "qj" + user.id);
                        intent.putExtra("source", 2);
                        startActivityForResult(intent, 0);
                    }
                }
            }
        });
        bt3.setOnClickListener(shareOnclick);
    }

    View.OnClickListener shareOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pop.dismiss();
            // Sharing goes ahead only when pleaseLoad returns false; the popup is dismissed in
            // both cases.
            boolean islogin = TiplandingDialogUtil.pleaseLoad(mContext, "请登录后使用该功能");
            if (!islogin) {
                umengShareUtils = UmengShareUtils.getInstall(getActivity());

                String caption = "全景app邀请好友";
                String caption_circle = AdaterInviteFriend.inviteCircleFriend;
                UserInfoData userInfoData = MWTUserManager.getInstance().getmCurrentUser();
                // With no current user, the invite text uses id 0 and an empty avatar.
                int usrID = 0;
                String head = "";
                if (userInfoData != null) {
                    usrID = userInfoData.id;
                    if(!TextUtils.isEmpty(userInfoData.avatar))
                        head = userInfoData.avatar;
                }
                String content = "我在里面的ID：" + usrID + "，搜索关注我，一起玩吧～";
                String url = "http://app.example";

                umengShareUtils.inviteFriends(caption, caption_circle,
                        content, head, url);
            }
        }
    };

    private void checkuser() {
        CircleManager mCircleManager = CircleManager.getInstall(mContext);
        // Only a non-null success result replaces codeData, so a failure or cache answer keeps the
        // previous value.
        mCircleManager.checkUserInfo(new OnAsyncResultListener<CodeData>() {
            @Override
            public void onSuccess(CodeData reustlt) {
                if (reustlt != null) {
                    codeData = reustlt;
                }
            }

            @Override
            public void onFailure(int code, String message) {
            }

            @Override
            public void onCache(int code, CodeData reustlt) {
            }
        });
    }

    //头部搜索包嵌
    private void addSearchHeader() {
        //搜索添加头部
        CommonSearchView searchHeaderView = new CommonSearchView(mContext);
        // The search view goes into the inherited header container created by the parent layout.
        rl_serachhead.addView(searchHeaderView);
        searchHeaderView.showShow();
        searchHeaderView.setChatBK();
        searchHeaderView.setChatLP(mContext);
        EditText mSearcheditText = searchHeaderView.getEtSearch();
        mSearcheditText.setOnEditorActionListener(new searchOnclick());
        mSearcheditText.clearFocus();
        // The keyboard is shown here only when the shared CommonSearchView flag is set; otherwise
        // focus was just cleared and no keyboard opens.
        if (CommonSearchView.flag)
            SystemUtils.showKey(mSearcheditText);
        // Tapping the header opens the search screen and passes "chat" as its origin.
        searchHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, SerachActivity.class);
                intent.putExtra("WeiTuSerachFragmentISFROM", "chat");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.serachenteralpha, R.anim.serachexitalpha);
            }
        });
    }

    private class searchOnclick implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's search action is handled; other actions fall through to return
            // false.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before checking the input, so it closes even when the
                // empty-input toast is shown.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                if (v.length() == 0) {
                    Toast.makeText(mContext, "输入的内容不要为空！", Toast.LENGTH_SHORT).show();
                } else {
                    String searchKey = v.getText().toString();
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return false;
            }
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in setUpView; it is done after super.onDestroy while
        // mContext still refers to the activity.
        unReceiveBroadCast();
    }
}
