/*
 * Robolectric tests that drive the story editor from the screens that start a story to publishing,
 * editing again and reopening a saved draft. Each step follows the Intent the current screen
 * started: next asserts the target class and builds that activity from the Intent. Adapter
 * position 0 of the editor list is a header and the last position is a footer. So block and
 * shownBlock add 1 to a block index, and block counts are taken as getCount() - 2. Work posted to
 * the main looper, such as dialog clicks and list changes, only takes effect once idle or idleFor
 * runs it.
 */
package com.galnerex.weitu.app.ui.Article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.ui.activity.Album;
import com.galnerex.weitu.app.ui.found.ArticlePreviewActivity;
import com.galnerex.weitu.app.ui.found.NewFoundActivity;
import com.galnerex.weitu.app.ui.user.LocalAlbumActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ArticleWriteTest extends AppTest {

    /**
     * Reuses the video tests' reset, which sets the topic flag and the double-tap guards' last
     * accepted tap times back to their first values. Without it, a tap made by the previous test
     * under a second ago could make a tap here be ignored.
     */
    @Before
    public void freshApp() throws Exception {
        com.galnerex.weitu.app.ui.Video.VideoPublishTest.freshStatics();
    }

    /**
     * getNextStartedActivity removes the Intent from the queue, so each call sees the next one
     * started. The Intent is then passed to the built activity, so its extras reach the screen
     * through the full setup lifecycle.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, i);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** The i-th block of the story in the editor's list (after its header). */
    static com.galnerex.weitu.app.model.ArticleTempModel block(ListView blocks, int i) {
        // With two pictures the adapter holds 4 items: header, two blocks and footer. So
        // block(blocks, 1) reads item 2.
        return (com.galnerex.weitu.app.model.ArticleTempModel) blocks.getAdapter().getItem(i + 1);
    }

    /** The editor list's own row of the i-th block, scrolled into view. */
    static android.view.View shownBlock(ListView blocks, int i) {
        // Selecting the row and idling lays it out on screen.
        blocks.setSelection(i + 1);
        idle();
        // Children are numbered from the first visible position. For example, with first visible
        // 0, block 1 is child 2.
        return blocks.getChildAt(i + 1 - blocks.getFirstVisiblePosition());
    }

    static void idle() {
        // Runs the tasks queued on the main looper that are due now, without advancing the clock.
        // Delayed tasks need idleFor instead.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void rightButton(Activity a) {
        // The tests confirm on the album, text, preview and setting screens by clicking this
        // right-hand title text.
        a.findViewById(R.id.base_right_text).performClick();
    }

    /** Opens the story editor the way the found hall's publish popup does, with two album pictures. */
    static EditArticleActivity newStory() throws Exception {
        Album.photos(2);
        final NewFoundActivity hall = Robolectric.buildActivity(NewFoundActivity.class).setup().get();
        // performClick does nothing on a view without a click listener, so the test waits until
        // the button has one before clicking.
        waitFor(() -> hall.findViewById(R.id.new_found_collect).hasOnClickListeners());
        hall.findViewById(R.id.new_found_collect).performClick();
        // The popup is taken from the application shadow as the latest popup window shown.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
        return pickTwo(hall);
    }

    /** Picks the first two pictures in the album the given screen opened, and gets the editor. */
    static EditArticleActivity pickTwo(Activity from) {
        LocalAlbumActivity album = next(from, LocalAlbumActivity.class);
        GridView grid = (GridView) album.findViewById(R.id.local_album_grid);
        // Clicks by position with a null view, so the grid needs no laid-out children. Positions 0
        // and 1 are the first two pictures.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 0);
        rightButton(album);
        return next(album, EditArticleActivity.class);
    }

    /** A story is written from album pictures and a text block, previewed, published and edited again. */
    @Test
    public void writesPublishesAndEditsAStory() throws Exception {
        loginAs("linjian", "123456");
        EditArticleActivity editor = newStory();
        ListView blocks = (ListView) editor.findViewById(R.id.lv_articles);
        assertEquals(2, blocks.getAdapter().getCount() - 2); // two picture blocks between header and footer
        ((EditText) blocks.findViewById(R.id.et_title)).setText("湖边的早晨");
        ((EditText) blocks.findViewById(R.id.et_introdution)).setText("一次散步");

        // category from the wheel; the user waits for the categories (a tap before they arrive asks for them again)
        final java.lang.reflect.Field loaded = EditArticleActivity.class.getDeclaredField("categorys");
        // categorys is private, so it is read by reflection, and the category row is tapped only
        // after it is non-null.
        loaded.setAccessible(true);
        final EditArticleActivity ed0 = editor;
        waitFor(() -> loaded.get(ed0) != null);
        blocks.findViewById(R.id.layout_showCategory).performClick();
        AlertDialog wheelDialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is the WheelView itself. After confirming, index 2 must show 旅行
        // in the category field.
        WheelView wheel = (WheelView) shadowOf(wheelDialog).getView();
        wheel.setCurrentItem(2);
        wheelDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("旅行", ((TextView) blocks.findViewById(R.id.et_category)).getText().toString());

        // a text block at the end
        blocks.findViewById(R.id.iv_add_last).performClick();
        // The add icon is clicked first, then its text option, and the second click is expected to
        // start EditTextActivity.
        blocks.findViewById(R.id.iv_editText_last).performClick();
        EditTextActivity text = next(editor, EditTextActivity.class);
        ((EditText) text.findViewById(R.id.et_text)).setText("雾慢慢散开了。");
        rightButton(text);
        idle();
        // Two pictures plus the new text block make 3 blocks, which is 5 adapter items less the
        // header and footer.
        assertEquals(3, blocks.getAdapter().getCount() - 2);

        // preview: pictures are uploaded and the server renders the story
        editor.findViewById(R.id.tv_preview).performClick();
        final EditArticleActivity ed = editor;
        // peek leaves the Intent queued, so next can still take it after its HTML extra has been
        // read.
        waitFor(() -> shadowOf(ed).peekNextStartedActivity() != null);
        Intent preview = shadowOf(editor).peekNextStartedActivity();
        String html = preview.getStringExtra("HTML");
        // The HTML itself is the failure message. It must contain the title, the text block and an
        // img tag.
        assertTrue(html, html.contains("湖边的早晨") && html.contains("雾慢慢散开了。") && html.contains("<img"));
        ArticlePreviewActivity pre = next(editor, ArticlePreviewActivity.class);

        // publish with a category
        rightButton(pre);
        SettingArticleActivity setting = next(pre, SettingArticleActivity.class);
        final ListView cats = (ListView) setting.findViewById(R.id.lv_listview);
        waitFor(() -> cats.getAdapter() != null);
        // The row at position 3 is built through getView rather than taken from laid-out children.
        // Which category it holds is not asserted.
        cats.getAdapter().getView(3, null, cats).findViewById(R.id.tv_text).performClick();
        rightButton(setting);
        waitFor(() -> shadowOf(setting).peekNextStartedActivity() != null);
        // One publish finishes the setting, preview and editor screens together.
        assertTrue(setting.isFinishing() && pre.isFinishing() && editor.isFinishing());

        // my stories lists it; a tap opens it in the editor again
        MyArticlesActivity mine = next(setting, MyArticlesActivity.class);
        final ListView list = ((PullToRefreshListView) mine.findViewById(R.id.subListView)).getRefreshableView();
        // The list is waited on until the title appears, then that row is clicked by its position.
        waitFor(() -> ArticleReadTest.row(list, "湖边的早晨") >= 0);
        list.performItemClick(null, ArticleReadTest.row(list, "湖边的早晨"), 0);
        waitFor(() -> shadowOf(mine).peekNextStartedActivity() != null);
        EditArticleActivity again = next(mine, EditArticleActivity.class);
        ListView blocks2 = (ListView) again.findViewById(R.id.lv_articles);
        EditText title = (EditText) blocks2.findViewById(R.id.et_title);
        assertEquals("湖边的早晨", title.getText().toString());
        assertEquals(3, blocks2.getAdapter().getCount() - 2);
        // The title is the only change, and the second round publishes without choosing a category
        // again.
        title.setText("湖边的清晨");
        again.findViewById(R.id.tv_preview).performClick();
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        ArticlePreviewActivity pre2 = next(again, ArticlePreviewActivity.class);
        rightButton(pre2);
        SettingArticleActivity setting2 = next(pre2, SettingArticleActivity.class);
        final ListView cats2 = (ListView) setting2.findViewById(R.id.lv_listview);
        waitFor(() -> cats2.getAdapter() != null);
        rightButton(setting2);
        waitFor(() -> shadowOf(setting2).peekNextStartedActivity() != null);
        MyArticlesActivity mine2 = next(setting2, MyArticlesActivity.class);
        final ListView list2 = ((PullToRefreshListView) mine2.findViewById(R.id.subListView)).getRefreshableView();
        waitFor(() -> ArticleReadTest.row(list2, "湖边的清晨") >= 0);
        // Editing replaces the story rather than adding one, so the old title must be gone.
        assertEquals(-1, ArticleReadTest.row(list2, "湖边的早晨"));
        // the edited story kept its two pictures
        list2.performItemClick(null, ArticleReadTest.row(list2, "湖边的清晨"), 0);
        waitFor(() -> shadowOf(mine2).peekNextStartedActivity() != null);
        ListView blocks3 = (ListView) next(mine2, EditArticleActivity.class).findViewById(R.id.lv_articles);
        int pictures = 0;
        // Positions 1 to count - 2 skip the header and footer. For example, with 3 blocks the
        // count is 5 and i runs over 1, 2 and 3. A block counts only when it has an imageItem
        // whose path contains "/files/".
        for (int i = 1; i < blocks3.getAdapter().getCount() - 1; i++) {
            com.galnerex.weitu.app.model.ArticleTempModel b = (com.galnerex.weitu.app.model.ArticleTempModel) blocks3.getAdapter().getItem(i);
            if (b.imageItem != null && b.imageItem.imagePath.contains("/files/")) pictures++;
        }
        assertEquals(2, pictures);
    }

    /** A story written from a topic's publish panel is published into that topic. */
    @Test
    public void publishesAStoryIntoATopic() throws Exception {
        // The two extras open the publish panel as coming from topic 2, and the result is then
        // checked in that topic's content list on the server.
        loginAs("haibian", "123456");
        Album.photos(2);
        Intent fromTopic = new Intent();
        fromTopic.putExtra("ISFROMTOPIC", true);
        fromTopic.putExtra("TOPICID", 2L);
        com.galnerex.weitu.app.ui.circle.PublishActivity panel = Robolectric.buildActivity(com.galnerex.weitu.app.ui.circle.PublishActivity.class, fromTopic).setup().get();
        panel.findViewById(R.id.layout_writeStory).performClick();
        EditArticleActivity editor = pickTwo(panel);
        ((EditText) ((ListView) editor.findViewById(R.id.lv_articles)).findViewById(R.id.et_title)).setText("猫的一天");
        editor.findViewById(R.id.tv_preview).performClick();
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        ArticlePreviewActivity pre = next(editor, ArticlePreviewActivity.class);
        rightButton(pre);
        SettingArticleActivity setting = next(pre, SettingArticleActivity.class);
        final ListView cats = (ListView) setting.findViewById(R.id.lv_listview);
        waitFor(() -> cats.getAdapter() != null);
        rightButton(setting);
        waitFor(() -> shadowOf(setting).peekNextStartedActivity() != null);
        // Publishing from a topic also finishes the panel that opened the editor.
        assertTrue(panel.isFinishing());
        assertTrue(server("topic/contentList/v1.2?topicId=2").contains("猫的一天"));
    }

    /** A draft file that cannot be read opens an empty editor instead of closing the app. */
    @Test
    public void opensAnUnreadableDraftEmpty() throws Exception {
        loginAs("haibian", "123456");
        // Three bytes that do not form a saved draft are written under the adapter's draft file
        // name in the app's files directory before the panel exists.
        java.nio.file.Files.write(new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(),
                EditArticleAdapter.MYARTICLE_FILENAME).toPath(), new byte[]{1, 2, 3});
        com.galnerex.weitu.app.ui.circle.PublishActivity panel = Robolectric.buildActivity(com.galnerex.weitu.app.ui.circle.PublishActivity.class).setup().get();
        panel.findViewById(R.id.layout_writeStory).performClick();
        // The positive button of the dialog shown after the tap is accepted. The bad file must
        // then give an editor with no blocks instead of closing the app.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        EditArticleActivity editor = next(panel, EditArticleActivity.class);
        assertEquals(0, ((ListView) editor.findViewById(R.id.lv_articles)).getAdapter().getCount() - 2);
    }

    /** A block deleted in the editor is gone from the draft at once, before the editor is left. */
    @Test
    public void savesADeletionToTheDraftAtOnce() throws Exception {
        loginAs("haibian", "123456");
        ListView blocks = (ListView) newStory().findViewById(R.id.lv_articles);
        // The first picture's path is kept to check that the draft holds the block that survives.
        String first = block(blocks, 0).imageItem.imagePath;
        // The delete icon lives in a laid-out row, so the row is fetched with shownBlock. Block 1
        // is the second picture.
        shownBlock(blocks, 1).findViewById(R.id.iv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idleFor advances the clock by one second and runs tasks falling due in that time, which
        // plain idle would leave queued.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(1, blocks.getAdapter().getCount() - 2);

        // The first editor is never left, so the reopened draft can show one block only if the
        // deletion was saved at once.
        com.galnerex.weitu.app.ui.circle.PublishActivity panel = Robolectric.buildActivity(com.galnerex.weitu.app.ui.circle.PublishActivity.class).setup().get();
        panel.findViewById(R.id.layout_writeStory).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ListView draft = (ListView) next(panel, EditArticleActivity.class).findViewById(R.id.lv_articles);
        assertEquals(1, draft.getAdapter().getCount() - 2);
        assertEquals(first, block(draft, 0).imageItem.imagePath);
    }

    /** A story without a title is refused; leaving it keeps a draft that the publish popup offers to continue. */
    @Test
    public void keepsADraft() throws Exception {
        loginAs("haibian", "123456");
        EditArticleActivity editor = newStory();
        ListView blocks = (ListView) editor.findViewById(R.id.lv_articles);
        editor.findViewById(R.id.tv_preview).performClick();
        idle();
        // With no title, tapping preview shows a dialog containing 请填写标题 instead of starting the
        // preview.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请填写标题"));

        ((EditText) blocks.findViewById(R.id.et_title)).setText("未完的故事");
        // the second picture is moved up, then the (now) second block deleted
        String second = block(blocks, 1).imageItem.imagePath;
        // Moving block 1 up swaps it with block 0, so the second picture's path becomes block 0's.
        shownBlock(blocks, 1).findViewById(R.id.layout_up).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(second, block(blocks, 0).imageItem.imagePath);
        // Block 1 is now the first picture, so deleting it leaves only the moved picture.
        shownBlock(blocks, 1).findViewById(R.id.iv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(1, blocks.getAdapter().getCount() - 2);
        editor.findViewById(R.id.iv_back).performClick();
        // Back asks first, and the positive answer finishes the editor while the draft stays on
        // file.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());

        // A fresh hall's story option must now show a dialog first, whose positive button
        // continues the draft with its title and single moved picture.
        NewFoundActivity hall = Robolectric.buildActivity(NewFoundActivity.class).setup().get();
        waitFor(() -> hall.findViewById(R.id.new_found_collect).hasOnClickListeners());
        hall.findViewById(R.id.new_found_collect).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_camera).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        EditArticleActivity again = next(hall, EditArticleActivity.class);
        ListView blocks2 = (ListView) again.findViewById(R.id.lv_articles);
        assertEquals("未完的故事", ((EditText) blocks2.findViewById(R.id.et_title)).getText().toString());
        assertEquals(1, blocks2.getAdapter().getCount() - 2);
        assertEquals(second, block(blocks2, 0).imageItem.imagePath);
    }
}
