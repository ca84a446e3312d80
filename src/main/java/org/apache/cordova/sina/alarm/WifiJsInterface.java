package org.apache.cordova.sina.alarm;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.webkit.WebView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exposed to page scripts as "wifi". Each getter returns its JSON and also passes it to the named
 * JavaScript callback.
 */
public class WifiJsInterface {

	private Context mContext;
	private WifiManager wifiManager;
	private WebView mWebView;

	public WifiJsInterface(Context context, WebView webView) {
		// obtain wifi interface for scanResults
		mContext = context;
		mWebView = webView;
		if (wifiManager == null) {
			wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
		}
	}

	/**
	 * return the connection info, such as BSSID (mac address of the wifi AP)
	 * @param callbackName js callbackName
	 * @param arg   unused
	 * @return WifiInfo JSON String
	 */
	public String getConnectionInfo(String callbackName, String arg) {
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		JSONObject object = new JSONObject();
		try {
			object.putOpt("BSSID", wifiInfo.getBSSID());
			object.putOpt("SSID", wifiInfo.getSSID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("WifiJsInterface", "getConnectionInfo");
		// For example, callbackName "onInfo" gives javascript:onInfo({"BSSID":...,"SSID":...});.
		// putOpt leaves out a key whose value is null.
		String js = String.format("javascript:%s(%s);", callbackName,
				object.toString());
		Log.d("WifiJsInterface", "js: " + js);
		mWebView.loadUrl(js);
		return object.toString();
	}
	
	/**
	 * get the APs of the last scan, with their MAC Addresses
	 * 
	 * @param callbackName
	 *            js callbackName
	 * @param arg
	 *            unused
	 * @return last scan JSON String
	 */
	public String getLastScanResults(String callbackName, String arg) {
		JSONArray array = new JSONArray();

		// These are the results of the last completed scan. A scan started by scan() has not
		// finished when it returns.
		List<ScanResult> results = wifiManager.getScanResults();
		for (ScanResult result : results) {
			JSONObject object = new JSONObject();
			try {
				object.putOpt("frequency", result.frequency);
				object.putOpt("capabilities", result.capabilities);
				object.putOpt("level", result.level);
				object.putOpt("BSSID", result.BSSID);
				object.putOpt("SSID", result.SSID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(object);
		}
		String js = String.format("javascript:%s(%s);", callbackName, array);

		mWebView.loadUrl(js);

		return array.toString();
	}
	
	/**
	 * Returns at once; read the new results later with getLastScanResults.
	 */
	public void scan() {
		wifiManager.startScan();
	}
}
