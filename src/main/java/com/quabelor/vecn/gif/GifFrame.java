/*
 * One bitmap frame with its delay, linkable into a chain via nextFrame.
 */
package com.quabelor.vecn.gif;

import android.graphics.Bitmap;

public class GifFrame {

    public Bitmap image;

    public int delay;

    public GifFrame nextFrame = null;

    public GifFrame(Bitmap im, int del) {

        image = im;

        delay = del;

    }

}
