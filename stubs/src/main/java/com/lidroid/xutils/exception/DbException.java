package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils' DbException (no registry serves xUtils): a failed database operation.
 */
public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
