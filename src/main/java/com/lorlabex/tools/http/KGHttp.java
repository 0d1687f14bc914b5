/*
 * Sends each KGRequest over HttpURLConnection and hands the outcome to the request's callback. add
 * runs execute on a background thread. execute calls connect once per attempt and sleeps
 * retryInterval between attempts, then routes the last KGResponse to onResponse or onError, on the
 * sending thread or on the UI thread. connect builds the URL (a GET carries its params as a
 * query), sets timeouts and headers, and writes a POST body through writeBody. It turns an
 * IOException or RuntimeException into a reply with code -1.
 */
package com.lorlabex.tools.http;

import android.net.Uri;

import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/** Sends KGRequests over HttpURLConnection. */
public final class KGHttp {
    private static final String TAG = "[sdk-log-http]";

    /** URL-encodes a value in UTF-8; null gives "". */
    public static String encode(String value) {
        // A null key or value becomes an empty string rather than the text "null".
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** Sends the request on a background thread. */
    public static void add(KGRequest request) {
        ThreadUtil.start(() -> execute(request));
    }

    /** Sends the request on this thread, retrying as it asks, and hands the result to its callback. */
    static void execute(KGRequest request) {
        KGResponse response;
        // attempt counts retries, not tries: with retryCount 2 there are at most three connects,
        // and with the default 0 there is just one.
        int attempt = 0;
        while (true) {
            response = connect(request);
            if (response.isSuccessful() || attempt >= request.retryCount) {
                break;
            }
            attempt++;
            // A failed attempt's stream and connection are released before the next try, because
            // only the last response reaches the callback.
            response.close();
            KGLog.w(TAG, "[KGHttp|execute] retry ", attempt, " after ", response);
            try {
                Thread.sleep(request.retryInterval);
            } catch (InterruptedException e) {
                // When interrupted, the flag is restored, retrying stops and the last failed
                // response is delivered.
                Thread.currentThread().interrupt();
                break;
            }
        }
        Callback callback = request.callback;
        if (callback == null) {
            // With no callback, the response is closed at once so its connection is not held.
            response.close();
            return;
        }
        if (request.backOnThread) {
            try {
                // The callback runs on this thread and may stream the body. The response is closed
                // only after the callback returns, so the stream is not usable afterwards.
                deliver(callback, response);
            } finally {
                response.close();
            }
        } else {
            // The UI thread gets the body already read, so it never waits on the network.
            response.toByteArray();
            final KGResponse result = response;
            ThreadUtil.runOnUI(() -> deliver(callback, result));
        }
    }

    private static void deliver(Callback callback, KGResponse response) {
        // isSuccessful is true only for 200 with an intact body, so 201, 204 or a redirect goes to
        // onError.
        if (response.isSuccessful()) {
            callback.onResponse(response);
        } else {
            callback.onError(response);
        }
    }

    private static KGResponse connect(KGRequest request) {
        // A null body counts as empty: a GET adds no query and a POST sends an empty form.
        KGRequestBody body = request.body == null ? new KGRequestBody() : request.body;
        HttpURLConnection connection = null;
        try {
            String url = request.url;
            if (!request.post && !body.params.isEmpty()) {
                // The query joins with & when the URL already has one: "a/b?x=1" with {y:2} gives
                // "a/b?x=1&y=2".
                url += (url.contains("?") ? "&" : "?") + query(body.params, request.encode);
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The long ms value is cast to int and used for both the connect timeout and the read
            // timeout.
            connection.setConnectTimeout((int) request.timeout);
            connection.setReadTimeout((int) request.timeout);
            connection.setRequestMethod(request.post ? "POST" : "GET");
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                // A header without a value is left out rather than sent malformed.
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (request.post) {
                // The body must be written before getResponseCode, which sends the request and
                // waits for the reply.
                writeBody(connection, body);
            }
            int code = connection.getResponseCode();
            // Statuses from 400 up read the error stream, so an error body stays readable. A null
            // error stream gives an empty body.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new KGResponse(request, code, connection.getResponseMessage(), in, connection);
        } catch (IOException | RuntimeException e) {
            KGLog.w(TAG, "[KGHttp|connect] ", request.url, " failed: ", e);
            if (connection != null) {
                connection.disconnect();
            }
            // No KGResponse owns the connection, so it is dropped here, and the failure gets code
            // -1 so execute can retry it.
            return new KGResponse(request, -1, e.toString(), null, null);
        }
    }

    private static String query(Map<String, String> params, boolean encode) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            String value = param.getValue() == null ? "" : param.getValue();
            // Pairs follow the map's insertion order: {a:"x y", b:null} with encoding gives
            // "a=x+y&b=".
            query.append(encode ? encode(param.getKey()) : param.getKey())
                    .append('=')
                    .append(encode ? encode(value) : value);
        }
        return query.toString();
    }

    private static void writeBody(HttpURLConnection connection, KGRequestBody body) throws IOException {
        byte[] bytes;
        // A JSON text wins over everything else. Files switch to multipart, which also carries the
        // params. Otherwise the form is always URL-encoded, whatever encode() says.
        if (body.json != null) {
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            bytes = body.json.getBytes(StandardCharsets.UTF_8);
        } else if (!body.files.isEmpty()) {
            String boundary = "----KGHttp" + UUID.randomUUID();
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            bytes = multipart(body, boundary);
        } else {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            bytes = query(body.params, true).getBytes(StandardCharsets.UTF_8);
        }
        connection.setDoOutput(true);
        // The whole body is built in memory first, so its exact length can be sent as
        // Content-Length.
        connection.setFixedLengthStreamingMode(bytes.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(bytes);
        }
    }

    private static byte[] multipart(KGRequestBody body, String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> param : body.params.entrySet()) {
            String value = param.getValue() == null ? "" : param.getValue();
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n"
                    + value + "\r\n");
        }
        for (Object[] part : body.files) {
            String fileName;
            InputStream in;
            // A part holds a File, or else a Uri opened through the app's ContentResolver; any
            // other object fails the cast.
            if (part[1] instanceof File) {
                fileName = ((File) part[1]).getName();
                in = new FileInputStream((File) part[1]);
            } else {
                Uri uri = (Uri) part[1];
                fileName = uri.getLastPathSegment();
                in = KGTools.getAppContext().getContentResolver().openInputStream(uri);
            }
            // The content type is guessed from the file name's extension and falls back to
            // application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(fileName);
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part[0] + "\"; filename=\""
                    + fileName + "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
            try {
                FileUtil.copy(in, out);
            } finally {
                // The input is closed even when the copy fails.
                KGTools.closeIO(in);
            }
            write(out, "\r\n");
        }
        // The closing delimiter ends with two dashes and marks the end of all parts.
        write(out, "--" + boundary + "--\r\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }
}
