/*
 * Tests the cache rule of the data layer. HomeManager's home-index request is made once with the
 * server up and once with it stopped. A Result object records what each call delivers through its
 * success, cache and failure callbacks.
 */
package com.galnerex.weitu.app.protocol.recognitionService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galnerex.weitu.app.AppTest;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules of the data layer that every screen rests on. */
public class DataLayerTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Implements both listener interfaces, so one object can be handed to a typed or a JSON
     * request. The typed and string callbacks fill the same references.
     */
    private static class Result<T> implements OnAsyncResultListener<T>, OnAsyncHttpResultListener {
        final AtomicReference<Object> success = new AtomicReference<Object>();
        final AtomicReference<Object> cache = new AtomicReference<Object>();
        final AtomicReference<String> failure = new AtomicReference<String>();
        public void onSuccess(T r) { success.set(r); }
        public void onFailure(int code, String message) { failure.set(code + " " + message); }
        public void onCache(int code, T r) { cache.set(r); }
        public void onSuccess(String json) { success.set(json); }
        public void onCache(int code, String json) { cache.set(json); }
        /**
         * A cache reply alone does not count as done; only a success or a failure ends the wait.
         */
        boolean done() { return success.get() != null || failure.get() != null; }
    }

    /** A cached reply answers while the server can't be reached, and the failure is reported too. */
    @Test
    public void cachedReplyAnswersWhenOffline() throws Exception {
        Result<Object> online = new Result<Object>();
        HomeManager.getInstall(context).getHomeIndex(online);
        waitFor(online::done);
        String body = (String) online.success.get();
        // The arguments are the message, then the value: this asserts that the online call gave a
        // body. Any failure text serves as the message.
        assertNotNull(online.failure.get(), body);

        // Stops the shared server, so the next request cannot connect. The finally block starts a
        // new one on the same port for the later tests.
        stopServer();
        try {
            Result<Object> offline = new Result<Object>();
            HomeManager.getInstall(context).getHomeIndex(offline);
            // Waits for the failure, because the cache reply may come before it.
            waitFor(() -> offline.failure.get() != null);
            // The offline answer must be exactly the body received online.
            assertEquals(body, offline.cache.get());
            assertTrue(offline.success.get() == null);
        } finally {
            startServer();
        }
    }
}
