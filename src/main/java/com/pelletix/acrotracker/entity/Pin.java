/*
 * Holds one PIN-mail request; RetreivePin reads the recovery address and the PIN from it to build
 * the JSON it posts.
 */
package com.pelletix.acrotracker.entity;

/**
 * A request to mail the stored PIN to the recovery address.
 */
public class Pin {

	private String app;

	private String email;

	private String deviceId;

	private String PIN;

	public void setApp(String app) {
		this.app = app;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getPIN() {
		return PIN;
	}

	public void setPIN(String PIN) {
		this.PIN = PIN;
	}
}
