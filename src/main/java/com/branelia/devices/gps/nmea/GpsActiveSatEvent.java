package com.branelia.devices.gps.nmea;

import com.branelia.devices.gps.GpsEvent;

import java.util.Arrays;

/**
 * Holds the fields of a $GPGSA sentence. For any other sentence the defaults stay in place.
 */
public class GpsActiveSatEvent extends GpsEvent {
	
	private String fixSelectionMode = "Manual";
	private String fixMode = "Fix not available";
	private double pdop;
	private double hdop;
	private double vdop;
	private String[] prnsOfSatellites;
	
	public GpsActiveSatEvent(Object source, String sentence) {
		super(source, sentence);
		if (sentence.startsWith("$GPGSA")) {
			// Fields are read by fixed position, so a sentence with too few fields throws from the
			// constructor. Splitting on '*' as well keeps the checksum out of VDOP. An empty dilution
			// value, as sent before a fix, stays zero.
			String[] tokens = sentence.split("[,*]");
			fixSelectionMode = tokens[1];
			fixMode = tokens[2];
			pdop = tokens[15].isEmpty() ? 0 : Double.parseDouble(tokens[15]);
			hdop = tokens[16].isEmpty() ? 0 : Double.parseDouble(tokens[16]);
			vdop = tokens[17].isEmpty() ? 0 : Double.parseDouble(tokens[17]);
			
			// Fields 3 to 14 are the twelve satellite numbers, kept as they stand, empty or not.
			prnsOfSatellites = Arrays.copyOfRange(tokens, 3, 15);
		}
	}

	public String getFixMode() {
		return fixMode;
	}

	public void setFixMode(String fixMode) {
		this.fixMode = fixMode;
	}

	public String getFixSelectionMode() {
		return fixSelectionMode;
	}

	public void setFixSelectionMode(String fixSelectionMode) {
		this.fixSelectionMode = fixSelectionMode;
	}

	public double getHdop() {
		return hdop;
	}

	public void setHdop(double hdop) {
		this.hdop = hdop;
	}

	public double getPdop() {
		return pdop;
	}

	public void setPdop(double pdop) {
		this.pdop = pdop;
	}

	public String[] getPrnsOfSatellites() {
		return prnsOfSatellites;
	}

	public void setPrnsOfSatellites(String[] prnsOfSatellites) {
		this.prnsOfSatellites = prnsOfSatellites;
	}

	public double getVdop() {
		return vdop;
	}

	public void setVdop(double vdop) {
		this.vdop = vdop;
	}

}
