/*
 * Robolectric tests of chat: a message passed between two accounts, the chat user page, starting a
 * group and removing a member, the incoming-call receiver, and what happens when the account logs
 * in elsewhere or is removed. The @Before method logs chat out, so each test starts with no chat
 * session. loginWithChat logs in to the app, then to chat, and waits for the chat callback. Shared
 * static helpers open activities, follow the next started intent after checking its class, read
 * screen text, and send a message and wait for it. Several tests switch accounts midway by logging
 * chat out and back in.
 */
package com.zalmevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.galnerex.galnerex.wallpager.ui.MQJMainActivity;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.protocol.MWTError;
import com.galnerex.weitu.app.ui.message.NewWeiTu_Message_Activity;
import com.galnerex.weitu.app.ui.user.ChitChatLogin;
import com.galnerex.weitu.app.ui.user.Copyof_MWTUserInfoEditActivity;
import com.galnerex.weitu.app.ui.user.WeiTuLogInActivity;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.OtherDevice;
import com.zalmevik.receiver.CallReceiver;
import com.zalmevik.ui.ChatActivity;
import com.zalmevik.ui.ChatUserInfoActivity;
import com.zalmevik.ui.GroupDeleteContactsActivity2;
import com.zalmevik.ui.GroupPickContactsActivity;
import com.zalmevik.utils.ParseMd5;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Chat and the chat-account conflict, against the chat stand-in. */
public class ChatTest extends AppTest {

    /**
     * Logs chat out before each test, so a session left by an earlier test cannot affect logins or
     * the call receiver.
     */
    @Before
    public void chatLoggedOut() {
        EMClient.getInstance().logout(false, null);
    }

    /** Logs in to the app and then to chat, as the login screen does (ChitChatLogin). */
    public static void loginWithChat(String user) {
        loginAs(user, "123456");
        // A one-element array lets the anonymous callback set a flag the lambda can read. A
        // failure leaves the flag false, so the wait does not end.
        final boolean[] done = new boolean[1];
        // The app login above must come first; the chat login runs after it.
        ChitChatLogin.getInstall(RuntimeEnvironment.getApplication()).Login(new MWTCallback() {
            @Override
            public void success() {
                done[0] = true;
            }

            @Override
            public void failure(MWTError error) {
            }
        });
        waitFor(() -> done[0]);
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Pops the next intent started by from, checks its target class, and builds that activity from
     * the same intent so its extras carry over.
     */
    public static <T extends Activity> T openNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    public static String screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    public static ChatActivity openChat(String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("isAppStart", 1);
        return open(ChatActivity.class, intent);
    }

    /**
     * Waits until the sent text is on the chat screen before returning, so callers can rely on the
     * message being there.
     */
    public static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
        waitFor(() -> screen(chat).contains(text));
    }

    /** A message typed in one account's chat shows in the other account's list and chat. */
    @Test
    public void messageReachesTheOtherAccount() {
        loginWithChat("linjian");
        ChatActivity chat = openChat("qj102");
        // Waits for the other user's name, which is looked up and shown asynchronously.
        waitFor(() -> screen(chat).contains("海边的猫"));
        send(chat, "你好，海边");
        // The name looked up for the title is kept in the chat user table, readable through the provider.
        Cursor c = chat.getContentResolver().query(Uri.parse("content://com.galnerex.galnerex.wallpager.chatuser/user"),
                null, null, new String[]{"qj102"}, null);
        // The query passes "qj102" as its only selection argument and no selection string. A row
        // with the looked-up username must come back.
        assertTrue(c.moveToFirst());
        assertEquals("海边的猫", c.getString(c.getColumnIndex("username")));
        c.close();

        // Logs chat out before logging in as the receiving account, so the second chat login does
        // not meet an existing session.
        EMClient.getInstance().logout(false, null);
        loginWithChat("haibian");
        NewWeiTu_Message_Activity centre = open(NewWeiTu_Message_Activity.class, new Intent());
        // The trailing "\n" means "林间" must end a line of screen text; the message text must be
        // present too.
        waitFor(() -> screen(centre).contains("林间\n") && screen(centre).contains("你好，海边"));
        ListView list = (ListView) centre.findViewById(R.id.list);
        // The first conversation row is expected to be the one from "林间". Its click starts the
        // chat that openNext follows.
        shadowOf(list).performItemClick(0);
        ChatActivity reply = openNext(centre, ChatActivity.class);
        waitFor(() -> screen(reply).contains("你好，海边") && screen(reply).contains("林间"));

        // The sender's avatar opens the sender's profile through the chat user-info receiver.
        ListView messages = (ListView) reply.findViewById(R.id.message_list);
        // The last visible row is the newest message, the one received from "林间".
        messages.getChildAt(messages.getChildCount() - 1).findViewById(R.id.iv_userhead).performClick();
        // The profile is started from the application context, so its shadow is watched. peek
        // leaves the intent queued for the get below.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Copyof_MWTUserInfoEditActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("101", profile.getStringExtra("ARG_USER_ID"));
    }

