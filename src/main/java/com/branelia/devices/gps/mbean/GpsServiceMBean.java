package com.branelia.devices.gps.mbean;

/**
 * Management interface listing what JMX exposes: position, COM port, start and stop.
 */
public interface GpsServiceMBean {

	double getLatitude();

	double getLongitude();

	void start() throws Exception;

	void stop();

	String getComPort();

	void setComPort(String comPort);

}
