package tests;

import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.launch.Framework;

import com.mellebex.library.osgi.filereader.FileReader;
import com.mellebex.library.osgi.getbundlecontext.GetBundleContext;
import com.mellebex.library.osgi.getproperty.GetProperty;
import com.mellebex.library.osgi.getservicetracker.GetServiceTracker;
import com.mellebex.library.osgi.nativeservicetracker.NativeServiceTracker;
import com.mellebex.library.osgi.simpleserviceregister.SimpleServiceRegister;
import com.mellebex.library.osgi.simpleservicetracker.SimpleServiceTracker;
import com.mellebex.library.osgi.termination.Termination;

import examples.EventLog;
import examples.OsgiExample;

/**
 * Runs the OSGi blocks inside one framework started by OsgiExample. The framework, its context and
 * the EventLog are static, so they are shared by every test in the class and stopped once at the
 * end. Services are registered through SimpleServiceRegister with a "unit" property, and each
 * tracker block reports what happens to a service as signals in the log. A test that clears a
 * block's BUNDLE_CONTEXT property puts it back in a finally block, so later tests still have a
 * context.
 */
public class OsgiTest {
	static EventLog log = new EventLog();
	static Framework framework;
	static BundleContext context;

	@BeforeClass
	public static void start() throws Exception {
		framework = OsgiExample.startFramework();
		context = framework.getBundleContext();
	}

	@AfterClass
	public static void stop() throws Exception {
		framework.stop();
	}

	static ServiceRegistration<?> register(Class<?> type, Object service) {
		Hashtable<String, Object> properties = new Hashtable<String, Object>();
		properties.put("unit", "1");
		// Every service registered by this helper carries unit=1, and the native tracker test
		// reads that value back from the reference.
		return log.add(new SimpleServiceRegister()).register(new SimpleServiceRegister.ServiceRegisterParam(type.getName(), service, properties));
	}

	@Test
	public void registerAndUnregister() {
		SimpleServiceRegister register = log.add(new SimpleServiceRegister());
		Hashtable<String, Object> properties = new Hashtable<String, Object>();
		properties.put("unit", "7");
		register.register(new SimpleServiceRegister.ServiceRegisterParam(CharSequence.class.getName(), "s", properties));
		ServiceReference<?> ref = context.getServiceReference(CharSequence.class.getName());
		// The properties given to the register block show up on the service reference, so "7"
		// reads back from the context.
		assertEquals("7", ref.getProperty("unit"));
		assertEquals("s", context.getService(ref));
		register.unregister();
		assertNull(context.getServiceReference(CharSequence.class.getName()));
		// Registering with a null service gives null instead of a registration.
		assertNull(register.register(new SimpleServiceRegister.ServiceRegisterParam("x", null, properties)));
	}

	@Test
	public void simpleTrackerReportsUntilStopped() throws Exception {
		SimpleServiceTracker<Runnable> tracker = log.add(new SimpleServiceTracker<Runnable>(Runnable.class.getName()));
		tracker.start();
		// The second start is there on purpose. The empty polls further down would see any extra
		// report that a second tracker produced.
		tracker.start();
		Runnable service = () -> {};
		ServiceRegistration<?> registration = register(Runnable.class, service);
		assertSame(service, log.next("SERVICE_REGISTERED"));
		// Changing the registration's properties is reported as SERVICE_MODIFIED with the service
		// object.
		registration.setProperties(new Hashtable<String, Object>());
		assertSame(service, log.next("SERVICE_MODIFIED"));
		registration.unregister();
		// For this tracker, an unregister is reported with no data.
		assertNull(log.next("SERVICE_UNREGISTERED"));
		registration = register(Runnable.class, service);
		log.next("SERVICE_REGISTERED");
		tracker.stop();
		registration.setProperties(new Hashtable<String, Object>());
		// While the tracker is stopped, a property change produces no report within 300 ms.
		assertNull(log.poll(300));
		tracker.start();
		// On restart, the service that is still registered is reported again as
		// SERVICE_REGISTERED.
		assertSame(service, log.next("SERVICE_REGISTERED"));
		tracker.stop();
		registration.unregister();
		assertNull(log.poll(300));
	}

	@Test
	public void nativeTrackerReportsTheReference() throws Exception {
		NativeServiceTracker tracker = log.add(new NativeServiceTracker());
		NativeServiceTracker.NativeServiceTrackerInput input = new NativeServiceTracker.NativeServiceTrackerInput();
		input.serviceName = Callable.class.getName();
		tracker.start(input);
		tracker.start(input);
		Callable<String> service = () -> "c";
		ServiceRegistration<?> registration = register(Callable.class, service);
		// Unlike the simple tracker, this tracker reports the ServiceReference when a service
		// registers (here it carries unit "1") and the service object when it unregisters.
		assertEquals("1", ((ServiceReference<?>) log.next("SERVICE_REGISTERED")).getProperty("unit"));
		registration.unregister();
		assertSame(service, log.next("SERVICE_UNREGISTERED"));
		tracker.stop();
		assertNull(log.poll(300));
	}

	@Test
	public void getServiceTrackerTracksTheService() throws Exception {
		// The Integer 5 is registered under Comparable's name, and the tracker created by get
		// returns it as the service.
		ServiceRegistration<?> registration = register(Comparable.class, 5);
		GetServiceTracker<Integer> get = log.add(new GetServiceTracker<Integer>(Comparable.class.getName()));
		assertEquals(5, get.get().getService());
		registration.unregister();
		// With no bundle context, get returns null instead of a tracker.
		get.setProperty(GetServiceTracker.BUNDLE_CONTEXT, null);
		try {
			assertNull(get.get());
		} finally {
			get.setProperty(GetServiceTracker.BUNDLE_CONTEXT, context);
		}
	}

	@Test
	public void bundleContextAndProperties() {
		GetBundleContext get = log.add(new GetBundleContext());
		GetProperty property = log.add(new GetProperty());
		property.key = "org.osgi.framework.vendor";
		// The framework reports "Apache Software Foundation" under the vendor key.
		assertEquals("Apache Software Foundation", property.getProperty(get.get()));
		property.key = "no.such.key";
		assertNull(property.getProperty(get.get()));
		// A missing key gives null, and errMsg then names that key.
		assertEquals("Property no.such.key is undefined!", property.errMsg());
		get.setProperty(GetBundleContext.BUNDLE_CONTEXT, null);
		try {
			assertNull(get.get());
			// When no bundle context is found, get returns null and errMsg explains why.
			assertTrue(get.errMsg().startsWith("Failed to find bundle context"));
		} finally {
			get.setProperty(GetBundleContext.BUNDLE_CONTEXT, context);
		}
	}

	@Test
	public void fileReaderOpensBundleResources() throws Exception {
		FileReader reader = log.add(new FileReader());
		// open finds example.txt as a resource of the bundle, and its stream gives a first byte
		// above 0.
		assertTrue(reader.open("example.txt"));
		assertTrue(reader.is.read() > 0);
		assertFalse(reader.open("no-such-file.txt"));
		// A failed open returns false and also sets is back to null.
		assertNull(reader.is);
	}

	@Test
	public void terminationRegistersItself() {
		Termination t = log.add(new Termination());
		t.register();
		// register stores the block itself under the TERMINATION_LISTENER property.
		assertSame(t, t.getProperty("TERMINATION_LISTENER"));
	}
}
