package com.galnerex.weitu.app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.TextView;

import com.galnerex.galnerex.wallpager.ui.MQJMainActivity;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.common.StatisticsManger;
import com.galnerex.weitu.app.ui.home.HomeViews;
import com.galnerex.weitu.app.ui.home.NewTouTiaoHomefragnemt;
import com.galnerex.weitu.app.utils.TTNewsIdDao;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.ReplacementServer;

/** D3 read headlines shown grey; Z1-Z3 statistics recorded, written at exit and uploaded. */
@Config(qualifiers = "w360dp-h1600dp")
public class StatisticsAndReadHeadlinesTest extends AppTest {

    private static NewTouTiaoHomefragnemt recommended(MQJMainActivity a) {
        for (Fragment f : a.getFragmentManager().getFragments())
            if (f instanceof NewTouTiaoHomefragnemt && "推荐".equals(f.getArguments().getString("categoryname")))
                return (NewTouTiaoHomefragnemt) f;
        return null;
    }

    @Test
    public void anOpenedHeadlineIsRememberedAndShownGrey() {
        ActivityController<MQJMainActivity> c = Robolectric.buildActivity(MQJMainActivity.class).setup();
        final MQJMainActivity a = c.get();
        waitFor(() -> recommended(a) != null && HomeViews.text(recommended(a).foundListView, "山谷里的一周") != null);
        TextView title = HomeViews.text(recommended(a).foundListView, "山谷里的一周");
        assertEquals(Color.parseColor("#111111"), title.getCurrentTextColor());

        HomeViews.tapRow(recommended(a).foundListView, "山谷里的一周");
        c.pause().resume();
        waitFor(() -> HomeViews.text(recommended(a).foundListView, "山谷里的一周").getCurrentTextColor()
                == Color.parseColor("#777777"));
        assertTrue(TTNewsIdDao.getTTNewsIdDao(a).queryById(503));
    }

    @Test
    public void startAndStopEventsAreWrittenAtExitAndUploaded() throws Exception {
        MQJMainActivity a = Robolectric.buildActivity(MQJMainActivity.class).setup().get();
        final StatisticsManger stats = StatisticsManger.getInstall(RuntimeEnvironment.getApplication());
        stats.startApp("e", null);
        stats.addStatist("click", "h|2|1|0|1", "w");
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        waitFor(() -> {
            stats.uploadStatistics();
            String all = String.join("\n", ReplacementServer.statisticsFiles());
            return all.contains("\"action\":\"start\"") && all.contains("\"action\":\"click\"")
                    && all.contains("\"action\":\"stop\"");
        });
    }
}
