/*
 * Drives the contest screens in Robolectric and checks what they show and which screen each tap
 * starts. Each test builds a screen, waits for its data to arrive, then taps views and reads the
 * next started intent. It uses `ContestScreens`' helpers for this: `next`, `row`, `contest` and
 * `settle`. Fragments are placed in the `Host` activity here. Started intents are taken from the
 * shadow queue in the order they were started, so each tap's intent must be read before the next
 * tap.
 */
package com.galnerex.weitu.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.etsy.android.grid.StaggeredGridView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.protocol.service.ActivityImageInfo;
import com.galnerex.weitu.app.ui.event.ActivityEventCircle;
import com.galnerex.weitu.app.ui.circle.CircleTestBase;
import com.galnerex.weitu.app.ui.event.FragmentEvent;
import com.galnerex.weitu.app.ui.user.CommonSearchViewInfo;
import com.galnerex.weitu.app.ui.user.LocalAlbumActivity;
import com.galnerex.weitu.app.ui.user.MWTUploadPicActivity;
import com.galnerex.weitu.app.ui.user.UpLoadPictureActivity;
import com.galnerex.weitu.app.ui.user.WeiTuLogInActivity;
import com.galnerex.weitu.app.ui.wallpaper.wallpaperuser.NewOtherUserActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Finding contests and their entries, and looking at a contest. */
public class ContestBrowseTest extends ContestScreens {

