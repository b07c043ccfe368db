/*
 * Performs blocking HTTP GET requests through one shared instance. get appends the non-null
 * parameters as a URL-encoded query and opens an HttpURLConnection with equal connect and read
 * timeouts. It returns the whole body decoded as UTF-8. A non-200 status and any IOException both
 * surface as MessageException with the network-error string, so callers handle one exception type.
 */
package com.rallezo.pocketplayer.common.http;

import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.upnews.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步的http GET请求，参数拼成查询串
 */
public class HttpManager {

    /**
     * Milliseconds, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 15000;

    private static final HttpManager INSTANCE = new HttpManager();

    public static HttpManager getInstance() {
        return INSTANCE;
    }

    /**
     * 取url的内容(UTF-8文本)，值为null的参数不发送。连接失败或状态码不是200时抛MessageException
     */
    public String get(String url, Map<String, Object> params) throws MessageException {
        StringBuilder sb = new StringBuilder(url);
        // Picks the first separator so a url that already has a query gets its parameters joined
        // with '&'. "a?x=1" plus {y:2} gives "a?x=1&y=2", while "a" gives "a?y=2".
        char sep = url.indexOf('?') < 0 ? '?' : '&';
        HttpURLConnection conn = null;
        try {
            if (params != null) {
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    if (e.getValue() != null) {
                        sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                        // Switched only after a parameter is actually written, so skipped null
                        // values never leave a stray separator.
                        sep = '&';
                    }
                }
            }
            conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // The code reads like "HTTP_404". MessageException is not an IOException, so it
                // passes the catch below unchanged, and finally still disconnects.
                throw new MessageException("HTTP_" + code, R.string.common_network_error, conn.getResponseMessage(), url, "GET");
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the body; it cannot return 0 with a non-empty buffer.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            // Any I/O failure, such as a timeout or an unknown host, becomes code NETWORK_ERROR
            // with the exception text as detail.
            throw new MessageException("NETWORK_ERROR", R.string.common_network_error, e.toString(), url, "GET");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
