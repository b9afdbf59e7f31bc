/*
 * Exposes a GPS receiver as a JMX MBean. start builds a device for the configured port at 4800
 * baud, registers this service as its listener and starts it. Each fix event replaces the stored
 * one and sends an attribute change notification carrying the old and new events, and the getters
 * read from the stored event. Until the first fix arrives, numeric getters return 0 and string
 * getters return null.
 */
package com.branelia.devices.gps.mbean;

import com.branelia.devices.gps.GpsDevice;
import com.branelia.devices.gps.GpsEvent;
import com.branelia.devices.gps.GpsEventListener;
import com.branelia.devices.gps.GpsFactory;
import com.branelia.devices.gps.nmea.GpsFixDataEvent;

import javax.management.AttributeChangeNotification;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GpsService extends NotificationBroadcasterSupport implements GpsServiceMBean, GpsEventListener {

	private Log log = LogFactory.getLog(GpsService.class);

	private GpsDevice gps = null;
	private String comPort = null;
	/**
	 * Latest $GPGGA event, or null until one arrives.
	 */
	private GpsFixDataEvent gpsFixDataEvent = null;
	/**
	 * Counter for notification sequence numbers; getSeqNo also advances it, so each read uses up a
	 * number.
	 */
	private long seqNo = 0;

	public String getComPort() {
		return comPort;
	}

	public void setComPort(String comPort) {
		this.comPort = comPort;
		log.info("GPS COM port set to " + comPort);
	}

	public double getLatitude() {
		return gpsFixDataEvent == null ? 0 : gpsFixDataEvent.getLatitude();
	}

	public double getLongitude() {
		return gpsFixDataEvent == null ? 0 : gpsFixDataEvent.getLongitude();
	}

	public double getAltitude() {
		return gpsFixDataEvent == null ? 0 : gpsFixDataEvent.getAltitude();
	}

	public String getDgpsReferenceStationId() {
		return gpsFixDataEvent == null ? null : gpsFixDataEvent.getDgpsReferenceStationId();
	}

	public int getGpsFix() {
		return gpsFixDataEvent == null ? 0 : gpsFixDataEvent.getGpsFix();
	}

	public double getHdop() {
		return gpsFixDataEvent == null ? 0 : gpsFixDataEvent.getHdop();
	}

	public double getHeightWgs84() {
		return gpsFixDataEvent == null ? 0 : gpsFixDataEvent.getHeightWGS84();
	}

	public int getNumSatellites() {
		return gpsFixDataEvent == null ? 0 : gpsFixDataEvent.getNumSatellites();
	}

	public String getSentence() {
		return gpsFixDataEvent == null ? null : gpsFixDataEvent.getSentence();
	}

	public String getTimeSinceLastUpdate() {
		return gpsFixDataEvent == null ? null : gpsFixDataEvent.getTimeSinceLastUpdate();
	}

	public String getUtcTime() {
		return gpsFixDataEvent == null ? null : gpsFixDataEvent.getUtcTime();
	}

	public long getSeqNo() {
		return seqNo++;
	}

	public void start() throws Exception {
		log.info("Start called.");
		// A null comPort makes the factory return a device that searches all serial ports for a
		// GPS.
		gps = GpsFactory.getInstance(comPort, 4800);
		// The listener is added before start, so events from the first sentences read after the
		// port opens reach this service.
		gps.addGpsEventListener(this);
		gps.start();
	}

	public void stop() {
		log.info("Stop called.");
		// Needs a prior start, since gps stays null until then.
		gps.stop();
	}

	public void eventOccurred(GpsEvent gpsEvent) {
		System.out.println(gpsEvent.getSentence());

		// Only fix events are stored and announced; every other event is printed and otherwise
		// ignored.
		if (gpsEvent instanceof GpsFixDataEvent) {
			GpsFixDataEvent oldGpsFixDataEvent = gpsFixDataEvent;
			gpsFixDataEvent = (GpsFixDataEvent) gpsEvent;

			//send notification
			Notification n = new AttributeChangeNotification(this, seqNo++, System.currentTimeMillis(), "GPS Update", "GpsFixDataEvent", "GpsFixDataEvent",
					oldGpsFixDataEvent, gpsFixDataEvent);
			sendNotification(n);
		}
	}

}
