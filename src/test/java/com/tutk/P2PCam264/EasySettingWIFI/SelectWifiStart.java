/*
 * Builds a camera that sees the networks from -Dnetworks, adds it to the static CameraList, opens
 * the Wi-Fi setup screen with an intent naming its UID and UUID, runs the main looper so the
 * camera's immediate answer reaches the views, and prints every listed network plus the selected
 * one's security, signal and status texts.
 */
package com.tutk.P2PCam264.EasySettingWIFI;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.easyn.Allegra.R;
import com.tutk.IOTC.AVIOCTRLDEFs.SWifiAp;
import com.tutk.P2PCam264.DELUX.MultiViewActivity;
import com.tutk.P2PCam264.MyCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: opens the Wi-Fi setup screen in Robolectric for a camera on the stand-in
 * camera, which sees the networks given in -Dnetworks as name:security code:signal, comma
 * separated, and prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectWifiStart {

	@Test
	public void start() {
		MyCamera camera = new MyCamera("CAMERA-UID");
		// Without the property the split yields one empty string, which has one field and is
		// skipped, as is any entry without exactly three fields. For Home:6:80 the network is Home
		// with security code 6 and signal 80; a field that is not a number from -128 to 127 makes
		// parseByte throw and ends the run.
		for (String network : System.getProperty("networks", "").split(",")) {
			String[] fields = network.split(":");
			if (fields.length == 3)
				camera.wifiAps.add(new SWifiAp(fields[0].getBytes(), (byte) 0,
						Byte.parseByte(fields[1]), Byte.parseByte(fields[2]), (byte) 0));
		}
		MultiViewActivity.CameraList.add(camera);

		Intent intent = new Intent().putExtra("dev_uid", camera.getUID())
				.putExtra("dev_uuid", camera.getUUID()).putExtra("dev_nickname", "Camera");
		SelectWifiActivity activity = Robolectric.buildActivity(SelectWifiActivity.class, intent)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		Spinner spinner = (Spinner) activity.findViewById(R.id.spinWiFiSSID);
		for (int i = 0; i < spinner.getCount(); i++)
			System.out.println("Network: " + spinner.getItemAtPosition(i));
		// The last text is the status line, which carries a message when no network was listed,
		// e.g. when -Dnetworks is not given.
		System.out.println("Selected: " + spinner.getSelectedItem() + ", security "
				+ text(activity, R.id.txtWiFiSecurity) + ", signal "
				+ text(activity, R.id.txtWiFiSignal) + "; "
				+ text(activity, R.id.txt_not_connect_wifi));
	}

	private static String text(SelectWifiActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
