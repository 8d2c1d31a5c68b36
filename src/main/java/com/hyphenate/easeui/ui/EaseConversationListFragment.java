/*
 * Builds the message list from the chat client's conversations and the prompt rows in
 * myPromptConversationList, and rebuilds it on each incoming message and on refresh().
 * onActivityCreated runs initView before setUpView, so the views exist before the list is filled.
 * A connection listener, added once in setUpView and removed in onDestroy, shows or hides the
 * error banner. A message listener is held only between onResume and onPause. Both listeners hand
 * their work to runOnUi, which drops it once the fragment has no activity.
 */
package com.hyphenate.easeui.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.domain.MyEMConversation;
import com.hyphenate.easeui.widget.EaseConversationList;
import com.hyphenate.easeui.widget.EaseTitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Message list screen: the chat conversations of the logged-in account together with the prompt
 * conversations a subclass puts into myPromptConversationList, newest first. A banner above the
 * list (errorItemContainer) shows while the chat connection is lost.
 */
public class EaseConversationListFragment extends Fragment {

    protected EaseTitleBar titleBar;
    protected FrameLayout rl_serachhead;
    protected FrameLayout errorItemContainer;
    protected EaseConversationList conversationListView;
    /** Prompt rows (souce 2) shown together with the chat conversations. */
    protected List<MyEMConversation> myPromptConversationList = new ArrayList<MyEMConversation>();
    protected boolean hidden;
    protected boolean isConflict;

    /**
     * Guards setUpView, which may run more than once, against adding connectionListener to the
     * client a second time.
     */
    private boolean listenersAdded;

    /**
     * The callbacks go through runOnUi, so the banner is only changed on the UI thread.
     */
    protected EMConnectionListener connectionListener = new EMConnectionListener() {
        @Override
        public void onConnected() {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    onConnectionConnected();
                }
            });
        }

        @Override
        public void onDisconnected(int errorCode) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    onConnectionDisconnected();
                }
            });
        }
    };

    /**
     * Any received message rebuilds the whole list, whichever conversation it belongs to.
     */
    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ease_fragment_conversation_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must come first, because setUpView uses the conversationListView it looks up.
        initView();
        setUpView();
    }

    protected void initView() {
        View view = getView();
        titleBar = (EaseTitleBar) view.findViewById(R.id.title_bar);
        rl_serachhead = (FrameLayout) view.findViewById(R.id.rl_serachhead);
        errorItemContainer = (FrameLayout) view.findViewById(R.id.fl_error_item);
        conversationListView = (EaseConversationList) view.findViewById(R.id.list);
        titleBar.setLeftLayoutVisibility(View.GONE);
    }

    /**
     * Fills the list and starts following the chat connection. May run more than once, e.g.
     * again after a subclass has set its list helper.
     */
    protected void setUpView() {
        // init runs on every call, so a repeated setUpView simply refills the list.
        conversationListView.init(loadConversationList());
        if (!listenersAdded) {
            EMClient.getInstance().addConnectionListener(connectionListener);
            listenersAdded = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while the screen is resumed; messages that arrive while it is paused
        // still appear at the next refresh, since the list is read again from the client.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    public void hideTitleBar() {
        if (titleBar != null) {
            titleBar.setVisibility(View.GONE);
        }
    }

    protected void onConnectionConnected() {
        errorItemContainer.setVisibility(View.GONE);
    }

    protected void onConnectionDisconnected() {
        errorItemContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the current chat conversations and prompt rows again.
     */
    public void refresh() {
        // refresh is public and may be called before initView has run; the null check skips it
        // then.
        if (conversationListView != null) {
            conversationListView.init(loadConversationList());
        }
    }

    /**
     * Chat conversations that have messages plus the prompt rows, latest first.
     */
    protected List<MyEMConversation> loadConversationList() {
        List<MyEMConversation> list = new ArrayList<MyEMConversation>();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            // Conversations without any message are left out of the list.
            if (conversation.getAllMsgCount() != 0) {
                MyEMConversation item = new MyEMConversation();
                item.souce = 1;
                item.emMessage = conversation;
                list.add(item);
            }
        }
        // The prompt rows are appended unchanged; the sort below places them among the chat rows
        // by getTime.
        list.addAll(myPromptConversationList);
        Collections.sort(list, new Comparator<MyEMConversation>() {
            @Override
            public int compare(MyEMConversation lhs, MyEMConversation rhs) {
                // Arguments are swapped for newest first: a row at time 2000 comes before one at
                // 1000. Rows whose time is 0 (no last message or no prompt) end up last.
                return Long.compare(rhs.getTime(), lhs.getTime());
            }
        });
        return list;
    }

    @Override
    public void onDestroy() {
        // Removed here rather than in onPause, so the banner keeps following the connection while
        // the screen is paused.
        EMClient.getInstance().removeConnectionListener(connectionListener);
        super.onDestroy();
    }

    private void runOnUi(Runnable runnable) {
        // After the fragment is detached getActivity() returns null and the update is dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }
}
