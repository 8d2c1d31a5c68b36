/*
 * Stand-in for com.lidroid.xutils.http.HttpHandler (xUtils 2.x): one HttpUtils request run on a
 * background thread with HttpURLConnection. A download writes to the target file (appending to it
 * with a Range request when resuming); a plain request reads the body as text. The callback's
 * events are posted to the main thread; after cancel() none are sent.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs each request over an HttpURLConnection, where the library's handler drives an
 * HttpClient-based task; no HTTP method reaches the handler, so every request goes out as a GET.
 */
public class HttpHandler<T> implements Runnable {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Pattern CHARSET = Pattern.compile("charset=([^;\\s]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile("filename=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

    private final String url;
    private final String target;
    private final boolean autoResume;
    private final boolean autoRename;
    private final RequestCallBack<T> callBack;
    private volatile State state = State.WAITING;
    private volatile HttpURLConnection connection;

    /** target is the file to download to, or null to read the body as a String. */
    public HttpHandler(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<T> callBack) {
        this.url = url;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.callBack = callBack;
        if (callBack != null) {
            callBack.setRequestUrl(url);
        }
    }

    public State getState() {
        return state;
    }

    public RequestCallBack<T> getRequestCallBack() {
        return callBack;
    }

    public void cancel() {
        state = State.CANCELLED;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    @Override
    public void run() {
        if (state == State.CANCELLED) {
            return;
        }
        state = State.STARTED;
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        // A failure is reported at once, with no retry, whereas the library's HttpUtils retries a
        // failed request, three times by default.
        try {
            final Object result = target != null ? download() : readText();
            if (state == State.CANCELLED) {
                return;
            }
            state = State.SUCCESS;
            post(new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    callBack.onSuccess(new ResponseInfo<T>((T) result));
                }
            });
        } catch (final HttpException e) {
            fail(e, e.getMessage());
        } catch (final Exception e) {
            fail(new HttpException(e), e.toString());
        } finally {
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private void fail(final HttpException error, final String msg) {
        if (state == State.CANCELLED) {
            return;
        }
        state = State.FAILURE;
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    private HttpURLConnection open(long resumeFrom) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(asciiUrl(url)).openConnection();
        c.setConnectTimeout(15000);
        c.setReadTimeout(30000);
        if (resumeFrom > 0) {
            c.setRequestProperty("Range", "bytes=" + resumeFrom + "-");
        }
        connection = c;
        return c;
    }

    /** Like the library's URI builder, characters outside ASCII are sent percent-encoded (UTF-8). */
    private static String asciiUrl(String url) {
        try {
            return new java.net.URI(url).toASCIIString();
        } catch (java.net.URISyntaxException e) {
            return url;
        }
    }

    private String readText() throws Exception {
        HttpURLConnection c = open(0);
        int code = c.getResponseCode();
        InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        }
        String charset = "UTF-8";
        String contentType = c.getContentType();
        if (contentType != null) {
            Matcher m = CHARSET.matcher(contentType);
            if (m.find()) {
                charset = m.group(1);
            }
        }
        String text = body.toString(charset);
        if (code >= 300) {
            // The status code is passed on, but this stub's HttpException drops it, while the
            // library's keeps it for getExceptionCode().
            throw new HttpException(code, c.getResponseMessage());
        }
        return text;
    }

    private File download() throws Exception {
        File file = new File(target);
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        long existing = autoResume && file.isFile() ? file.length() : 0;
        HttpURLConnection c = open(existing);
        int code = c.getResponseCode();
        // A 416 on a resumed download counts as success here, while the library fails it with an
        // HttpException saying the file may already be complete.
        if (code == 416 && existing > 0) {
            // The whole file is already here.
            return file;
        }
        if (code >= 300) {
            throw new HttpException(code, c.getResponseMessage());
        }
        boolean append = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
        if (!append) {
            existing = 0;
        }
        long length = c.getContentLength();
        final long total = length >= 0 ? existing + length : -1;
        state = State.LOADING;
        InputStream in = c.getInputStream();
        OutputStream out = new FileOutputStream(file, append);
        long current = existing;
        long lastReport = 0;
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (state == State.CANCELLED) {
                    return file;
                }
                out.write(buffer, 0, n);
                current += n;
                long now = SystemClock.uptimeMillis();
                if (now - lastReport >= 300) {
                    lastReport = now;
                    loading(total, current);
                }
            }
        } finally {
            out.close();
            in.close();
        }
        loading(total, current);
        if (autoRename) {
            File renamed = suggestedFile(c, file);
            if (renamed != null && !renamed.exists() && file.renameTo(renamed)) {
                return renamed;
            }
        }
        return file;
    }

    private void loading(final long total, final long current) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    /** The file name the server suggests in Content-Disposition, beside the target. */
    private static File suggestedFile(HttpURLConnection c, File file) {
        String disposition = c.getHeaderField("Content-Disposition");
        if (disposition == null) {
            return null;
        }
        Matcher m = FILENAME.matcher(disposition);
        if (!m.find()) {
            return null;
        }
        try {
            String name = new File(URLDecoder.decode(m.group(1).trim(), "UTF-8")).getName();
            if (name.length() == 0 || name.equals(file.getName())) {
                return null;
            }
            return new File(file.getAbsoluteFile().getParentFile(), name);
        } catch (Exception e) {
            return null;
        }
    }

    private void post(final Runnable r) {
        if (callBack == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (state != State.CANCELLED) {
                    r.run();
                }
            }
        });
    }

    public enum State {
        WAITING(0), STARTED(1), LOADING(2), FAILURE(3), CANCELLED(4), SUCCESS(5);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }
}
