/*
 * Carries JavaScript calls into HTTP requests and credential setup. execute picks a path by action
 * name, stores the call's callback id in callbackId, and posts a Runnable to the activity's UI
 * thread; each Runnable copies that id before the next call can overwrite it. The get, post and
 * upload actions share one name/value list built from the JSON object in args[1]. Their Runnables
 * start AsyncTasks that call httpGet, httpPost or postEntity on a worker thread through the single
 * shared httpClient. execute itself returns NO_RESULT with keepCallback set, and answers reach
 * JavaScript later through success or error under the saved id.
 */
package org.apache.cordova.weibo;

import android.util.Log;

import com.sina.utils.DesEncrypt;
import com.sina.utils.HttpClientUtils;
import com.weibo.net.r;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectPlugin extends Plugin {
    private static final String TAG = ConnectPlugin.class.getSimpleName();

    /**
     * One client for every request of this plug-in; GetTask, PostTask and UploadTask all call into
     * it from their own background threads.
     */
    private final DefaultHttpClient httpClient = HttpClientUtils.createHttpClient();

    String appName;
    /**
     * Id of the latest execute call only; each Runnable copies it in its constructor, because a
     * later execute replaces it before the background work has ended.
     */
    String callbackId;

    /**
     * Set only in InitRunnable from the app name, so it stays null until an init call has run.
     */
    DesEncrypt desEncrypt;


    /**
     * Appends each pair URL-encoded in UTF-8, using '?' if the URL has none yet and '&' otherwise.
     * For example, "/p?x=0" with a=1 and b="x y" becomes "/p?x=0&a=1&b=x+y&". A trailing '&' is
     * always left, and an empty list leaves just the separator. The call blocks, so callers run it
     * off the UI thread.
     */
    String httpGet(String url, List<NameValuePair> params) throws ClientProtocolException, IOException {
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.indexOf('?') < 0 ? "?" : "&");
        for (NameValuePair nameValuePair : params) {
            sb.append(URLEncoder.encode(nameValuePair.getName(), HTTP.UTF_8)).append("=")
                    .append(URLEncoder.encode(nameValuePair.getValue(), HTTP.UTF_8)).append("&");
        }

        HttpGet httpRequest = new HttpGet(sb.toString());
        HttpResponse httpResponse = httpClient.execute(httpRequest);
        // The body is read as text whatever the HTTP status, so an error page comes back as an
        // ordinary string.
        String result = EntityUtils.toString(httpResponse.getEntity());
        Log.d(TAG, "get|url: " + sb.toString() + ", response: " + result);
        return result;
    }
    
    /**
     * Sends params as a UTF-8 form-encoded body and returns the response body as text; it blocks
     * like httpGet.
     */
    final String httpPost(String url, List<NameValuePair> params) throws ClientProtocolException, IOException {
        HttpPost httpRequest = new HttpPost(url);
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8); 
        httpRequest.setEntity(entity);
        HttpResponse httpResponse = httpClient.execute(httpRequest);
        String result = EntityUtils.toString(httpResponse.getEntity());
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append('&');
        for (NameValuePair nameValuePair : params) {
            sb.append(nameValuePair.getName());
            sb.append('=');
            sb.append(nameValuePair.getValue());
            sb.append('&');

        }
        return result;
    }

    /**
     * Posts an entity already built by the caller, as UploadTask does, and returns the response
     * body as text without adding to the entity.
     */
    public String postEntity(String url, MultipartEntity entity) throws ClientProtocolException, IOException {

        HttpPost httpRequest = new HttpPost(url);   
        
        httpRequest.setEntity(entity);  
        HttpResponse httpResponse = httpClient.execute(httpRequest); 
        String result = EntityUtils.toString(httpResponse.getEntity());       
        return result;
    }
    
    @Override
    public PluginResult execute(String action, JSONArray args, String callbackId) {
        // NO_RESULT with keepCallback tells Cordova the answer comes later, so the JavaScript
        // callback stays registered for the success or error sent with this id.
        PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
        result.setKeepCallback(true);
        Log.d(TAG, "action: " +action);
        if (action.equals("init")) {
            // Must be stored before the Runnable is built, because every Runnable constructor
            // reads plugin.callbackId.
            this.callbackId = callbackId;
            InitRunnable runnable = new InitRunnable(this, args);
            cordova.getActivity().runOnUiThread(runnable);
        } else if (action.equals("login")) {
            r weiboApi = r.a();
            this.callbackId = callbackId;
            LoginRunnable runnable = new LoginRunnable(this, weiboApi);
            cordova.getActivity().runOnUiThread(runnable);
        } else if (action.equals("logout")) {
            r weiboApi = r.a();
            this.callbackId = callbackId;
            LogoutRunnable runnable = new LogoutRunnable(this, weiboApi);
            cordova.getActivity().runOnUiThread(runnable);
        } else {
            result.setKeepCallback(true);
            this.callbackId = callbackId;
            // optString gives "" when args has no first element, so a missing url reaches the HTTP
            // call as an empty string.
            String url = args.optString(0);
            Log.d(TAG, "url: " +url);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // A missing or non-object args[1] leaves the list empty. Each value is read with
            // getString, so numbers and booleans are sent as text; for example, {"count":5} gives
            // count=5.
            JSONObject jsonParams = args.optJSONObject(1);
            if(jsonParams != null) {
                JSONArray names = jsonParams.names();
                for (int i = 0; names != null && i < names.length(); i++) {
                    try {
                        String key = names.get(i).toString();
                        String value = jsonParams.getString(key);
                        params.add(new BasicNameValuePair(key, value));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // An action other than get, post or upload starts no request here; only the NO_RESULT
            // result is returned.
            if (action.equals("get")) {
                GetRunnable runnable = new GetRunnable(this, url, params);
                cordova.getActivity().runOnUiThread(runnable);
            } else if (action.equals("post")) {
                PostRunnable runnable = new PostRunnable(this, url, params);
                cordova.getActivity().runOnUiThread(runnable);
            } else if (action.equals("upload")) {
                // The null fallback marks a call with no file path; the error is then sent at once
                // under the kept callback.
                String file = args.optString(2, null);
                if (file == null) {
                    error("param file is null", callbackId);
                } else {
                    // The same result object goes to UploadTask, which returns it after reporting
                    // an image error so that onPostExecute sends nothing more.
                    UploadRunnable runnable = new UploadRunnable(this, params, file, result, url);
                    cordova.getActivity().runOnUiThread(runnable);
                }
            }
        }
        
        return result;
    }


}
