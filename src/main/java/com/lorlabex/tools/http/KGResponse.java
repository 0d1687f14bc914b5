package com.lorlabex.tools.http;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * The reply to a KGRequest. Its body is read once, when string(), toByteArray() or toJSONObject()
 * first asks for it, and kept, so it can be read again; getInputStream() before that streams it
 * from the connection without keeping it. code() is -1 and message() the cause when no reply came.
 * A body whose read broke off makes the reply unsuccessful.
 */
public class KGResponse {
    private final KGRequest request;
    private final int code;
    private final String message;
    private final HttpURLConnection connection;
    private InputStream stream;
    private byte[] bytes;
    private boolean readFailed;

    KGResponse(KGRequest request, int code, String message, InputStream stream, HttpURLConnection connection) {
        this.request = request;
        this.code = code;
        this.message = message;
        this.stream = stream;
        this.connection = connection;
    }

    public KGRequest request() {
        return request;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    boolean isSuccessful() {
        return code == 200 && !readFailed;
    }

    public InputStream getInputStream() {
        if (bytes != null || stream == null) {
            return new ByteArrayInputStream(toByteArray());
        }
        return stream;
    }

    public byte[] toByteArray() {
        if (bytes == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (stream != null) {
                try {
                    FileUtil.copy(stream, out);
                } catch (IOException e) {
                    readFailed = true;
                    KGLog.w("[sdk-log-http]", "[KGResponse|toByteArray] read failed: ", request.url, e);
                }
            }
            bytes = out.toByteArray();
            close();
        }
        return bytes;
    }

    public String string() {
        return new String(toByteArray(), StandardCharsets.UTF_8);
    }

    /** The body as a JSON object; an empty one where it is not JSON. */
    public JSONObject toJSONObject() {
        return JsonUtil.buildJSONObject(string());
    }

    void close() {
        KGTools.closeIO(stream);
        stream = null;
        if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    public String toString() {
        return "KGResponse{code=" + code + ", message=" + message + ", url=" + request.url + "}";
    }
}
