/*
 * Static fields shared between screens without an instance; the Wi-Fi setup screen finds its
 * camera in CameraList by UID and UUID, so a camera must be added there first.
 */
package com.tutk.P2PCam264.DELUX;

import android.app.Activity;

import com.tutk.P2PCam264.MyCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera list screen of the larger program; here only what the Wi-Fi setup screen reads and
 * writes.
 */
public class MultiViewActivity extends Activity {
	public static List<MyCamera> CameraList = new ArrayList<MyCamera>();
	/**
	 * Cleared once a camera has been sent new Wi-Fi settings.
	 */
	public static boolean noResetWiFi = true;
}
