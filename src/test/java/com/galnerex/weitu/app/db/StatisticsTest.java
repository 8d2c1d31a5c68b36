/*
 * Checks the statistics path end to end. Events recorded through StatisticsManger while the main
 * screen runs are written to the statistics cache directory on a back press. An explicit upload
 * then delivers the start, click and stop events to the replacement server.
 */
package com.galnerex.weitu.app.db;

import android.view.KeyEvent;

import com.galnerex.galnerex.wallpager.ui.MQJMainActivity;
import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.common.StatisticsManger;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServer;

/** Statistics recorded, written at exit and uploaded. */
public class StatisticsTest extends AppTest {

    @Test
    public void startAndStopEventsAreWrittenAtExitAndUploaded() throws Exception {
        MQJMainActivity a = Robolectric.buildActivity(MQJMainActivity.class).setup().get();
        final StatisticsManger stats = StatisticsManger.getInstall(RuntimeEnvironment.getApplication());
        stats.startApp("e", null);
        stats.addStatist("click", "h|2|1|0|1", "w");
        // One back press is enough here to write the stop event.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // The exit writes the events on a thread of its own; the next start uploads them once.
        File dir = StorageUtils.getOwnCacheDirectory(RuntimeEnvironment.getApplication(), "com.galnerex/weitu/imageloader/Cache/statistics/");
        // dir must exist by the first poll: an exception inside the condition makes waitFor fail
        // at once instead of retrying.
        waitFor(() -> {
            StringBuilder written = new StringBuilder();
            // Joins the contents of every file in the directory, since the events may be spread
            // over several files.
            for (File f : dir.listFiles()) if (f.isFile()) written.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            return written.toString().contains("\"action\":\"stop\"");
        });
        stats.uploadStatistics();
        waitFor(() -> {
            // All three actions must reach the server, whichever uploaded file carries them.
            String all = String.join("\n", ReplacementServer.statisticsFiles());
            return all.contains("\"action\":\"start\"") && all.contains("\"action\":\"click\"")
                    && all.contains("\"action\":\"stop\"");
        });
    }
}
