/*
 * Builds GpsFixDataEvent and GpsActiveSatEvent from fixed NMEA sentences and checks each getter,
 * including how empty fields are handled, then checks which strings NmeaDevice.validChecksum
 * accepts.
 */
package com.branelia.devices.gps.nmea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NmeaSentenceTest {

	/**
	 * Coordinates are degrees then minutes: 4807.038 gives 48 + 7.038/60 = 48.1173, and 01131.000
	 * gives 11 + 31/60 = 11.5167.
	 */
	static final String FIX_NORTH_EAST = "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47";
	/**
	 * S and W make the result negative: 53 + 21.6802/60 gives -53.3613, and 6 + 30.3372/60 gives
	 * -6.5056.
	 */
	static final String FIX_SOUTH_WEST = "$GPGGA,092750.000,5321.6802,S,00630.3372,W,1,8,1.03,61.7,M,55.2,M,3.0,0120*45";
	static final String ACTIVE_SATS = "$GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39";

	@Test
	public void fixDataReadsEveryField() {
		GpsFixDataEvent fix = new GpsFixDataEvent(this, FIX_NORTH_EAST);
		assertEquals(48.1173, fix.getLatitude(), 0.00005);
		assertEquals(11.5167, fix.getLongitude(), 0.00005);
		assertEquals(1, fix.getGpsFix());
		assertEquals(8, fix.getNumSatellites());
		assertEquals(0.9, fix.getHdop(), 0);
		assertEquals(545.4, fix.getAltitude(), 0);
		assertEquals(46.9, fix.getHeightWGS84(), 0);
		assertEquals("123519", fix.getUtcTime());
		// A missing station id reads as an empty string, not null.
		assertEquals("", fix.getDgpsReferenceStationId());
	}

	@Test
	public void fixDataSouthAndWestAreNegative() {
		GpsFixDataEvent fix = new GpsFixDataEvent(this, FIX_SOUTH_WEST);
		assertEquals(-53.3613, fix.getLatitude(), 0.00005);
		assertEquals(-6.5056, fix.getLongitude(), 0.00005);
		assertEquals("3.0", fix.getTimeSinceLastUpdate());
		assertEquals("0120", fix.getDgpsReferenceStationId());
	}

	@Test
	public void activeSatellitesReadsEveryField() {
		GpsActiveSatEvent sats = new GpsActiveSatEvent(this, ACTIVE_SATS);
		assertEquals("A", sats.getFixSelectionMode());
		assertEquals("3", sats.getFixMode());
		assertEquals(2.5, sats.getPdop(), 0);
		assertEquals(1.3, sats.getHdop(), 0);
		assertEquals(2.1, sats.getVdop(), 0);
		// All twelve satellite slots are kept, empty ones as "", so positions match the sentence.
		assertArrayEquals(new String[] {"04", "05", "", "09", "12", "", "", "24", "", "", "", ""},
				sats.getPrnsOfSatellites());
	}

	@Test
	public void emptyFieldsBeforeAFixStayZero() {
		// Empty numeric fields parse to 0 instead of throwing, while text fields such as the time
		// still read.
		GpsFixDataEvent fix = new GpsFixDataEvent(this, "$GPGGA,123519,,,,,0,00,,,M,,M,,*6B");
		assertEquals(0, fix.getLatitude(), 0);
		assertEquals(0, fix.getHdop(), 0);
		assertEquals("123519", fix.getUtcTime());
		GpsActiveSatEvent sats = new GpsActiveSatEvent(this, "$GPGSA,A,1,,,,,,,,,,,,,,,*1E");
		assertEquals("1", sats.getFixMode());
		assertEquals(0, sats.getPdop(), 0);
	}

	@Test
	public void checksumMustMatch() {
		String rmc = "$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*6A";
		assertTrue(NmeaDevice.validChecksum(rmc));
		// The hex digits after the asterisk are compared without regard to case.
		assertTrue(NmeaDevice.validChecksum(rmc.replace("*6A", "*6a")));
		assertFalse(NmeaDevice.validChecksum(rmc.replace("*6A", "*6B")));
		// A sentence without the asterisk part has no checksum and is refused, as is null.
		assertFalse(NmeaDevice.validChecksum(rmc.substring(0, rmc.indexOf('*'))));
		assertFalse(NmeaDevice.validChecksum(null));
	}

}
