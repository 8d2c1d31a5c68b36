/*
 * Tests for the message centre, driven through the ChatTest helpers and with the chat client
 * logged out before each test. request turns one CircleManager call into a blocking step by
 * waiting for its onSuccess. groupWithTheCat builds a group from the centre's "+" popup and
 * returns its chat, which the group tests reuse. rowOf turns a visible row's text into its child
 * index, which the tests pass to performItemClick as the position. The tests cover prompts from
 * another user, deleting a conversation, contacts and group members, and a delete tapped before
 * the members load.
 */
package com.galnerex.weitu.app.ui.message;

import static com.zalmevik.ChatTest.loginWithChat;
import static com.zalmevik.ChatTest.open;
import static com.zalmevik.ChatTest.openChat;
import static com.zalmevik.ChatTest.openNext;
import static com.zalmevik.ChatTest.screen;
import static com.zalmevik.ChatTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.protocol.recognitionService.CircleManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.ui.asset.MWTAssetActivity;
import com.galnerex.weitu.app.ui.circle.CircleSingleActivity;
import com.galnerex.weitu.app.ui.user.ProfileFollowTest;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.hyphenate.chat.EMClient;
import com.zalmevik.ui.ChatActivity;
import com.zalmevik.ui.ContactListActivity;
import com.zalmevik.ui.GroupDeletekContactsActivity;
import com.zalmevik.ui.GroupPickContactsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The message centre (NewWeiTu_Message_Activity with ConversationListFragment). */
public class MessageCentreTest extends AppTest {

    @Before
    public void chatLoggedOut() {
        // Each test starts with no chat session, so its own loginWithChat decides which chat user
        // is active.
        EMClient.getInstance().logout(false, null);
    }

    /** Runs one request of the logged-in user through the app's CircleManager and waits for its answer. */
    private static void request(java.util.function.Consumer<OnAsyncHttpResultListener> call) {
        // A one-element array lets the anonymous listener set the flag, since a captured local
        // must be effectively final.
        final boolean[] done = new boolean[1];
        call.accept(new OnAsyncHttpResultListener() {
            @Override
            public void onSuccess(String json) {
                done[0] = true;
            }

            @Override
            public void onFailure(int code, String message) {
                // A failed request throws straight away instead of leaving waitFor to wait for a
                // success that never comes.
                throw new AssertionError(message);
            }

            // A cached answer is ignored; only onSuccess ends the wait.
            @Override
            public void onCache(int code, String json) {
            }
        });
        waitFor(() -> done[0]);
    }

    /** Makes a group with 海边的猫 from the centre's menu and opens its chat. */
    private static ChatActivity groupWithTheCat(NewWeiTu_Message_Activity centre) {
        // iv_share opens the "+" popup, and rl_msgpopgroup is its group entry.
        centre.findViewById(R.id.iv_share).performClick();
        popupItem(R.id.rl_msgpopgroup).performClick();
        GroupPickContactsActivity pick = openNext(centre, GroupPickContactsActivity.class);
        waitFor(() -> screen(pick).contains("海边的猫"));
        ListView pickList = (ListView) pick.findViewById(R.id.list);
        // The child index from rowOf is used as the adapter position, and the two agree only while
        // the list shows its first row at the top.
        shadowOf(pickList).performItemClick(rowOf(pickList, "海边的猫"));
        // In the pick screen this button ends the pick and starts the group with the chosen
        // contact.
        pick.findViewById(R.id.pick_button_del).performClick();
        // The chat opens only once the group has been created, so the test waits for that start
        // before opening it.
        waitFor(() -> shadowOf(pick).peekNextStartedActivity() != null);
        return openNext(pick, ChatActivity.class);
    }

