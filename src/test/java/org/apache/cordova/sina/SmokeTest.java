package org.apache.cordova.sina;

import static org.junit.Assert.*;

import com.sina.cwd.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void smoke() throws Exception {
        AppHost host = new AppHost();
        assertEquals("cwapp", host.activity.getAppName());
        assertEquals(10000, host.activity.getAppVersion());
        assertEquals("file:///android_asset/www/index.html", host.lastLoaded());
        System.out.println(host.exec("Orientation", "setOrientation", "[2]"));
        System.out.println(host.lastLoaded());
        System.out.println(host.activity.getRequestedOrientation());
    }
}
