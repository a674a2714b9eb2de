/*
 * Passes the tag and message unchanged to Log.d, at debug priority; nothing else is logged.
 */
package com.tutk.Logger;

import android.util.Log;

public class Glog {

	/**
	 * Debug message to Android's log.
	 */
	public static void D(String tag, String msg) {
		Log.d(tag, msg);
	}
}
