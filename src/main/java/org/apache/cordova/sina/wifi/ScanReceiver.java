/*
 * A one-shot receiver for WifiPlugin's "scan" action: the first scan-results broadcast unregisters
 * it and sends OK, with no data, to the callback id stored in WifiPlugin.
 */
package org.apache.cordova.sina.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;

class ScanReceiver extends BroadcastReceiver {
	final WifiPlugin plugin;

	ScanReceiver(WifiPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("SCAN_RESULTS_AVAILABLE_ACTION");
		// Unregisters at once, so later broadcasts are ignored until the next "scan" registers it
		// again.
		plugin.cordova.getActivity().unregisterReceiver(this);
		plugin.success(new PluginResult(Status.OK), this.plugin.callbackId);
	}

}
