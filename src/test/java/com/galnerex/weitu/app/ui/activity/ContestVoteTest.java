/*
 * Checks voting, commenting, collecting and following on contest entries, and the "my entries"
 * screen. Each test logs in, opens contest 1 and waits for its grid rows. It then acts either on
 * the entry page or in the grid row. It checks the effect on screen and in the server's stored
 * data, which `server` returns for a request path. The contest screen stays alive while the entry
 * page is open, so its grid can be checked for the page's changes.
 */
package com.galnerex.weitu.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.service.ActivityImageInfo;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A user's own entries, and votes and comments on entries. */
public class ContestVoteTest extends ContestScreens {

    /**
     * The entries are children of the `StaggeredGridView` wrapped by the pull-to-refresh grid.
     */
    private static StaggeredGridView grid(Activity_Info contest) {
        return ((PullToRefreshStaggeredGridView) contest.findViewById(R.id.activity_Info_GridView)).getRefreshableView();
    }

    /** An entry's page takes a vote, a comment and a collect, and the contest grid shows the vote too. */
    @Test
    public void entryPageTakesAVoteAndAComment() throws Exception {
        loginAs("linjian", "123456");
        Activity_Info city = contest("1");
        final StaggeredGridView grid = grid(city);
        waitFor(() -> row(grid, "午后街头") != null);
        // The tap goes to the first clickable `ImageView` inside the row's picture pager.
        tappableImage(row(grid, "午后街头").findViewById(R.id.circle_heroPager)).performClick();
        final Activity_Image_Info entry = next(city, Activity_Image_Info.class);
        // "NO.1006" appears once the entry's details have loaded.
        waitFor(() -> texts(entry.getWindow().getDecorView()).contains("NO.1006"));
        String page = texts(entry.getWindow().getDecorView());
        assertTrue(page, page.contains("海边的猫") && page.contains("描述：午后街头"));

        entry.findViewById(R.id.likeRL).performClick();
        final TextView likes = (TextView) entry.findViewById(R.id.tv_likesizeinfo);
        waitFor(() -> likes.getText().toString().equals("1次喜欢"));
        // The contest grid, still alive behind the entry page, must show the same count of 1.
        waitFor(() -> row(grid, "午后街头") != null && texts(row(grid, "午后街头")).contains("1次喜欢"));

        EditText box = (EditText) entry.findViewById(R.id.tv_common);
        box.setText("街角的光很好");
        // An Enter key press in the comment box sends the comment.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> texts(entry.findViewById(R.id.click_commentList)).contains("林间：街角的光很好"));
        String held = server("activityImage/detail/v1.1?imageId=1006");
        // The server must hold both the vote and the comment for entry 1006.
        assertTrue(held, held.contains("\"voteAmount\":1") && held.contains("\"comment\":\"街角的光很好\""));

        // The entry can be collected too.
        entry.findViewById(R.id.CollectButton).performClick();
        // The collect is checked in the server's collect list for user 101.
        waitFor(() -> server("userCollect/list?userId=101").contains("\"id\":1006"));
    }

    /** A vote and a follow given on an entry's page are taken back by a second tap, and the contest grid shows the vote gone. */
    @Test
    public void entryPageTakesBackAVoteAndAFollow() throws Exception {
        loginAs("gallery", "gallery2024");
        Activity_Info city = contest("1");
        final StaggeredGridView grid = grid(city);
        waitFor(() -> row(grid, "午后街头") != null);
        // The row's text before voting, so the second tap can be checked as a full return to it.
        final String before = texts(row(grid, "午后街头"));
        tappableImage(row(grid, "午后街头").findViewById(R.id.circle_heroPager)).performClick();
        final Activity_Image_Info entry = next(city, Activity_Image_Info.class);
        waitFor(() -> texts(entry.getWindow().getDecorView()).contains("NO.1006"));
        entry.findViewById(R.id.likeRL).performClick();
        waitFor(() -> row(grid, "午后街头") != null && !texts(row(grid, "午后街头")).equals(before));
        entry.findViewById(R.id.likeRL).performClick();
        // After the second tap the row's text must equal the saved text exactly.
        waitFor(() -> row(grid, "午后街头") != null && texts(row(grid, "午后街头")).equals(before));

        // The pause keeps the follow taps more than a second apart from the earlier taps.
        waitASecond();
        entry.findViewById(R.id.LinearLayoutCircleFollow).performClick();
        // The server's follow list for user 100 must name the entry's author after the first tap
        // and not after the second.
        waitFor(() -> server("userFollow/list/v1.1?userId=100").contains("海边的猫"));
        waitASecond();
        entry.findViewById(R.id.LinearLayoutCircleFollow).performClick();
        waitFor(() -> !server("userFollow/list/v1.1?userId=100").contains("海边的猫"));
    }

