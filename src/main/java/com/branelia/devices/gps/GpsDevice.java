/*
 * Contract for a serial GPS receiver that also handles serial port events, is set up with a port
 * name and baud rate, and after start passes parsed sentence events to registered listeners.
 */
package com.branelia.devices.gps;

import gnu.io.SerialPortEventListener;

public interface GpsDevice extends SerialPortEventListener {

	public abstract void start() throws GpsException;

	public abstract void stop();

	public abstract void fireGpsEvent(GpsEvent event);

	public abstract void addGpsEventListener(GpsEventListener listener);
	
	public abstract void removeGpsEventListener(GpsEventListener listener);

	public abstract String getGpsPort();

	public abstract void setGpsPort(String gpsPort);

	public abstract int getBaudRate();

	public abstract void setBaudRate(int baudRate);

}
