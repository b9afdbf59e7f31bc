package com.branelia.devices.gps;

import java.io.File;

/**
 * Starts the receiver's stand-in from stubs/ once for the whole test run, linked at the port that
 * the gnu.io.rxtx.SerialPorts property names, and stops it when the run ends.
 */
public class ReceiverStandIn {

	public static final String PORT = System.getProperty("gnu.io.rxtx.SerialPorts");

	private static Process process = null;

	public static synchronized void start() throws Exception {
		if (process == null) {
			process = new ProcessBuilder("stubs/gps-receiver.sh", PORT).inheritIO().start();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			for (int i = 0; i < 50 && !new File(PORT).exists(); i++) {
				Thread.sleep(100);
			}
		}
		// The search reads a port for only about half a second, so a burst is left waiting in it.
		Thread.sleep(1100);
	}

}
