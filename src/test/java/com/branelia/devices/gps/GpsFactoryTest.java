/*
 * Each test opens the port linked by ReceiverStandIn through GpsFactory, collects every GpsEvent a
 * device fires into a shared list, and checks the kind, order and parsed values of those events.
 * The private read helper owns the device's life for a test: it adds the listener, starts the
 * device, waits for enough events and stops it. The refusal tests check GpsException messages for
 * a named port that does not exist and for a search that finds no free receiver.
 */
package com.branelia.devices.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.branelia.devices.gps.nmea.GpsActiveSatEvent;
import com.branelia.devices.gps.nmea.GpsFixDataEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Opens the receiver's stand-in, which sends stubs/sample.nmea each second, through GpsFactory.
 */
public class GpsFactoryTest {

	/**
	 * Synchronized because the device adds events from its own thread while the test thread polls
	 * the size; JUnit builds a new instance per test, so each test starts empty.
	 */
	private List<GpsEvent> events = Collections.synchronizedList(new ArrayList<GpsEvent>());

	@Before
	public void startReceiver() throws Exception {
		// Starts the receiver processes only on the first call, but always sleeps 1100 ms so a
		// burst is waiting in the port.
		ReceiverStandIn.start();
	}

	/**
	 * Polls at most 50 times 100 ms, about 5 s, and never fails on a timeout, so callers must
	 * check the list size themselves.
	 */
	private void read(GpsDevice gps, int count) throws Exception {
		gps.addGpsEventListener(events::add);
		gps.start();
		for (int i = 0; i < 50 && events.size() < count; i++) {
			Thread.sleep(100);
		}
		gps.stop();
	}

	@Test
	public void namedPortDeliversFixAndActiveSatEventsInOrder() throws Exception {
		read(GpsFactory.getInstance(ReceiverStandIn.PORT, 4800), 7);
		int first = 0;
		// Reading can begin mid-burst, so events before the first north-east fix are skipped; if
		// none is found, first equals the size and the next assertion fails.
		while (first < events.size() && !events.get(first).getSentence().contains(",N,")) {
			first++;
		}
		// Four events are needed: the north-east fix, the active satellites, the south-west fix
		// and the next burst's north-east fix.
		assertTrue(events.size() >= first + 4);
		GpsFixDataEvent northEast = (GpsFixDataEvent) events.get(first);
		assertEquals(48.1173, northEast.getLatitude(), 0.00005);
		assertEquals(11.5167, northEast.getLongitude(), 0.00005);
		assertEquals(2.5, ((GpsActiveSatEvent) events.get(first + 1)).getPdop(), 0);
		GpsFixDataEvent southWest = (GpsFixDataEvent) events.get(first + 2);
		assertEquals(-53.3613, southWest.getLatitude(), 0.00005);
		assertEquals("0120", southWest.getDgpsReferenceStationId());
		// The $GPRMC and the wrong checksum line between bursts bring no event.
		assertEquals(northEast.getSentence(), events.get(first + 3).getSentence());
		for (GpsEvent event : events) {
			assertFalse(event.getSentence().startsWith("$GPRMC") || event.getSentence().endsWith("*00"));
		}
	}

	@Test
	public void unknownPortIsRefused() {
		try {
			// Either the lookup or start may throw; reaching fail means neither refused the port.
			GpsFactory.getInstance("NOPE", 4800).start();
			fail();
		} catch (GpsException e) {
			assertEquals("NOPE is not a valid GPS port.", e.getMessage());
		}
	}

	@Test
	public void searchFindsTheReceiver() throws Exception {
		// getGPSPorts is compared with bare file names, without the directory.
		String name = new File(ReceiverStandIn.PORT).getName();
		assertTrue(Arrays.asList(GpsFactory.getGPSPorts()).contains(name));
		// A null port makes the factory search the ports itself.
		read(GpsFactory.getInstance(null, 4800), 1);
		assertFalse(events.isEmpty());
	}

	@Test
	public void searchWithoutAFreeReceiverIsRefusedAndFreesThePortsItTried() throws Exception {
		GpsDevice held = GpsFactory.getInstance(ReceiverStandIn.PORT, 4800);
		// Holding the only talking receiver open leaves the search just the silent port, so it
		// must give up.
		held.start();
		try {
			GpsFactory.getInstance(null, 4800).start();
			fail();
		} catch (GpsException e) {
			assertEquals("No GPS found on any serial port.", e.getMessage());
		} finally {
			// Releases the held port even when an assertion fails, so later tests can open it.
			held.stop();
		}
		String silent = new File(ReceiverStandIn.SILENT_PORT).getName();
		// The search tried the silent port first, and the test expects it to be listed again once
		// the search has failed.
		assertTrue(Arrays.asList(GpsFactory.getGPSPorts()).contains(silent));
	}

}
