/*
 * Gives each camera a random UUID when it is built, so cameras sharing one UID can still be told
 * apart.
 */
package com.tutk.P2PCam264;

import com.tutk.IOTC.Camera;

import java.util.UUID;

public class MyCamera extends Camera {
	/**
	 * The app's own id for this camera, made when it is created.
	 */
	private String mUUID = UUID.randomUUID().toString();

	public MyCamera(String uid) {
		super(uid);
	}

	public String getUUID() {
		return mUUID;
	}
}
