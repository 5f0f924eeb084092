/*
 * Moves bitmaps between the network, JPEG files and memory with blocking calls that turn each
 * failure into a null result instead of an exception. The bitmaps returned by the download and the
 * file decode are the kind saveBitmap can write out, and getBitmapFromFile can shrink large images
 * by a power-of-two sample size while decoding.
 */
package com.quabelor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {

    /**
     * 同步下载图片，任何失败（包括在主线程上调用）都返回 null
     */
    public static Bitmap getBitmapByUrl(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second limits on connecting and reading, so a stalled server ends in null
            // instead of blocking without end.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream is = conn.getInputStream();
            // decodeStream itself yields null for data that is not an image, and that null is
            // returned as is.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                // Runs on success and on failure, so the connection is released in both cases.
                conn.disconnect();
            }
        }
    }

    /**
     * 把图片存为 JPEG 文件 dir/fileName；bitmap 为 null 或写入失败时返回 null
     */
    public static File saveBitmap(Bitmap bitmap, String dir, String fileName, int quality) {
        if (bitmap == null) {
            return null;
        }
        try {
            File folder = new File(dir);
            if (!folder.exists()) {
                // The mkdirs result is not checked; if the folder still cannot be made, opening
                // the stream throws and the method returns null.
                folder.mkdirs();
            }
            File file = new File(folder, fileName);
            FileOutputStream fos = new FileOutputStream(file);
            // quality is the JPEG quality from 0 to 100, passed straight to compress.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
            fos.close();
            // A false from compress counts as failure even though the file has already been opened
            // and created.
            return ok ? file : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 从文件读取图片，宽高为 0 时不缩放，否则按 2 的幂缩小到不小于 width x height；文件不存在时返回 null
     */
    public static Bitmap getBitmapFromFile(File file, int width, int height) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The image is sized first only when both limits are positive; otherwise it decodes at
        // full size.
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this pass fills outWidth and outHeight without
            // allocating pixels.
            BitmapFactory.decodeFile(file.getPath(), options);
            int sample = 1;
            // Doubles the sample while one more halving still meets both limits: 4000 x 3000 for
            // 1000 x 700 goes to 2 (2000 x 1500), then 4 (1000 x 750), and stops because 8 gives
            // 500 x 375.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            // Must be reset, or the second decode would again return no pixels.
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
