package com.galnerex.weitu.app.ui.circle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.galnerex.galnerex.wallpager.R;
import com.galnerex.galnerex.wallpager.ui.MQJMainActivity;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.ui.asset.ActivityViewPageImageInfo;
import com.galnerex.weitu.app.ui.photo.Bimp;
import com.galnerex.weitu.app.ui.user.LocalAlbumActivity;
import com.galnerex.weitu.app.ui.user.UpLoadPictureActivity;
import com.galnerex.weitu.app.utils.UpLoadPicService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.galnerex.weitu.app.protocol.CircleListData;
import com.galnerex.weitu.app.protocol.service.CircleListService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Helpers of the circle and topic tests: the circle tab of the main screen and list rows. */
public abstract class CircleTestBase extends AppTest {

    /** Logs out the way the app's settings do, which also forgets the user's local records. */
    public static void logout() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.galnerex.weitu.userLogout").setPackage(app.getPackageName()));
        idle();
    }

    /** Leaves the app as the next test expects it: logged out, and no tap just made. */
    @org.junit.After
    public void leaveLoggedOut() {
        logout();
        pause();
    }

    /** Lets posted work and layout passes run. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Waits until the square takes a new request: it drops one within two seconds (real time) of the one before. */
    public static void squareQuiet() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        try {
            java.lang.reflect.Field one = CircleListService.class.getDeclaredField("circlelistservice");
            java.lang.reflect.Field time = CircleListService.class.getDeclaredField("time");
            one.setAccessible(true);
            time.setAccessible(true);
            Object service = one.get(null);
            if (service != null) Thread.sleep(Math.max(0, time.getLong(service) + 2100 - System.currentTimeMillis()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the main screen, opens its circle tab and waits for the square feed. */
    public static MQJMainActivity openCircleTab() {
        squareQuiet();
        MQJMainActivity a = Robolectric.buildActivity(MQJMainActivity.class, new Intent()).setup().visible().get();
        a.findViewById(R.id.mqj_tab_circle).performClick();
        final ListView lv = square(a);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 4);
        return a;
    }

    /** Publishes the album's pictures under the title and tags through the circle tab's 发布, and runs the upload service the app starts. */
    public static void publish(MQJMainActivity a, String title, String... tags) throws InterruptedException {
        Robolectric.buildService(UpLoadPicService.class, publishIntent(a, title, tags)).create().startCommand(0, 1);
    }

    /** Publishes as {@link #publish} does, and returns the upload service's start without running it. */
    public static Intent publishIntent(MQJMainActivity a, String title, String... tags) throws InterruptedException {
        tap(a.findViewById(R.id.new_home_tab), "发布");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        Intent pick = started(a, LocalAlbumActivity.class);
        org.junit.Assert.assertEquals(2, pick.getIntExtra("com.galnerex.sourceInfo", 0));
        Bimp.tempSelectBitmap.clear();
        LocalAlbumActivity album = Robolectric.buildActivity(LocalAlbumActivity.class, pick).setup().visible().get();
        GridView grid = (GridView) album.findViewById(R.id.local_album_grid);
        for (int i = 0; i < grid.getCount(); i++) grid.performItemClick(null, i, i);
        album.findViewById(R.id.base_right_text).performClick();
        UpLoadPictureActivity upload = Robolectric.buildActivity(UpLoadPictureActivity.class, started(album, UpLoadPictureActivity.class)).setup().visible().get();
        ((EditText) upload.findViewById(R.id.upLoadEditor)).setText(title);
        EditText tagBox = (EditText) upload.findViewById(R.id.EditAddPictureTag);
        for (String tag : tags) {
            tagBox.setText(tag);
            tagBox.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        }
        waitASecond(); // the send button takes no second tap within a second
        upload.findViewById(R.id.base_right_text).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        org.junit.Assert.assertEquals(UpLoadPicService.UPLoadPicService, service.getAction());
        return service;
    }

    /** Taps picture `index` of the square's post showing the text until the pager opens (a post takes no tap before it has its id), and returns the pager's intent. */
    public static Intent openPicture(Activity a, String text, int index) {
        final Intent[] page = new Intent[1];
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            row(square(a), text).findViewById(R.id.circle_heroPager).findViewById(index).performClick();
            for (Intent i = shadowOf(a).getNextStartedActivity(); i != null && page[0] == null; i = shadowOf(a).getNextStartedActivity())
                if (i.getComponent() != null && ActivityViewPageImageInfo.class.getName().equals(i.getComponent().getClassName())) page[0] = i;
            return page[0] != null;
        });
        return page[0];
    }

    /**
     * Pulls the square down as a finger does, and waits until it shows what the server sent. Its
     * spinner ends its animation as drawing would on a phone (Robolectric draws nothing, so it never ends by itself).
     */
    public static void pullDown(Activity a) throws Exception {
        squareQuiet();
        View swipe = square(a);
        while (!(swipe instanceof android.support.v4.widget.SwipeRefreshLayout)) swipe = (View) swipe.getParent();
        View spinner = ((ViewGroup) swipe).getChildAt(0);
        List<CircleListData> before = posts(square(a));
        long t = android.os.SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 800; y += 40) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 800, 0));
        java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
        waitFor(() -> posts(square(a)) != before);
    }

    /** The server's ids of the pictures of the newest square post with that text (none when there is no such post). */
    public static List<Long> pictureIds(String text) {
        return pictureValues(text, "id");
    }

    /** One field (id, width) of each picture of the server's newest square post with that text (none when there is no such post). */
    public static List<Long> pictureValues(String text, String field) {
        List<Long> values = new ArrayList<Long>();
        for (JsonElement p : JsonParser.parseString(server("action/list/v1.5")).getAsJsonObject().getAsJsonArray("data"))
            if (values.isEmpty() && text.equals(p.getAsJsonObject().get("text").getAsString()))
                for (JsonElement i : JsonParser.parseString(p.getAsJsonObject().get("content").getAsString()).getAsJsonArray())
                    values.add(i.getAsJsonObject().get(field).getAsLong());
        return values;
    }

    /** The posts a square list shows. */
    public static List<CircleListData> posts(ListView lv) {
        return ((CircleAdapter) ((android.widget.HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).getmCircleListData();
    }

    /** The list of the square page. */
    public static ListView square(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.talentListView)).getRefreshableView();
    }

    /** Scrolls the list until a row showing the text is laid out, and returns that row. */
    public static View row(ListView lv, String text) {
        View r = shown(lv, text);
        if (r == null) throw new AssertionError("no row shows " + text);
        return r;
    }

    /** The laid-out row showing the text after scrolling to it, or null. */
    public static View shown(ListView lv, String text) {
        for (int p = 0; p < lv.getCount(); p++) {
            lv.setSelection(p);
            idle();
            idle();
            for (int i = 0; i < lv.getChildCount(); i++) {
                if (texts(lv.getChildAt(i)).contains(text)) return lv.getChildAt(i);
            }
        }
        return null;
    }

    /** Whether the row showing the text also shows the other text. */
    public static boolean shows(ListView lv, String text, String also) {
        View r = shown(lv, text);
        return r != null && texts(r).contains(also);
    }

    /** Waits out the app's guard that takes taps less than half a second apart as one. */
    public static void pause() {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the list item showing the text, as a finger on that row would. */
    public static void pick(ListView lv, String text) {
        View r = row(lv, text);
        int p = lv.getPositionForView(r);
        lv.performItemClick(r, p, lv.getItemIdAtPosition(p));
        idle();
    }

    /** Taps what shows the text: the view itself or its nearest parent that takes clicks. */
    public static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("nothing shows " + text + " in " + texts(root));
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** The visible text view showing exactly that text, or null. */
    public static android.widget.TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return (android.widget.TextView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.widget.TextView t = find(g.getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The text of the latest HUD or dialog. */
    public static String hud() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    /** Types into the latest popup's edit box and taps its button showing the label. */
    public static void send(String text, String label) {
        android.widget.PopupWindow p = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View box = p.getContentView();
        ((android.widget.EditText) first(box, android.widget.EditText.class)).setText(text);
        tap(box, label);
    }

    /** The first view of that class under v, or null. */
    public static View first(View v, Class<?> c) {
        if (c.isInstance(v)) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = first(g.getChildAt(i), c);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Comments on a post as the logged-in user does through the app's manager (test setup). */
    public static void comment(long actionId, String text) {
        final String[] done = new String[1];
        com.galnerex.weitu.app.protocol.recognitionService.CircleManager.getInstall(org.robolectric.RuntimeEnvironment.getApplication())
                .getCircleComment(actionId, text, new com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener() {
                    @Override
                    public void onSuccess(String json) {
                        done[0] = json;
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        done[0] = "failed " + message;
                    }

                    @Override
                    public void onCache(int code, String json) {
                    }
                });
        waitFor(() -> done[0] != null);
        if (!done[0].contains("\"success\":true")) throw new AssertionError(done[0]);
    }

    /** The started activity of that class, or fails. */
    public static Intent started(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        while (i != null && (i.getComponent() == null || !c.getName().equals(i.getComponent().getClassName()))) {
            i = shadowOf(a).getNextStartedActivity();
        }
        if (i == null) throw new AssertionError(c.getSimpleName() + " was not started");
        return i;
    }
}
