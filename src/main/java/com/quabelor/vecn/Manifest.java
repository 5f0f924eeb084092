/*
 * Holds the app's custom permission name as a string constant.
 */
package com.quabelor.vecn;

public final class Manifest {

    public static final class permission {
        public final static String JPUSH_MESSAGE = "com.quabelor.vecn.permission.JPUSH_MESSAGE";
    }
}
