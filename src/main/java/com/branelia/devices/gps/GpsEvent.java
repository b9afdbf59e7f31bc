package com.branelia.devices.gps;

import java.util.EventObject;

/**
 * An event fired by a GpsDevice for one NMEA sentence. The raw sentence is kept as read.
 */
public class GpsEvent extends EventObject {

	private String sentence;

	public GpsEvent(Object source, String sentence) {
		super(source);
		this.sentence = sentence;
	}

	public String getSentence() {
		return sentence;
	}

}
