/*
 * Passes a loadJsEnd call to the registered Callback; with none set, the data is dropped.
 */
package org.apache.cordova.sina.alarm;

public class UtilJsInterface {
	public UtilJsInterface() {}
	
	private  Callback mCallback;
	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	public interface Callback {
		public void end(String data);
	}
	
	public void loadJsEnd(String data) {
		if (mCallback != null) {
			mCallback.end(data);
		}
	}
}
