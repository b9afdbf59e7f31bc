/*
 * Registers GpsService in the platform MBeanServer, points ComPort at ReceiverStandIn.PORT, starts
 * it and waits up to about 5 s for four AttributeChangeNotifications before stopping it. The test
 * then checks that the notifications chain old and new values, that the Latitude and Longitude
 * attributes match the last fix, and that stop released the serial port.
 */
package com.branelia.devices.gps.mbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.branelia.devices.gps.ReceiverStandIn;
import com.branelia.devices.gps.nmea.GpsFixDataEvent;

import gnu.io.CommPortIdentifier;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeChangeNotification;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

public class GpsServiceTest {

	@Test
	public void eachFixIsNotifiedAndKeptThroughJmx() throws Exception {
		ReceiverStandIn.start();
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName("com.branelia.devices.gps:type=GpsService");
		server.registerMBean(new GpsService(), name);
		List<AttributeChangeNotification> notifications = Collections.synchronizedList(new ArrayList<AttributeChangeNotification>());
		// Notifications arrive on another thread, hence the synchronized list.
		server.addNotificationListener(name, (n, handback) -> notifications.add((AttributeChangeNotification) n), null, null);
		server.setAttribute(name, new Attribute("ComPort", ReceiverStandIn.PORT));
		server.invoke(name, "start", null, null);
		for (int i = 0; i < 50 && notifications.size() < 4; i++) {
			Thread.sleep(100);
		}
		server.invoke(name, "stop", null, null);

		assertTrue(notifications.size() >= 4);
		// The first notification has no earlier fix to report as its old value.
		assertNull(notifications.get(0).getOldValue());
		for (int i = 1; i < notifications.size(); i++) {
			// assertSame checks identity: each old value is exactly the event object delivered as
			// the previous new value.
			assertSame(notifications.get(i - 1).getNewValue(), notifications.get(i).getOldValue());
		}
		GpsFixDataEvent last = (GpsFixDataEvent) notifications.get(notifications.size() - 1).getNewValue();
		// A delta of 0 holds only because the attribute is read from that same last fix event.
		assertEquals(last.getLatitude(), (Double) server.getAttribute(name, "Latitude"), 0);
		assertEquals(last.getLongitude(), (Double) server.getAttribute(name, "Longitude"), 0);
		// RXTX open throws if the port is still owned, so this succeeds only when stop closed it;
		// the 2000 ms is how long open waits.
		CommPortIdentifier.getPortIdentifier(ReceiverStandIn.PORT).open("GpsServiceTest", 2000).close();
	}

}
