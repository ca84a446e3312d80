/*
 * A Cordova plugin for Wi-Fi with three actions. "getLastScanResults" returns the cached scan list
 * as a JSON array of objects holding frequency, capabilities, level, BSSID and SSID. "scan"
 * registers ScanReceiver, starts a scan and answers later through the stored callbackId.
 * "getConnectionInfo" returns the current BSSID and SSID. The WifiManager is fetched on the first
 * call and reused after that.
 */
package org.apache.cordova.sina.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiPlugin extends Plugin {
	WifiManager wifiManager;
	/**
	 * One receiver instance serves every scan request.
	 */
	BroadcastReceiver scanReceiver = new ScanReceiver(this);
	/**
	 * Holds the id of the latest scan request; a second scan before the broadcast overwrites it,
	 * so only the latest caller is answered.
	 */
	String callbackId;

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		// Any action name not matched below returns this INVALID_ACTION result.
		PluginResult pluginResult = new PluginResult(Status.INVALID_ACTION);

		Context ctx = this.cordova.getActivity();
		if (this.wifiManager == null) {
			this.wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		}

		if (action.equals("getLastScanResults")) {
			List<ScanResult> list = this.wifiManager.getScanResults();
			JSONArray jData = new JSONArray();

			for (ScanResult item : list) {
				JSONObject jo = new JSONObject();
				try {
					jo.putOpt("frequency", item.frequency);
					jo.putOpt("capabilities", item.capabilities);
					jo.putOpt("level", item.level);
					jo.putOpt("BSSID", item.BSSID);
					jo.putOpt("SSID", item.SSID);

				} catch (JSONException e) {
					// On a JSON error the object is still added, holding whatever fields were set
					// before the failure.
					e.printStackTrace();
				}
				jData.put(jo);
			}
			pluginResult = new PluginResult(Status.OK, jData);

		} else if (action.equals("scan")) {
			pluginResult = new PluginResult(Status.NO_RESULT);
			// The callback is kept open here, and ScanReceiver sends the final OK.
			pluginResult.setKeepCallback(true);
			this.callbackId = callbackId;

			IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			// The receiver is registered before startScan, so the results broadcast cannot arrive
			// before it is listening.
			ctx.registerReceiver(scanReceiver, filter);

			this.wifiManager.startScan();

		} else if (action.equals("getConnectionInfo")) {
			WifiInfo info = this.wifiManager.getConnectionInfo();
			JSONObject jo = new JSONObject();
			try {
				jo.putOpt("BSSID", info.getBSSID());
				jo.putOpt("SSID", info.getSSID());

			} catch (JSONException e) {
				e.printStackTrace();
			}

			pluginResult = new PluginResult(Status.OK, jo);

		}

		return pluginResult;
	}
}
