package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils' HttpException (no registry serves xUtils): a failed request, with a
 * message that is never null (the status line, or the I/O error).
 */
public class HttpException extends Exception {

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
