package com.galnerex.weitu.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;

import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.model.MWTAuthManager;
import com.galnerex.weitu.app.model.MWTUserManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** What the contest tests share: a tall screen, so a contest's header and its first entries are laid out together. */
@Config(qualifiers = "w360dp-h1400dp")
public abstract class ContestScreens extends AppTest {

    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * Starts the screen the activity last started, after checking which one it is. Like the system,
     * it hands the new screen its own copy of the extras (Robolectric would pass the same objects).
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, i);
        assertEquals(type.getName(), i.getComponent().getClassName());
        Parcel p = Parcel.obtain();
        try {
            i.writeToParcel(p, 0);
            p.setDataPosition(0);
            i = Intent.CREATOR.createFromParcel(p);
        } finally {
            p.recycle();
        }
        return Robolectric.buildActivity(type, i).setup().visible().get();
    }

    /** The contest detail for a contest id, as the contest list opens it. */
    static Activity_Info contest(String id) {
        Intent i = intent(Activity_Info.class);
        i.putExtra(Activity_Info.ACTIVITY_ID, id);
        return Robolectric.buildActivity(Activity_Info.class, i).setup().visible().get();
    }

    /** The child of a list or grid whose texts contain the text, or null. */
    static View row(AbsListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        return null;
    }

    /** The first ImageView under v that reacts to a tap. */
    static View tappableImage(View v) {
        if (v instanceof android.widget.ImageView && v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = tappableImage(((ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        return null;
    }

    /** The TextView under v showing exactly the text, or null. */
    static android.widget.TextView textView(View v, String text) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().equals(text)) return (android.widget.TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.widget.TextView c = textView(((ViewGroup) v).getChildAt(i), text);
                if (c != null) return c;
            }
        return null;
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The texts of the dialog shown last (alerts and the progress HUD's messages). */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || d.getWindow() == null ? "" : texts(d.getWindow().getDecorView());
    }

    /** Lets the main looper and the replies run for a while (for checks that something did not happen). */
    static void settle() {
        for (int i = 0; i < 25; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void logout() {
        MWTAuthManager.getInstance().logout();
        MWTUserManager.getInstance().logout();
    }
}
