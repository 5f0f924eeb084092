/*
 * Builds share-chooser intents in two ways: one captures the activity's screen, writes it to a
 * JPEG file off the main thread and sends it together with text, and the other sends plain text
 * only.
 */
package com.quabelor.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

public class ShareUtil {

    public static void screenShotAndText(final Activity activity, final String text) {

        // The three steps run in order: the screenshot is taken on the main thread in
        // onPreExecute, the file is written in doInBackground, and the chooser starts back on the
        // main thread, so the bitmap and file fields carry state from one step to the next.
        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

            Bitmap bitmap;
            File file;

            @Override
            protected void onPreExecute() {
                bitmap = AndroidUtil.takeScreenShot(activity);
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object... params) {
                // The file name is the current time in milliseconds, so each share writes a new
                // file in a folder named after the package instead of overwriting an earlier one.
                file = BitmapUtil.saveBitmap(bitmap
                        , FileUtil.getSavePath("/") + activity.getPackageName(), System.currentTimeMillis() + ".jpg", 50);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {

                Intent shareIt = new Intent();
                shareIt.setAction(Intent.ACTION_SEND);
                // If saving gave no file, the share still goes out with only the text.
                if (file != null) {
                    shareIt.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                }
                shareIt.putExtra(Intent.EXTRA_TEXT, text);
                shareIt.setType("image/jpg");
                activity.startActivity(Intent.createChooser(shareIt, "Share..."));
            }
        };

        task.execute();

    }


    public static void text(Activity activity, String text) {

        Intent shareIt = new Intent();
        shareIt.setAction(Intent.ACTION_SEND);
        shareIt.putExtra(Intent.EXTRA_TEXT, text);
        shareIt.setType("text/plain");
        activity.startActivity(Intent.createChooser(shareIt, "Share..."));
    }


}
