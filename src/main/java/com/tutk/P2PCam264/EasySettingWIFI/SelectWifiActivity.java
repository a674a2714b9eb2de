/*
 * Shows the Wi-Fi access points a camera reports and sends the chosen SSID and typed password back
 * to that camera. onCreate shows a loading overlay, starts a 25-second watchdog thread, finds the
 * camera in MultiViewActivity.CameraList by UID and UUID, and requests its access-point list.
 * Camera replies reach receiveIOCtrlData and are forwarded as Messages to the handler, which
 * parses the list into m_wifiList and fills the spinner. The Next button and the spinner listener
 * both index m_wifiList by spinner position. The handler clears the not_connect flag, and once it
 * is cleared the watchdog posts no timeout.
 */
package com.tutk.P2PCam264.EasySettingWIFI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.easyn.Allegra.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SWifiAp;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.P2PCam264.DELUX.MultiViewActivity;
import com.tutk.P2PCam264.MyCamera;

import java.util.ArrayList;
import java.util.List;

public class SelectWifiActivity extends Activity implements
		IRegisterIOTCListener {
	private String TAG = "SelectWifiActivity";
	private String mDeviceStatus;
	private String mDevUID;
	private String mDevUUID;
	private String mDevNICKNAME;

	private MyCamera mCamera = null;

	private Spinner spinWiFiSSID;
	private TextView txtWiFiSignal;
	private TextView txtWiFiSecurity;
	private EditText edtWiFiPassword;
	private CheckBox checkBox;
	private ImageButton Next_Button;

	private RelativeLayout loadingLayout;
	private ProgressBar LodingProgressBar;
	private TextView txt_not_connect_wifi;

	/**
	 * Static, so it is shared by every instance of this screen. Entry i always matches spinner
	 * position i, because the adapter array is built from this list in the same order.
	 */
	private static List<SWifiAp> m_wifiList = new ArrayList<SWifiAp>();
	/**
	 * Stays true until the handler sees a list response, a TIMEOUT or status 5. The watchdog
	 * thread reads it after its sleep.
	 */
	private boolean not_connect = true;

	/**
	 * Handled in the same switch as IOCtrl types. This works because receiveIOCtrlData puts the
	 * IOCtrl type into msg.what, so both kinds of message share one code space.
	 */
	static final int TIMEOUT = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Glog.D(TAG, "onCreate");

		super.onCreate(savedInstanceState);

		setContentView(R.layout.easy_setting_wifi_selectwifi);

		spinWiFiSSID = (Spinner) this.findViewById(R.id.spinWiFiSSID);
		txtWiFiSignal = (TextView) this.findViewById(R.id.txtWiFiSignal);
		txtWiFiSecurity = (TextView) this.findViewById(R.id.txtWiFiSecurity);
		edtWiFiPassword = (EditText) this.findViewById(R.id.edtWiFiPassword);
		checkBox = (CheckBox) this.findViewById(R.id.chbShowHiddenPassword);
		Next_Button = (ImageButton) findViewById(R.id.Next_Button);

		loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
		LodingProgressBar = (ProgressBar) this
				.findViewById(R.id.LodingProgressBar);
		txt_not_connect_wifi = (TextView) this
				.findViewById(R.id.txt_not_connect_wifi);

		// 显示 loadingLayout，等待摄像头返回 WiFi 列表
		loadingLayout.setVisibility(View.VISIBLE);
		LodingProgressBar.setVisibility(View.VISIBLE);

		// Started before the camera lookup, so the timeout text still appears when no camera
		// matches and no request was ever sent.
		Threadwaitwifi waitThread = new Threadwaitwifi();
		waitThread.start();

		Bundle bundle = this.getIntent().getExtras();
		mDevUID = bundle.getString("dev_uid");
		mDevUUID = bundle.getString("dev_uuid");
		mDevNICKNAME = bundle.getString("dev_nickname");

		// Both UID and UUID must match, ignoring case. If none matches, mCamera stays null and no
		// list request is sent.
		for (MyCamera camera : MultiViewActivity.CameraList) {
			if (mDevUID.equalsIgnoreCase(camera.getUID())
					&& mDevUUID.equalsIgnoreCase(camera.getUUID())) {
				mCamera = camera;
				break;
			}
		}

		if (mCamera != null) {
			// The listener is registered before the request is sent, so the response cannot arrive
			// before this screen is listening.
			mCamera.registerIOTCListener(this);
			mCamera.sendIOCtrl(0,
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ,
					SMsgAVIoctrlListWifiApReq.parseContent());
		}

		Next_Button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd = edtWiFiPassword.getText().toString();
				int position = spinWiFiSSID.getSelectedItemPosition();
				// The bounds check covers an empty spinner, where the selected position is -1, and
				// a list that is empty or smaller than the spinner.
				SWifiAp wifi = (position >= 0 && position < m_wifiList.size())
						? m_wifiList.get(position) : null;
				Bundle bundle = new Bundle();
				bundle.putString("dev_uid", mDevUID);
				bundle.putString("dev_uuid", mDevUUID);
				bundle.putString("dev_nickname", mDevNICKNAME);

				// An empty password is rejected with a toast and the screen stays open, whatever
				// encryption the selected network uses.
				if (pwd.length() == 0) {
					Toast.makeText(
							SelectWifiActivity.this,
							getText(R.string.tips_all_field_can_not_empty)
									.toString(), Toast.LENGTH_SHORT).show();
				} else {
					if (mCamera != null && wifi != null) {
						// The flag is cleared only on this path, where a set-Wi-Fi request is
						// actually sent.
						MultiViewActivity.noResetWiFi = false;
						mCamera.sendIOCtrl(
								0,
								AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ,
								SMsgAVIoctrlSetWifiReq.parseContent(wifi.ssid,
										pwd.getBytes(), wifi.mode, wifi.enctype));

						Glog.D(TAG,
								"IOTYPE_USER_IPCAM_SETWIFI_REQ ssid="
										+ wifi.ssid + "pwd=" + pwd.getBytes());
					}

					// The screen returns RESULT_OK with the same three extras even when no request
					// was sent because mCamera or wifi was null.
					Intent intent = new Intent();
					intent.putExtras(bundle);
					SelectWifiActivity.this.setResult(RESULT_OK, intent);
					SelectWifiActivity.this.finish();

				}
			}

		});

		// Adds 5 dp of left padding, converted to pixels. For example, at density 2.0 it adds 10
		// px.
		float scale = this.getResources().getDisplayMetrics().density;
		checkBox.setPadding(
				checkBox.getPaddingLeft() + (int) (5.0f * scale),
				checkBox.getPaddingTop(), checkBox.getPaddingRight(),
				checkBox.getPaddingBottom());
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unchecked masks the password. Checked uses HideReturnsTransformationMethod,
				// which shows the text in plain form.
				if (isChecked == false)
					edtWiFiPassword
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				else
					edtWiFiPassword
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The camera outlives this screen, so it must stop delivering to it.
		if (mCamera != null)
			mCamera.unregisterIOTCListener(this);
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// A TIMEOUT message carries no bundle, so getData returns an empty Bundle here.
			// avChannel is then 0 and bData is null.
			int avChannel = data.getInt("avChannel");
			byte[] bData = data.getByteArray("data");

			switch (msg.what) {
			case TIMEOUT:
				mDeviceStatus = getText(R.string.connection_timeout).toString();
				LodingProgressBar.setVisibility(View.GONE);
				txt_not_connect_wifi.setVisibility(View.VISIBLE);
				txt_not_connect_wifi.setText(mDeviceStatus);
				not_connect = false;
				break;
			// Cases 1 and 2 only update mDeviceStatus and change nothing on screen.
			case 1:
				mDeviceStatus = getText(R.string.connstus_connecting).toString();
				break;
			case 2:
				mDeviceStatus = getText(R.string.connstus_connected).toString();
				break;
			// Status 5 ends the wait like a timeout: the spinner hides, the status text shows and
			// the watchdog is silenced.
			case 5:
				mDeviceStatus = getText(R.string.connstus_unknown_device).toString();
				LodingProgressBar.setVisibility(View.GONE);
				txt_not_connect_wifi.setVisibility(View.VISIBLE);
				txt_not_connect_wifi.setText(mDeviceStatus);
				not_connect = false;
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP:
				not_connect = false;
				// The first four bytes hold the record count as a little-endian int. A null or
				// shorter payload counts as zero records.
				int cnt = (bData != null && bData.length >= 4) ? Packet
						.byteArrayToInt_Little(bData, 0) : 0;
				int size = SWifiAp.getTotalSize();
				// Cleared first, so a repeated response replaces the list instead of appending to
				// it.
				m_wifiList.clear();
				// Records start at offset 4 and are read every size bytes. Each read takes 36
				// bytes: a 32-byte SSID, then mode, enctype, signal and status.
				if (cnt > 0 && bData.length >= 40) {
					int nIdx = 4;
					// The loop stops at cnt or when the next record would pass the buffer end, and
					// the long cast keeps the sum from overflowing. With size 36 and 76 bytes,
					// record 0 ends at 40 and record 1 at 76, but record 2 would end at 112. So
					// only 2 records are read even if cnt is 5.
					for (int i = 0; i < cnt
							&& (long) i * size + nIdx + 36 <= bData.length; i++) {
						byte[] ssid = new byte[32];
						System.arraycopy(bData, i * size + nIdx, ssid, 0, 32);
						byte mode = bData[i * size + nIdx + 32];
						byte enctype = bData[i * size + nIdx + 33];
						byte signal = bData[i * size + nIdx + 34];
						byte status = bData[i * size + nIdx + 35];
						m_wifiList.add(new SWifiAp(ssid, mode, enctype,
								signal, status));
					}
				}

				String[] arySSID = new String[m_wifiList.size()];
				for (int i = 0; i < m_wifiList.size(); i++) {
					// The SSID ends at the first zero byte, or uses all 32 bytes if there is none.
					arySSID[i] = getString(m_wifiList.get(i).ssid);
				}

				// 如果当前没有WiFi的情况怎么处理
				if (m_wifiList.size() == 0) {
					mDeviceStatus = "摄像头搜索不到wifi";
					LodingProgressBar.setVisibility(View.GONE);
					txt_not_connect_wifi.setVisibility(View.VISIBLE);
					txt_not_connect_wifi.setText(mDeviceStatus);

				}else {
					loadingLayout.setVisibility(View.GONE);
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						SelectWifiActivity.this,
						android.R.layout.simple_spinner_item, arySSID);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinWiFiSSID.setAdapter(adapter);
				spinWiFiSSID
						.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								// The position indexes m_wifiList directly, since the adapter was
								// built from this same list.
								SWifiAp wifi = m_wifiList.get(position);
								String enctype = "Invalid";
								if (wifi.enctype == AVIOCTRLDEFs.AVIOCTRL_WIFIAPENC_INVALID)
									enctype = "Invalid";
								else if (wifi.enctype == AVIOCTRLDEFs.AVIOCTRL_WIFIAPENC_NONE)
									enctype = "None";
								else if (wifi.enctype == AVIOCTRLDEFs.AVIOCTRL_WIFIAPENC_WEP)
									enctype = "WEP";
								else if (wifi.enctype == AVIOCTRLDEFs.AVIOCTRL_WIFIAPENC_WPA2_AES)
									enctype = "WPA2 AES";
								else if (wifi.enctype == AVIOCTRLDEFs.AVIOCTRL_WIFIAPENC_WPA2_TKIP)
									enctype = "WPA2 TKIP";
								else if (wifi.enctype == AVIOCTRLDEFs.AVIOCTRL_WIFIAPENC_WPA_AES)
									enctype = "WPA AES";
								else if (wifi.enctype == AVIOCTRLDEFs.AVIOCTRL_WIFIAPENC_WPA_TKIP)
									enctype = "WPA TKIP";
								else if (wifi.enctype == 7)
									enctype = "WPA PSK TKIP";
								else if (wifi.enctype == 8)
									enctype = "WPA PSK AES";
								else if (wifi.enctype == 9)
									enctype = "WPA2 PSK TKIP";
								else if (wifi.enctype == 10)
									enctype = "WPA2 PSK AES";
								else
									enctype = "Unknown";
								txtWiFiSecurity.setText(enctype);
								// The signal byte is shown as a signed number followed by a
								// percent sign.
								txtWiFiSignal.setText(wifi.signal + " %");
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {

							}
						});

				break;
			}
		}
	};

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel,
			long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel,
			int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType,
	                              byte[] data) {
		// Only replies from the camera this screen resolved are handled, compared by reference.
		// The handler carries them to the UI thread before any view is touched.
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			bundle.putByteArray("data", data);

			Message msg = handler.obtainMessage();
			// Using the IOCtrl type as msg.what means a type equal to 0, 1, 2 or 5 would be
			// handled as a status case.
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Each byte is cast straight to one char, and reading stops at the first zero byte.
	 */
	private static String getString(byte[] data) {
		StringBuilder sBuilder = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			if (data[i] != 0)
				sBuilder.append((char) data[i]);
			else
				break;

		}
		return sBuilder.toString();
	}

	private class Threadwaitwifi extends Thread {
		/**
		 * Sleep length in milliseconds: 25 seconds.
		 */
		final static int MAX_SLEEP_TIME = 25000;

		@Override
		public void run() {
			super.run();
			try {
				// If the thread is interrupted, the stack trace is printed and the flag check
				// below still runs.
				Thread.sleep(MAX_SLEEP_TIME);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			// The flag is checked once, after the sleep. If a list response or error has already
			// cleared it, no timeout is posted.
			if (not_connect) {
				Message msg = handler.obtainMessage();
				msg.what = TIMEOUT;
				handler.sendMessage(msg);
			}
		}
	}

}