    /** A vote and a comment given right in the contest grid; a second vote is refused. */
    @Test
    public void gridRowTakesAVoteAndAComment() throws Exception {
        loginAs("guangying", "123456");
        Activity_Info city = contest("1");
        final StaggeredGridView grid = grid(city);
        waitFor(() -> row(grid, "霓虹") != null);
        row(grid, "霓虹").findViewById(R.id.likeButton).performClick();
        // The night photo already had one vote, so this vote makes 2.
        waitFor(() -> texts(row(grid, "霓虹")).contains("2次喜欢"));
        row(grid, "霓虹").findViewById(R.id.likeButton).performClick();
        // The refusal is a toast that shows at once, so no wait is needed.
        assertEquals("您已经投过票了", ShadowToast.getTextOfLatestToast());

        ((View) textView(row(grid, "霓虹"), "评论").getParent()).performClick();
        PopupWindow box = latestPopup();
        box.getContentView().findViewById(R.id.send).performClick();
        // Sending an empty comment is refused with a dialog.
        waitFor(() -> dialogText().contains("请输入评论内容"));
        ((EditText) box.getContentView().findViewById(R.id.commentText)).setText("光影很美");
        box.getContentView().findViewById(R.id.send).performClick();
        waitFor(() -> texts(row(grid, "霓虹")).contains("光影器材：光影很美"));
        // Lets pending replies run, so the server check also covers the refused second vote not
        // being counted.
        settle();
        String held = server("activityImage/detail/v1.1?imageId=1005");
        // The vote count stays at 2 and the comment is stored.
        assertTrue(held, held.contains("\"voteAmount\":2") && held.contains("\"comment\":\"光影很美\""));
    }

    /** "My entries" asks a guest to log in, and shows a user only their own entries of the contest. */
    @Test
    public void myEntriesShowsOnlyMine() {
        logout();
        Activity_Info guest = contest("1");
        guest.findViewById(R.id.base_right_image).performClick();
        // In this menu the `item_popupwindows_Photo` item is the "my entries" choice, so a guest's
        // tap asks for a login.
        latestPopup().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        waitFor(() -> dialogText().contains("请登录看我的参赛作品"));

        loginAs("linjian", "123456");
        Activity_Info city = contest("1");
        city.findViewById(R.id.base_right_image).performClick();
        PopupWindow menu = latestPopup();
        String offered = texts(menu.getContentView());
        // The logged-in menu offers both share and "my entries".
        assertTrue(offered, offered.contains("分享") && offered.contains("我的参赛作品"));
        menu.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        final MyJoinImage mine = next(city, MyJoinImage.class);
        final StaggeredGridView grid = ((PullToRefreshStaggeredGridView) mine.findViewById(R.id.activity_join_GridView)).getRefreshableView();
        // Waits until the screen's `Imagelist` holds exactly one entry and its picture is laid
        // out.
        waitFor(() -> mine.Imagelist.size() == 1 && grid.findViewById(R.id.join_image) != null);
        View picture = grid.findViewById(R.id.join_image);
        picture.performClick();
        ActivityImageInfo opened = (ActivityImageInfo) next(mine, Activity_Image_Info.class).getIntent()
                .getSerializableExtra(Activity_Image_Info.IMAGEINFO);
        // The user's one entry is 1005.
        assertEquals(1005, opened.imageId);
    }
}
