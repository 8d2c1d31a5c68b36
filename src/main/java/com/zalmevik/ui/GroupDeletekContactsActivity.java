/*
 * Shows the members of a chat group with checkboxes so the user can pick some and remove them from
 * the group. On start it resolves each member username to a user profile, from the local cache or
 * by a remote fetch, and counts resolutions in count. When count reaches the member total,
 * setAdapter sorts the profiles and binds them. Large groups on devices from one manufacturer
 * resolve members one after another through getUserInfo; otherwise remote fetches fan out through
 * a thread pool that lives until onDestroy. A row click updates checkMembers and then
 * isCheckedArray, and save passes the checked usernames to a background removal loop.
 */
package com.zalmevik.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.adapter.EaseContactAdapter;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.utils.LoadQJUserInfo;
import com.hyphenate.easeui.widget.EaseSidebar;
import com.galnerex.weitu.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GroupDeletekContactsActivity extends BaseActivity {
    /**
     * Values for the "source" intent extra; SourceGroup is used when the extra is absent.
     */
    public static final int SourceGroup = 1;
    public static final int SourceChat = 2;

    private int source;
    private ListView listView;
    private DeleteContactAdapter contactAdapter;
    private List<String> existMembers;
    private List<String> checkMembers;
    protected boolean isCreatingNewGroup;
    private String groupId;
    private EMGroup group;
    private TextView vTitle;
    private Button vDelButton;

    private ExecutorService sExecutorService;

    /**
     * Resolved profiles in completion order until setAdapter sorts them in place. The adapter is
     * built on this same list, so row positions index it directly.
     */
    private List<EaseUser> users;

    /**
     * Number of members resolved so far. It tells setAdapter when loading is complete, and in the
     * sequential path it is also the index of the next member to load.
     */
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_group_pick_contacts);
        source = getIntent().getIntExtra("source", SourceGroup);
        groupId = getIntent().getStringExtra("groupId");
        checkMembers = new ArrayList<>();
        listView = (ListView) findViewById(R.id.list);
        EaseSidebar sidebar = (EaseSidebar) findViewById(R.id.sidebar);
        sidebar.setListView(listView);
        vTitle =  (TextView) findViewById(R.id.pick_title);
        vDelButton =  (Button) findViewById(R.id.pick_button_del);
        vTitle.setText(getResources().getString(R.string.delete_contanct));
        vDelButton.setText(getResources().getString(R.string.delete));
        // users.get(position) matches the clicked row because the adapter wraps the sorted users
        // list. checkMembers is toggled before the checkbox because the checkbox listener copies
        // checkMembers into the box, so the new selection must already be in place.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                String userName = users.get(position).getUsername();
                if(!EMClient.getInstance().getCurrentUser().equals(userName)){
                    if(checkMembers.contains(userName)){
                        checkMembers.remove(userName);
                    }else{
                        checkMembers.add(userName);
                    }
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                    //checkBox 不可点击,需要点击item 选中checkbox
                    checkBox.toggle();
                }
            }
        });
        initRefresh();
    }

    /**
     * Picks the loading strategy. With more than 150 members and a manufacturer string equal to
     * the fixed value, members load one at a time; otherwise the pool is started and all lookups
     * are issued at once. A null member list leaves the list unbound and shows no dialog.
     */
    @SuppressLint("LongLogTag")
    private void initRefresh(){
        group = EMClient.getInstance().groupManager().getGroup(groupId);
        existMembers = group.getMembers();
        String manufacturer = android.os.Build.MANUFACTURER;
        Log.i("GroupDeletekContactsActivity","手机品牌:"+manufacturer);
        if (existMembers != null) {
            // 群成员数量大于150 并且手机品牌是华为 逐个同步加载
            if(existMembers.size()>150 && !TextUtils.isEmpty(manufacturer) && manufacturer.equals("HUAWEI")){
                refreshAdater(true,true);
            } else {
                startThreadPoolIfNecessary();
                refreshAdater(true);
            }
        }
    }

    public void startThreadPoolIfNecessary(){
        // Fixed pool of 6 threads, created when none is running and shut down in onDestroy. Only the
        // parallel loader uses it, so it must exist before refreshAdater(boolean) runs.
        if(sExecutorService == null || sExecutorService.isShutdown()){
            sExecutorService = Executors.newFixedThreadPool(6);
        }
    }

    /**
     * shutdown refuses new tasks but still runs fetch tasks that are already queued.
     */
    @Override
    protected void onDestroy() {
        if(sExecutorService != null){
            sExecutorService.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Sequential load. It resets count and users, shows the progress dialog when isDialog is true,
     * and starts the chain at the first member; getUserInfo then advances through the rest. The
     * member list must hold at least one name, because the first one is read directly.
     */
    private void refreshAdater(boolean isDialog,boolean isHuawei){
        count = 0;
        if(existMembers==null){
            existMembers = new ArrayList<>();
        }

        users = new ArrayList<>();
        ProgressDialog deleteDialog = new ProgressDialog(GroupDeletekContactsActivity.this);
        deleteDialog.setMessage(getResources().getString(R.string.Are_group_member));
        deleteDialog.setCanceledOnTouchOutside(false);
        if(isDialog){
            deleteDialog.show();
        }else{
            deleteDialog.cancel();
        }
        String userName = existMembers.get(0);
        getUserInfo(userName,deleteDialog);
    }

    /**
     * Resolves one member and then moves to the next, so at most one remote fetch is outstanding.
     * Example with members [a, b, c] where only b is uncached: a is found and count becomes 1, so
     * b is loaded. b's fetch succeeds and count becomes 2, so c is loaded. c is found and count
     * becomes 3, equal to the size, so setAdapter binds the list.
     */
    private void getUserInfo(String userName, final ProgressDialog deleteDialog){
        EaseUser user = EaseUserUtils.getUserInfo(userName);
        if(user==null){
            LoadQJUserInfo.fetchUserChatByID(mContext,userName, new LoadQJUserInfo.UserCallBack() {
                @Override
                @SuppressLint("LongLogTag")
                public void success(EaseUser user) {
                    count++;
                    users.add(user);
                    Log.i("GroupDeletekContactsActivity","count:"+count);
                    if(count == existMembers.size()){
                        setAdapter(deleteDialog);
                    }else{
                        int d = count;
                        if(count>=existMembers.size()){
                            d = count - existMembers.size();
                        }
                        String cuserName = existMembers.get(d);
                        getUserInfo(cuserName,deleteDialog);
                    }
                }
            });
        } else {
            count++;
            users.add(user);
            if(count == existMembers.size()){
                setAdapter(deleteDialog);
            }else{
                String cuserName = existMembers.get(count);
                getUserInfo(cuserName,deleteDialog);
            }
        }
    }

    /**
     * Parallel load. Each cached member is added at once and each uncached one becomes a pool
     * task. setAdapter is called after every resolution but binds only when the last one arrives.
     * Users therefore accumulate in completion order, which setAdapter's sort then replaces.
     */
    private void refreshAdater(boolean isDialog){
        count = 0;
        if(existMembers==null){
            existMembers = new ArrayList<>();
        }
        users = new ArrayList<>();
        final ProgressDialog deleteDialog = new ProgressDialog(GroupDeletekContactsActivity.this);
        deleteDialog.setMessage(getResources().getString(R.string.Are_group_member));
        deleteDialog.setCanceledOnTouchOutside(false);
        if(isDialog){
            deleteDialog.show();
        }else{
            deleteDialog.cancel();
        }

        for (int i = 0 ; i < existMembers.size() ; i++){
            int d = i;
            if(i>=existMembers.size()){
                d = i - existMembers.size();
            }
            final String userName = existMembers.get(d);
            EaseUser user = EaseUserUtils.getUserInfo(userName);
            if(user==null){
                // 通过线程池加载用户信息
                sExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The pool task only posts the fetch to the UI thread, so the fetch call
                        // itself starts on the main thread. Its success result is posted back
                        // again before setAdapter runs.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadQJUserInfo.fetchUserChatByID(mContext,userName, new LoadQJUserInfo.UserCallBack() {
                                    @Override
                                    public void success(EaseUser user) {
                                        count++;
                                        users.add(user);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                setAdapter(deleteDialog);
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }else{
                // A cached hit counts immediately. When every member is cached, the setAdapter
                // call in the last iteration is the one that binds.
                count++;
                users.add(user);
                setAdapter(deleteDialog);
            }

        }
    }

    /**
     * Does nothing until every member is resolved. Then it closes the dialog, sorts, and binds.
     * Users are ordered by initial letter and then by nick. A null user or a null initial sorts
     * after the rest.
     */
    private void setAdapter(final ProgressDialog deleteDialog){
        // Among differing initials, "#" sorts after every other letter; equal initials fall back
        // to comparing nicks. For initials A, #, B the order is A, B, #. Each bind creates a fresh
        // adapter, so earlier checkbox flags are dropped, but checkMembers survives and restores
        // them as rows are shown.
        if(count == existMembers.size()){
            if(deleteDialog!=null){
                deleteDialog.cancel();
            }
            //对list进行排序
            Collections.sort(users, new Comparator<EaseUser>() {

                @Override
                public int compare(EaseUser lhs, EaseUser rhs) {
                    if(lhs != null && rhs != null){
                        if(lhs.getInitialLetter() != null && rhs.getInitialLetter() != null ){
                            if( lhs.getInitialLetter().equals(rhs.getInitialLetter())){
                                return  lhs.getNick().compareTo(rhs.getNick());
                            }else{
                                if("#".equals(lhs.getInitialLetter())){
                                    return 1;
                                }else if("#".equals(rhs.getInitialLetter())){
                                    return -1;
                                }
                                return lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
                            }

                        }else if(lhs.getInitialLetter() != null){
                            return -1;
                        }else if(rhs.getInitialLetter() != null){
                            return 1;
                        }else{
                            return 0;
                        }
                    }else if(lhs != null){
                        return -1;
                    }else if(rhs != null){
                        return 1;
                    }else{
                        return 0;
                    }
                }
            });
            contactAdapter = new DeleteContactAdapter(mContext, R.layout.em_row_contact_with_checkbox,users);
            listView.setAdapter(contactAdapter);
        }
    }


    /**
     * 获取选中的item,即要删除的成员
     */
    public List<String> getToBeAddMembers() {
        // Returns an empty list before the adapter is bound. Otherwise only positions whose flag
        // was written during a bind count; for sorted users [a, b] with b flagged, the result is
        // [b].
        List<String> members = new ArrayList<String>();


        if (contactAdapter == null) {
            return members;
        }
        int length = contactAdapter.isCheckedArray.length;

        for (int i = 0; i < length; i++) {
            String username = contactAdapter.getItem(i).getUsername();
            if (contactAdapter.isCheckedArray[i]) {
                members.add(username);
            }
        }
        return members;
    }

    /**
     * Removal handler taking the clicked view. It proceeds only with a non-empty selection and
     * otherwise prompts with a toast.
     */
    public void save(View view){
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
        final String st2 = getResources().getString(R.string.Are_removed);
        final ProgressDialog deleteDialog = new ProgressDialog(GroupDeletekContactsActivity.this);
        deleteDialog.setMessage(st2);
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.show();
        // Removal runs on a new thread, so the network calls stay off the UI thread.
        new Thread(new Runnable() {
            public void run() {
                // Members are removed in order, and each one is dropped from existMembers right
                // after its removal returns. An exception ends the loop, leaving earlier members
                // removed and later ones in place.
                try {

                    //网络方式删除群成员
                    for (int i = 0; i < members.size(); i++) {
                        String username = members.get(i);
                        EMClient.getInstance().groupManager().removeUserFromGroup(groupId, username);
                        existMembers.remove(username);
                    }
                    // On success the screen closes with RESULT_OK, posted to the UI thread.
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
     * Reruns the parallel load with the dialog cancelled instead of shown.
     */
    private void refreshMembers() {
        refreshAdater(false);
    }

    /**
     * Adds selection to the library's contact row: the base class builds the row and this subclass
     * binds the checkbox. isCheckedArray holds one flag per profile and is sized when setAdapter
     * builds the adapter.
     */
    private class DeleteContactAdapter extends EaseContactAdapter {
        private boolean[] isCheckedArray;

        public DeleteContactAdapter(Context context, int resource, List<EaseUser> users) {
            super(context, resource, users);
            isCheckedArray = new boolean[users.size()];
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View view = super.getView(position, convertView, parent);
            final String username = getItem(position).getUsername();
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            ImageView imageView = (ImageView) view.findViewById(R.id.avatar);
            TextView nameTextview = (TextView) view.findViewById(R.id.name);

            if (checkBox != null) {
                // Set on every bind, before the setChecked calls below, so the callback those
                // calls fire refers to this row's username and position rather than a recycled
                // view's earlier member. It always forces the box to the checkMembers state.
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

                if (checkMembers.contains(username)) {
                    checkBox.setChecked(true);
                    isCheckedArray[position] = true;
                } else {
                    checkBox.setChecked(isCheckedArray[position]);
                }
            }
            return view;
        }

    }
}
