/*
 * Runs one post request for a PostRunnable. doInBackground calls the plug-in's httpPost off the UI
 * thread and returns the body string or the caught exception. onPostExecute, on the UI thread,
 * reports that through success or error under the runnable's saved id.
 */
package org.apache.cordova.weibo;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;

class PostTask extends AsyncTask<Void, Void, Object>{

    final PostRunnable owner;
    private final String url;
    private final List<NameValuePair> params;

    PostTask(PostRunnable owner, String url, List<NameValuePair> params) {
        this.owner = owner;
        this.url = url;
        this.params = params;
    }
    
    @Override
    protected Object doInBackground(Void... params) {
        Object obj = null;
        try {
            // Exceptions are kept as the result, not thrown, so the UI-thread callback can report
            // their message.
            obj = owner.plugin.httpPost(url, this.params);
        } catch (ClientProtocolException e) {
            obj = e;
            e.printStackTrace();
        } catch (IOException e) {
            obj = e;
            e.printStackTrace();
        }
        
        return obj;
    }

    @Override
    protected void onPostExecute(Object obj) {

        if (obj instanceof Exception) {
            owner.plugin.error(((Exception)obj).getMessage(), owner.callbackId);
        } else if (obj instanceof String) {
            owner.plugin.success((String)obj, owner.callbackId);
        }
    }
}
