/*
 * Loads the current user's mutual follows and shows them as a chat contact list with a letter
 * sidebar, opening a single chat on tap. onCreateView only finds the views; onActivityCreated
 * wires the title, adapter, sidebar and clicks, then calls loadContacts, whose callback refills
 * the contacts list and notifies the adapter. loadContacts and readContacts are static and also
 * serve GroupPickContactsActivity: when logged in, the follow lists are synced first and the local
 * table is read only after both sync answers, otherwise it is read at once.
 */
package com.zalmevik.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.FollowModel;
import com.galnerex.weitu.app.model.MWTAuthManager;
import com.galnerex.weitu.app.protocol.MyFriendManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncResultListener;
import com.hyphenate.easeui.adapter.EaseContactAdapter;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.EaseSidebar;
import com.hyphenate.easeui.widget.EaseTitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The chat contacts: the users who follow the current user and are followed back (friends), by
 * initial letter. Tapping one opens the chat with that user. The argument "source" is 1 when the
 * list is a tab of another screen (no title bar of its own) and -1 when it fills
 * ContactListActivity.
 */
public class ContactListFragment extends Fragment {

    private EaseTitleBar titleBar;
    private ListView listView;
    private EaseSidebar sidebar;
    private TextView emptyView;
    /**
     * List handed to the adapter; the load callback refills it in place before notifying.
     */
    private final List<EaseUser> contacts = new ArrayList<EaseUser>();
    private EaseContactAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ease_fragment_contact_list, container, false);
        titleBar = (EaseTitleBar) view.findViewById(R.id.title_bar);
        listView = (ListView) view.findViewById(R.id.list);
        sidebar = (EaseSidebar) view.findViewById(R.id.sidebar);
        emptyView = (TextView) view.findViewById(R.id.contact_empty);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Missing arguments or a missing "source" count as -1, the full-screen form with a title
        // bar and a back button.
        int source = getArguments() != null ? getArguments().getInt("source", -1) : -1;
        if (source == 1) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setTitle(getResources().getString(R.string.chat_contacts));
            titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
        adapter = new EaseContactAdapter(getActivity(), R.layout.ease_row_contact, contacts);
        listView.setAdapter(adapter);
        // The empty view shows while there are no contacts, including after a failed read.
        listView.setEmptyView(emptyView);
        sidebar.setListView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Usernames are chat names ("qj" + user id), so ChatActivity opens them as single
                // chats without changing them.
                EaseUser user = adapter.getItem(position);
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("userId", user.getUsername());
                startActivity(intent);
            }
        });
        loadContacts(getActivity(), new ContactsCallback() {
            @Override
            public void onContacts(List<EaseUser> users) {
                contacts.clear();
                contacts.addAll(users);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Receives the contacts once per load; a failed read yields an empty list rather than null.
     */
    interface ContactsCallback {
        void onContacts(List<EaseUser> users);
    }

    /**
     * Brings the local follow table up to date with the server (when logged in), then reads the
     * friends (mutual follows) from it and hands them over on the main thread as chat users
     * ("qj" + user id), sorted by initial letter, "#" last.
     */
    static void loadContacts(final Context context, final ContactsCallback callback) {
        // Without a login nothing is synced, and whatever the local table holds is read.
        if (!MWTAuthManager.getInstance().isAuthenticated()) {
            readContacts(context, callback);
            return;
        }
        // The sync answers once for the followings and once for the followers.
        final AtomicInteger answers = new AtomicInteger();
        MyFriendManager.getInstall().syncFollowingFollower(context, new OnAsyncHttpResultListener() {
            @Override
            public void onSuccess(String result) {
                answered();
            }

            @Override
            public void onFailure(int code, String message) {
                answered();
            }

            @Override
            public void onCache(int code, String result) {
            }

            private void answered() {
                if (answers.incrementAndGet() == 2) {
                    readContacts(context, callback);
                }
            }
        });
    }

    private static void readContacts(Context context, final ContactsCallback callback) {
        MyFriendManager.getInstall().getFollowerAndFollowing(context, new OnAsyncResultListener<List<FollowModel>>() {
            @Override
            public void onSuccess(List<FollowModel> result) {
                List<EaseUser> users = new ArrayList<EaseUser>();
                if (result != null) {
                    for (FollowModel model : result) {
                        // Example: user id 42 becomes chat name "qj42", the form ChatActivity uses
                        // for single chats.
                        EaseUser user = new EaseUser("qj" + model.userId);
                        user.setNick(model.nickName);
                        user.setAvatar(model.userUrl);
                        users.add(user);
                    }
                }
                // Orders by initial letter with "#" after every letter, then by nick; e.g.
                // initials "B", "#", "A" give A, B, #. String.valueOf turns a null nick into
                // "null", so the comparison cannot throw on it.
                Collections.sort(users, new Comparator<EaseUser>() {
                    @Override
                    public int compare(EaseUser lhs, EaseUser rhs) {
                        String l = lhs.getInitialLetter();
                        String r = rhs.getInitialLetter();
                        if (!l.equals(r)) {
                            if ("#".equals(l)) {
                                return 1;
                            } else if ("#".equals(r)) {
                                return -1;
                            }
                            return l.compareTo(r);
                        }
                        return String.valueOf(lhs.getNick()).compareTo(String.valueOf(rhs.getNick()));
                    }
                });
                callback.onContacts(users);
            }

            @Override
            public void onFailure(int code, String message) {
                // An empty list on failure still reaches the callback, so the screen updates and
                // shows its empty state.
                callback.onContacts(new ArrayList<EaseUser>());
            }

            @Override
            public void onCache(int code, List<FollowModel> result) {
            }
        });
    }
}
