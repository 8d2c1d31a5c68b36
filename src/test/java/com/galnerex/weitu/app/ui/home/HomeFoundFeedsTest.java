package com.galnerex.weitu.app.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.ui.activity.Album;
import com.galnerex.weitu.app.ui.asset.ActivityViewPageImageInfo;
import com.galnerex.weitu.app.ui.circle.CircleTestBase;
import com.galnerex.weitu.app.common.DerangedListView;
import com.galnerex.weitu.app.ui.activity.Activity_Info;
import com.galnerex.weitu.app.ui.asset.MWTAssetActivity;
import com.galnerex.weitu.app.ui.found.MWTAutoSlidingPagerView;
import com.galnerex.weitu.app.ui.found.NewFoundActivity;
import com.galnerex.weitu.app.ui.found.NewTouTiaoDetialActivity;
import com.galnerex.weitu.app.ui.found.NewWeituFoundFragment;
import com.galnerex.weitu.app.ui.search.SerachActivity;

import com.galnerex.weitu.app.model.ImageInfoModel;
import com.galnerex.weitu.app.protocol.RCImageDetailData;
import com.galnerex.weitu.app.ui.Video.VideoPublishTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The found homes that nothing attaches, each started as a host would start it. */
@Config(qualifiers = "w360dp-h1600dp")
public class HomeFoundFeedsTest extends AppTest {

    private static View clickable(View root, int id) {
        View v = root.findViewById(id);
        return v != null && v.hasOnClickListeners() ? v : null;
    }

    /** Banner, recommended users and the three-picture rows of the newest pictures. */
    @Test
    public void newestHomeShowsUsersAndPictures() {
        final Activity a = HomeViews.host(new NewQJHomeFragment());
        final View root = a.getWindow().getDecorView();
        waitFor(() -> HomeViews.text(root, "最热") != null && clickable(root, R.id.th_imageView1) != null);
        assertNotNull(HomeViews.text(root, "推荐用户"));
        clickable(root, R.id.th_imageView1).performClick();
        Intent picture = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityViewPageImageInfo.class.getName(), picture.getComponent().getClassName());
        root.findViewById(R.id.new_home_infornation).performClick();
        assertEquals(HomeClassifyAcitivty.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // A guest has no city: 附近 is empty and shows no picture row.
        CircleTestBase.logout();
        HomeViews.text(root, "附近").performClick();
        waitFor(() -> shownIds().isEmpty() && pictureRows(root).isEmpty());
    }

    /** The filters: 视频 my new video, 最热 the pictures most liked first, 美女 / 帅哥 / 附近 by the author's sex and city. */
    @Test
    public void newestHomeFiltersPictures() throws Exception {
        loginAs("haibian", "123456");
        VideoPublishTest.publish("浪花");
        // A fourth picture of hers: the last row of her pictures holds one.
        Album.photos(1);
        CircleTestBase.publish(CircleTestBase.openCircleTab(), "礁石");
        waitFor(() -> server("action/list/v1.5").contains("礁石"));
        final Activity a = HomeViews.host(new NewQJHomeFragment());
        final View root = a.getWindow().getDecorView();
        waitFor(() -> HomeViews.text(root, "视频") != null);

        assertEquals(Arrays.asList("浪花"), filter(root, "视频", r -> r.title));
        List<Integer> likes = filter(root, "最热", r -> r.thumbnail.isEmpty() ? r.like.total : -1);
        List<Integer> mostFirst = new ArrayList<>(likes);
        mostFirst.sort(Collections.reverseOrder());
        assertTrue(likes.toString(), likes.equals(mostFirst) && likes.get(0) > likes.get(likes.size() - 1) && !likes.contains(-1));
        assertEquals(Arrays.asList("海边的猫"), distinct(filter(root, "美女", r -> r.user.nickName)));
        assertEquals(Arrays.asList("林间"), distinct(filter(root, "帅哥", r -> r.user.nickName)));
        // haibian lives in 上海 (residence 310100), as no other user does
        assertEquals(Arrays.asList("海边的猫"), distinct(filter(root, "附近", r -> r.user.nickName)));
        // Each group of three pictures is a row on screen, the last one too.
        final List<Long> ids = shownIds();
        waitFor(() -> pictureRows(root).size() == (ids.size() + 2) / 3);
        // The last row shows its own pictures only; the cells after them are hidden.
        List<View> rows = pictureRows(root);
        View last = rows.get(rows.size() - 1);
        int[] cells = {R.id.th_r1, R.id.th_r2, R.id.th_r3}, pictures = {R.id.th_imageView1, R.id.th_imageView2, R.id.th_imageView3};
        int own = (ids.size() - 1) % 3 + 1;
        for (int i = 0; i < 3; i++) assertEquals("cell " + i, i < own, last.findViewById(cells[i]).getVisibility() == View.VISIBLE);
        // Its last picture opens itself.
        last.findViewById(pictures[own - 1]).performClick();
        ImageInfoModel opened = (ImageInfoModel) shadowOf(a).getNextStartedActivity().getSerializableExtra("DATAINFO");
        assertEquals(ids.get(ids.size() - 1).longValue(), opened.getDatas().get(0).id);
    }

