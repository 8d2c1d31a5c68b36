/*
 * Calls the recognition manager's singleton twice against the replacement server. It first posts a
 * Base64-encoded seed picture and keeps the JSON handed to the callback, whose data array must
 * start with the scenery tag and also hold the sunset one. It then asks for the search words and
 * checks they name the same tag. Both replies come on callbacks, so each is kept in an
 * AtomicReference and waited on until set.
 */
package com.galnerex.weitu.app.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.galnerex.weitu.app.AppTest;
import com.galnerex.weitu.app.protocol.recognitionService.ImageRecogintionManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The image recognition client (nothing in the app calls it yet) against the app's server. */
public class SearchRecognitionTest extends AppTest {

    @Test
    public void recognitionTagsAPictureByItsLook() throws Exception {
        final AtomicReference<String> tags = new AtomicReference<String>();
        // Base64.DEFAULT wraps its output in lines, so the posted string spans several lines.
        String picture = Base64.encodeToString(seedPicture("sunset"), Base64.DEFAULT);
        ImageRecogintionManager.getInstall().postImagRecofintion(RuntimeEnvironment.getApplication(), picture,
                new OnAsyncHttpResultListener() {
                    public void onSuccess(String json) {
                        tags.set(json);
                    }

                    public void onFailure(int code, String message) {
                        // A failure also sets the reference, so the wait ends and the JSON parse
                        // below fails instead of leaving the test waiting.
                        tags.set("failed " + code);
                    }

                    // Cached replies are ignored; only onSuccess and onFailure end the wait.
                    public void onCache(int code, String json) {
                    }
                });
        waitFor(() -> tags.get() != null);
        JSONArray found = new JSONObject(tags.get()).getJSONArray("data");
        assertEquals("风光", found.getString(0));
        assertTrue(found.toString().contains("日落"));

        // the search words
        final AtomicReference<Object> words = new AtomicReference<Object>();
        ImageRecogintionManager.getInstall().getImageSearchInfo((result, code) -> words.set(result));
        waitFor(() -> words.get() != null);
        assertTrue(words.get().toString().contains("风光"));
    }

    /**
     * Reads the whole seed file from the replacement server into memory in 8 KB chunks, stopping
     * once read returns no more bytes.
     */
    private static byte[] seedPicture(String name) throws Exception {
        try (InputStream in = new URL("http://api.gallery.example:8090/files/seed/" + name + ".jpg").openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            return out.toByteArray();
        }
    }
}
