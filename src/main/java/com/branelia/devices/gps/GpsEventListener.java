/*
 * Callback through which a GPS device hands each parsed sentence event to subscribers.
 */
package com.branelia.devices.gps;

import java.util.EventListener;

public interface GpsEventListener extends EventListener {
	
	public void eventOccurred(GpsEvent gpsEvent);

}
