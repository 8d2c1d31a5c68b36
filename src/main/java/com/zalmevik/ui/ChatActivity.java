/*
 * Shows one chat conversation and sends text into it through the chat client. onCreate reads the
 * extras, builds the list and title, then calls onChatReady either at once or after a chat login;
 * onChatReady runs the first refresh and sends any pending text. refresh rebuilds the shared
 * messages list from the conversation and, for a single chat, merges in that user's stored prompts
 * sorted by time; the adapter reads that list directly. While the screen is resumed, the message
 * listener refreshes on each batch that belongs to this chat, and a successful send refreshes as
 * well.
 */
package com.zalmevik.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.protocol.service.CircleListService;
import com.galnerex.weitu.app.ui.user.ChitChatLogin;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.DbMessageConversation;
import com.hyphenate.easeui.domain.DbMessageDemo;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.utils.LoadQJUserInfo;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseDbChatRowText;
import com.hyphenate.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The chat with one user or a group: its messages, oldest first, and a box to send text. With one
 * user, that user's stored prompts (follows, likes, comments from the message centre) are shown
 * among the messages; tapping one opens what it is about.
 * Extras: "userId" the other user's chat name ("qj" + id; a bare numeric user id is taken as that
 * user's) or the group id; "chatType" 1 (single, default), 2 (group) or 3 (chat room);
 * "isAppStart" 1 when opened from an app screen, which logs in to chat first if needed;
 * "chatMessage" a text to send at once.
 */
public class ChatActivity extends BaseActivity {
    /**
     * Values of the "chatType" extra; GroupPickContactsActivity passes the group value when it
     * opens a new group.
     */
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    public static final int CHATTYPE_CHATROOM = 3;

    /**
     * Broadcast action and extra that showUserInfo sends so a user's profile is opened elsewhere
     * in the app.
     */
    private static final String CHATUSERINFO = "com.galnerex.weitu.chat.userInfo";
    private static final String USERINFOID = "userInfoId";

    /**
     * Chat name of the partner ("qj" prefix for users) or the group or room id; it is also the
     * conversation key.
     */
    private String toChatUsername;
    private int chatType;
    /**
     * Null until the first refresh; onResume uses this to tell whether the chat has been set up
     * yet.
     */
    private EMConversation conversation;
    /**
     * Text from the "chatMessage" extra, sent once by onChatReady and then cleared.
     */
    private String pendingMessage;

    private EaseTitleBar titleBar;
    private ListView listView;
    private EditText inputView;
    private MessageAdapter adapter;
    /** EMMessage and DbMessageDemo (prompt) items, oldest first. */
    private final List<Object> messages = new ArrayList<Object>();

