/*
 * Robolectric tests of the wallpaper screens: the home tab's category tiles, the full category
 * grid, a category's sub-category tabs, and the picture viewer's set-wallpaper and download
 * actions. Navigation is checked by draining started intents with next and comparing component
 * class names and extras. Lists fill asynchronously, so each test waits for content first. Some
 * rows are built directly through the adapter's getView instead of being read from the laid-out
 * list. The viewer helper opens PicwallpaperActivity on a fixed picture and waits for the bitmap
 * before any action.
 */
package com.galnerex.weitu.app.ui.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnerex.galnerex.wallpager.ui.MQJMainActivity;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.ui.wallpaper.Discovery.WallPaperDiscoveryActivity;
import com.galnerex.weitu.app.ui.wallpaper.WallPaperDetail.PicwallpaperActivity;
import com.galnerex.weitu.app.ui.wallpaper.WallpaperClassify.WallpaperClassifyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WallpaperTest extends AppTest {
    /**
     * Drains every intent the activity started and returns the last one that names a component, or
     * null if none does. Intents with no component are skipped. For example, a queue of [implicit
     * intent, WallpaperClassifyActivity] yields the second. Draining empties the queue, so a later
     * call sees only newer starts.
     */
    private static Intent next(Activity a) {
        Intent i, last = null;
        while ((i = shadowOf(a).getNextStartedActivity()) != null) if (i.getComponent() != null) last = i;
        return last;
    }

    /** The picture of the wallpaper category tile named so. */
    private static View category(View v, String name) {
        // Matches the title TextView by id and exact text, then returns the image view found from
        // its parent. contentEquals compares against the CharSequence directly.
        if (v instanceof TextView && v.getId() == R.id.tv_home01 && name.contentEquals(((TextView) v).getText()))
            return ((View) v.getParent()).findViewById(R.id.iv_home01);
        // Searches the view tree depth-first. The first match in child order wins.
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = category(((android.view.ViewGroup) v).getChildAt(i), name);
                if (f != null) return f;
            }
        return null;
    }

    /** The wallpaper tab shows the categories from the server; a category opens its page. */
    @Test
    public void wallpaperHomeShowsCategories() {
        MQJMainActivity a = Robolectric.buildActivity(MQJMainActivity.class).setup().get();
        a.findViewById(R.id.mqj_tab_wallpaper).performClick();
        android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) a.findViewById(R.id.lv_wallpaperhome)).getRefreshableView();
        final View[] tile = new View[1];
        // Category tiles sit in the list's header positions, so only those positions are built
        // through the adapter. The match is stored in a one-element array because the lambda
        // cannot assign a local variable.
        waitFor(() -> {
            for (int i = 0; i < list.getHeaderViewsCount(); i++)
                if ((tile[0] = category(list.getAdapter().getView(i, null, list), "自然")) != null) return true;
            return false;
        });
        tile[0].performClick();
        // next drains the queue, so the assertion sees the last component intent started. A
        // missing id extra reads as 0 and fails the check.
        Intent open = next(a);
        assertEquals(WallpaperClassifyActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("WALLPAPERCLASSIFYID", 0));
    }

    /** A row scrolled back into use for a category with fewer pictures opens none of the earlier category's. */
    @Test
    public void aReusedRowKeepsNoPictureOfTheRowBefore() {
        MQJMainActivity a = Robolectric.buildActivity(MQJMainActivity.class).setup().get();
        a.findViewById(R.id.mqj_tab_wallpaper).performClick();
        android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) a.findViewById(R.id.lv_wallpaperhome)).getRefreshableView();
        // Waits until exactly three content rows remain after headers and footers are excluded.
        waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);
        int first = list.getHeaderViewsCount();
        // 山水 has three pictures, 夜景 two; the list hands 夜景 the row 山水 had.
        View row = list.getAdapter().getView(first, null, list);
        // Passing row back as convertView for position first + 2 rebinds the same view, just as
        // the list recycles rows. The title check confirms the rebinding took place.
        assertEquals("夜景", ((TextView) list.getAdapter().getView(first + 2, row, list).findViewById(R.id.tv_hometv6)).getText().toString());
        // Empties the started-activity queue so that only what the next click starts is counted.
        next(a);
        row.findViewById(R.id.iv_603).performClick();
        // A null result means the click started no activity with a component.
        assertNull(next(a));
    }

    /** All categories, each opening its page. */
    @Test
    public void allCategories() {
        Activity a = Robolectric.buildActivity(WallPaperDiscoveryActivity.class).setup().get();
        android.widget.AbsListView grid = ((com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView) a.findViewById(R.id.discovery_GridView)).getRefreshableView();
        // Position 1 exists only once the adapter holds more than one item.
        waitFor(() -> grid.getAdapter().getCount() > 1);
        View city = grid.getAdapter().getView(1, null, grid);
        assertEquals("城市", ((TextView) city.findViewById(R.id.tv_classifyname)).getText().toString());
        city.findViewById(R.id.iv_discovery).performClick();
        assertEquals(WallpaperClassifyActivity.class.getName(), next(a).getComponent().getClassName());
    }

    /** A category's sub-categories as tabs, each with its pictures; a picture opens the viewer. */
    @Test
    public void categoryShowsSubCategoriesAndPictures() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), WallpaperClassifyActivity.class)
                .putExtra("WALLPAPERCLASSIFYID", 1).putExtra("WALLPAPERCLASSIFYNAME", "自然");
        Activity a = Robolectric.buildActivity(WallpaperClassifyActivity.class, in).setup().get();
        waitFor(() -> texts(a.getWindow().getDecorView()).contains("花卉"));
        // The first tab's pictures are on screen.
        waitFor(() -> a.findViewById(R.id.iv_imglistitem) != null && a.findViewById(R.id.iv_imglistitem).getGlobalVisibleRect(new android.graphics.Rect()));
        a.findViewById(R.id.iv_imglistitem).performClick();
        Intent open = next(a);
        assertEquals(PicwallpaperActivity.class.getName(), open.getComponent().getClassName());
        // The viewer gets the first sub-category's id, 11, with a default of 0 if the extra is
        // missing.
        assertEquals(11, open.getIntExtra("categoryId", 0));
        assertTrue(open.getStringExtra(PicwallpaperActivity.WALLPAGERURL).contains("/files/seed/wp_"));
    }

    /**
     * Opens the viewer on a fixed picture with topid 1 and categoryId 11. It waits until the
     * ImageView holds a BitmapDrawable, so a drawable of any other type keeps the wait going.
     */
    private PicwallpaperActivity viewer() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), PicwallpaperActivity.class)
                .putExtra(PicwallpaperActivity.WALLPAGERURL, "http://api.gallery.example:8090/files/seed/wp_mountain.png")
                .putExtra("topid", 1).putExtra("categoryId", 11);
        PicwallpaperActivity a = Robolectric.buildActivity(PicwallpaperActivity.class, in).setup().get();
        waitFor(() -> ((ImageView) a.findViewById(R.id.image)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        return a;
    }

    /** Set the picture as the home-screen and as the lock-screen wallpaper. */
    @Test
    public void setsHomeAndLockWallpaper() {
        PicwallpaperActivity a = viewer();
        a.findViewById(R.id.rl_setwall).performClick();
        // The wallpaper choices appear in a popup window, fetched from the application shadow.
        // Both menu items are clicked on this same view.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.item_popupwindows_bizhi).performClick();
        // Setting the home wallpaper ends with a toast that is waited for. The lock-screen toast
        // below is checked straight after its click, with no wait.
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        WallpaperManager wm = WallpaperManager.getInstance(a);
        // The shadow records the bitmap per flag, so the home and lock-screen wallpapers are
        // checked separately.
        assertNotNull(shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM));

        menu.findViewById(R.id.item_popupwindows_lock).performClick();
        assertEquals("锁屏壁纸设置成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(wm).getBitmap(WallpaperManager.FLAG_LOCK));
    }

    /** Download the picture into the gallery. */
    @Test
    public void downloadsThePicture() {
        PicwallpaperActivity a = viewer();
        a.findViewById(R.id.rl_downwall).performClick();
        waitFor(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        // Saving to the gallery should send a media-scanner broadcast. Any recorded broadcast with
        // that action passes.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())));
    }
}
