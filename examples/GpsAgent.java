import com.branelia.devices.gps.GpsEvent;
import com.branelia.devices.gps.mbean.GpsService;

import java.lang.management.ManagementFactory;

import javax.management.Attribute;
import javax.management.AttributeChangeNotification;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Plays the JMX agent's part for GpsService: registers it in the platform MBeanServer, prints each
 * notification, sets ComPort from the first argument (none: the service searches every port),
 * starts it, prints Latitude and Longitude after a few seconds, then stops it.
 */
public class GpsAgent {

	public static void main(String[] args) throws Exception {
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName("com.branelia.devices.gps:type=GpsService");
		server.registerMBean(new GpsService(), name);
		server.addNotificationListener(name, (n, handback) -> System.out.println("Notification " + n.getSequenceNumber()
				+ ": " + ((GpsEvent) ((AttributeChangeNotification) n).getNewValue()).getSentence()), null, null);
		if (args.length > 0) {
			server.setAttribute(name, new Attribute("ComPort", args[0]));
		}
		server.invoke(name, "start", null, null);
		Thread.sleep(3000);
		System.out.println("Latitude:" + server.getAttribute(name, "Latitude") + " Longitude:" + server.getAttribute(name, "Longitude"));
		server.invoke(name, "stop", null, null);
	}

}
