/*
 * Lets JavaScript show and cancel notifications: messages are parsed as JSON and passed to
 * NotificationPlugin.showNotification, and the NotificationManager is fetched once, on the first
 * cancel.
 */
package org.apache.cordova.sina.alarm;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import org.apache.cordova.sina.notification.NotificationPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificatoinJsInterface {
	private Context mContext;
	public NotificatoinJsInterface(Context context) {
		mContext = context;
	}
	 
    private NotificationManager mNotificationManager;
     
    public void NotificationNotify(String message){
    	Log.d(TAG, "NotificationNotify");
    	 JSONObject notification = null;
		try {
			notification = new JSONObject(message);
		} catch (JSONException e) {
			// Text that isn't valid JSON is dropped with no notification and no error to the
			// caller.
			return ;
		}
		NotificationPlugin.showNotification(mContext, notification);
    }
    
    public void cancel(String notificationId) {
    	   if (mNotificationManager == null) {
    	      mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    	   }
    	 // notificationId must be a decimal integer string; anything else throws
    	 // NumberFormatException to the caller.
    	 int id = Integer.parseInt(notificationId);
    	   mNotificationManager.cancel(id);
    }
    
    public void cancelAll() {
    	if (mNotificationManager == null) {
    	      mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    	   }
    	// Removes every notification this app has posted, not only ones shown through this class.
    	mNotificationManager.cancelAll();
    }
   
    private final static String TAG = NotificatoinJsInterface.class.getSimpleName() ;
}
