package com.lidroid.xutils.http.client;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.util.URLEncodedUtils;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Stand-in for xUtils' HttpRequest (no registry serves xUtils): one real HTTP request over
 * HttpURLConnection. Query-string parameters travel in the query string, for POST too, as xUtils
 * sends them; a POST's body parameters travel form-encoded in its body.
 */
public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final HttpMethod method;
    private final String requestUrl;
    private final String body;

    /**
     * Appends the query-string parameters, in order and UTF-8 encoded, to the url after '?', or
     * after '&' when the url already has a query, and encodes the body parameters the same way. A
     * null value is sent as an empty one; params may be null.
     */
    public HttpRequest(HttpMethod method, String url, RequestParams params) {
        this.method = method;
        String query = params == null ? "" : encode(params.getQueryStringParams());
        this.requestUrl = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
        this.body = params == null ? "" : encode(params.getBodyParams());
    }

    private static String encode(Iterable<NameValuePair> pairs) {
        StringBuilder text = new StringBuilder();
        for (NameValuePair pair : pairs) {
            text.append(text.length() == 0 ? "" : "&")
                    .append(URLEncodedUtils.urlencode(pair.getName(), UTF_8, URLEncodedUtils.UNRESERVED, true))
                    .append('=');
            if (pair.getValue() != null) {
                text.append(URLEncodedUtils.urlencode(pair.getValue(), UTF_8, URLEncodedUtils.UNRESERVED, true));
            }
        }
        return text.toString();
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    /**
     * Sends the request and waits for the answer, so it must run off the main thread.
     *
     * @return the body of a 2xx answer, as UTF-8 text
     * @throws HttpException on a non-2xx answer or an I/O error
     */
    public String send() throws HttpException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(requestUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method.name());
            if (method == HttpMethod.POST) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes(UTF_8));
                out.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new HttpException(code + " " + conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            in.close();
            return new String(body.toByteArray(), UTF_8);
        } catch (IOException e) {
            throw new HttpException(String.valueOf(e), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
