package com.galnerex.weitu.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

import com.galnerex.weitu.app.common.MWTCallback;
import com.galnerex.weitu.app.model.MWTAuthManager;
import com.galnerex.weitu.app.model.MWTUserManager;
import com.galnerex.weitu.app.protocol.MWTError;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/** Base of the tests: the replacement server runs on the port the app's setting names. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The running server; a test that stops it starts the next one here. */
    protected static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReplacementServer.start(8090);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads), or fails after 20 s. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
                Thread.sleep(20);
                SystemClock.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in the way the login screen does (seed users: linjian / 123456, haibian / 123456). */
    public static void loginAs(String user, String password) {
        final AtomicReference<String> state = new AtomicReference<String>();
        final android.content.Context c = RuntimeEnvironment.getApplication();
        MWTAuthManager.getInstance().authWithUsernamePassword(c, user, password, new MWTCallback() {
            @Override
            public void success() {
                MWTUserManager.getInstance().refreshCurrentUserInfo(c, new MWTCallback() {
                    @Override
                    public void success() {
                        state.set("ok");
                    }

                    @Override
                    public void failure(MWTError error) {
                        state.set(error.getMessage());
                    }
                });
            }

            @Override
            public void failure(MWTError error) {
                state.set(error.getMessage());
            }
        });
        waitFor(() -> state.get() != null);
        if (!"ok".equals(state.get())) throw new AssertionError("login failed: " + state.get());
    }

    /** A real second passes, as between two taps of a user (the double-tap guards read the wall clock). */
    public static void waitASecond() throws InterruptedException {
        Thread.sleep(1100);
    }

    /** What the replacement server answers to a GET of that path (no login), as text. */
    public static String server(String path) {
        try (java.io.InputStream in = new java.net.URL("http://api.gallery.example:8090/" + path).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the visible views under v, one per line. */
    public static String texts(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), b);
        }
    }
}
