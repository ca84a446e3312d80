// Stand-in for the sign-in SDK, which is not rebuilt here: what a sign-in reports to.
package com.weibo.net;

import android.os.Bundle;

public interface SignInListener {
    void onComplete(Bundle values);

    void onError(String message);

    void onCancel();
}
