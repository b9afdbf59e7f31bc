package com.branelia.devices.gps;

import java.io.File;

/**
 * Starts the receiver's stand-in from stubs/ once for the whole test run, linked at the last port
 * that the gnu.io.rxtx.SerialPorts property names, and a silent one at the first, which a search
 * tries first. Both stop when the run ends.
 */
public class ReceiverStandIn {

	private static final String[] PORTS = System.getProperty("gnu.io.rxtx.SerialPorts").split(File.pathSeparator);
	public static final String SILENT_PORT = PORTS[0];
	public static final String PORT = PORTS[1];

	private static Process process = null;

	public static synchronized void start() throws Exception {
		if (process == null) {
			process = new ProcessBuilder("stubs/gps-receiver.sh", PORT).inheritIO().start();
			Process silent = new ProcessBuilder("stubs/gps-receiver.sh", SILENT_PORT, "/dev/null").inheritIO().start();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			Runtime.getRuntime().addShutdownHook(new Thread(silent::destroy));
			for (int i = 0; i < 50 && !(new File(PORT).exists() && new File(SILENT_PORT).exists()); i++) {
				Thread.sleep(100);
			}
		}
		// The search reads a port for only about half a second, so a burst is left waiting in it.
		Thread.sleep(1100);
	}

}
