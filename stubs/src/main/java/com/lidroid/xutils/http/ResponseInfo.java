package com.lidroid.xutils.http;

/**
 * Stand-in for xUtils' ResponseInfo (no registry serves xUtils): the answer of a request, of
 * which the callers read only the body.
 */
public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
