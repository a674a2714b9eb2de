/*
 * Stand-in for the camera vendor's P2P SDK, which can't be had here: byte order helpers.
 */
package com.tutk.IOTC;

public class Packet {
	/**
	 * The 4 bytes at offset, least significant first.
	 */
	public static int byteArrayToInt_Little(byte[] bytes, int offset) {
		return (bytes[offset] & 0xff) | (bytes[offset + 1] & 0xff) << 8
				| (bytes[offset + 2] & 0xff) << 16 | (bytes[offset + 3] & 0xff) << 24;
	}
}
