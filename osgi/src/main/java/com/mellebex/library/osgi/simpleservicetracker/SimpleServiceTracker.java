/*
 * Tracks services registered under the class name given at construction and forwards their
 * lifecycle to the block as signals: the service object on SERVICE_REGISTERED and
 * SERVICE_MODIFIED, and no data on SERVICE_UNREGISTERED. start finds the bundle context property
 * and opens a fresh inner tracker, and stop closes it. The shared isStopped flag mutes callbacks
 * while the block is stopped.
 */
package com.mellebex.library.osgi.simpleservicetracker;

import no.ntnu.item.arctis.runtime.Block;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

public class SimpleServiceTracker<T> extends Block {
	
	public final String serviceName;
	public static final String BUNDLE_CONTEXT = "BUNDLE_CONTEXT";
	private BundleContext context;

	private boolean isStopped = false;
	private RBServiceTracker tracker;
	
	public void start(){
		// A tracker left open by an earlier start is closed silently first, as by stop.
		stop();
		isStopped = false;
		Object o = getProperty(BUNDLE_CONTEXT);
		if(o!=null && o instanceof BundleContext){
			context = (BundleContext) o;
			tracker = new RBServiceTracker(context);
			tracker.open();
			logger.debug("Bundle context found. Tracker opened");
		}else{
			logger.error("Failed to find bundle context. Make sure that OSGi code generator is used!");
		}
	}

	public void stop() {
		// Set before close so the removedService calls made while closing release services without
		// signalling.
		isStopped = true;
		if(tracker != null){
			tracker.close();
			logger.debug("Tracker closed!");
		}
	}
	
	public class RBServiceTracker extends ServiceTracker {
		private BundleContext context;
		
		public RBServiceTracker(BundleContext context){
			// The last parameter, customizer, is null. That means redirect to this
			super(context, serviceName, null);
			this.context = context;		
		}
		
		@Override
		@SuppressWarnings("unchecked")
		public Object addingService(ServiceReference reference) {
			// The unchecked cast to T checks nothing at run time, and whatever getService returns
			// is both signalled and kept as the tracked object.
			T s = (T) context.getService(reference);
			if(isStopped){
				// do nothing
			}else{
				logger.debug("Service {} registered", serviceName);
				sendToBlock("SERVICE_REGISTERED", s);
			}
			return s;
		}

		@Override
		public void removedService(ServiceReference reference, Object service) {
			// Balances the getService in addingService, so the framework's use count drops back.
			context.ungetService(reference);
			if(isStopped){
				// do nothing
			}else{
				logger.debug("Service {} unregistered", serviceName);
				sendToBlock("SERVICE_UNREGISTERED");
			}
		}

		@Override
		public void modifiedService(ServiceReference reference, Object service) {
			if(isStopped){
				// do nothing
			}else{
				logger.debug("Service {} modified", serviceName);
				sendToBlock("SERVICE_MODIFIED", service);
			}
		}
		
	}

	public SimpleServiceTracker(String serviceName) {
		this.serviceName = serviceName;
	}
}
