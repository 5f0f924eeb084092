package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's Platform (no registry serves ShareSDK). Sharing writes what is shared
 * to the log (tag "ShareSDK") and reports onComplete. Sign-in (authorize, showUser) is a sign-in
 * service, not had here: it is refused through onError, and no account is ever valid.
 * The listener hears the result later on the main thread, as it is set after the call at times.
 */
public class Platform {

    private static final int ACTION_AUTHORIZING = 1;
    private static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;

    private final String name;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public boolean isValid() {
        return false;
    }

    public PlatformDb getDb() {
        return new PlatformDb();
    }

    public void SSOSetting(boolean disable) {
    }

    public void removeAccount() {
    }

    public void authorize() {
        refuse(ACTION_AUTHORIZING);
    }

    public void showUser(String account) {
        refuse(ACTION_USER_INFOR);
    }

    public void share(final ShareParams params) {
        Log.i("ShareSDK", "share to " + name + ": " + params);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }

    private void refuse(final int action) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(Platform.this, action, new Throwable(name + " sign-in is not available"));
                }
            }
        });
    }

    public static class ShareParams {
        public String text;
        public String imagePath;

        @Override
        public String toString() {
            return "text=" + text + ", imagePath=" + imagePath;
        }
    }
}
