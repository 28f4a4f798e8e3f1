/*
 * Runs plain GET requests for callers through one shared instance. request starts a new thread per
 * call and opens the connection with 10-second connect and read timeouts. It reads the body of the
 * success or error stream as UTF-8 text and hands the status and body to the listener on that same
 * worker thread. A listener that touches views therefore has to move to the main thread itself.
 */
package com.rennoNix.app.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET requests, each on its own thread; the listener is called on that thread.
 */
public class HttpEngine {

    private static final HttpEngine instance = new HttpEngine();

    public interface OnHttpResultListener {
        /** code is the HTTP status with the body in result, or -1 and null when the request failed. */
        void onResult(Integer code, String result);
    }

    public static HttpEngine getInstance() {
        return instance;
    }

    public void request(final String url, final OnHttpResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when any IOException is thrown before the last step of the try,
                // including a failed body read after getResponseCode has already succeeded.
                Integer code = -1;
                String result = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    int status = conn.getResponseCode();
                    // Statuses of 400 and above carry their body on the error stream, where
                    // getInputStream would throw instead. getErrorStream may return null when
                    // there is no body, and that becomes an empty string.
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    result = in == null ? "" : read(in);
                    code = status;
                } catch (IOException e) {
                    result = null;
                } finally {
                    if (conn != null) conn.disconnect();
                }
                // This call is outside the try, so the connection is already disconnected and an
                // exception from the listener is not turned into -1.
                listener.onResult(code, result);
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
