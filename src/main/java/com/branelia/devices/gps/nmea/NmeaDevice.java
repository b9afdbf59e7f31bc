package com.branelia.devices.gps.nmea;

import com.branelia.devices.gps.GpsDevice;
import com.branelia.devices.gps.GpsEvent;
import com.branelia.devices.gps.GpsEventListener;
import com.branelia.devices.gps.GpsException;

import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.UnsupportedCommOperationException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TooManyListenersException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads NMEA text from a serial port and turns $GPGGA and $GPGSA sentences into events for the
 * registered listeners.
 */
public class NmeaDevice implements GpsDevice {
	
	private static Log log = LogFactory.getLog(NmeaDevice.class);
	
	private SerialPort serialPort;
	private String gpsPort = null;
	/**
	 * The no-argument constructor keeps 4800 baud. Port search always probes at 4800 regardless of
	 * this field.
	 */
	private int baudRate = 4800;
	private InputStream inputStream = null;
	private boolean read = true;
	private ArrayList<GpsEventListener> listeners = new ArrayList<GpsEventListener>();
	
	public NmeaDevice() {}

	public NmeaDevice(String gpsPort, int baudRate) {
		this.gpsPort = gpsPort;
		this.baudRate = baudRate;
	}
	
	/**
	 * @return the gpsPort
	 */
	public String getGpsPort() {
		return gpsPort;
	}

	/**
	 * @param gpsPort the gpsPort to set
	 */
	public void setGpsPort(String gpsPort) {
		this.gpsPort = gpsPort;
	}

	/**
	 * @return the baudRate
	 */
	public int getBaudRate() {
		return baudRate;
	}

	/**
	 * @param baudRate the baudRate to set
	 */
	public void setBaudRate(int baudRate) {
		this.baudRate = baudRate;
	}

	@Override
	public void start() throws GpsException {
		// A named port must match a serial port name exactly. A null name triggers a search of all
		// serial ports instead.
		if (gpsPort != null) {
			@SuppressWarnings("unchecked")
			Enumeration<CommPortIdentifier> portList = CommPortIdentifier.getPortIdentifiers();
	
			CommPortIdentifier portId = null;
			boolean portFound = false;
			while (portList.hasMoreElements()) {
				portId = portList.nextElement();
				if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
					if (portId.getName().equals(gpsPort)) {
						log.info("Found port: " + gpsPort);
						portFound = true;
						break;
					} else {
						log.info(portId.getName() + " is not a GPS port.");
					}
				}
			}
	
			if (!portFound) {
				throw new GpsException(gpsPort + " is not a valid GPS port.");
			}
	
			try {
				// Waits up to 2000 ms for another owner to release the port.
				serialPort = (SerialPort) portId.open("GPS", 2000);
			} catch (PortInUseException e) {
				throw new GpsException(gpsPort + " is in use.");
			}
		} else {
			// Look for a GPS on all available serial ports
			serialPort = findGpsDevice();
		}

		try {
			inputStream = serialPort.getInputStream();
		} catch (IOException e) {
			throw new GpsException("IOException with " + gpsPort + ".");
		}

		try {
			// Routes the port's data events to serialEvent. RXTX allows one listener per port,
			// which is why TooManyListenersException can occur.
			serialPort.addEventListener(this);
		} catch (TooManyListenersException e) {
			// don't need to do anything if there are too many listeners
		}

		// Without this flag the port sends no DATA_AVAILABLE events, and nothing is ever read.
		serialPort.notifyOnDataAvailable(true);
		try {
			serialPort.setSerialPortParams(baudRate, SerialPort.DATABITS_8,
					SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			log.info("Set GPS baud rate to " + baudRate);
		} catch (UnsupportedCommOperationException e) {
			// A failed parameter change is only logged, and start still returns normally.
			log.error("Unable to set GPS serial properties: " + e.getMessage());
		}
	}

	@Override
	public void stop() {
		try {
			// Listeners stay registered after closing.
			serialPort.close();
		} catch (Exception e) {
			// since we're shutting down anyway, ignore any exceptions
		}
	}

