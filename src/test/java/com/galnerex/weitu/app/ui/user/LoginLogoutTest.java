/*
 * Checks one logout from the settings screen. After logging in and placing a file at the image
 * cache path, confirming the logout dialog must start the login hub, clear the auth and user
 * managers and the stored cookie, and delete that file. A settings screen opened afterwards must
 * not show the logout entry, because a guest has nothing to log out from.
 */
package com.galnerex.weitu.app.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.model.MWTAuthManager;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.ui.settings.MWTSettingsActivity;
import com.galnerex.weitu.app.utils.CookieStoreManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Logging out from the settings forgets the login everywhere and shows the login hub. */
public class LoginLogoutTest extends AppTest {

    @Test
    public void logoutClearsTheLoginAndOpensTheHub() throws Exception {
        loginAs("linjian", "123456");
        // The file is created first, so the check after logout proves it was deleted and not
        // merely never written.
        File avatarCache = new File(Environment.getExternalStorageDirectory(),
                "com.galnerex/weitu/imageloader/temporary_holder.jpg");
        avatarCache.getParentFile().mkdirs();
        avatarCache.createNewFile();

        MWTSettingsActivity settings = Robolectric.buildActivity(MWTSettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_logout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper to run the work posted by the confirm button before any results
        // are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The hub intent is read from the application's started activities, not from the settings
        // screen's.
        Intent hub = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WeiTuLogInActivity.class.getName(), hub.getComponent().getClassName());
        assertFalse(MWTAuthManager.getInstance().isAuthenticated());
        assertNull(MWTUserManager.getInstance().getmCurrentUser());
        assertEquals("", CookieStoreManager.getInstall(settings).getCookie());
        assertFalse("the cached avatar is deleted", avatarCache.exists());

        MWTSettingsActivity again = Robolectric.buildActivity(MWTSettingsActivity.class).setup().get();
        assertFalse("no logout for a guest", again.findViewById(R.id.settings_logout).isShown());
    }
}
