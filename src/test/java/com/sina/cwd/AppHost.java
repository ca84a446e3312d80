package com.sina.cwd;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.concurrent.Callable;

import org.apache.cordova.api.PluginResult;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Runs the app as its host does: the launcher activity, the page's cordova.exec, time passing. */
public class AppHost {
    public final DroidGapWrapper activity;
    private int calls = 0;

    public AppHost() {
        this(new Intent());
    }

    public AppHost(Intent intent) {
        activity = Robolectric.buildActivity(DroidGapWrapper.class, intent).setup().get();
    }

    /** The page's cordova.exec, with a callback id of the service's name and a count. */
    public PluginResult exec(String service, String action, String jsonArgs) throws Exception {
        return activity.exec(service, action, service + (++calls), jsonArgs);
    }

    public WebView page() {
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The last URL or statement the page was given. */
    public String lastLoaded() {
        return shadowOf(page()).getLastLoadedUrl();
    }

    /** Waits for the page to be handed a callback that starts so, as "callbackSuccess('Wifi2'"; returns its payload. */
    public JSONObject await(String start) throws Exception {
        waitFor(() -> String.valueOf(lastLoaded()).startsWith("javascript:cordova." + start), () -> "last: " + lastLoaded());
        String statement = lastLoaded();
        return new JSONObject(statement.substring(statement.indexOf(",{") + 1, statement.length() - 2));
    }

    /** Lets the main looper and background work run until the condition holds, for ten seconds at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, () -> "timed out");
    }

    public static void waitFor(Callable<Boolean> condition, Callable<String> failure) throws Exception {
        for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError(failure.call());
    }
}
