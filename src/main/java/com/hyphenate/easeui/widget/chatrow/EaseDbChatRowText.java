/*
 * Draws a chat row for a locally stored DbMessageDemo using the received-message layout. It shows
 * the message text followed by a fixed link label, and tapping the text opens the prompt screen.
 * Avatar taps report a user id prefixed with "qj".
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.easeui.R;
import com.hyphenate.easeui.domain.DbMessageDemo;
import com.hyphenate.easeui.utils.EaseUserUtils;

public class EaseDbChatRowText extends EaseChatRow{

    private TextView contentView;

    public EaseDbChatRowText(Context context, DbMessageDemo message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(R.layout.ease_row_received_message, this);

    }

    @Override
    protected void onFindViewById() {
        contentView = (TextView) findViewById(R.id.tv_chatcontent);

    }


    @Override
    public void onSetUpView() {
        // Every message gets the same fixed suffix; the SPANNABLE buffer lets spans be applied to
        // the shown text afterwards.
        String content = dbMessage.message + "!" + "查看>";
        contentView.setText(content, TextView.BufferType.SPANNABLE);

        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EaseUserUtils.startPrompt(context, dbMessage);
            }
        });
        userAvatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The "qj" prefix matches the conversation id format that
                    // MessageFileUtils.deleteDbMessage builds.
                    itemClickListener.onUserAvatarClick("qj" + dbMessage.userId);
                }
            }
        });
    }

    @Override
    protected void onUpdateView() {
        // Any update request refreshes the whole list through the adapter, not just this row.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onBubbleClick() {


    }
}
