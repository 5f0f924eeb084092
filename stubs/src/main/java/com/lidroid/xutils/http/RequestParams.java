package com.lidroid.xutils.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for xUtils' RequestParams (no registry serves xUtils): the query-string and body
 * parameters of one request, each kept in the order they were added. A null value is kept as null.
 */
public class RequestParams {

    private final List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();
    private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new BasicNameValuePair(name, value));
    }

    public List<NameValuePair> getQueryStringParams() {
        return queryStringParams;
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    public List<NameValuePair> getBodyParams() {
        return bodyParams;
    }
}
