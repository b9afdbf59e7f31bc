package com.branelia.devices.gps.nmea;

import com.branelia.devices.gps.GpsEvent;

/**
 * Holds the fields of a $GPGGA sentence, with position converted to signed decimal degrees. For
 * other sentences every field stays zero or null, and an empty number or position field, as a
 * receiver sends before it has a fix, stays zero.
 */
public class GpsFixDataEvent extends GpsEvent {
	
	private String utcTime;
	private double latitude;
	private double longitude;
	private int gpsFix; 
	private int numSatellites; // Number of satellites in use (not those in view)
	private double hdop; // Horizontal dilution of precision
	private double altitude;
	private double heightWGS84;
	private String timeSinceLastUpdate;
	private String dgpsReferenceStationId; 
	
	public GpsFixDataEvent(Object source, String sentence) {
		super(source, sentence);
		if (sentence.startsWith("$GPGGA")) {
			// Fields are read by fixed position. String.split drops trailing empty strings, so a
			// sentence with fewer than 15 fields throws ArrayIndexOutOfBoundsException. Splitting
			// on '*' as well keeps the checksum out of the last field.
			String[] tokens = sentence.split("[,*]");
			this.utcTime = tokens[1];
			String latStr = tokens[2];
			String latSuffix = tokens[3];
			if (!latStr.isEmpty())
				this.latitude = convertLat(latStr, latSuffix);
			String longStr = tokens[4];
			String longSuffix = tokens[5];
			if (!longStr.isEmpty())
				this.longitude = convertLong(longStr, longSuffix);
			String gpsFixStr = tokens[6];
			if (!gpsFixStr.isEmpty())
				this.gpsFix = Integer.parseInt(gpsFixStr);
			String numSatellitesStr = tokens[7];
			if (!numSatellitesStr.isEmpty())
				this.numSatellites = Integer.parseInt(numSatellitesStr);
			String hdopStr = tokens[8];
			if (!hdopStr.isEmpty())
				this.hdop = Double.parseDouble(hdopStr);
			String altitudeStr = tokens[9];
			if (!altitudeStr.isEmpty())
				this.altitude = Double.parseDouble(altitudeStr);
			// ignore units
			String heightWGS84Str = tokens[11];
			if (!heightWGS84Str.isEmpty())
				this.heightWGS84 = Double.parseDouble(heightWGS84Str);
			// ignore units
			this.timeSinceLastUpdate = tokens[13];
			this.dgpsReferenceStationId = tokens[14];
		}
	}

	/**
	 * Latitude is ddmm.mmmm: two degree digits followed by minutes. For example, 4807.038 N gives
	 * 48 + 7.038/60 = 48.1173.
	 */
	private double convertLat(String coordinate, String suffix) {
		String degreeStr = coordinate.substring(0, 2);
		String minuteStr = coordinate.substring(2);
		// Any suffix other than N, including an empty one, counts as south and gives a negative
		// value.
		if (suffix.equals("N")) {
			return Double.parseDouble(degreeStr) + (Double.parseDouble(minuteStr) / 60);
		} else {
			return 0 - (Double.parseDouble(degreeStr) + (Double.parseDouble(minuteStr) / 60));
		}
	}
	
	private double convertLong(String coordinate, String suffix) {
		// Longitude has three degree digits. For example, 01131.000 E gives 11 + 31.000/60 =
		// 11.5167.
		String degreeStr = coordinate.substring(0, 3);
		String minuteStr = coordinate.substring(3);
		// Any suffix other than E, including an empty one, counts as west and gives a negative
		// value.
		if (suffix.equals("E")) {
			return Double.parseDouble(degreeStr) + (Double.parseDouble(minuteStr) / 60);
		} else {
			return 0 - (Double.parseDouble(degreeStr) + (Double.parseDouble(minuteStr) / 60));
		}
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public String getDgpsReferenceStationId() {
		return dgpsReferenceStationId;
	}

	public void setDgpsReferenceStationId(String dgpsReferenceStationId) {
		this.dgpsReferenceStationId = dgpsReferenceStationId;
	}

	public int getGpsFix() {
		return gpsFix;
	}

	public void setGpsFix(int gpsFix) { 
		this.gpsFix = gpsFix;
	}

	public double getHdop() { 
		return hdop;
	}

	public void setHdop(double hdop) {
		this.hdop = hdop;
	}

	public double getHeightWGS84() {
		return heightWGS84;
	}

	public void setHeightWGS84(double heightWGS84) { 
		this.heightWGS84 = heightWGS84;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getNumSatellites() {
		return numSatellites;
	}

	public void setNumSatellites(int numSatellites) {
		this.numSatellites = numSatellites;
	}

	public String getTimeSinceLastUpdate() {
		return timeSinceLastUpdate;
	}

	public void setTimeSinceLastUpdate(String timeSinceLastUpdate) {
		this.timeSinceLastUpdate = timeSinceLastUpdate;
	}

	public String getUtcTime() {
		return utcTime;
	}

	public void setUtcTime(String utcTime) {
		this.utcTime = utcTime;
	}

}
