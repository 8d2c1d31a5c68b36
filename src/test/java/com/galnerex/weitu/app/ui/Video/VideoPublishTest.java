package com.galnerex.weitu.app.ui.Video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.ui.circle.PublishActivity;
import com.galnerex.weitu.app.ui.user.MyVideoActivity;
import com.galnerex.weitu.app.utils.UpLoadVideoSerivce;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.liteav.demo.videorecord.TCVideoRecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class VideoPublishTest extends AppTest {

    /** Statics that a fresh start of the app has at their first values, though the test JVM keeps them. */
    @Before
    public void freshApp() throws Exception {
        freshStatics();
    }

    public static void freshStatics() throws Exception {
        PublishActivity.IsFromTopic = false;
        UpLoadVideoActivity.ActivityID = "";
        // the last accepted tap of the double-tap guards (a tap of an earlier test may be under a second ago)
        for (Class<?> c : new Class<?>[]{com.galnerex.weitu.app.common.MWTUtils.class, com.galnerex.weitu.app.utils.SystemUtils.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("lastClickTime");
            f.setAccessible(true);
            f.setLong(null, 0);
        }
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, i);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** The position of the first list row showing text, or -1. */
    static int row(ListView list, String text) {
        if (list.getAdapter() == null) return -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) return i;
        return -1;
    }

    /** Records a video through the publish panel and the recorder, and gets its upload screen. */
    static UpLoadVideoActivity record(Intent publish) {
        PublishActivity panel = Robolectric.buildActivity(PublishActivity.class, publish).setup().get();
        panel.findViewById(R.id.layout_openvideo).performClick();
        QJReVideoActivity re = next(panel, QJReVideoActivity.class);
        assertTrue(re.isFinishing());
        TCVideoRecordActivity recorder = next(re, TCVideoRecordActivity.class);
        return next(recorder, UpLoadVideoActivity.class);
    }

    /** Records a video and publishes it with the title. */
    public static void publish(String title) {
        UpLoadVideoActivity up = record(new Intent());
        ((EditText) up.findViewById(R.id.video_LoadEditor)).setText(title);
        up.findViewById(R.id.base_right_text).performClick();
        waitFor(() -> up.isFinishing());
    }

    /** A recorded video is published with a title and a tag and appears in "my videos". */
    @Test
    public void recordsPublishesAndListsAVideo() {
        loginAs("linjian", "123456");
        final UpLoadVideoActivity up = record(new Intent());
        ((EditText) up.findViewById(R.id.video_LoadEditor)).setText("海浪拍岸");
        ((EditText) up.findViewById(R.id.EditAddVideoTag)).setText("海边");
        up.findViewById(R.id.finishvideoTag).performClick();
        assertTrue(texts(up.findViewById(R.id.localUploadVideoTag)).contains("海边"));
        up.findViewById(R.id.base_right_text).performClick();
        waitFor(() -> up.isFinishing());

        MyVideoActivity mine = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) mine.findViewById(R.id.myvideo_ListView)).getRefreshableView();
        waitFor(() -> row(list, "海浪拍岸") >= 0);
    }

    /** A video recorded from a topic's publish panel is published into that topic (a contest: ContestJoinTest). */
    @Test
    public void publishesToATopic() throws Exception {
        loginAs("haibian", "123456");
        Intent topic = new Intent();
        topic.putExtra("ISFROMTOPIC", true);
        topic.putExtra("TOPICID", 2L);
        final UpLoadVideoActivity up = record(topic);
        ((EditText) up.findViewById(R.id.video_LoadEditor)).setText("猫在打哈欠");
        up.findViewById(R.id.base_right_text).performClick();
        waitFor(() -> server("topic/contentList/v1.2?topicId=2").contains("猫在打哈欠"));
    }

    /** A description of more than 1000 characters is refused with the screen's own message; cancelling closes the screen. */
    @Test
    public void refusesATooLongDescription() {
        loginAs("linjian", "123456");
        UpLoadVideoActivity up = record(new Intent());
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 1001; i++) text.append('字');
        ((EditText) up.findViewById(R.id.video_LoadEditor)).setText(text);
        up.findViewById(R.id.base_right_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("详情不能超过1000字"));
        assertTrue(!up.isFinishing());
        // giving up: "取消" asks first, then closes the screen
        up.findViewById(R.id.base_left_text).performClick();
        android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出此次编辑？", shadowOf(ask).getMessage().toString());
        ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(up.isFinishing());
    }

    /** The background upload service, given a recorded file, its cover, tags and title, publishes it to my works. */
    @Test
    public void uploadsFromTheBackgroundService() {
        loginAs("linjian", "123456");
        TCVideoRecordActivity recorder = Robolectric.buildActivity(TCVideoRecordActivity.class).setup().get();
        Intent recorded = shadowOf(recorder).getNextStartedActivity();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), UpLoadVideoSerivce.class);
        start.putExtra(UpLoadVideoSerivce.UpLoadVideoServiceFile, new java.io.File(recorded.getStringExtra(UpLoadVideoActivity.VIDEOFILEPATH)));
        start.putExtra(UpLoadVideoSerivce.UpLoasVideoServiceThumb, recorded.getStringExtra(UpLoadVideoActivity.VIDEOTHUMB));
        start.putExtra(UpLoadVideoSerivce.UpLoasVideoServiceTags, new java.util.ArrayList<String>(java.util.Arrays.asList("山", "雨")));
        start.putExtra(UpLoadVideoSerivce.UpLoasVideoServiceTittle, "山雨欲来");
        Robolectric.buildService(UpLoadVideoSerivce.class, start).create().startCommand(0, 1);
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

        MyVideoActivity mine = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) mine.findViewById(R.id.myvideo_ListView)).getRefreshableView();
        waitFor(() -> row(list, "山雨欲来") >= 0);
    }
}
