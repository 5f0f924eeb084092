/*
 * Shows a short toast with the given text on the given context.
 */
package com.quabelor.util;

import android.content.Context;
import android.widget.Toast;

public class UIUtil {

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
