/*
 * On each alarm broadcast, loads a service class by name and starts it with a copy of all the
 * alarm intent's extras. If the class is missing, the stack trace is printed and nothing starts.
 */
package org.apache.cordova.sina.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReciver extends BroadcastReceiver {

    private final static String TAG = AlarmReciver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
	Log.d(TAG, "receive");
	Class<?> clz = null;
	try {
	    clz = Class.forName("com.sina.cwd.WebviewServiceWrapper");
	} catch (ClassNotFoundException e) {
	    e.printStackTrace();
	}
	if(clz != null){
	    Intent serviceIntent = new Intent(context, clz);
	    serviceIntent.putExtras(intent);
	    context.startService(serviceIntent);
	}
    }

}
