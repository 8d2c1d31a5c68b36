/*
 * Lets the user pick members of a chat group and remove them from it. The group id comes from the
 * launching intent, and that group's member usernames feed a list adapter whose rows carry a
 * checkbox. A row click toggles a username in checkMembers and then toggles the row checkbox,
 * whose listener copies that selection into the adapter's per-position isCheckedArray. Delete
 * reads isCheckedArray, and deleteMembersFromGroup removes the chosen users on a worker thread
 * before closing the screen with RESULT_OK.
 */
package com.zalmevik.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.galnerex.weitu.R;

import java.util.ArrayList;
import java.util.List;

public class GroupDeleteContactsActivity2 extends BaseActivity {

    private GridAdapter gridAdapter;
    private ListView userGridview;
    private EMGroup group;
    private ProgressBar loadingPB;
    private List<String> users;

    /**
     * Usernames the user has toggled on. The checkbox listeners copy this set into isCheckedArray.
     * The signed-in user is never added, because the row click skips that name.
     */
    private ArrayList checkMembers = new ArrayList();

    private String groupId;
    private RelativeLayout clearAllHistory;
    private Context mContext;

    private TextView  vAddFriend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_group_delete_contacts);

        mContext = this;

        findId();
    }

    /**
     * Reads groupId from the intent, looks the group up through the chat client's group manager,
     * and binds its member usernames to the list. It must run after setContentView, because it
     * looks up the list and progress bar in that layout.
     */
    private void findId() {
        userGridview = (ListView) findViewById(R.id.list);
        loadingPB = (ProgressBar) findViewById(R.id.progressBar);


        groupId = getIntent().getStringExtra("groupId");
        group = EMClient.getInstance().groupManager().getGroup(groupId);

        if(group.getAffiliationsCount()>=0){
            group.getAffiliationsCount();
        }

        users = group.getMembers();

        gridAdapter = new GridAdapter(mContext,R.layout.item_grop_delete_grid,users);
        userGridview.setAdapter(gridAdapter);

        // Clicking a row flips that member's selection. checkMembers is updated before the
        // checkbox is toggled because the checkbox listener overwrites the box from checkMembers.
        // If the toggle came first, the listener would see the old selection and restore the old
        // state.
        userGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                if(users!=null){

                    String userName = users.get(position);
                    // The signed-in user's row changes neither checkMembers nor its checkbox.
                    if(!EMClient.getInstance().getCurrentUser().equals(userName)){
                        if(checkMembers.contains(userName)){
                            checkMembers.remove(userName);
                        }else{
                            checkMembers.add(userName);
                        }
                        CheckBox checkBox = (CheckBox) view.findViewById(R.id.delete_checkbox);
                        //checkBox 不可点击,需要点击item 选中checkbox
                        checkBox.toggle();
                    }
                }
            }
        });
    }


    /**
     * 获取选中的item,即要删除的成员
     */
    public List<String> getToBeAddMembers() {
        // Builds the result from isCheckedArray, not from checkMembers, so a member counts only
        // once a checkbox listener has stored the flag for that position. For example, with
        // members [a, b, c] and only b clicked, isCheckedArray is [false, true, false] and the
        // result is [b].
        List<String> members = new ArrayList<String>();


        int length = gridAdapter.isCheckedArray.length;

        for (int i = 0; i < length; i++) {
            String username = gridAdapter.getItem(i);
            if (gridAdapter.isCheckedArray[i]) {
                members.add(username);
            }
        }
        return members;
    }

    /**
     * Click handler taking the clicked view. It starts removal only when at least one member is
     * checked; otherwise it shows a toast asking for a selection.
     */
    public void Delete(View view){
        List<String> members = getToBeAddMembers();
        if(members!=null && members.size()>0){
            deleteMembersFromGroup(members);
        }else{
            Toast.makeText(mContext, "请选择要删除的联系人", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 把选中的成员从群聊中删除
     */
    protected void deleteMembersFromGroup(final List<String> members) {
        // The progress dialog ignores outside touches. The network removals then run on a new
        // thread, so they stay off the UI thread.
        final String st2 = getResources().getString(R.string.Are_removed);
        final ProgressDialog deleteDialog = new ProgressDialog(GroupDeleteContactsActivity2.this);
        deleteDialog.setMessage(st2);
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.show();
        new Thread(new Runnable() {
            public void run() {
                // Removals run in list order. The first exception ends the loop, so members before
                // it stay removed and the rest remain in the group.
                try {
                    //网络方式删除群成员
                    for (int i = 0; i < members.size(); i++) {
                        String username = members.get(i);
                        EMClient.getInstance().groupManager().removeUserFromGroup(groupId, username);
                    }
                    // Dismissing the dialog, setResult and finish are posted with runOnUiThread
                    // because this code runs on the worker thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            deleteDialog.dismiss();
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                } catch (final Exception e) {
                    deleteDialog.dismiss();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Delete_failed) + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Caches row subviews in the row's tag, so recycled rows skip the view lookups.
     */
    private static class ViewHolder {
        ImageView imageView;
        TextView textView;
        ImageView badgeDeleteView;
        LinearLayout button;
        CheckBox checkBox;
    }

    /**
     * Adapter over member usernames. isCheckedArray holds one checked flag per position and is
     * sized once, from the list passed to the constructor; getCount reports 0 for a null list.
     */
    private class GridAdapter extends BaseAdapter{

        private int res;
        private List<String> objects;

        private boolean[] isCheckedArray;

        public boolean isInDeleteMode;

        private int minus = 0x01;
        private int add = 0x02;
        private int normal = 0x00;

        public GridAdapter(Context context, int textViewResourceId, List<String> objects){
            this.objects = objects;
            res = textViewResourceId;
            isInDeleteMode = false;
            isCheckedArray = new boolean[objects.size()];
        }


        @Override
        public int getCount() {
            return objects!=null ? objects.size() : 0;
        }

        @Override
        public String getItem(int i) {
            return objects.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            // Only new rows are inflated and get their subviews cached; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(res, null);
                holder.imageView = (ImageView)convertView.findViewById(R.id.iv_avatar);
                holder.textView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.badgeDeleteView = (ImageView)convertView.findViewById(R.id.badge_delete);
                holder.button = (LinearLayout) convertView.findViewById(R.id.button_avatar);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.delete_checkbox);

            holder.imageView.setImageResource(R.drawable.em_default_image);


            final String username = getItem(position);

            convertView.setVisibility(View.VISIBLE);
            holder.button.setVisibility(View.VISIBLE);
            EaseUserUtils.setUserNickAvatar(mContext, username, holder.textView, holder.imageView);

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            final String st5 = getResources().getString(R.string.not_delete_myself);
            final String st6 = getResources().getString(R.string.Are_removed);
            final String st7 = getResources().getString(R.string.Delete_failed);
            final String confirm_the_members = getResources().getString(R.string.confirm_the_members);

            // A long press on the signed-in user's row is consumed by returning true; other rows
            // return false, leaving the event unconsumed.
            holder.button.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (EMClient.getInstance().getCurrentUser().equals(username)) {
                        return true;
                    }
                    if(group.getOwner().equals(EMClient.getInstance().getCurrentUser())){

                    }
                    return false;
                }
            });

            if(checkBox != null){
                // The listener is replaced on every bind, before the setChecked calls below. The
                // callback those calls fire therefore uses this row's username and position, not
                // those of the member a recycled view showed before. It ignores the incoming state
                // and always forces the box to match checkMembers.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (checkMembers.contains(username)) {
                            checkBox.setChecked(true);
                            isChecked = true;
                        } else {
                            checkBox.setChecked(false);
                            isChecked = false;
                        }
                        isCheckedArray[position] = isChecked;
                    }
                });

                // A selected user's row is checked and flagged true. For any other row, setChecked
                // with the stored flag fires the listener only if the state changes, and the
                // listener then writes false back.
                if(checkMembers.contains(username)){
                    checkBox.setChecked(true);
                    isCheckedArray[position] = true;
                }else{
                    checkBox.setChecked(isCheckedArray[position]);
                }
            }
            return convertView;
        }
    }

}
