/*
 * Builds NMEA GPS devices and lists the serial ports that could host one.
 */
package com.branelia.devices.gps;

import com.branelia.devices.gps.nmea.NmeaDevice;

import gnu.io.CommPortIdentifier;

import java.util.ArrayList;
import java.util.Enumeration;

public class GpsFactory {

	public static GpsDevice getInstance(String dev, int baud) {
		// A null port gives a device that probes every serial port when started; otherwise the
		// named port and baud rate are used.
		if (dev != null) {
			return new NmeaDevice(dev, baud);
		} else {
			return new NmeaDevice();
		}
	}

	public static String[] getGPSPorts() {
		Enumeration<CommPortIdentifier> ports = CommPortIdentifier.getPortIdentifiers();
		ArrayList<String> portArray = new ArrayList<String>();
		while (ports.hasMoreElements()) {
			CommPortIdentifier portId = ports.nextElement();
			if ( portId.getPortType() == CommPortIdentifier.PORT_SERIAL ) {
				// Ports already owned by another application are left out.
				if ( ! portId.isCurrentlyOwned() ) {
					// Keeps only the text after the last slash, so /dev/ttyS0 becomes ttyS0, while
					// a name without a slash stays whole.
					portArray.add(portId.getName().substring(portId.getName().lastIndexOf("/")+1));
				}
			}
		}
		String[] stringArray = new String[portArray.size()];
		return portArray.toArray(stringArray);
	}
	
}
