/*
 * Keeps one Volley request queue and one bitmap memory cache for the whole process, reached
 * through a lazily created singleton. Each displayImage overload hands a URL to the shared
 * ImageLoader. The ImageView overloads add an empty-URL guard and check the view's tag, so a
 * recycled list row is not given another row's picture. The listener overloads pass results
 * straight through.
 */
package com.quabelor.imageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * 图片加载（Volley），整个应用一个请求队列和一个内存缓存。须在主线程调用。
 */
public class VolleyTool {

    /**
     * Created on the first getInstance call and reused afterwards; synchronized creation keeps it
     * to one instance.
     */
    private static VolleyTool instance;

    private final ImageLoader mImageLoader;

    private VolleyTool(Context context) {
        // The application context is used so the queue does not hold on to the activity that first
        // asked for it.
        RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext());
        // The budget is in bytes, and sizeOf returns bytes, so the units match. For example, a 256
        // MB max heap allows 32 MB of bitmaps, and the least recently used ones are evicted first.
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        // Volley's ImageLoader reads and writes the LRU cache through this adapter, keyed by the
        // string it passes in.
        mImageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Only the first caller's context matters; contexts passed later are ignored.
     */
    public static synchronized VolleyTool getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyTool(context);
        }
        return instance;
    }

    public ImageLoader getmImageLoader() {
        return mImageLoader;
    }

    /**
     * Size 0 x 0 means no size limit.
     */
    public void displayImage(String url, ImageView imageView) {
        displayImage(url, imageView, 0, 0, false);
    }

    public void displayImage(String url, ImageView imageView, boolean b) {
        displayImage(url, imageView, 0, 0, b);
    }

    /**
     * 把 url 的图片显示到 imageView 上，最大 maxWidth x maxHeight（0 为不限）。url 为空时什么都不做，
     * 视图保留调用处设置的占位图；视图的 String tag 已换成别的 url（列表项被复用）时不显示。
     * 最后一个参数的含义代码中没有说明，这里不用它。
     */
    public void displayImage(final String url, final ImageView imageView, int maxWidth, int maxHeight, boolean b) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The bitmap in the container can be null, for example while the load is still pending, so
        // null responses are skipped and the placeholder stays.
        mImageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                Object tag = imageView.getTag();
                // A null tag or a non-String tag always accepts the image. If the row was reused
                // and tagged with URL B, a late response for URL A is not shown.
                if (container.getBitmap() != null && (!(tag instanceof String) || url.equals(tag))) {
                    imageView.setImageBitmap(container.getBitmap());
                }
            }

            // Errors are ignored, so the view keeps whatever it already shows.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, maxWidth, maxHeight);
    }

    /**
     * No empty-URL check here; the listener gets every response as is.
     */
    public void displayImage(String url, ImageLoader.ImageListener listener) {
        mImageLoader.get(url, listener);
    }

    public void displayImage(String url, int maxWidth, int maxHeight, ImageLoader.ImageListener listener) {
        mImageLoader.get(url, listener, maxWidth, maxHeight);
    }
}
