// Stand-in for the sign-in SDK, which is not rebuilt here: it holds the app's key, secret and
// redirect URL, and a sign-in reports them back, or an error while no key is set. No service is reached.
package com.weibo.net;

import android.app.Activity;
import android.os.Bundle;

public class r {
    private static final r INSTANCE = new r();
    private String appKey;
    private String appSecret;
    private String redirectUrl;

    /** The shared instance. */
    public static r a() {
        return INSTANCE;
    }

    /** Sets the app's key and secret. */
    public void a(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    /** Sets the redirect URL. */
    public void a(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    /** Signs in and reports to the listener. */
    public void a(Activity activity, SignInListener listener) {
        if (appKey == null || appSecret == null) {
            listener.onError("app key not set");
            return;
        }
        Bundle values = new Bundle();
        values.putString("app_key", appKey);
        values.putString("redirect_uri", redirectUrl);
        listener.onComplete(values);
    }

    /** Signs out: no sign-in is held here, so there is nothing to drop. */
    public void a(Activity activity) {
    }
}