    /**
     * Only the rows laid out as children are searched; the first row whose texts contain the text
     * wins, and none found is an AssertionError.
     */
    private static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError(text + " not in the list");
    }

    private static View popupItem(int id) {
        // The most recent popup shown in the application, which is the menu opened just before.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return pop.getContentView().findViewById(id);
    }

    /**
     * Another user's follow and likes arrive as one prompt row once the login broadcast
     * refreshes the open list; the row opens the prompts, each opening the profile, picture or post.
     */
    @Test
    public void promptsShowAndOpenTheirTargets() {
        loginWithChat("linjian");
        // The centre is opened while linjian is logged in to chat, so it is already showing when
        // the prompts arrive.
        ActivityController<NewWeiTu_Message_Activity> controller =
                Robolectric.buildActivity(NewWeiTu_Message_Activity.class).setup();
        NewWeiTu_Message_Activity centre = controller.get();

        // The follow and the two likes are sent as guangying, one request at a time, each waited
        // for before the next.
        loginAs("guangying", "123456");
        CircleManager manager = CircleManager.getInstall(RuntimeEnvironment.getApplication());
        request(l -> manager.getFollow(101, l));
        request(l -> manager.getImageLike(1002, 1, l));
        request(l -> manager.getLike(2001, l));
        // Logging linjian in to chat again sends the login broadcast that refreshes the open list.
        loginWithChat("linjian");
        waitFor(() -> screen(centre).contains("光影器材"));
        ListView list = (ListView) centre.findViewById(R.id.list);
        int row = rowOf(list, "光影器材");
        TextView unread = (TextView) list.getChildAt(row).findViewById(R.id.unread_msg_number);
        // The three requests come in as one 光影器材 row with an unread count of 3.
        assertEquals("3", unread.getText().toString());

        shadowOf(list).performItemClick(row);
        ChatActivity prompts = openNext(centre, ChatActivity.class);
        ListView rows = (ListView) prompts.findViewById(R.id.message_list);
        // The prompts show in the order they were sent: follow, picture like, post like.
        waitFor(() -> rows.getChildCount() == 3);
        assertEquals("关注了你!查看>", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_chatcontent)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.tv_chatcontent).performClick();
        Intent profile = shadowOf(prompts).getNextStartedActivity();
        assertEquals(NewOtherUserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("103", profile.getStringExtra("userID"));
        assertEquals("喜欢了你的照片!查看>", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_chatcontent)).getText().toString());
        rows.getChildAt(1).findViewById(R.id.tv_chatcontent).performClick();
        Intent picture = shadowOf(prompts).getNextStartedActivity();
        assertEquals(MWTAssetActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals("1002", picture.getStringExtra("ARG_ASSETID"));
        rows.getChildAt(2).findViewById(R.id.tv_chatcontent).performClick();
        Intent post = shadowOf(prompts).getNextStartedActivity();
        assertEquals(CircleSingleActivity.class.getName(), post.getComponent().getClassName());
        // getLongExtra falls back to -1, so a missing DynamicDataId fails the check.
        assertEquals(2001, post.getLongExtra("DynamicDataId", -1));

        // Opening the row marked it read.
        controller.pause().resume();
        waitFor(() -> list.getChildAt(rowOf(list, "光影器材")).findViewById(R.id.unread_msg_number).getVisibility() != View.VISIBLE);
    }

    /** "Delete messages" in a chat row's context menu removes the row and its messages. */
    @Test
    public void deleteAConversation() {
        loginWithChat("linjian");
        // The message is sent first so that the centre opens with a conversation with qj102 to
        // delete.
        send(openChat("qj102"), "要删掉的消息");
        NewWeiTu_Message_Activity centre = open(NewWeiTu_Message_Activity.class, new Intent());
        waitFor(() -> screen(centre).contains("要删掉的消息"));
        ListView list = (ListView) centre.findViewById(R.id.list);
        View row = list.getChildAt(rowOf(list, "要删掉的消息"));
        row.performLongClick();
        // The long click opens the context menu as an AlertDialog, and the test waits for its two
        // items to be laid out before picking one.
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        waitFor(() -> menu.getChildCount() == 2);
        shadowOf(menu).performItemClick(rowOf(menu, centre.getString(R.string.delete_message)));
        waitFor(() -> !screen(centre).contains("要删掉的消息"));
        // Beyond the row, the conversation itself is gone from the chat client.
        assertNull(EMClient.getInstance().chatManager().getConversation("qj102"));
    }

    /** Contacts from the "+" popup open a chat; a group started there loses a member in the member list. */
    @Test
    public void contactsAndGroupChat() {
        loginWithChat("linjian");
        NewWeiTu_Message_Activity centre = open(NewWeiTu_Message_Activity.class, new Intent());
        centre.findViewById(R.id.iv_share).performClick();
        popupItem(R.id.rl_msgpopbook).performClick();
        ContactListActivity contacts = openNext(centre, ContactListActivity.class);
        waitFor(() -> screen(contacts).contains("海边的猫"));
        ListView contactList = (ListView) contacts.findViewById(R.id.list);
        shadowOf(contactList).performItemClick(rowOf(contactList, "海边的猫"));
        // Tapping the 海边的猫 contact opens a chat whose userId is qj102, the id the member checks
        // below rely on.
        assertEquals("qj102", openNext(contacts, ChatActivity.class).getIntent().getStringExtra("userId"));

        ChatActivity group = groupWithTheCat(centre);
        String groupId = group.getIntent().getStringExtra("userId");
        // The group chat must show qj101 before the test sends its message.
        waitFor(() -> screen(group).contains("qj101"));
        send(group, "大家好");

        // right_layout opens the group's member list.
        group.findViewById(R.id.right_layout).performClick();
        GroupDeletekContactsActivity members = openNext(group, GroupDeletekContactsActivity.class);
        waitFor(() -> screen(members).contains("海边的猫") && screen(members).contains("林间"));
        ListView memberList = (ListView) members.findViewById(R.id.list);
        shadowOf(memberList).performItemClick(rowOf(memberList, "海边的猫"));
        members.findViewById(R.id.pick_button_del).performClick();
        waitFor(members::isFinishing);
        // After the delete, one member is left, and it is not qj102.
        assertEquals(1, EMClient.getInstance().groupManager().getGroup(groupId).getMembers().size());
        assertFalse(EMClient.getInstance().groupManager().getGroup(groupId).getMembers().contains("qj102"));
    }

    /** Backing out of the member loading and tapping delete before the members come asks for a pick. */
    @Test
    public void deleteTappedWhileMembersLoad() {
        // A logout empties the local chat contacts, so the members are looked up again.
        ProfileFollowTest.logOut();
        // Takes the login screen's start off the application's queue so that later reads of
        // started activities do not find it.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the login screen it opens
        loginWithChat("linjian");
        NewWeiTu_Message_Activity centre = open(NewWeiTu_Message_Activity.class, new Intent());
        ChatActivity group = groupWithTheCat(centre);
        group.findViewById(R.id.right_layout).performClick();
        // Started without running the main loop, so the members' lookups have not answered yet.
        GroupDeletekContactsActivity members = Robolectric.buildActivity(GroupDeletekContactsActivity.class,
                shadowOf(group).getNextStartedActivity()).create().start().resume().get();
        // Cancelling the latest dialog backs out of the member loading.
        ShadowDialog.getLatestDialog().cancel();
        members.findViewById(R.id.pick_button_del).performClick();
        // With no member picked, the delete only shows this toast.
        assertEquals("请选择要删除的联系人", ShadowToast.getTextOfLatestToast());
    }
}
