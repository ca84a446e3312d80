/*
 * Schedules and cancels wake-up alarms for JavaScript. On start, execute saves the alarm's
 * settings in a preferences file named by TAG plus the id, marks the id true in the "table-"
 * preferences and calls setupAlarm; on stop it clears those settings, marks the id false and
 * cancels the matching PendingIntent. setupAlarm is static so saved alarms can be set up again
 * from a plain Context. A fired alarm reaches AlarmReciver with the callback url, function name,
 * app name and debug flag as extras.
 */
package org.apache.cordova.sina.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.phonegap.api.Plugin;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;

public class AlarmPlugin extends Plugin {

    private AlarmManager alarmManager;
    private String callbackUrl;
    private String callbackFuction;
    private PendingIntent pendingIntent;
    public static final String TAG = AlarmPlugin.class.getSimpleName();
	
    public static void setupAlarm(Context context, long interval, long triggerAtTime, boolean inexact, String callbackUrl, String callbackFuction, String appName, String id) {
	
	AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	
	Intent fullCallbackIntent = new Intent(context, AlarmReciver.class);
	
	// The action "key:" plus id keeps alarms with different ids apart, because PendingIntent
	// matching compares actions but not extras; an empty id sets no action, so all such alarms
	// share one PendingIntent.
	if(!TextUtils.isEmpty(id)){
	   fullCallbackIntent.setAction("key:"+id);	
	}
	
	fullCallbackIntent.putExtra("callbackUrl", callbackUrl);
	fullCallbackIntent.putExtra("callbackFuction", callbackFuction);
	fullCallbackIntent.putExtra("appName", appName);
	boolean isdebug = false;
	if(context instanceof CordovaInterface) {
	    isdebug = ((CordovaInterface)context).isDebugApp();
	}
	
	fullCallbackIntent.putExtra("isDebugApp", isdebug);
	
	// FLAG_CANCEL_CURRENT drops any earlier PendingIntent for the same id so the new extras take
	// effect.
	PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, fullCallbackIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	
	// A non-positive interval gives a one-shot alarm; otherwise it repeats every interval
	// milliseconds from triggerAtTime, an RTC wall-clock time in epoch milliseconds.
	if (interval <= 0) {
	    alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
	}else{
	    if(inexact) {
		
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, interval, pendingIntent);
	    }else{
		
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, interval, pendingIntent);
	    }
	}
  
    }
    
    @Override
    public PluginResult execute(String action, JSONArray data, String callbackId) {
	PluginResult result = new PluginResult(Status.NO_RESULT);
	result.setKeepCallback(true);
	Context activity = this.cordova.getActivity();
	
	if(action.equals("start")){
	    
	    boolean inexact;
	    long triggerAtTime;
	    long interval;
	    String id;
	    String appName;
	    
	    try {
		// Expected data: trigger time, interval, callback url, callback function, inexact flag,
		// then an optional id; a missing or unreadable required entry ends in an ERROR result.
		triggerAtTime = data.getLong(0);
		interval = data.getLong(1);
		callbackUrl = data.getString(2);
		callbackFuction = data.getString(3);
		inexact = data.getBoolean(4);
		id = data.optString(5);
		appName = cordova.getAppName();
		
		SharedPreferences pref = activity.getSharedPreferences(TAG + id, Context.MODE_PRIVATE);
	      pref.edit().putLong("triggerAtTime", triggerAtTime)
	      .putLong("interval", interval).putString("callbackUrl", callbackUrl)
	      .putString("callbackFuction", callbackFuction).putBoolean("inexact", inexact)
	      .putString("appName", appName).commit();
	      activity.getSharedPreferences( "table-"+TAG, Context.MODE_PRIVATE).edit().putBoolean(id, true).commit();
		
	    } catch (JSONException e) {
		return new PluginResult(Status.ERROR, "params errror");
	    }	
	    
	    setupAlarm(activity, interval, triggerAtTime, inexact, callbackUrl, callbackFuction, appName,id);
	}else if(action.equals("stop")){
	    String id = data.optString(0);
	    activity.getSharedPreferences(TAG + id, Context.MODE_PRIVATE).edit().clear().commit();
	    activity.getSharedPreferences( "table-"+TAG, Context.MODE_PRIVATE).edit().putBoolean(id, false).commit();
	    
	    // Rebuilds the same component and action as setupAlarm so the PendingIntent matches the
	    // scheduled one and cancel removes it.
	    Intent fullCallbackIntent = new Intent(activity, AlarmReciver.class);
	    if(!TextUtils.isEmpty(id)){
		   fullCallbackIntent.setAction("key:"+id);	
		}
	    pendingIntent = PendingIntent.getBroadcast(activity, 0, fullCallbackIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	    if(alarmManager == null) {
		alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
	    }
	    alarmManager.cancel(pendingIntent);
	}
	return result;
    }
}
