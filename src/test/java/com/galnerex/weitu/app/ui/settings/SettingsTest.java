/*
 * Exercises settings and nearby screens under Robolectric against the replacement server. A
 * published newer version is offered in a popup, and UpdateService, built from the captured
 * intent, downloads it to the app's downloads folder. The sound and vibration choices persist
 * across activity instances. Two ContentProvider subclasses registered under the contacts
 * authority feed PhoneFriendActivity, whose list is grouped under initial letters and whose invite
 * button opens a text message; a refused contacts permission closes that screen. A list loaded
 * without a session shows the error page, which loads again after login.
 */
package com.galnerex.weitu.app.ui.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.etsy.android.grid.StaggeredGridView;
import com.galnerex.galnerex.wallpager.service.UpdateService;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.ui.user.MWTImageFlowActivity;
import com.galnerex.weitu.app.ui.user.ProfileFollowTest;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

/** Settings, inviting phone contacts and retrying from the error page. */
@Config(qualifiers = "w400dp-h3000dp")
public class SettingsTest extends AppTest {

    /** Settings offer the newer version the server has, and the update service downloads it. */
    @Test
    public void checksForAnUpdateAndDownloadsIt() throws Exception {
        // A fixed seed gives the same 40000 bytes on every run, and the byte-by-byte compare at
        // the end shows the saved file is exactly what the server published.
        byte[] apk = new byte[40000];
        new Random(7).nextBytes(apk);
        // Publishing a version newer than the installed one is what makes the check offer an
        // update.
        ReplacementServer.publishVersion("1.0.3", apk);

        MWTSettingsActivity a = Robolectric.buildActivity(MWTSettingsActivity.class).setup().get();
        // The screen shows the installed version, which is older than the published one.
        assertTrue(texts(a.getWindow().getDecorView()).contains("1.0.2"));
        a.findViewById(R.id.settings_check_version).performClick();
        // The version check goes over the network, so the popup shows only later.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow offer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(offer.isShowing());
        assertTrue(texts(offer.getContentView()).contains("发现新版本"));
        offer.getContentView().findViewById(R.id.tv_sure).performClick();
        // Confirming closes the offer before the service starts.
        assertFalse(offer.isShowing());

        // The download is started as a service by action; resolveService proves the manifest
        // declares a service for it, since an implicit intent that matches nothing starts nothing
        // on a device.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.galnerex.galnerex.wallpager.service.UpdateService", start.getAction());
        assertEquals("http://api.gallery.example:8090/files/apk/gallery-1.0.3.apk", start.getStringExtra("url"));
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveService(start, 0));

        // Robolectric does not run started services, so the test builds UpdateService from the
        // same intent and delivers a start command with start id 1.
        UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
        // The saved name is the last segment of the download URL, inside the app's external
        // downloads directory.
        final File saved = new File(service.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "gallery-1.0.3.apk");
        waitFor(() -> saved.isFile());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        assertEquals("新版本已下载：" + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }

    /** The message sound and vibration choices are kept. */
    @Test
    public void keepsMessageSoundAndVibration() {
        MWTSettingsActivity a = Robolectric.buildActivity(MWTSettingsActivity.class).setup().get();
        CheckBox sound = (CheckBox) a.findViewById(R.id.settings_sound);
        assertTrue(sound.isChecked());
        // Sound starts checked and one click turns it off; a new instance then shows the change
        // was stored, while vibration keeps its default.
        sound.performClick();
        a.finish();

        MWTSettingsActivity again = Robolectric.buildActivity(MWTSettingsActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.settings_sound)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.settings_vibrator)).isChecked());
    }

    /** The phone's contacts, as the contacts provider gives them. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider ready; it has no state to set up.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its uri, selection or order, returns the same three rows: two
            // numbers out of name order and one row with an empty number.
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            c.addRow(new Object[] {"Zoe", "13900000003"});
            c.addRow(new Object[] {"Amy", "13900000001"});
            // The empty number keeps this row out of the list, which the test expects to hold only
            // two contacts.
            c.addRow(new Object[] {"Nobody", ""});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider is read-only: writes change nothing and report null or zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The phone's contacts are listed by letter, and inviting one opens a text message to them. */
    @Test
    public void invitesPhoneContactsByTextMessage() {
        loginAs("linjian", "123456");
        // Registering under ContactsContract.AUTHORITY sends the activity's contact queries to
        // this provider.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        // Granting READ_CONTACTS beforehand lets the screen read the contacts at once instead of
        // waiting for a permission answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        PhoneFriendActivity a = Robolectric.buildActivity(PhoneFriendActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // The rows are sorted by name with a letter header over each, so Amy under A comes before
        // Zoe under Z even though Zoe is first in the cursor.
        assertEquals("A\nAmy\n13900000001\n邀请\nZ\nZoe\n13900000003\n邀请\n", texts(list));

        // Child 1 is Zoe's row, so the message is addressed to her number.
        list.getChildAt(1).findViewById(R.id.invite).performClick();
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("smsto:13900000003", sms.getDataString());
        // The message body carries the app's web address.
        assertTrue(sms.getStringExtra("sms_body").contains("http://app.example"));
    }

    /** The phone's contacts, one of them saved with a space before the name. */
    public static class SpacedContacts extends PhoneContacts {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the query is replaced; the other provider methods are inherited.
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            c.addRow(new Object[] {" Bob", "13900000002"});
            return c;
        }
    }

    /** A contact whose name begins with a space is listed under "#". */
    @Test
    public void listsAContactWhoseNameBeginsWithASpace() {
        Robolectric.setupContentProvider(SpacedContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        PhoneFriendActivity a = Robolectric.buildActivity(PhoneFriendActivity.class).setup().get();
        // A leading space gives no letter to group by, so the row falls under the # header and its
        // shown name keeps the space.
        assertEquals("#\n Bob\n13900000002\n邀请\n", texts(a.findViewById(R.id.list)));
    }

    /** When the user refuses leave to read the contacts the screen says so and closes. */
    @Test
    public void contactsNeedPermission() {
        // No permission is granted here; the refusal is delivered straight to the callback with
        // request code 1.
        PhoneFriendActivity a = Robolectric.buildActivity(PhoneFriendActivity.class).setup().get();
        a.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_CONTACTS},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("没有读取通讯录的权限", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    /** A list that failed to load (here the session is gone) shows the error page; after logging in, tapping it loads again. */
    @Test
    public void retriesFromTheErrorPage() {
        // Logging out first makes the list request fail for want of a session.
        ProfileFollowTest.logOut();
        MWTImageFlowActivity a = Robolectric.buildActivity(MWTImageFlowActivity.class,
                new Intent().putExtra("type", MWTImageFlowActivity.TYPE_COMMENTED).putExtra("userID", 101)).setup().get();
        final View error = a.findViewById(R.id.image_flow_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertTrue(texts(error).contains("点击刷新"));

        // Logging in before the retry lets the second request succeed; the tap goes to the error
        // page's first child.
        loginAs("linjian", "123456");
        ((ViewGroup) error).getChildAt(0).performClick();
        final StaggeredGridView grid = (StaggeredGridView) a.findViewById(R.id.water_flow_grid);
        // The reload brings one picture and hides the error page.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals(View.GONE, error.getVisibility());
    }
}
