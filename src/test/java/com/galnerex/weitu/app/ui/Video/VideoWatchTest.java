/*
 * Robolectric test that publishes a video as one user and plays it inline from the "my videos"
 * list. As a second user, it then opens the video's detail screen, plays it and unfollows the
 * author. Before each test the statics are reset, the MediaHelp player is released and the sound
 * flag is set. ShadowMediaPlayer is also given media info for every data source, so each clip the
 * app sets reports a length of 5000 ms. playing fetches the player from MediaHelp.getInstance and
 * checks that its shadow state is STARTED.
 */
package com.galnerex.weitu.app.ui.Video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.protocol.CircleCommentContentData;
import com.galnerex.weitu.app.protocol.CircleListData;
import com.galnerex.weitu.app.protocol.ImageDetailLikeData;
import com.galnerex.weitu.app.protocol.RCImageDetailData;
import com.galnerex.weitu.app.ui.user.MyVideoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class VideoWatchTest extends AppTest {

    @Before
    public void videosPlay() throws Exception {
        VideoPublishTest.freshStatics();
        // Releasing here keeps a player left by an earlier test from counting as playing.
        MediaHelp.release();
        VideoSuperPlayer.SOUND = true; // a fresh start of the app: the first tap turns the sound on
        // the phone's player knows any file as a five-second clip
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    /** The list's own row showing text (laid out), or null. */
    static View shownRow(ListView list, String text) {
        // Only laid-out children are searched, so the row returned is the one on screen whose
        // buttons can be clicked.
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        return null;
    }

    static boolean playing() {
        MediaPlayer p = MediaHelp.getInstance(RuntimeEnvironment.getApplication(), "");
        return p != null && shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED;
    }

    /** My published video is listed in "my videos" and plays inline after a tap on its play button. */
    @Test
    public void listsAndPlaysMyVideoInline() throws Exception {
        loginAs("linjian", "123456");
        VideoPublishTest.publish("溪水");

        MyVideoActivity mine = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) mine.findViewById(R.id.myvideo_ListView)).getRefreshableView();
        waitFor(() -> shownRow(list, "溪水") != null);
        final View row = shownRow(list, "溪水");
        row.findViewById(R.id.rl_playbtn).performClick();
        waitFor(() -> playing());
        // The row is looked up again once playback starts, and the shot image must then be hidden
        // while the player view shows.
        final View row2 = shownRow(list, "溪水");
        waitFor(() -> row2.findViewById(R.id.iv_videoshot).getVisibility() == View.GONE);
        VideoSuperPlayer player = (VideoSuperPlayer) row2.findViewById(R.id.vsp_video);
        assertEquals(View.VISIBLE, player.getVisibility());

        // a tap on the picture turns the sound on
        player.getSuperVideoView().performClick();
        // The sound icon is identified by the drawable resource it was created from.
        assertEquals(R.drawable.sound, shadowOf(((android.widget.ImageView) player.findViewById(R.id.iv_sound)).getDrawable()).getCreatedFromResId());

        // Another user opens the video's detail (as the found list does), sees the author, plays it and unfollows
        CircleListData post = null;
        // The loop does not stop at the first match, so the last CircleListData in the adapter is
        // used, and its first content is the clip.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof CircleListData) post = (CircleListData) list.getAdapter().getItem(i);
        CircleCommentContentData clip = post.circleCommentContentDatas.get(0);
        // The detail data is built by hand from the listed post and its clip and passed as the
        // VideoFoundData extra.
        RCImageDetailData found = new RCImageDetailData();
        found.id = clip.id;
        found.userId = post.userId;
        found.url = clip.url;
        found.thumbnail = clip.thumbnail;
        found.title = post.text;
        found.creatTime = post.creatTime;
        found.user = new ImageDetailLikeData();
        found.user.id = (int) post.userId;
        found.user.nickName = post.user.nickName;
        // The first user's player is released before switching users, so the detail screen starts
        // with none.
        MediaHelp.release();
        loginAs("haibian", "123456");
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), VideoInfoActivity.class);
        detail.putExtra("VideoFoundData", found);
        VideoInfoActivity info = Robolectric.buildActivity(VideoInfoActivity.class, detail).setup().get();
        String shown = texts(info.getWindow().getDecorView());
        assertTrue(shown, shown.contains("溪水") && shown.contains("林间"));
        final View follow = info.findViewById(R.id.textCircleFollow);
        // The author is first expected to show as followed. After the tap the icon must switch to
        // icon_following, and user 102's follow list on the server must lose 林间.
        waitFor(() -> follow.getBackground() != null && shadowOf(follow.getBackground()).getCreatedFromResId() == R.drawable.icon_followed);
        info.findViewById(R.id.rl_playbtn).performClick();
        waitFor(() -> playing());
        assertEquals(View.VISIBLE, info.findViewById(R.id.vsp_video).getVisibility());

        // A second passes before the follow tap, because the double-tap guards compare each tap
        // with the last accepted one.
        waitASecond();
        info.findViewById(R.id.LinearLayoutCircleFollow).performClick();
        assertEquals(R.drawable.icon_following, shadowOf(follow.getBackground()).getCreatedFromResId());
        waitFor(() -> !server("userFollow/list/v1.1?userId=102").contains("林间"));
        // A new detail screen built from the same Intent must load the unfollowed state again.
        info = Robolectric.buildActivity(VideoInfoActivity.class, detail).setup().get();
        final View follow2 = info.findViewById(R.id.textCircleFollow);
        waitFor(() -> follow2.getBackground() != null && shadowOf(follow2.getBackground()).getCreatedFromResId() == R.drawable.icon_following);
    }
}
