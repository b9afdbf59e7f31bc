/*
 * Checked exception for GPS failures, carrying only a message.
 */
package com.branelia.devices.gps;

public class GpsException extends Exception {

	public GpsException (String message) {
		super(message);
	}

}
