package com.galnerex.weitu.app.db;

import android.view.KeyEvent;

import com.galnerex.galnerex.wallpager.ui.MQJMainActivity;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.common.StatisticsManger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServer;

/** Z1-Z3 statistics recorded, written at exit and uploaded. */
public class StatisticsTest extends AppTest {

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
