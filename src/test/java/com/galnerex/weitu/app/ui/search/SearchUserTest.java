/*
 * Logs in, opens the contacts screen for a user id and follows its search box to SerachActivity,
 * then searches three times with the keyboard's search action: by part of a nickname, by a numeric
 * id, and by a word that matches nobody. A tap on a found row opens that user's page with the
 * user's id, the no-match message is read from the latest dialog while it shows, and the cancel
 * text finishes the screen.
 */
package com.galnerex.weitu.app.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.ui.home.HomeViews;
import com.galnerex.weitu.app.ui.user.ContactsActivity;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The user search from the contacts screen's search box. */
@Config(qualifiers = "w360dp-h1600dp")
public class SearchUserTest extends AppTest {

    @Test
    public void searchUsersByNameOrIdAndOpenOne() {
        loginAs("linjian", "123456");
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class,
                new Intent().putExtra("userID", "101")).setup().get();
        // The search box only starts the search activity, so the test builds it from the captured
        // intent.
        contacts.findViewById(R.id.rl_contacts_search).performClick();
        Intent open = shadowOf(contacts).getNextStartedActivity();
        assertEquals(SerachActivity.class.getName(), open.getComponent().getClassName());
        SerachActivity s = Robolectric.buildActivity(SerachActivity.class, open).setup().get();

        EditText box = (EditText) s.findViewById(R.id.etSearch);
        box.setText("海边");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> HomeViews.text(s.findViewById(R.id.lv_users), "海边的猫") != null);
        // The matched view is a label inside the row, so the loop climbs parents until it reaches
        // the row view with the row id, which takes the click.
        View row = HomeViews.text(s.findViewById(R.id.lv_users), "海边的猫");
        while (row.getId() != R.id.rl_searchitem) row = (View) row.getParent();
        row.performClick();
        Intent other = shadowOf(s).getNextStartedActivity();
        assertEquals(NewOtherUserActivity.class.getName(), other.getComponent().getClassName());
        // The row for the matched nickname carries user id 102, passed on as a string extra.
        assertEquals("102", other.getStringExtra("userID"));

        // by id
        box.setText("103");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> HomeViews.text(s.findViewById(R.id.lv_users), "光影器材") != null);

        // nobody
        box.setText("没有这个人");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // While no dialog is showing hud gives an empty string, so the wait holds until the
        // message dialog appears.
        waitFor(() -> hud().contains("亲，该用户不存在噢"));

        // cancel closes the screen
        s.findViewById(R.id.tv_serachcancel).performClick();
        waitFor(() -> s.isFinishing());
    }

    /**
     * Gives the text of the latest dialog only while it shows; an absent or dismissed dialog
     * yields an empty string, so old text never matches.
     */
    private static String hud() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }
}
