/*
 * Stand-in for the ViSenze ViSearch SDK class com.visenze.visearch.android.ViSearch.
 * Not the real service: an upload search is sent to the replacement server's picture search,
 * POST <base url>visearch/uploadsearch as multipart/form-data:
 *   image   the picture file (when the params carry an Image)
 *   im_id   the id of a picture searched before (when set instead of an image)
 *   page, limit             paging (defaults 1 and 10)
 *   fl      one part per metadata field asked for
 *   fq      one part per filter, "field:value"
 * The reply is JSON {"imId":"..","result":[{"im_name":"..","im_url":"..","metadata":{..}}]};
 * an "error" member, a status other than 200 or a failed connection goes to onSearchError.
 * The base URL is set once with setBaseUrl. The request runs on a thread of its own and the
 * listener set at the time of the answer is called on the main looper.
 */
package com.visenze.visearch.android;

import android.os.Handler;
import android.os.Looper;

import com.visenze.visearch.android.model.Image;
import com.visenze.visearch.android.model.ImageResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ViSearch {

    public interface ResultListener {
        void onSearchResult(ResultList resultList);

        void onSearchError(String errorMessage);

        /**
         * This stub never calls onSearchCanceled, since it has no way to cancel a search; the
         * ViSearch SDK calls it when a search is cancelled.
         */
        void onSearchCanceled();
    }

    private static final String SEARCH_PATH = "visearch/uploadsearch";
    private static final String BOUNDARY = "----ViSearchStandInBoundary";

    private static String baseUrl = "";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile ResultListener listener;

    /** The server base the searches go to, e.g. "http://api.gallery.example:8090/". */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public void uploadSearch(final UploadSearchParams params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ResultList resultList = search(params);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSearchResult(resultList);
                            }
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSearchError(e.getMessage() != null ? e.getMessage() : e.toString());
                            }
                        }
                    });
                }
            }
        }, "visearch upload search").start();
    }

    private ResultList search(UploadSearchParams params) throws IOException, JSONException {
        Image image = params.getImage();
        if (image != null && image.getByteArray() == null) {
            throw new IOException("The picture could not be read");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + SEARCH_PATH).openConnection();
        try {
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream out = connection.getOutputStream();
            try {
                writeBody(out, params);
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = in != null ? readText(in) : "";
            JSONObject json = null;
            try {
                json = new JSONObject(body);
            } catch (JSONException e) {
                if (status == HttpURLConnection.HTTP_OK) {
                    throw e;
                }
            }
            if (json != null && json.has("error")) {
                JSONArray errors = json.optJSONArray("error");
                throw new IOException(errors != null && errors.length() > 0 ? errors.optString(0) : json.optString("error"));
            }
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Picture search failed (HTTP " + status + ")");
            }
            return parse(json);
        } finally {
            connection.disconnect();
        }
    }

    private static void writeBody(OutputStream out, UploadSearchParams params) throws IOException {
        BaseSearchParams base = params.getBaseSearchParams();
        Image image = params.getImage();
        if (image != null) {
            write(out, "--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"image\"; filename=\"" + image.getFileName() + "\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\n");
            out.write(image.getByteArray());
            write(out, "\r\n");
        }
        if (params.getImId() != null) {
            writeField(out, "im_id", params.getImId());
        }
        writeField(out, "page", String.valueOf(base.getPage()));
        writeField(out, "limit", String.valueOf(base.getLimit()));
        if (base.getFl() != null) {
            for (String field : base.getFl()) {
                writeField(out, "fl", field);
            }
        }
        if (base.getFq() != null) {
            for (Map.Entry<String, String> filter : base.getFq().entrySet()) {
                writeField(out, "fq", filter.getKey() + ":" + filter.getValue());
            }
        }
        write(out, "--" + BOUNDARY + "--\r\n");
    }

    private static void writeField(OutputStream out, String name, String value) throws IOException {
        write(out, "--" + BOUNDARY + "\r\n"
                + "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
                + value + "\r\n");
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static ResultList parse(JSONObject json) throws JSONException {
        ArrayList<ImageResult> images = new ArrayList<ImageResult>();
        JSONArray result = json.optJSONArray("result");
        for (int i = 0; result != null && i < result.length(); i++) {
            JSONObject item = result.getJSONObject(i);
            Map<String, String> metaData = new HashMap<String, String>();
            JSONObject metadata = item.optJSONObject("metadata");
            if (metadata != null) {
                Iterator<String> keys = metadata.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    metaData.put(key, metadata.optString(key));
                }
            }
            images.add(new ImageResult(item.optString("im_name"), item.optString("im_url"), metaData));
        }
        return new ResultList(json.optString("imId", null), images);
    }
}
