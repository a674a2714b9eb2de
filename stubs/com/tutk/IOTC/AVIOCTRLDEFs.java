/*
 * Stand-in for the camera vendor's P2P SDK, which can't be had here: the IOCtrl types, Wi-Fi
 * security codes and message layouts that the Wi-Fi setup screen uses. The type values are this
 * stand-in's own.
 */
package com.tutk.IOTC;

public class AVIOCTRLDEFs {
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_REQ = 0x0101;
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_RESP = 0x0102;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_REQ = 0x0103;

	public static final int AVIOCTRL_WIFIAPENC_INVALID = 0;
	public static final int AVIOCTRL_WIFIAPENC_NONE = 1;
	public static final int AVIOCTRL_WIFIAPENC_WEP = 2;
	public static final int AVIOCTRL_WIFIAPENC_WPA_TKIP = 3;
	public static final int AVIOCTRL_WIFIAPENC_WPA_AES = 4;
	public static final int AVIOCTRL_WIFIAPENC_WPA2_TKIP = 5;
	public static final int AVIOCTRL_WIFIAPENC_WPA2_AES = 6;

	public static class SMsgAVIoctrlListWifiApReq {
		/**
		 * 4 reserved bytes.
		 */
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlSetWifiReq {
		/**
		 * ssid in 32 bytes, password in 64, then mode and enctype: 98 bytes.
		 */
		public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte enctype) {
			byte[] result = new byte[98];
			System.arraycopy(ssid, 0, result, 0, Math.min(ssid.length, 32));
			System.arraycopy(password, 0, result, 32, Math.min(password.length, 64));
			result[96] = mode;
			result[97] = enctype;
			return result;
		}
	}

	/**
	 * One network that the camera sees: ssid in 32 bytes, then mode, enctype, signal (percent)
	 * and status, one byte each.
	 */
	public static class SWifiAp {
		public byte[] ssid = new byte[32];
		public byte mode;
		public byte enctype;
		public byte signal;
		public byte status;

		public SWifiAp(byte[] ssid, byte mode, byte enctype, byte signal, byte status) {
			System.arraycopy(ssid, 0, this.ssid, 0, Math.min(ssid.length, 32));
			this.mode = mode;
			this.enctype = enctype;
			this.signal = signal;
			this.status = status;
		}

		public static int getTotalSize() {
			return 36;
		}
	}
}
