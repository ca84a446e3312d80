/*
 * Re-registers saved alarms with AlarmPlugin.setupAlarm, taking each id marked true in the
 * "table-" preferences and reading its settings from the preferences file named by TAG plus that
 * id. Saved preferences survive a restart while AlarmManager registrations do not.
 */
package org.apache.cordova.sina.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.Map.Entry;

public class AlarmRestoreOnBoot extends BroadcastReceiver {
    
    private final static String TAG = AlarmRestoreOnBoot.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
	Log.d(TAG, "AlarmRestoreOnBoot onReceive");
	Map<String, ?> values = context.getSharedPreferences("table-"+AlarmPlugin.TAG, Context.MODE_PRIVATE ).getAll();
	
	for(Entry<String, ?> entry : values.entrySet()){
	   // AlarmPlugin writes only booleans to this table; ids set false by stop are skipped.
	   boolean start = (Boolean) entry.getValue();
	   if(!start)continue;
	   
	   String id = entry.getKey();
	   SharedPreferences pref = context.getSharedPreferences(AlarmPlugin.TAG + id, Context.MODE_PRIVATE);
	   long triggerAtTime = pref.getLong("triggerAtTime", -1);
	   long interval = pref.getLong("interval", -1);
	   String callbackUrl =  pref.getString("callbackUrl", null);
	   String callbackFuction = pref.getString("callbackFuction", null);
	   boolean inexact = pref.getBoolean("inexact", false);
	   String appName = pref.getString("appName", null);
	   // A settings file without appName, such as one cleared by stop, is skipped; missing times
	   // default to -1, which setupAlarm treats as a one-shot alarm.
	   if(appName == null) {
	       continue;
	   }
	   Log.d(TAG, "triggerAtTime: "+triggerAtTime+", interval: "+interval+", callbackUrl: "+callbackUrl+", callbackFuction: "+callbackFuction+", inexact: "+ inexact+", appName: "+appName);
	   AlarmPlugin.setupAlarm(context, interval, triggerAtTime, inexact, callbackUrl,callbackFuction, appName, id);
	}
	Log.d(TAG, "AlarmRestoreOnBoot onReceive setupAlarm finish");
    }

}
