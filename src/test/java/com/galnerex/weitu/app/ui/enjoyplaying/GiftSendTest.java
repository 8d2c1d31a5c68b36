/*
 * Exercises the gift screen opened for a receiver id, and the background download of gift
 * animations. Helpers find the gift grid by walking the view tree and tap the cell showing a given
 * price. The send test checks the toast shown when nothing is selected, the not-enough-coins
 * window for a gift above the balance, and a paid gift that finishes the screen with the
 * animation's name and file path in its result. A second visit then shows the lowered balance. The
 * download test starts the loading service by hand and counts the non-empty .gif files left in its
 * image directory.
 */
package com.galnerex.weitu.app.ui.enjoyplaying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Sending a gift, with the too-expensive branch; gift animations downloaded ahead. */
public class GiftSendTest extends AppTest {

    /**
     * The receiver's user id goes in the USERID extra, and the screen is set up and made visible
     * so its views are laid out and clickable.
     */
    static SendPresentActivity openGifts(String toUser) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SendPresentActivity.class);
        i.putExtra(SendPresentActivity.USERID, toUser);
        return Robolectric.buildActivity(SendPresentActivity.class, i).setup().visible().get();
    }

    /**
     * Searches depth-first and returns the first GridView at or under v, or null when there is
     * none.
     */
    static GridView grid(View v) {
        if (v instanceof GridView) return (GridView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GridView g = grid(((ViewGroup) v).getChildAt(i));
                if (g != null) return g;
            }
        return null;
    }

    /** Taps the gift cell showing this price on the first page. */
    static void pick(SendPresentActivity a, String price) {
        final View pager = a.findViewById(R.id.hv_listview);
        // The first page holds three gifts, so the wait lasts until the grid exists and has all
        // three cells.
        waitFor(() -> grid(pager) != null && grid(pager).getChildCount() == 3);
        GridView g = grid(pager);
        for (int i = 0; i < g.getChildCount(); i++) {
            View cell = g.getChildAt(i);
            if (price.equals(((TextView) cell.findViewById(R.id.tv_count1)).getText().toString())) {
                cell.findViewById(R.id.ll_lay).performClick();
                return;
            }
        }
        // The message lists the grid's texts, so a price mismatch shows what was offered.
        throw new AssertionError("no gift costing " + price + " in\n" + texts(g));
    }

    @Test
    public void sendGiftPaysFromTheBalanceAndReturnsTheAnimation() {
        loginAs("linjian", "123456");
        final SendPresentActivity a = openGifts("102");
        final TextView count = (TextView) a.findViewById(R.id.tv_count);
        waitFor(() -> "余额: 50".equals(count.getText().toString()));

        a.findViewById(R.id.tv_send).performClick();
        assertEquals("请先选择礼物", ShadowToast.getTextOfLatestToast());

        // A 100-coin gift is more than the balance of 50, so sending opens the not-enough-coins
        // window instead.
        pick(a, "100");
        a.findViewById(R.id.tv_send).performClick();
        PopupWindow funds = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the not-enough-coins window", funds);
        assertTrue(funds.isShowing());
        funds.getContentView().findViewById(R.id.tv_gobuy).performClick();
        assertEquals(BuyQjCountActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // A 10-coin gift fits within the balance, so sending closes the screen with RESULT_OK.
        pick(a, "10");
        a.findViewById(R.id.tv_send).performClick();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("相机", result.getStringExtra("animationname"));
        assertTrue(result.getStringExtra("animation").endsWith("/files/seed/gift_camera.gif"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("赠送成功"));

        SendPresentActivity again = openGifts("102");
        final TextView count2 = (TextView) again.findViewById(R.id.tv_count);
        // The gift took 10 coins: 50 − 10 = 40.
        waitFor(() -> "余额: 40".equals(count2.getText().toString()));
    }

    @Test
    public void giftAnimationsAreDownloadedAhead() {
        OrderDBmanager.getInstans(RuntimeEnvironment.getApplication()).startload(RuntimeEnvironment.getApplication());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadGifSerivce.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveService(started, 0).serviceInfo.name);
        // Started services are only recorded by Robolectric, so the intent is resolved to check
        // its target. The service is then built and started here with flags 0 and start id 1.
        ServiceController<DownloadGifSerivce> c = Robolectric.buildService(DownloadGifSerivce.class, started);
        final DownloadGifSerivce s = c.create().startCommand(0, 1).get();
        final File dir = s.getImageDir(s);
        waitFor(() -> count(dir, ".gif") == 3);
    }

    static int count(File f, String ending) {
        // A file counts as one only if its name has the ending and it is not empty.
        if (f.isFile()) return f.getName().endsWith(ending) && f.length() > 0 ? 1 : 0;
        int n = 0;
        File[] kids = f.listFiles();
        // listFiles gives null for a path that is not a readable directory, and that case counts
        // zero.
        if (kids != null) for (File k : kids) n += count(k, ending);
        return n;
    }
}
