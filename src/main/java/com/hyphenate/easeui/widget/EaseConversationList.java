package com.hyphenate.easeui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.domain.DbMessageDemo;
import com.hyphenate.easeui.domain.MyEMConversation;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The message list: chat conversations and prompt conversations, one row each with avatar, name,
 * latest message, its time and the unread count.
 */
public class EaseConversationList extends ListView {

    private final List<MyEMConversation> conversations = new ArrayList<MyEMConversation>();
    private ConversationAdapter adapter;
    private EaseConversationListHelper conversationListHelper;

    public EaseConversationList(Context context) {
        super(context);
    }

    public EaseConversationList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows these rows; the list is kept and redrawn by refresh().
     */
    public void init(List<MyEMConversation> conversationList) {
        conversations.clear();
        conversations.addAll(conversationList);
        if (adapter == null) {
            adapter = new ConversationAdapter();
            setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public MyEMConversation getItem(int position) {
        return conversations.get(position);
    }

    /**
     * Lets the host give the secondary text (latest message) of a chat row; null keeps the
     * message text.
     */
    public void setConversationListHelper(EaseConversationListHelper helper) {
        conversationListHelper = helper;
    }

    public interface EaseConversationListHelper {
        String onSetItemSecondaryText(EMMessage lastMessage);
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView message;
        TextView time;
        TextView unreadLabel;
    }

    private class ConversationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public MyEMConversation getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.ease_row_chat_history, parent, false);
                holder = new ViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.message = (TextView) convertView.findViewById(R.id.message);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.unreadLabel = (TextView) convertView.findViewById(R.id.unread_msg_number);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MyEMConversation item = getItem(position);
            if (item.souce == 2) {
                bindPrompt(holder, item);
            } else {
                bindConversation(holder, item.emMessage);
            }
            return convertView;
        }

        private void bindConversation(ViewHolder holder, EMConversation conversation) {
            String username = conversation.getUserName();
            EMMessage lastMessage = conversation.getLastMessage();
            if (conversation.isGroup()) {
                EMGroup group = EMClient.getInstance().groupManager().getGroup(username);
                holder.name.setText(group != null ? group.getGroupName() : username);
                Glide.clear(holder.avatar);
                holder.avatar.setImageResource(R.drawable.ease_default_avatar);
            } else {
                holder.name.setText(username);
                // A received last message carries the other user's name and avatar.
                EMMessage userMessage = lastMessage != null && lastMessage.direct() == EMMessage.Direct.RECEIVE ? lastMessage : null;
                EaseUserUtils.setUserNickAvatar(getContext(), username, holder.name, holder.avatar, userMessage);
            }
            setUnread(holder, conversation.getUnreadMsgCount());
            if (lastMessage != null) {
                String content = null;
                if (conversationListHelper != null) {
                    content = conversationListHelper.onSetItemSecondaryText(lastMessage);
                }
                if (content == null) {
                    content = EaseCommonUtils.getMessageDigest(lastMessage);
                }
                holder.message.setText(EaseSmileUtils.getSmiledText(getContext(), content), TextView.BufferType.SPANNABLE);
                holder.time.setText(DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));
            } else {
                holder.message.setText("");
                holder.time.setText("");
            }
        }

        private void bindPrompt(ViewHolder holder, MyEMConversation item) {
            DbMessageDemo prompt = item.getPromptData();
            setUnread(holder, item.dbMessageConversation != null ? item.dbMessageConversation.getCount() : 0);
            if (prompt == null) {
                return;
            }
            holder.name.setText(prompt.name);
            holder.message.setText(prompt.message);
            holder.time.setText(DateUtils.getTimestampString(new Date(prompt.createTime)));
            if (!TextUtils.isEmpty(prompt.avater)) {
                Glide.with(getContext()).load(prompt.avater).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ease_default_avatar).into(holder.avatar);
            } else {
                Glide.clear(holder.avatar);
                holder.avatar.setImageResource(R.drawable.ease_default_avatar);
            }
        }

        private void setUnread(ViewHolder holder, int count) {
            if (count > 0) {
                holder.unreadLabel.setText(String.valueOf(count));
                holder.unreadLabel.setVisibility(View.VISIBLE);
            } else {
                holder.unreadLabel.setVisibility(View.INVISIBLE);
            }
        }
    }
}
