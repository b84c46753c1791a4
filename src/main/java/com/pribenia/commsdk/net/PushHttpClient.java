/*
 * Sends one JSON POST per call over HttpURLConnection and reads the whole answer into memory as
 * UTF-8 text. Nothing is kept between calls. The connection is disconnected in finally whether the
 * call returns or throws.
 */
package com.pribenia.commsdk.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Posts requests to the push server.
 */
public class PushHttpClient {
    private Context context;

    public PushHttpClient(Context context) {
        this.context = context;
    }

    /**
     * POSTs body to ServerConfig.baseUrl + action, with the extra headers when given, and returns
     * the answer's body. Any failure, an error status included, throws.
     */
    public String post(String action, byte[] body, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerConfig.baseUrl + action).openConnection();
        try {
            // 10 s to connect, then up to 20 s for each read. Running out of either throws a
            // SocketTimeoutException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            // Needed before getOutputStream, which otherwise refuses to send a body.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Extra headers are set after the content type, so a header named Content-Type
            // replaces it.
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies 4 KB at a time until read reports the end of the stream with -1.
            for (int read; (read = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, read);
            }
            in.close();
            return answer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
