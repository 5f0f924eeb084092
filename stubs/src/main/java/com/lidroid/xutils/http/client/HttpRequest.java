package com.lidroid.xutils.http.client;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.util.URLEncodedUtils;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Stand-in for xUtils' HttpRequest (no registry serves xUtils): one real HTTP request over
 * HttpURLConnection. The parameters travel in the query string, for POST too (the body stays
 * empty), as xUtils sends query-string parameters.
 */
public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final HttpMethod method;
    private final String requestUrl;

    /**
     * Appends the parameters, in order and UTF-8 encoded, to the url after '?', or after '&' when
     * the url already has a query. A null value is sent as an empty one; params may be null.
     */
    public HttpRequest(HttpMethod method, String url, RequestParams params) {
        this.method = method;
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (NameValuePair pair : params.getQueryStringParams()) {
                query.append(query.length() == 0 ? "" : "&")
                        .append(URLEncodedUtils.urlencode(pair.getName(), UTF_8, URLEncodedUtils.UNRESERVED, true))
                        .append('=');
                if (pair.getValue() != null) {
                    query.append(URLEncodedUtils.urlencode(pair.getValue(), UTF_8, URLEncodedUtils.UNRESERVED, true));
                }
            }
        }
        this.requestUrl = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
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
                conn.getOutputStream().close();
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