    /** The contest list shows the running contests, then the ended ones, and opens each the way it is. */
    @Test
    public void listsRunningAndEndedContestsAndOpensThem() {
        // `setup().visible()` creates and resumes the screen and attaches its window, so rows are
        // laid out and `isShown` means something.
        NewActicityActivity list = Robolectric.buildActivity(NewActicityActivity.class).setup().visible().get();
        // The pull-to-refresh widget wraps the real `ListView`; the rows are children of the view
        // `getRefreshableView` returns.
        final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.activity_GridView)).getRefreshableView();
        // `row` only looks at laid-out children, so waiting for the ended contest works because
        // the tall screen lays out every row.
        waitFor(() -> row(rows, "雪中的世界") != null);
        String shown = texts(rows);
        // Running before ended: the running contest's title must come earlier in the joined text.
        // The full text is the failure message.
        assertTrue(shown, shown.indexOf("用镜头记录城市的光") < shown.indexOf("雪中的世界"));
        assertTrue(texts(row(rows, "用镜头记录城市的光")).contains("进行中"));
        assertTrue(texts(row(rows, "雪中的世界")).contains("已结束"));

        row(rows, "用镜头记录城市的光").findViewById(R.id.nowitem_Imageview).performClick();
        // Reads the started intent without starting the screen; running contests carry id "1" and
        // no old flag.
        Intent city = shadowOf(list).getNextStartedActivity();
        assertEquals("1", city.getStringExtra(Activity_Info.ACTIVITY_ID));
        assertFalse(city.getBooleanExtra(Activity_Info.ACTIVITY_OLD, false));
        row(rows, "十五秒的春天").findViewById(R.id.nowitem_Imageview).performClick();
        // The video contest's intent carries a video value of 3, which `Activity_Info` reads under
        // `ACTIVITY_VIDEO`.
        assertEquals(3, shadowOf(list).getNextStartedActivity().getIntExtra(Activity_Info.ACTIVITY_VIDEO, 0));

        // An ended contest opens without its join button.
        row(rows, "雪中的世界").findViewById(R.id.nowitem_Imageview).performClick();
        Intent snow = shadowOf(list).getNextStartedActivity();
        assertTrue(snow.getBooleanExtra(Activity_Info.ACTIVITY_OLD, false));
        // This screen is built straight from the recorded intent, not through `next`, so it gets
        // the same extras object.
        Activity_Info ended = Robolectric.buildActivity(Activity_Info.class, snow).setup().visible().get();
        waitFor(() -> texts(ended.getWindow().getDecorView()).contains("冬雪主题赛"));
        // `isShown` is false when the view or any ancestor is hidden, so the join button is absent
        // for an ended contest.
        assertFalse(ended.findViewById(R.id.join_activity).isShown());

        list.findViewById(R.id.new_serach).performClick();
        // `next` fails unless the search button started `ActivitySerach`.
        next(list, ActivitySerach.class);
        list.findViewById(R.id.new_activityback).performClick();
        // The back tap's `finish` is only checked after the main looper has run for a while.
        settle();
        assertTrue(list.isFinishing());
    }

    /**
     * The search box is the `EditText` of the `CommonSearchViewInfo` that is the first child of
     * the search container.
     */
    private static void search(ActivitySerach screen, String text) {
        EditText box = ((CommonSearchViewInfo) ((android.view.ViewGroup) screen.findViewById(R.id.serachfoundId)).getChildAt(0)).getEtSearch();
        box.setText(text);
        // Fires the keyboard's search action on the box, which is how a search is started here.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Entries are found by their number; what was searched is offered again next time, until cleared. */
    @Test
    public void searchesEntriesByNumberAndKeepsTheHistory() {
        ActivitySerach screen = Robolectric.buildActivity(ActivitySerach.class).setup().visible().get();
        search(screen, "夜景");
        // A term that is not a number is refused with a dialog.
        waitFor(() -> dialogText().contains("请输入图片编号或用户ID号!"));
        search(screen, "999999");
        // A number the server does not know gives the empty-result dialog.
        waitFor(() -> dialogText().contains("搜索结果为空，请重新输入!"));

        search(screen, "1006");
        final ListView results = ((PullToRefreshListView) screen.findViewById(R.id.search_result_listview)).getRefreshableView();
        waitFor(() -> row(results, "图片 ID: 1006") != null);
        String found = texts(row(results, "图片 ID: 1006"));
        assertTrue(found, found.contains("海边的猫") && found.contains("城市光影大赛") && found.contains("ID: 102"));
        row(results, "图片 ID: 1006").findViewById(R.id.result_imageView).performClick();
        Intent entry = shadowOf(screen).getNextStartedActivity();
        // The entry screen receives the found entry as a serialized `ActivityImageInfo`; its
        // `imageId` must be 1006.
        assertEquals(1006, ((ActivityImageInfo) entry.getSerializableExtra(Activity_Image_Info.IMAGEINFO)).imageId);

        // A fresh screen reads the history kept by the earlier searches.
        ActivitySerach again = Robolectric.buildActivity(ActivitySerach.class).setup().visible().get();
        final ListView history = ((PullToRefreshListView) again.findViewById(R.id.search_history_listview)).getRefreshableView();
        String offered = texts(history);
        // Newest first: 1006 was searched after 999999. The refused term is kept as well.
        assertTrue(offered, offered.indexOf("1006") < offered.indexOf("999999") && offered.contains("夜景"));
        // Tapping a history entry runs that search again, so the result row comes back.
        history.performItemClick(row(history, "1006"), 1, 0);
        final ListView results2 = ((PullToRefreshListView) again.findViewById(R.id.search_result_listview)).getRefreshableView();
        waitFor(() -> row(results2, "图片 ID: 1006") != null);

        // After clearing, a new screen has no history to show, so the history section is hidden.
        again.findViewById(R.id.clear_button).performClick();
        ActivitySerach third = Robolectric.buildActivity(ActivitySerach.class).setup().visible().get();
        assertFalse(third.findViewById(R.id.search_history).isShown());
    }

    /** A term with a comma comes back as one entry or none, never in pieces; a tap on the clearing row beside its button opens nothing. */
    @Test
    public void searchHistoryTakesACommaAndAFooterTap() {
        ActivitySerach screen = Robolectric.buildActivity(ActivitySerach.class).setup().visible().get();
        search(screen, "10,06");
        // The comma term is searched first and 1006 after it, so both go into the history.
        search(screen, "1006");
        ActivitySerach again = Robolectric.buildActivity(ActivitySerach.class).setup().visible().get();
        final ListView history = ((PullToRefreshListView) again.findViewById(R.id.search_history_listview)).getRefreshableView();
        // The leading newline lets the first entry be matched with the same whole-line pattern as
        // the rest.
        String offered = "\n" + texts(history);
        // 1006 must be a line of its own, and "10" and "06" must not appear as lines, so the comma
        // term was not split into pieces.
        assertTrue(offered, offered.contains("\n1006\n") && !offered.contains("\n06\n") && !offered.contains("\n10\n"));

        View clear = again.findViewById(R.id.clear_button);
        // Clicks the adapter position of the row holding the clear button rather than the button
        // itself; the history must stay shown.
        history.performItemClick(clear, history.getPositionForView(clear), 0);
        assertTrue(again.findViewById(R.id.search_history).isShown());
    }

    /** A contest shows its banner, rules, entries in the chosen order and its sponsors. */
    @Test
    public void showsAContestWithRulesSortedEntriesAndSponsors() {
        final Activity_Info city = contest("1");
        final StaggeredGridView grid = ((PullToRefreshStaggeredGridView) city.findViewById(R.id.activity_Info_GridView)).getRefreshableView();
        // Also waits for the sponsor section, which is tapped at the end of the test.
        waitFor(() -> row(grid, "霓虹") != null && city.findViewById(R.id.rl_brandlist).isShown());
        // Grid child 0 is the contest header, holding the title and the start of the rules.
        String head = texts(grid.getChildAt(0));
        assertTrue(head, head.contains("城市光影大赛") && head.contains("用镜头记录城"));
        // The header's join count for contest 1 is "2".
        assertEquals("2", ((android.widget.TextView) city.findViewById(R.id.head_joincount_Text)).getText().toString());
        // The parts flag is visible only when the contest offers parts.
        assertTrue("parts are offered", city.findViewById(R.id.tv_flag).isShown());
        // Newest first: the street photo (yesterday) before the night photo (two days ago).
        String newest = texts(grid);
        assertTrue(newest, newest.indexOf("午后街头") < newest.indexOf("霓虹"));

        city.findViewById(R.id.head_Infoinfo).performClick();
        // The rules open in a popup, so it is the latest popup window.
        PopupWindow rules = latestPopup();
        String text = texts(rules.getContentView());
        assertTrue(text, text.contains("活动简介") && text.contains("上传城市主题照片即可参赛") && text.contains("活动起止日期"));
        rules.getContentView().findViewById(R.id.close_pop).performClick();
        assertFalse(rules.isShowing());

        // Most voted first: the night photo has a vote.
        city.findViewById(R.id.text_hot).performClick();
        // The hot sort reloads asynchronously, so the test waits until the night photo comes
        // before the street photo.
        waitFor(() -> texts(grid).indexOf("霓虹") < texts(grid).indexOf("午后街头"));

        city.findViewById(R.id.tv_brandmore).performClick();
        Activity_brandList_Activity brands = next(city, Activity_brandList_Activity.class);
        final ListView sponsors = (ListView) brands.findViewById(R.id.lv_barndlist);
        waitFor(() -> row(sponsors, "光影器材") != null);
        row(sponsors, "光影器材").performClick();
        // A sponsor opens that user's page, with the sponsor's id passed as the `userID` extra.
        assertEquals("103", next(brands, NewOtherUserActivity.class).getIntent().getStringExtra("userID"));
    }

    /** A host for the pages nothing in the app attaches (it has no action bar, like a page inside a tab). */
    public static class Host extends Activity {
        @Override
        protected void onCreate(Bundle state) {
            // The theme is set before `super.onCreate` so it applies when the window is created.
            setTheme(android.R.style.Theme_Material_Light_NoActionBar);
            super.onCreate(state);
        }
    }

    /** The contest news page shows all entries and the contests, and leads to them. */
    @Test
    public void newsPageShowsEntriesAndContests() {
        final Host host = Robolectric.buildActivity(Host.class).setup().visible().get();
        // `commitNow` attaches the fragment at once, so its views can be found on the next line.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new ActivityNewsFragment()).commitNow();
        final StaggeredGridView grid = ((PullToRefreshStaggeredGridView) host.findViewById(R.id.activity_news_GridView)).getRefreshableView();
        // The header picture is tapped below, so the wait also covers it getting its click
        // listener.
        waitFor(() -> row(grid, "霓虹") != null && row(grid, "午后街头") != null && host.findViewById(R.id.iv_acthead).hasOnClickListeners());
        String strip = texts(host.findViewById(R.id.act_list_view));
        // The strip of contests lists both contests named here.
        assertTrue(strip, strip.contains("城市光影大赛") && strip.contains("春日短片"));

        host.findViewById(R.id.iv_acthead).performClick();
        Intent ended = shadowOf(host).getNextStartedActivity();
        assertEquals("3", ended.getStringExtra(Activity_Info.ACTIVITY_ID));
        // The header leads to contest "3" opened as ended.
        assertTrue(ended.getBooleanExtra(Activity_Info.ACTIVITY_OLD, false));
        row(grid, "霓虹").performClick();
        // A grid row opens the entry screen with entry 1005 as its serialized extra.
        assertEquals(1005, ((ActivityImageInfo) next(host, Activity_Image_Info.class).getIntent()
                .getSerializableExtra(Activity_Image_Info.IMAGEINFO)).imageId);
        host.findViewById(R.id.tv_moreact).performClick();
        // "More" leads to the contest list.
        next(host, NewActicityActivity.class);
        host.findViewById(R.id.new_serach).performClick();
        // The search button leads to the search screen.
        next(host, ActivitySerach.class);
    }

    /** The old game events page lists the running contests; a guest is sent to log in, a user into the event's circle, which lists the entry the user adds there. */
    @Test
    public void gameEventsOpenTheEventCircle() throws Exception {
        // Logged out, so the first tap must lead to the login screen.
        logout();
        final Host host = Robolectric.buildActivity(Host.class).setup().visible().get();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new FragmentEvent()).commitNow();
        final ListView events = ((PullToRefreshListView) host.findViewById(R.id.event_ListView)).getRefreshableView();
        // The adapter count includes the list's header and footer views, so 2 events means 2 plus
        // those.
        waitFor(() -> events.getAdapter().getCount() == 2 + events.getHeaderViewsCount() + events.getFooterViewsCount());
        events.performItemClick(events.getChildAt(1), 1, 0);
        next(host, WeiTuLogInActivity.class);

        // The album needs its picture before the local album screen queries it.
        Album.photos(1);
        loginAs("linjian", "123456");
        // The same row, tapped by a logged-in user, opens the event's circle.
        events.performItemClick(events.getChildAt(1), 1, 0);
        ActivityEventCircle circle = next(host, ActivityEventCircle.class);
        assertEquals("春日短片", circle.getIntent().getStringExtra(ActivityEventCircle.EVENTTITLE));
        // The circle receives the event's title and id "2" as string extras.
        assertEquals("2", circle.getIntent().getStringExtra(ActivityEventCircle.EVENTID));
        assertTrue(texts(circle.getWindow().getDecorView()).contains("春日短片"));

        circle.rightImage.performClick();
        latestPopup().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        LocalAlbumActivity album = next(circle, LocalAlbumActivity.class);
        ((GridView) album.findViewById(R.id.local_album_grid)).performItemClick(null, 0, 0);
        album.findViewById(R.id.base_right_text).performClick();
        // The album hands off through `MWTUploadPicActivity` before the upload screen, so two
        // `next` calls are needed.
        UpLoadPictureActivity upload = next(next(album, MWTUploadPicActivity.class), UpLoadPictureActivity.class);
        ((EditText) upload.findViewById(R.id.upLoadEditor)).setText("溪边的桃花");
        waitASecond(); // the send button takes no second tap within a second
        upload.findViewById(R.id.base_right_text).performClick();
        // The upload screen finishes once the entry is sent.
        waitFor(upload::isFinishing);
        CircleTestBase.pullDown(circle);
        // The circle is pulled to refresh, then the test waits until the new entry's title shows
        // in its square.
        waitFor(() -> CircleTestBase.shown(CircleTestBase.square(circle), "溪边的桃花") != null);
    }
}
