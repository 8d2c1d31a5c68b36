/*
 * Lets the user pick contacts, creates a private group with them on a worker thread and then opens
 * the new group's chat. onCreate sets the group name and the optional fixed member, wires the list
 * and the confirm button, and fills the list through ContactListFragment.loadContacts. Taps toggle
 * usernames in checkedMembers, which PickContactAdapter reads to draw each check box, and save
 * turns that set into the members array.
 */
package com.zalmevik.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnerex.weitu.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.easeui.adapter.EaseContactAdapter;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.EaseSidebar;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks contacts for a new group chat, creates the group with them and opens its chat.
 * Extras: "groupName" (the new group's name), "source" (2 from the message list, 3 from a chat's
 * user info) and, with source 3, "userId": the chat partner, who is always in the group.
 */
public class GroupPickContactsActivity extends BaseActivity {

    private ListView listView;
    private PickContactAdapter contactAdapter;
    private final List<EaseUser> contacts = new ArrayList<EaseUser>();
    /**
     * A LinkedHashSet keeps each username once, in the order picked, for the members array.
     */
    private final Set<String> checkedMembers = new LinkedHashSet<String>();
    private String groupName;
    /**
     * Chat partner given when started from a chat's user info; it stays in checkedMembers and
     * cannot be unchecked.
     */
    private String fixedMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_group_pick_contacts);
        groupName = getIntent().getStringExtra("groupName");
        // Without a name the group is named after the current user's chat name.
        if (TextUtils.isEmpty(groupName)) {
            groupName = EMClient.getInstance().getCurrentUser();
        }
        // "userId" is read only when source is 3; other starts have no fixed member.
        if (getIntent().getIntExtra("source", 2) == 3) {
            fixedMember = getIntent().getStringExtra("userId");
        }
        if (!TextUtils.isEmpty(fixedMember)) {
            checkedMembers.add(fixedMember);
        }

        ((TextView) findViewById(R.id.pick_title)).setText(getResources().getString(R.string.chat_start_group));
        Button okButton = (Button) findViewById(R.id.pick_button_del);
        okButton.setText(getResources().getString(R.string.confirm));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        listView = (ListView) findViewById(R.id.list);
        contactAdapter = new PickContactAdapter(mContext, R.layout.em_row_contact_with_checkbox, contacts);
        listView.setAdapter(contactAdapter);
        EaseSidebar sidebar = (EaseSidebar) findViewById(R.id.sidebar);
        sidebar.setListView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String username = contactAdapter.getItem(position).getUsername();
                // Taps on the fixed member are ignored so it always stays picked.
                if (username.equals(fixedMember)) {
                    return;
                }
                // Toggles the pick: remove returns false when the name was not picked, and it is
                // then added. Example: tapping "qj7" twice leaves the set as it was.
                if (!checkedMembers.remove(username)) {
                    checkedMembers.add(username);
                }
                contactAdapter.notifyDataSetChanged();
            }
        });

        ContactListFragment.loadContacts(mContext, new ContactListFragment.ContactsCallback() {
            @Override
            public void onContacts(List<EaseUser> users) {
                contacts.clear();
                contacts.addAll(users);
                contactAdapter.notifyDataSetChanged();
            }
        });
    }

    private void save() {
        // With a fixed member the set is never empty, so this stops only a start without one and
        // with nothing picked.
        if (checkedMembers.isEmpty()) {
            Toast.makeText(mContext, getResources().getString(R.string.chat_select_contacts), Toast.LENGTH_SHORT).show();
            return;
        }
        final String[] members = checkedMembers.toArray(new String[checkedMembers.size()]);
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.chat_creating_group));
        // Only touches outside are blocked; the dialog stays until the thread dismisses it on
        // either outcome.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // createGroup waits for the result before returning, so it runs off the main thread and
        // both outcomes come back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EMGroupManager.EMGroupOptions option = new EMGroupManager.EMGroupOptions();
                    // At most 200 members; in this private style members may invite others.
                    option.maxUsers = 200;
                    option.style = EMGroupManager.EMGroupStyle.EMGroupStylePrivateMemberCanInvite;
                    final EMGroup group = EMClient.getInstance().groupManager()
                            .createGroup(groupName, "", members, "", option);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Intent intent = new Intent(mContext, ChatActivity.class);
                            intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
                            intent.putExtra("userId", group.getGroupId());
                            startActivity(intent);
                            // RESULT_OK tells the starter that a group was made, before this
                            // screen closes.
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(mContext, getResources().getString(R.string.chat_create_group_failed)
                                    + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Contact rows with a check box showing whether the contact is picked.
     */
    private class PickContactAdapter extends EaseContactAdapter {

        PickContactAdapter(Context context, int resource, List<EaseUser> users) {
            super(context, resource, users);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base adapter builds the row; the check box is then set from checkedMembers, so
            // notifyDataSetChanged after a tap redraws every box.
            View view = super.getView(position, convertView, parent);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            // Rows whose layout has no check box are returned as built.
            if (checkBox != null) {
                checkBox.setChecked(checkedMembers.contains(getItem(position).getUsername()));
            }
            return view;
        }
    }
}