    /** The chat user page shows the user, reports them, opens their profile and clears the history. */
    @Test
    public void chatUserDetails() {
        loginWithChat("linjian");
        ChatActivity chat = openChat("102");
        send(chat, "今天拍到了雾");
        chat.findViewById(R.id.right_layout).performClick();
        ChatUserInfoActivity info = openNext(chat, ChatUserInfoActivity.class);
        waitFor(() -> screen(info).contains("海边的猫"));

        info.findViewById(R.id.report).performClick();
        waitFor(() -> "投诉成功！".equals(ShadowToast.getTextOfLatestToast()));

        info.findViewById(R.id.user_item).performClick();
        Intent profile = shadowOf(info).getNextStartedActivity();
        assertEquals(NewOtherUserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("102", profile.getStringExtra("userID"));

        info.findViewById(R.id.clear_all_history).performClick();
        // Confirms the clear-history dialog. Idling the main looper runs the posted work before
        // the conversation is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(EMClient.getInstance().chatManager().getConversation("qj102"));
    }

    /** A group started from the chat user page, then a member removed in the member grid. */
    @Test
    public void groupFromChatUserPageAndMemberRemoved() {
        loginWithChat("linjian");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatUserInfoActivity.class);
        intent.putExtra("userId", "qj102");
        ChatUserInfoActivity info = open(ChatUserInfoActivity.class, intent);
        info.findViewById(R.id.add_user).performClick();
        GroupPickContactsActivity pick = openNext(info, GroupPickContactsActivity.class);
        waitFor(() -> screen(pick).contains("海边的猫"));
        // The click creates the group asynchronously. The wait holds until the group chat has been
        // started.
        pick.findViewById(R.id.pick_button_del).performClick();
        waitFor(() -> shadowOf(pick).peekNextStartedActivity() != null);
        ChatActivity group = openNext(pick, ChatActivity.class);
        // The new group's id arrives in the chat intent's userId extra, then it is checked for two
        // members.
        String groupId = group.getIntent().getStringExtra("userId");
        assertEquals(2, EMClient.getInstance().groupManager().getGroup(groupId).getMembers().size());

        Intent members = new Intent(RuntimeEnvironment.getApplication(), GroupDeleteContactsActivity2.class);
        members.putExtra("groupId", groupId);
        GroupDeleteContactsActivity2 grid = open(GroupDeleteContactsActivity2.class, members);
        waitFor(() -> screen(grid).contains("海边的猫"));
        ListView list = (ListView) grid.findViewById(R.id.list);
        // The row to click is taken from the order of the group's members, so the grid is expected
        // to list them in the same order.
        int row = EMClient.getInstance().groupManager().getGroup(groupId).getMembers().indexOf("qj102");
        shadowOf(list).performItemClick(row);
        grid.findViewById(R.id.btn_delete_members).performClick();
        // The member screen finishes after deleting, so waiting on isFinishing waits for the
        // removal to complete.
        waitFor(grid::isFinishing);
        assertEquals(1, EMClient.getInstance().groupManager().getGroup(groupId).getMembers().size());
    }

    /** An incoming-call broadcast is noted only while chat is logged in. */
    @Test
    public void incomingCallIsNotedWhenLoggedIn() {
        // An explicit broadcast to CallReceiver. Sent before any chat login, it must log nothing
        // under the receiver's tag; after login, exactly one entry.
        Intent call = new Intent(RuntimeEnvironment.getApplication(), CallReceiver.class);
        call.putExtra("from", "qj102");
        call.putExtra("type", "voice");
        RuntimeEnvironment.getApplication().sendBroadcast(call);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("CallReceiver").isEmpty());
        loginWithChat("linjian");
        RuntimeEnvironment.getApplication().sendBroadcast(call);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("CallReceiver").size());
    }

    /**
     * A second login of the account elsewhere brings up the main screen's conflict dialog, then
     * the login screen; a removed account brings up the main screen for its dialog too.
     */
    @Test
    public void loginElsewhereShowsTheConflictDialog() {
        loginWithChat("linjian");
        // Logs the same chat account in from another device, with a password built from "101" by
        // ParseMd5. This should end the local chat session.
        assertTrue(OtherDevice.login("qj101", ParseMd5.parseStrToMd5U32("101")));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MQJMainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("conflict", false));
        assertFalse(EMClient.getInstance().isLoggedInBefore());

        // Opening the main screen with the conflict intent should show the conflict dialog at
        // once.
        MQJMainActivity main = open(MQJMainActivity.class, intent);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.connect_conflict), shadowOf(dialog).getMessage().toString());
        // Drains what the main screen started while opening, so the check below sees only what the
        // dialog's button starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen itself started
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WeiTuLogInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The account removed on the server brings the main screen with "account_removed".
        loginWithChat("linjian");
        // Drains intents left from the first half, so the wait below ends only on the intent
        // caused by the removal.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // started before
        }
        OtherDevice.removeAccount("qj101");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getBooleanExtra("account_removed", false));
    }
}