    /**
     * Called with each batch of incoming messages; one matching message is enough, so it posts a
     * single refresh and returns, because refresh reloads the whole conversation anyway. refresh
     * touches views, hence the hop to the main thread.
     */
    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> received) {
            for (EMMessage message : received) {
                if (isOfThisChat(message)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    });
                    return;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toChatUsername = getIntent().getStringExtra("userId");
        if (TextUtils.isEmpty(toChatUsername)) {
            finish();
            return;
        }
        chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
        // A bare numeric id becomes a chat name, e.g. "123" becomes "qj123"; group and room ids
        // are kept as they are.
        if (chatType == CHATTYPE_SINGLE && TextUtils.isDigitsOnly(toChatUsername)) {
            toChatUsername = "qj" + toChatUsername;
        }
        // A recreated activity still carries the extra, so reading it only on the first creation
        // keeps the text from being sent twice.
        if (savedInstanceState == null) {
            pendingMessage = getIntent().getStringExtra("chatMessage");
        }
        setContentView(R.layout.ease_activity_chat);

        titleBar = (EaseTitleBar) findViewById(R.id.title_bar);
        listView = (ListView) findViewById(R.id.message_list);
        inputView = (EditText) findViewById(R.id.et_sendmessage);
        Button sendButton = (Button) findViewById(R.id.btn_send);

        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = inputView.getText().toString();
                // Whitespace-only text is not sent; other text is sent as typed, surrounding
                // spaces included.
                if (!TextUtils.isEmpty(content.trim())) {
                    sendTextMessage(content);
                    inputView.setText("");
                }
            }
        });
        setUpTitle();

        // Only a chat opened from an app screen logs in here; otherwise the client is taken as
        // ready and the conversation loads at once. If the login fails, onChatReady does not run,
        // so the list stays empty and the pending text is not sent.
        if (getIntent().getIntExtra("isAppStart", 0) == 1 && !EMClient.getInstance().isLoggedInBefore()) {
            ChitChatLogin.getInstall(getApplicationContext()).Login(new MWTCallback() {
                @Override
                public void success() {
                    onChatReady();
                }

                @Override
                public void failure(MWTError error) {
                }
            });
        } else {
            onChatReady();
        }
    }

    /**
     * For a single chat the title starts as the chat name and is replaced by the stored nick or,
     * when there is none, by a nick fetched later; the right button opens the user info screen.
     * For a group the title is the group name when the group is known locally, and only its owner
     * gets a button to remove members.
     */
    private void setUpTitle() {
        if (chatType == CHATTYPE_SINGLE) {
            titleBar.setTitle(toChatUsername);
            EaseUser user = EaseUserUtils.getUserInfo(toChatUsername);
            if (user != null && !TextUtils.isEmpty(user.getNick())) {
                titleBar.setTitle(user.getNick());
            } else {
                LoadQJUserInfo.fetchUserChatByID(mContext, toChatUsername, new LoadQJUserInfo.UserCallBack() {
                    @Override
                    public void success(EaseUser user) {
                        if (user != null && !TextUtils.isEmpty(user.getNick())) {
                            titleBar.setTitle(user.getNick());
                        }
                    }
                });
            }
            titleBar.setRightImageResource(R.drawable.ease_chat_user_info);
            titleBar.setRightLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ChatUserInfoActivity.class);
                    intent.putExtra("userId", toChatUsername);
                    startActivity(intent);
                }
            });
        } else {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
            titleBar.setTitle(group != null ? group.getGroupName() : toChatUsername);
            // Only the group owner may remove members.
            if (group != null && group.getOwner().equals(EMClient.getInstance().getCurrentUser())) {
                titleBar.setRightImageResource(R.drawable.ease_chat_user_info);
                titleBar.setRightLayoutClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, GroupDeletekContactsActivity.class);
                        intent.putExtra("groupId", toChatUsername);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Chat is logged in (or was not to be logged in here): show the conversation and send the
     * text handed over by the starter.
     */
    private void onChatReady() {
        // The login callback can arrive after the user has left the screen; nothing is loaded or
        // sent then.
        if (isFinishing()) {
            return;
        }
        refresh();
        if (!TextUtils.isEmpty(pendingMessage)) {
            String content = pendingMessage;
            // Cleared before sending so that a later call of onChatReady cannot send it again.
            pendingMessage = null;
            sendTextMessage(content);
        }
    }

    /**
     * Maps chatType to the conversation type; every value other than 2 and 3 gives a single chat.
     */
    private EMConversation.EMConversationType conversationType() {
        if (chatType == CHATTYPE_GROUP) {
            return EMConversation.EMConversationType.GroupChat;
        } else if (chatType == CHATTYPE_CHATROOM) {
            return EMConversation.EMConversationType.ChatRoom;
        }
        return EMConversation.EMConversationType.Chat;
    }

    /**
     * Single chats match messages sent by the partner; group and room messages are matched by
     * their target id, which is the group or room id.
     */
    private boolean isOfThisChat(EMMessage message) {
        if (chatType == CHATTYPE_SINGLE) {
            return message.getChatType() == EMMessage.ChatType.Chat && toChatUsername.equals(message.getFrom());
        }
        return message.getChatType() != EMMessage.ChatType.Chat && toChatUsername.equals(message.getTo());
    }

    /**
     * Shows the conversation's messages and the user's prompts again and marks the messages read.
     */
    private void refresh() {
        if (conversation == null) {
            // The last argument asks for the conversation to be created when it does not exist, so
            // a chat with no history still has one to read.
            conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, conversationType(), true);
        }
        messages.clear();
        if (conversation != null) {
            // Opening or refreshing the screen counts as reading every message in it.
            conversation.markAllMessagesAsRead();
            messages.addAll(conversation.getAllMessages());
        }
        // Prompts are stored per user id, so only single chats include them and only there is the
        // merged list sorted by time; group and room lists keep the order getAllMessages returns.
        if (chatType == CHATTYPE_SINGLE) {
            List<DbMessageConversation> prompts = CircleListService.getInstall(mContext).loadMyDbPrompt();
            for (int i = 0; prompts != null && i < prompts.size(); i++) {
                if (toChatUsername.equals(prompts.get(i).getUserId()) && prompts.get(i).getMap() != null) {
                    messages.addAll(prompts.get(i).getMap());
                }
            }
            // Collections.sort is stable, so a message and a prompt with equal times keep the
            // message first. Example: a message at 1000 and a prompt at 900 end up with the prompt
            // first.
            Collections.sort(messages, new Comparator<Object>() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return Long.compare(timeOf(lhs), timeOf(rhs));
                }
            });
        }
        adapter.notifyDataSetChanged();
        if (!messages.isEmpty()) {
            // Scrolls to the newest item, which is last.
            listView.setSelection(messages.size() - 1);
        }
    }

    private void sendTextMessage(String content) {
        // createTxtSendMessage makes a single-chat message, so the group and room types are set
        // here before sending.
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        if (chatType == CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (chatType == CHATTYPE_CHATROOM) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }
        EaseCommonUtils.setUserAttributes(message);
        // Both outcomes post their work to the main thread because they touch views. On success
        // the list is reloaded so the sent message shows; on failure a toast appends the error
        // text to the failure string.
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }

            @Override
            public void onError(int code, final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, getResources().getString(R.string.chat_send_failed) + error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered only while the screen is visible and removed in onPause;
        // messages that arrived in between are picked up by the refresh below.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        // Skipped before onChatReady has run, e.g. while the login started in onCreate is still
        // pending.
        if (conversation != null) {
            refresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    /**
     * Time used for sorting and time stamps: the message time for chat messages, createTime for
     * prompts; every other item is cast to DbMessageDemo.
     */
    private static long timeOf(Object item) {
        return item instanceof EMMessage ? ((EMMessage) item).getMsgTime() : ((DbMessageDemo) item).createTime;
    }

    /**
     * Opens the profile of the sender of a received message (via the chat user-info broadcast).
     */
    private void showSenderInfo(EMMessage message) {
        // Prefers the app user id carried in the message's "qjUserID" attribute and falls back to
        // the sender's chat name.
        String userId = message.getStringAttribute("qjUserID", null);
        if (TextUtils.isEmpty(userId)) {
            userId = message.getFrom();
        }
        showUserInfo(userId);
    }

    /**
     * Opens the profile of the user with this chat name or id (via the chat user-info broadcast).
     */
    private void showUserInfo(String userId) {
        // Turns a chat name back into a user id, e.g. "qj123" becomes "123"; every "qj" in the
        // string is removed, not only a leading one.
        userId = userId.replace("qj", "");
        Intent intent = new Intent(CHATUSERINFO);
        intent.putExtra(USERINFOID, userId);
        sendBroadcast(intent);
    }

    /**
     * Caches a message row's views in the row's tag so a recycled row skips the findViewById
     * calls.
     */
    private static class ViewHolder {
        TextView timestamp;
        ImageView avatar;
        TextView nick;
        TextView content;
    }

    /**
     * Used for prompt rows: tapping a prompt's avatar opens that user's profile.
     */
    private final EaseChatRow.MessageListItemClickListener promptClickListener = new EaseChatRow.MessageListItemClickListener() {
        @Override
        public void onUserAvatarClick(String username) {
            showUserInfo(username);
        }
    };

    /**
     * Adapts the shared messages list: prompt rows use EaseDbChatRowText, message rows use the
     * inflated received or sent layout.
     */
    private class MessageAdapter extends BaseAdapter {
        private static final int TYPE_RECEIVED = 0;
        private static final int TYPE_SENT = 1;
        private static final int TYPE_PROMPT = 2;

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // One type each for received messages, sent messages and prompts; ListView hands back
            // recycled rows only of the same type, which makes the casts and getTag below hold.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            Object item = getItem(position);
            if (item instanceof DbMessageDemo) {
                return TYPE_PROMPT;
            }
            return ((EMMessage) item).direct() == EMMessage.Direct.RECEIVE ? TYPE_RECEIVED : TYPE_SENT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled prompt row is always an EaseChatRow, since only prompt positions get
            // prompt rows; setUpView rebinds it to the current prompt.
            if (getItemViewType(position) == TYPE_PROMPT) {
                DbMessageDemo prompt = (DbMessageDemo) getItem(position);
                EaseChatRow row = convertView != null ? (EaseChatRow) convertView
                        : new EaseDbChatRowText(mContext, prompt, position, this);
                row.setUpView(prompt, position, promptClickListener);
                return row;
            }
            final EMMessage message = (EMMessage) getItem(position);
            boolean received = getItemViewType(position) == TYPE_RECEIVED;
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        received ? R.layout.ease_row_chat_received : R.layout.ease_row_chat_sent, parent, false);
                holder = new ViewHolder();
                holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
                holder.avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
                holder.nick = (TextView) convertView.findViewById(R.id.tv_userid);
                holder.content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A time stamp starts each run of messages that lie close together.
            if (position == 0 || !DateUtils.isCloseEnough(message.getMsgTime(), timeOf(getItem(position - 1)))) {
                holder.timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                holder.timestamp.setVisibility(View.VISIBLE);
            } else {
                holder.timestamp.setVisibility(View.GONE);
            }
            holder.content.setText(EaseSmileUtils.getSmiledText(mContext, EaseCommonUtils.getMessageDigest(message)),
                    TextView.BufferType.SPANNABLE);
            // A message about a user, post or picture opens it.
            holder.content.setOnClickListener(message.getIntAttribute("dataType", -1) == -1 ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EaseUserUtils.startPrompt(mContext, message);
                }
            });

            // Received rows show the sender's nick and avatar, and the avatar opens the sender's
            // profile; sent rows show only the current user's avatar.
            if (received) {
                EaseUserUtils.setUserNickAvatar(mContext, message.getFrom(), holder.nick, holder.avatar, message);
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSenderInfo(message);
                    }
                });
            } else {
                EaseUserUtils.setUserAvatar(mContext, EMClient.getInstance().getCurrentUser(), holder.avatar);
            }
            return convertView;
        }
    }
}