	@Override
	public void serialEvent(SerialPortEvent event) {
		switch (event.getEventType()) {
		case SerialPortEvent.DATA_AVAILABLE:
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));
				String line = null;
				while ((line = reader.readLine()) != null && read) {
					// Lines with a missing or mismatched checksum are dropped before any parsing.
					if (NmeaDevice.validChecksum(line)) {
						try {
							process(line.trim());
						} catch (RuntimeException e) {
							log.warn("Unable to handle " + line, e);
						}
					}
				}
			} catch (Exception ioe) {
				// ignore any IO exceptions - continually looking for data to
				// read
			}
			break;
		}
	}
	
	private void process(String line) {
		if (line.startsWith("$GPGGA")) {
			fireGpsEvent(new GpsFixDataEvent(this,line));
		} else if (line.startsWith("$GPGSA")) {
			fireGpsEvent(new GpsActiveSatEvent(this,line));
		}
		// don't handle anything else yet
	}
	
	@Override
	public void fireGpsEvent(GpsEvent event) {
		// Listeners run in the order they were added. One that throws skips the remaining
		// listeners for this event, and serialEvent logs the exception and reads on.
		Iterator<GpsEventListener> iter = listeners.iterator();
		while (iter.hasNext()) {
			GpsEventListener listener = iter.next();
			listener.eventOccurred(event);
		}
	}
	
	@Override
	public void addGpsEventListener(GpsEventListener listener) {
		// Duplicates are allowed, so a listener added twice is called twice per event.
		listeners.add(listener);
	}
	
	@Override
	public void removeGpsEventListener(GpsEventListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Compute the checksum for a sentence. All characters between the '$' and
	 * '*' are XOR'ed and the result is returned as a hex string.
	 * 
	 * @param sentence
	 *            the sentence to find the checksum for.
	 * @return the checksum in hex format.
	 */
	protected static String getChecksum(String sentence) {
		// Throws when '*' is missing or comes before '$'. An empty body makes byteSequence[0]
		// throw. validChecksum turns both cases into false.
		String sequence = sentence.substring(sentence.indexOf('$') + 1,
				sentence.indexOf('*'));
		byte[] byteSequence = sequence.getBytes();
		// Starting from the first byte and XORing the rest equals XORing all bytes. For example,
		// body "AB" gives 0x41 ^ 0x42 = 0x03, returned as "03".
		int checksum = byteSequence[0];
		for (int i = 1; i < byteSequence.length; i++) {
			checksum = checksum ^ byteSequence[i];
		}
		// NMEA checksums are always written with two hex digits
		return String.format("%02x", checksum);
	}

	/**
	 * Verify the checksum of a NMEA message.
	 * 
	 * @param sentence
	 *            the message to verify.
	 * @return true if the checksum matches
	 */
	protected static boolean validChecksum(String sentence) {
		try {
			// Everything after the first '*' is compared, so any characters after the two digits
			// make the check fail.
			String sentenceChecksum = sentence.substring(sentence.indexOf('*') + 1);
			// Case-insensitive, because getChecksum yields lowercase hex while a sentence may
			// carry uppercase.
			return sentenceChecksum.equalsIgnoreCase(NmeaDevice
					.getChecksum(sentence));
		} catch (Exception e) {
			// Null or malformed input counts as invalid instead of throwing.
			return false;
		}
	}
	
	/**
	 * Opens each serial port at 4800 8N1 and returns the first one yielding a $GP sentence with a
	 * valid checksum within five attempts. Throws a GpsException if none does.
	 */
	public static SerialPort findGpsDevice() throws GpsException {
		
		Enumeration<CommPortIdentifier> portList = CommPortIdentifier.getPortIdentifiers();
		
		CommPortIdentifier portId = null;
		
		while (portList.hasMoreElements()) {
			portId = portList.nextElement();
			
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				log.debug("Testing " + portId.getName() + " for GPS.");
				SerialPort serialPort = null;
				try {
					serialPort = (SerialPort) portId.open("GPS", 2000);
					serialPort.setSerialPortParams(4800, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
					serialPort.notifyOnDataAvailable(true);
					
					BufferedReader reader = new BufferedReader(new InputStreamReader(serialPort.getInputStream()));
					String line = null;
					// With a 100 ms sleep whenever nothing is ready, a silent port gets about half
					// a second before the next port is tried.
					for (int i = 0; i < 5; i++) {
						try {
							if (reader.ready()) {
								line = reader.readLine();
							} else {
								Thread.sleep(100);
							}
						} catch (Exception e) {
							log.warn("Error while attempting to read from " + portId.getName(),e);
						}
						log.debug(line);
						// line keeps its previous value when nothing new was read. A null line
						// fails validChecksum, so startsWith is never reached with null.
						if (NmeaDevice.validChecksum(line) && line.startsWith("$GP")) return serialPort;
					}
				} catch (PortInUseException e) {
					log.warn(portId.getName() + " is in use.",e);
				} catch (UnsupportedCommOperationException e) {
					log.warn("Error setting parameters to" + portId.getName(),e);
				} catch (IOException e) {
					log.warn("Error while attempting to read from " + portId.getName(),e);
				}
				// Only a port that is handed back stays open.
				if (serialPort != null) {
					serialPort.close();
				}
			}
		}
		
		throw new GpsException("No GPS found on any serial port.");
	}
	
	/**
	 * Probes for a GPS, prints the port name and closes the port. If none is found, the
	 * GpsException is logged.
	 */
	public static void main(String[] args) {
		try {
			SerialPort serialPort = findGpsDevice();
			System.out.println(serialPort.getName());
			serialPort.close();
			System.exit(0);
		} catch (Exception e) {
			log.error("ERROR", e);
		}
	}

}
