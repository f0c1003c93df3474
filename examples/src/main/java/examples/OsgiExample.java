/*
 * Exercises each OSGi block against a real embedded framework, with an EventLog in place of their
 * state machine. startFramework must run before any block reads BUNDLE_CONTEXT. main registers a
 * Runnable service and checks what the trackers and GetServiceTracker report. It then reads a
 * framework property, opens a file and sets a termination listener. Finally it unregisters the
 * service and shuts down the trackers, the framework and the scheduler in turn.
 */
package examples;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.ServiceLoader;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.util.tracker.ServiceTracker;

import com.mellebex.library.osgi.filereader.FileReader;
import com.mellebex.library.osgi.getbundlecontext.GetBundleContext;
import com.mellebex.library.osgi.getproperty.GetProperty;
import com.mellebex.library.osgi.getservicetracker.GetServiceTracker;
import com.mellebex.library.osgi.nativeservicetracker.NativeServiceTracker;
import com.mellebex.library.osgi.simpleserviceregister.SimpleServiceRegister;
import com.mellebex.library.osgi.simpleservicetracker.SimpleServiceTracker;
import com.mellebex.library.osgi.termination.Termination;

/**
 * Does the host's part for the OSGi blocks: starts an embedded framework, puts its BundleContext
 * into the BUNDLE_CONTEXT property and runs the blocks in it.
 */
public class OsgiExample {

	/**
	 * Starts an embedded framework and puts its BundleContext into BUNDLE_CONTEXT, as the generated
	 * start would.
	 */
	public static Framework startFramework() throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		// Each run gets a fresh temporary storage directory, so no installed bundles or cached
		// state carry over from an earlier run.
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("osgi").toString());
		// Takes the first FrameworkFactory on the classpath through ServiceLoader; if none is
		// found, next() throws NoSuchElementException.
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		// A GetBundleContext is created here only to call its setProperty.
		new GetBundleContext().setProperty(GetBundleContext.BUNDLE_CONTEXT, framework.getBundleContext());
		return framework;
	}

	public static void main(String[] args) throws Exception {
		EventLog log = new EventLog();
		Framework framework = startFramework();

		// Both trackers start before the service is registered, so they are already listening when
		// the registration happens.
		SimpleServiceTracker<Runnable> tracker = log.add(new SimpleServiceTracker<Runnable>(Runnable.class.getName()));
		tracker.start();
		NativeServiceTracker nativeTracker = log.add(new NativeServiceTracker());
		NativeServiceTracker.NativeServiceTrackerInput input = new NativeServiceTracker.NativeServiceTrackerInput();
		input.clazz = Runnable.class;
		nativeTracker.start(input);

		Hashtable<String, Object> properties = new Hashtable<String, Object>();
		properties.put("unit", "1");
		Runnable service = () -> System.out.println("service called");
		SimpleServiceRegister register = log.add(new SimpleServiceRegister());
		// The next two SERVICE_REGISTERED events are read in order. The first is cast to Runnable
		// and run, the second is cast to ServiceReference. If they arrive the other way round, a
		// cast throws ClassCastException.
		register.register(new SimpleServiceRegister.ServiceRegisterParam(Runnable.class.getName(), service, properties));
		((Runnable) log.next("SERVICE_REGISTERED")).run();
		System.out.println("reference of unit " + ((ServiceReference<?>) log.next("SERVICE_REGISTERED")).getProperty("unit"));

		ServiceTracker serviceTracker = log.add(new GetServiceTracker<Runnable>(Runnable.class.getName())).get();
		// The comparison is by identity, so true means the tracker returns the very object that
		// was registered.
		System.out.println("GetServiceTracker's tracker holds the service: " + (serviceTracker.getService() == service));

		BundleContext context = log.add(new GetBundleContext()).get();
		GetProperty property = log.add(new GetProperty());
		property.key = Constants.FRAMEWORK_VERSION;
		System.out.println("framework version " + property.getProperty(context));

		FileReader reader = log.add(new FileReader());
		// One line is read only after open returns true; otherwise the file is skipped.
		if (reader.open("example.txt")) {
			System.out.println("example.txt: " + new BufferedReader(new InputStreamReader(reader.is)).readLine());
		}

		Termination termination = log.add(new Termination());
		termination.register();
		// Checks register by reading TERMINATION_LISTENER back from the properties and comparing
		// it by identity.
		System.out.println("termination listener set: " + (termination.getProperty("TERMINATION_LISTENER") == termination));

		register.unregister();
		// Awaits two SERVICE_UNREGISTERED events, matching the two SERVICE_REGISTERED ones, before
		// the trackers stop. Each next call throws after 10 s if its event does not come.
		log.next("SERVICE_UNREGISTERED");
		log.next("SERVICE_UNREGISTERED");
		tracker.stop();
		nativeTracker.stop();
		// The framework stops after the trackers, and waitForStop allows it up to 10 s before the
		// scheduler is stopped.
		framework.stop();
		framework.waitForStop(10000);
		log.scheduler.stop();
	}
}
