package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.domain.DbMessageDemo;
import com.hyphenate.util.DateUtils;

import java.util.Date;

/**
 * Base of a chat row that shows a stored prompt message (DbMessageDemo). A subclass inflates its
 * layout into this row, which must hold the sender's avatar as R.id.iv_userhead; an
 * R.id.tv_userid and an R.id.timestamp view, when present, show the sender's name and the time.
 */
public abstract class EaseChatRow extends LinearLayout {

    protected final LayoutInflater inflater;
    protected final Context context;
    protected BaseAdapter adapter;
    protected DbMessageDemo dbMessage;
    protected int position;

    protected ImageView userAvatarView;
    protected TextView usernickView;
    protected TextView timeStampView;

    protected MessageListItemClickListener itemClickListener;

    public EaseChatRow(Context context, DbMessageDemo message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.dbMessage = message;
        this.position = position;
        this.adapter = adapter;
        inflater = LayoutInflater.from(context);
        initView();
    }

    private void initView() {
        onInflatView();
        userAvatarView = (ImageView) findViewById(R.id.iv_userhead);
        usernickView = (TextView) findViewById(R.id.tv_userid);
        timeStampView = (TextView) findViewById(R.id.timestamp);
        onFindViewById();
    }

    /**
     * Binds the row to a message (rows are reused by the list).
     */
    public void setUpView(DbMessageDemo message, int position, MessageListItemClickListener itemClickListener) {
        this.dbMessage = message;
        this.position = position;
        this.itemClickListener = itemClickListener;

        setUpBaseView();
        onSetUpView();
        setClickListener();
    }

    private void setUpBaseView() {
        if (timeStampView != null) {
            timeStampView.setText(DateUtils.getTimestampString(new Date(dbMessage.createTime)));
        }
        if (usernickView != null) {
            usernickView.setText(dbMessage.name);
        }
        if (!TextUtils.isEmpty(dbMessage.avater)) {
            Glide.with(context).load(dbMessage.avater).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ease_default_avatar).into(userAvatarView);
        } else {
            Glide.clear(userAvatarView);
            userAvatarView.setImageResource(R.drawable.ease_default_avatar);
        }
    }

    private void setClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBubbleClick();
            }
        });
    }

    /**
     * Callbacks of the list that shows the rows.
     */
    public interface MessageListItemClickListener {
        /** The avatar of a message was clicked; username is the sender's chat user name. */
        void onUserAvatarClick(String username);
    }

    /** inflate the row layout into this view */
    protected abstract void onInflatView();

    /** find the views of the row layout */
    protected abstract void onFindViewById();

    /** refresh the row after its message changed */
    protected abstract void onUpdateView();

    /** fill the row's views from dbMessage */
    public abstract void onSetUpView();

    /** the message content was clicked */
    protected abstract void onBubbleClick();
}
