/*
 * Stand-in for the camera vendor's P2P SDK and for the camera behind its session, neither of
 * which can be had here. It answers a LISTWIFIAP request with the networks it is given to see, at
 * once and to every registered listener, and keeps what a SETWIFI request tells it to join.
 */
package com.tutk.IOTC;

import com.tutk.IOTC.AVIOCTRLDEFs.SWifiAp;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Camera {
	private String mUID;
	private List<IRegisterIOTCListener> mIOTCListeners = new ArrayList<IRegisterIOTCListener>();

	/**
	 * The networks this camera sees, in the order it lists them; whoever runs it fills this.
	 */
	public List<SWifiAp> wifiAps = new ArrayList<SWifiAp>();

	/**
	 * What the last SETWIFI request told the camera to join; joinSsid stays null until one comes.
	 */
	public String joinSsid;
	public String joinPassword;
	public byte joinMode;
	public byte joinEnctype;

	public Camera(String uid) {
		mUID = uid;
	}

	public String getUID() {
		return mUID;
	}

	public void registerIOTCListener(IRegisterIOTCListener listener) {
		mIOTCListeners.add(listener);
	}

	public void unregisterIOTCListener(IRegisterIOTCListener listener) {
		mIOTCListeners.remove(listener);
	}

	/**
	 * Only the two Wi-Fi request types are acted on here and every other type is dropped
	 * unanswered; the SDK's Camera instead passes each request on to the device over its session.
	 */
	public void sendIOCtrl(int avChannel, int type, byte[] data) {
		if (type == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ) {
			// A 4-byte little-endian count, then one record a network.
			int size = SWifiAp.getTotalSize();
			int cnt = wifiAps.size();
			byte[] resp = new byte[4 + cnt * size];
			for (int i = 0; i < 4; i++)
				resp[i] = (byte) (cnt >> (8 * i));
			for (int i = 0; i < cnt; i++) {
				SWifiAp wifi = wifiAps.get(i);
				int nIdx = 4 + i * size;
				System.arraycopy(wifi.ssid, 0, resp, nIdx, 32);
				resp[nIdx + 32] = wifi.mode;
				resp[nIdx + 33] = wifi.enctype;
				resp[nIdx + 34] = wifi.signal;
				resp[nIdx + 35] = wifi.status;
			}
			for (IRegisterIOTCListener listener : mIOTCListeners)
				listener.receiveIOCtrlData(this, avChannel,
						AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP, resp);
		} else if (type == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ) {
			// Laid out as SMsgAVIoctrlSetWifiReq.parseContent writes it.
			joinSsid = new String(data, 0, 32, StandardCharsets.UTF_8).split("\0", 2)[0];
			joinPassword = new String(data, 32, 64, StandardCharsets.UTF_8).split("\0", 2)[0];
			joinMode = data[96];
			joinEnctype = data[97];
		}
	}
}
