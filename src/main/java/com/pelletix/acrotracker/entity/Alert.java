/*
 * Plain holder for one reminder row: a numeric id, a time string and an active flag. The database
 * helper fills it and the alarm code reads it through the getters and setters.
 */
package com.pelletix.acrotracker.entity;

/**
 * One daily reminder as stored in the alerts table.
 */
public class Alert {

	/**
	 * Also the request code of the reminder's alarm.
	 */
	private int alertId;

	/**
	 * Time of day as "hh:mm AM" or "hh:mm PM".
	 */
	private String alertTime;

	/**
	 * "1" when the reminder is on, "0" when it is off.
	 */
	private String alertIsActive;

	public int getAlertId() {
		return alertId;
	}

	public void setAlertId(int alertId) {
		this.alertId = alertId;
	}

	public String getAlertTime() {
		return alertTime;
	}

	public void setAlertTime(String alertTime) {
		this.alertTime = alertTime;
	}

	public String getAlertIsActive() {
		return alertIsActive;
	}

	public void setAlertIsActive(String alertIsActive) {
		this.alertIsActive = alertIsActive;
	}

	@Override
	public String toString() {
		// AlertsTest compares this exact text, and List.toString joins these strings with ", "
		// inside brackets, so changing the format breaks those assertions.
		return "Alert [alertId=" + alertId + ", alertTime=" + alertTime + ", alertIsActive=" + alertIsActive + "]";
	}
}
