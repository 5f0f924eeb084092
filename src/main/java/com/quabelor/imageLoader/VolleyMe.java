package com.quabelor.imageLoader;

/**
 * 缓存目录
 */
public class VolleyMe {

    /**
     * 网页缓存目录，接在应用 files 目录之后
     */
    public static String getDiskCache() {
        return "/webcache";
    }
}