    /** The rows of three pictures the screen shows, top first. */
    private static List<View> pictureRows(View root) {
        List<View> rows = new ArrayList<>();
        collectRows(root, rows);
        rows.sort((x, y) -> Integer.compare(x.getTop(), y.getTop()));
        return rows;
    }

    private static void collectRows(View v, List<View> rows) {
        if (v.getId() == R.id.th_r1) rows.add((View) v.getParent());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectRows(((ViewGroup) v).getChildAt(i), rows);
    }

    private static List<Long> shownIds() {
        return ActListData.getActListData().mFoundListData.stream().map(r -> r.id).collect(Collectors.toList());
    }

    /** Taps the filter and reads each item the list then shows. */
    private static <T> List<T> filter(View root, String label, Function<RCImageDetailData, T> read) {
        final List<Long> before = shownIds();
        HomeViews.text(root, label).performClick();
        waitFor(() -> !shownIds().isEmpty() && !shownIds().equals(before));
        return ActListData.getActListData().mFoundListData.stream().map(read).collect(Collectors.toList());
    }

    private static <T> List<T> distinct(List<T> l) {
        return l.stream().distinct().collect(Collectors.toList());
    }

    /** The mosaic home: sections, photographers and a picture wall whose pictures open their detail. */
    @Test
    public void mosaicHomeOpensPictures() throws InterruptedException {
        final Activity a = HomeViews.host(new HomeFragmentView());
        final View root = a.getWindow().getDecorView();
        waitFor(() -> HomeViews.text(root, "精选") != null && HomeViews.text(root, "海边的猫") != null
                && HomeViews.first(root, DerangedListView.class) != null);
        // The picture wall comes last; its pictures open the picture detail.
        java.util.List<View> pictures = new java.util.ArrayList<View>();
        collectClickableImages(HomeViews.first(root, DerangedListView.class), pictures);
        pictures.get(pictures.size() - 1).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(MWTAssetActivity.class.getName(), detail.getComponent().getClassName());
        // The picture opened is the one shown.
        String shown = server("activityImage/detail/v1.1?imageId=" + detail.getStringExtra("ARG_ASSETID"));
        assertTrue(shown, shown.contains("\"url\":\"" + detail.getStringExtra("IMAGEURL") + "\""));

        // Its banner opens the running contest, and a story's page.
        MWTAutoSlidingPagerView banner = HomeViews.first(root, MWTAutoSlidingPagerView.class);
        HomeViews.tapBanner(banner, 0, 3);
        assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra(Activity_Info.ACTIVITY_ID));
        HomeViews.tapBanner(banner, 1, 3);
        String page = shadowOf(a).getNextStartedActivity().getStringExtra("contentUrl");
        assertTrue(page, page.startsWith("http://") && server(page.replace("http://api.gallery.example:8090/", "")).contains("如何拍好日出"));
    }

    private static void collectClickableImages(View v, java.util.List<View> out) {
        if (v instanceof android.widget.ImageView && v.hasOnClickListeners()) out.add(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collectClickableImages(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    /** Recommended photographers; following one takes it off the list. */
    @Test
    public void foundPageFollowsAPhotographer() {
        loginAs("linjian", "123456");
        final Activity a = HomeViews.host(new NewWeituFoundFragment());
        final View root = a.getWindow().getDecorView();
        waitFor(() -> HomeViews.text(root, "海边的猫") != null);
        assertTrue(HomeViews.text(root, "林间") == null);
        final View row = rowOf(HomeViews.text(root, "海边的猫"));
        // linjian already follows haibian: the first tap unfollows, the second follows again.
        row.findViewById(R.id.found_iv_like).performClick();
        waitFor(() -> shadowOf(((android.widget.ImageView) row.findViewById(R.id.found_iv_like)).getDrawable()).getCreatedFromResId()
                == R.drawable.icon_following);
        row.findViewById(R.id.found_iv_like).performClick();
        waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> HomeViews.text(root, "海边的猫") == null);
    }

    private static View rowOf(View v) {
        while (!(v.getParent() instanceof AbsListView)) v = (View) v.getParent();
        return v;
    }

    /** The picture home: the banner routes by its link, the search header opens the search. */
    @Test
    public void pictureHomeBannerAndSearch() {
        final Activity a = HomeViews.host(new NewHomePICfragment());
        final View root = a.getWindow().getDecorView();
        waitFor(() -> HomeViews.first(root, MWTAutoSlidingPagerView.class) != null
                && HomeViews.first(root, MWTAutoSlidingPagerView.class).getChildCount() > 0);
        MWTAutoSlidingPagerView banner = HomeViews.first(root, MWTAutoSlidingPagerView.class);
        View shown = null;
        for (int i = 0; i < banner.getChildCount(); i++)
            if (banner.getChildAt(i).getLeft() == banner.getScrollX()) shown = banner.getChildAt(i);
        int index = banner.getCurrentItem() % 3;
        shown.performClick();
        Intent routed = shadowOf(a).getNextStartedActivity();
        String[] screens = {Activity_Info.class.getName(), NewTouTiaoDetialActivity.class.getName(), NewFoundActivity.class.getName()};
        assertEquals(screens[index], routed.getComponent().getClassName());
        root.findViewById(R.id.qj_home_search).performClick();
        assertEquals(SerachActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
