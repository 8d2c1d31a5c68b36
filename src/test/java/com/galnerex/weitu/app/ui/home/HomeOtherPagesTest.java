package com.galnerex.weitu.app.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galnerex.galnerex.wallpager.ui.circle.IndexFragment;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.ui.Video.VideoPublishTest;
import com.galnerex.weitu.app.ui.asset.Activity_asset_group;
import com.galnerex.weitu.app.ui.user.NewFoundUsersActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The other home pages the code holds, each attached as a host would attach it. */
@Config(qualifiers = "w360dp-h1600dp")
public class HomeOtherPagesTest extends AppTest {

    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void otherHomePages() throws Exception {
        // The Galnerex home: its search bar opens the asset groups.
        Activity galnerex = HomeViews.host(new QJHomeGalnerexFragment());
        galnerex.findViewById(R.id.qj_home_search).performClick();
        assertEquals(Activity_asset_group.class.getName(), next(galnerex));

        // The plaza lists the square's posts: a video just published is there (its camera path is HomePublishPhotoTest).
        loginAs("linjian", "123456");
        VideoPublishTest.freshStatics(); // the search bar's tap may be under half a second ago
        VideoPublishTest.publish("溪边晨跑");
        final Activity plaza = HomeViews.host(new PlazaFragment());
        waitFor(() -> texts(plaza.getWindow().getDecorView()).contains("溪边晨跑"));

        // The circle index: square / following switch, and the class and user buttons.
        final Activity index = HomeViews.host(new IndexFragment());
        waitFor(() -> index.findViewById(R.id.home_vp_message) != null);
        index.findViewById(R.id.rl_circle).performClick();
        assertEquals(1, ((ViewPager) index.findViewById(R.id.home_vp_message)).getCurrentItem());
        index.findViewById(R.id.rl_circle_cate).performClick();
        assertEquals(HomeClassifyAcitivty.class.getName(), next(index));
        index.findViewById(R.id.rl_foundUser).performClick();
        assertEquals(NewFoundUsersActivity.class.getName(), next(index));
    }
}
