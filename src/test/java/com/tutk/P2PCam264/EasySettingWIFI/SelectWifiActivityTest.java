/*
 * Robolectric tests for the Wi-Fi setup screen, run against the Camera under stubs, which answers
 * a network-list request at once with whatever is in its wifiAps. setUp puts mCamera, seeing two
 * networks, into the static CameraList. Each test opens SelectWifiActivity with an intent carrying
 * uid, uuid and nickname, then calls idle() so that work the screen posted to the main looper runs
 * before any assert. Other replies are offered by calling receiveIOCtrlData directly through
 * deliver(), and what Next sends is read back from the camera's join fields.
 */
package com.tutk.P2PCam264.EasySettingWIFI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.easyn.Allegra.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.AVIOCTRLDEFs.SWifiAp;
import com.tutk.P2PCam264.DELUX.MultiViewActivity;
import com.tutk.P2PCam264.MyCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectWifiActivityTest {
	/**
	 * A new instance, with a new random UUID, for every test method, since JUnit builds the test
	 * class once per test.
	 */
	private MyCamera mCamera = new MyCamera("CAM1");

	@Before
	public void setUp() {
		// CameraList and noResetWiFi are static and outlive each test, so both are reset here;
		// nextSendsTheChosenNetworkToTheCamera leaves noResetWiFi false.
		MultiViewActivity.CameraList.clear();
		MultiViewActivity.CameraList.add(mCamera);
		MultiViewActivity.noResetWiFi = true;
		// Index 0 is Home (WPA2 AES, 80 %) and index 1 is Cafe (WEP, 40 %); the Next test picks
		// index 1 and expects WEP to be sent.
		mCamera.wifiAps.add(wifi("Home", AVIOCTRLDEFs.AVIOCTRL_WIFIAPENC_WPA2_AES, 80));
		mCamera.wifiAps.add(wifi("Cafe", AVIOCTRLDEFs.AVIOCTRL_WIFIAPENC_WEP, 40));
	}

	@Test
	public void opensAndListsTheNetworksOfTheCameraMatchingUidAndUuid() {
		// Same UID but another UUID, put ahead of mCamera: a screen matching on UID alone would
		// pick this camera and list Other.
		MyCamera sameUid = new MyCamera("CAM1");
		sameUid.wifiAps.add(wifi("Other", 1, 10));
		MultiViewActivity.CameraList.add(0, sameUid);

		// The uid is given in lower case and the UUID in upper case, so the lookup must compare
		// both without regard to case to list Home and Cafe. Only create() has run here, so the
		// loading layout still shows.
		ActivityController<SelectWifiActivity> controller = Robolectric.buildActivity(
				SelectWifiActivity.class, intent("cam1", mCamera.getUUID().toUpperCase())).create();
		View loading = controller.get().findViewById(R.id.loadingLayout);
		assertEquals(View.VISIBLE, loading.getVisibility());
		controller.start().resume().visible();
		idle();
		assertSpinner(controller.get(), "Home", "Cafe");
		assertEquals(View.GONE, loading.getVisibility());

		// Once the screen is gone, a later reply no longer reaches it.
		controller.pause().stop().destroy();
		mCamera.wifiAps.clear();
		// The camera now answers its registered listeners at once with an empty list; the spinner
		// keeping both entries shows the destroyed screen no longer listens. The null data is not
		// read for this request type.
		mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ, null);
		idle();
		assertSpinner(controller.get(), "Home", "Cafe");
	}

	@Test
	public void replyParser() {
		// A count of 0, or too few bytes for one record, lists nothing and keeps the loading
		// layout with its message in place of the progress bar.
		mCamera.wifiAps.clear();
		// wifiAps is empty, so opening brings a reply with count 0 and no records; the first pass
		// of the loop checks that state.
		SelectWifiActivity activity = open(mCamera.getUUID());
		for (int i = 0; i < 2; i++) {
			assertSpinner(activity);
			assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingLayout).getVisibility());
			assertEquals(View.GONE, activity.findViewById(R.id.LodingProgressBar).getVisibility());
			assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_not_connect_wifi).getVisibility());
			assertEquals("摄像头搜索不到wifi", text(activity, R.id.txt_not_connect_wifi));
			// Count 1 in 39 bytes, one short of the 4 + 36 a record needs; the second pass checks
			// this reply changed nothing.
			deliver(activity, mCamera, reply(1, 39, "Short"));
		}
		// A count larger than the records present lists only those present.
		deliver(activity, mCamera, reply(3, 4 + 2 * 36, "One", "Two"));
		// The reply is 4 + 2 * 36 = 76 bytes, room for two records, so One and Two are all that is
		// listed despite the count of 3, and the loading layout goes away.
		assertSpinner(activity, "One", "Two");
		assertEquals(View.GONE, activity.findViewById(R.id.loadingLayout).getVisibility());

		// A full one-record reply of 40 bytes, but from a camera other than the one the screen
		// opened, so the list stays as it was.
		deliver(activity, new MyCamera("CAM2"), reply(1, 40, "Elsewhere"));
		assertSpinner(activity, "One", "Two");
	}

	@Test
	public void showsSecurityAndSignalOfTheChosenNetwork() {
		// Indexed by security code: network i is added with enctype i, so codes 0 to 10 get these
		// names and 11, having no name of its own, shows Unknown.
		String[] names = { "Invalid", "None", "WEP", "WPA TKIP", "WPA AES", "WPA2 TKIP",
				"WPA2 AES", "WPA PSK TKIP", "WPA PSK AES", "WPA2 PSK TKIP", "WPA2 PSK AES",
				"Unknown" };
		mCamera.wifiAps.clear();
		for (int i = 0; i < names.length; i++)
			mCamera.wifiAps.add(wifi("Net" + i, i, 50 + i));
		SelectWifiActivity activity = open(mCamera.getUUID());
		// The spinner starts at index 0, so going from the last index down makes every
		// setSelection a change, index 0 included; idle() then lets the selection callback fill
		// the two texts.
		for (int i = names.length - 1; i >= 0; i--) {
			((Spinner) activity.findViewById(R.id.spinWiFiSSID)).setSelection(i);
			idle();
			assertEquals(names[i], text(activity, R.id.txtWiFiSecurity));
			// Signal 50 + i is shown as the number, a space and a percent sign, e.g. 61 % for
			// index 11.
			assertEquals((50 + i) + " %", text(activity, R.id.txtWiFiSignal));
		}
	}

	@Test
	public void showsOrHidesThePassword() {
		SelectWifiActivity activity = open(mCamera.getUUID());
		EditText password = (EditText) activity.findViewById(R.id.edtWiFiPassword);
		CheckBox show = (CheckBox) activity.findViewById(R.id.chbShowHiddenPassword);
		// Checked shows the password as plain text; unchecked masks it again.
		show.setChecked(true);
		assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		show.setChecked(false);
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void nextSendsTheChosenNetworkToTheCamera() {
		SelectWifiActivity activity = open(mCamera.getUUID());
		((Spinner) activity.findViewById(R.id.spinWiFiSSID)).setSelection(1);
		((EditText) activity.findViewById(R.id.edtWiFiPassword)).setText("secret");
		// Selects Cafe and types a password; the click must send a SETWIFI request, which the
		// Camera under stubs decodes into its join fields.
		activity.findViewById(R.id.Next_Button).performClick();

		assertEquals("Cafe", mCamera.joinSsid);
		assertEquals("secret", mCamera.joinPassword);
		// Mode 3 is the mode byte wifi() gives every network, passed through from the chosen
		// entry.
		assertEquals(3, mCamera.joinMode);
		assertEquals(AVIOCTRLDEFs.AVIOCTRL_WIFIAPENC_WEP, mCamera.joinEnctype);
		assertFalse(MultiViewActivity.noResetWiFi);
		assertTrue(activity.isFinishing());
		// The result hands back what the screen was opened with: uid CAM1 from open() and nickname
		// Porch from intent().
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("CAM1", result.getStringExtra("dev_uid"));
		assertEquals(mCamera.getUUID(), result.getStringExtra("dev_uuid"));
		assertEquals("Porch", result.getStringExtra("dev_nickname"));
	}

	@Test
	public void nextWithoutPasswordStays() {
		SelectWifiActivity activity = open(mCamera.getUUID());
		// With the password left empty, Next only shows a toast: the screen stays, the camera gets
		// no SETWIFI request so joinSsid stays null, and noResetWiFi keeps the value setUp gave
		// it.
		activity.findViewById(R.id.Next_Button).performClick();
		assertEquals(activity.getString(R.string.tips_all_field_can_not_empty),
				ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertNull(mCamera.joinSsid);
		assertTrue(MultiViewActivity.noResetWiFi);
	}

	@Test
	public void timeoutShowsOnlyWithoutAnswer() throws InterruptedException {
		// Three screens at once: one whose UUID matches no camera, one for mCamera, which answers,
		// and one for a camera that never answers.
		SilentCamera silent = new SilentCamera();
		MultiViewActivity.CameraList.add(silent);
		SelectWifiActivity noCamera = open("no-such-uuid");
		SelectWifiActivity answered = open(mCamera.getUUID());
		SelectWifiActivity unknown = open(silent.getUUID());
		// The unknown-device status (5) comes the way the handler's comment says: as the type.
		unknown.receiveIOCtrlData(silent, 0, 5, null);
		idle();
		// Waits 26 seconds of real time, then runs what was posted to the main looper meanwhile;
		// the asserts expect the timeout message only on the screen that got neither a list nor a
		// status.
		Thread.sleep(26000);
		idle();

		// The silent camera got exactly one list request over the whole wait.
		assertEquals(1, silent.requests);
		assertEquals(View.GONE, noCamera.findViewById(R.id.LodingProgressBar).getVisibility());
		assertEquals(noCamera.getString(R.string.connection_timeout),
				text(noCamera, R.id.txt_not_connect_wifi));
		assertEquals(View.GONE, answered.findViewById(R.id.txt_not_connect_wifi).getVisibility());
		assertEquals(View.GONE, unknown.findViewById(R.id.LodingProgressBar).getVisibility());
		// The unknown-device status puts its own message in place of the progress bar, not the
		// timeout text.
		assertEquals(unknown.getString(R.string.connstus_unknown_device),
				text(unknown, R.id.txt_not_connect_wifi));
	}

	/**
	 * A camera out of reach: it counts the requests it gets and answers none.
	 */
	private static class SilentCamera extends MyCamera {
		/**
		 * Number of sendIOCtrl calls, of any type.
		 */
		int requests;

		SilentCamera() {
			// Same UID as mCamera, so only the UUID tells the two apart in CameraList.
			super("CAM1");
		}

		@Override
		public void sendIOCtrl(int avChannel, int type, byte[] data) {
			requests++;
		}
	}

	private static SWifiAp wifi(String ssid, int enctype, int signal) {
		// Mode is always 3 and status 0; the percents passed here all fit a byte unchanged.
		return new SWifiAp(ssid.getBytes(), (byte) 3, (byte) enctype, (byte) signal, (byte) 0);
	}

	/**
	 * A LISTWIFIAP reply of the given length, its count in the first byte.
	 */
	private static byte[] reply(int cnt, int length, String... ssids) {
		byte[] data = new byte[length];
		// Only the low byte of the 4-byte little-endian count is set, enough for a count below
		// 256; the other three stay zero.
		data[0] = (byte) cnt;
		for (int i = 0; i < ssids.length; i++)
			System.arraycopy(ssids[i].getBytes(), 0, data, 4 + i * 36, ssids[i].length());
		return data;
	}

	private static Intent intent(String uid, String uuid) {
		// The nickname is fixed; nextSendsTheChosenNetworkToTheCamera expects it back in the
		// result intent.
		return new Intent().putExtra("dev_uid", uid).putExtra("dev_uuid", uuid)
				.putExtra("dev_nickname", "Porch");
	}

	private static SelectWifiActivity open(String uuid) {
		// setup() takes the screen through create, start, resume and visible; idle() then lets the
		// reply the camera gave during setup reach the views.
		SelectWifiActivity activity = Robolectric.buildActivity(SelectWifiActivity.class,
				intent("CAM1", uuid)).setup().get();
		idle();
		return activity;
	}

	private static void deliver(SelectWifiActivity activity, MyCamera camera, byte[] data) {
		// Calls the listener method directly, bypassing Camera, so any camera object and any bytes
		// can be offered to the screen.
		activity.receiveIOCtrlData(camera, 0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP, data);
		idle();
	}

	private static void idle() {
		// Robolectric runs tasks posted to the main looper only when told to; this runs all that
		// are due.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void assertSpinner(Activity activity, String... ssids) {
		Spinner spinner = (Spinner) activity.findViewById(R.id.spinWiFiSSID);
		// Called with no names, this asserts an empty list.
		assertEquals(ssids.length, spinner.getAdapter().getCount());
		for (int i = 0; i < ssids.length; i++)
			assertEquals(ssids[i], spinner.getAdapter().getItem(i));
	}
}
