/*
 * Prints every event from a GPS device obtained for "COM6" with 4800, adding latitude, longitude
 * and HDOP for fix-data events.
 */
package com.branelia.devices.gps.test;

import com.branelia.devices.gps.GpsDevice;
import com.branelia.devices.gps.GpsEvent;
import com.branelia.devices.gps.GpsEventListener;
import com.branelia.devices.gps.GpsException;
import com.branelia.devices.gps.GpsFactory;
import com.branelia.devices.gps.nmea.GpsFixDataEvent;

public class GpsTest implements GpsEventListener {

	
	public void eventOccurred(GpsEvent e) {
		System.out.println(e.getSentence());
		// Only fix-data events get position output; other events print just their sentence.
		if (e instanceof GpsFixDataEvent) {
			GpsFixDataEvent fix = (GpsFixDataEvent) e;
			System.out.println("Latitude:" + fix.getLatitude() + " Longitude:" + fix.getLongitude() + " HDOP:" + fix.getHdop());
		}
	}
	
	public static void main(String[] args) {
		GpsTest test = new GpsTest();
		GpsDevice gps = GpsFactory.getInstance("COM6", 4800);
		gps.addGpsEventListener(test);
		try {
			// A failed start is only printed, and main then returns.
			gps.start();
		} catch (GpsException e) {
			e.printStackTrace();
		}		
	}

}
