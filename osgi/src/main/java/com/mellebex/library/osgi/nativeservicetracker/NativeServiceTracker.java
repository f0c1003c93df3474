/*
 * Tracks OSGi services selected by name, class, filter or a single reference, and forwards their
 * arrival, change and departure to the block as SERVICE_REGISTERED, SERVICE_MODIFIED and
 * SERVICE_UNREGISTERED signals. start reads the bundle context property, builds an
 * RBServiceTracker for the chosen selector and opens it, and stop closes it. The isStopped flag is
 * shared by the outer block and the inner tracker, and it mutes the callbacks whenever the block
 * is stopped.
 */
package com.mellebex.library.osgi.nativeservicetracker;

import no.ntnu.item.arctis.runtime.Block;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

public class NativeServiceTracker extends Block {
	
	public static final String BUNDLE_CONTEXT = "BUNDLE_CONTEXT";
	
	private BundleContext context;

	private boolean isStopped = false;
	private RBServiceTracker tracker;
	
	public static class NativeServiceTrackerInput{
		public String serviceName;
		public Class clazz;
		public Filter filter;
		public ServiceReference serviceReference;
	}
	
	public void start(NativeServiceTrackerInput input){
		// A tracker left open by an earlier start is closed silently first, as by stop.
		stop();
		isStopped = false;
		Object o = getProperty(BUNDLE_CONTEXT);
		if(o!=null && o instanceof BundleContext){
			context = (BundleContext) o;
			
			// The first non-null selector wins, so with both serviceName and filter set, only the
			// name is tracked.
			if(input.serviceName!=null){
				tracker = new RBServiceTracker(context, input.serviceName);
			}else if(input.clazz!=null){
				tracker = new RBServiceTracker(context, input.clazz);
			}else if(input.filter!=null){
				tracker = new RBServiceTracker(context, input.filter);
			}else if(input.serviceReference!=null){
				tracker = new RBServiceTracker(context, input.serviceReference);
			}
			
			tracker.open();
			logger.debug("Bundle context found. Tracker opened");
		}else{
			logger.error("Failed to find bundle context. Make sure that OSGi code generator is used!");
		}
	}

	public void stop() {
		// The flag is raised before close because closing calls removedService for each tracked
		// service, so those calls release the services without sending SERVICE_UNREGISTERED.
		isStopped = true;
		if(tracker != null){
			tracker.close();
			logger.debug("Tracker closed!");
		}
	}
	
	public class RBServiceTracker extends ServiceTracker {
		private BundleContext context;
		
		public RBServiceTracker(BundleContext context, String serviceName){
			// The last parameter, customizer, is null. That means redirect to this
			super(context, serviceName, null);
			this.context = context;		
		}
		
		public RBServiceTracker(BundleContext context, Class clazz){
			// The last parameter, customizer, is null. That means redirect to this
			super(context, clazz, null);
			this.context = context;
		}
		
		public RBServiceTracker(BundleContext context, Filter filter){
			super(context, filter, null);
			this.context = context;
		}
		
		public RBServiceTracker(BundleContext context, ServiceReference serviceReference){
			super(context, serviceReference, null);
			this.context = context;
		}
		
		@Override
		public Object addingService(ServiceReference reference) {
			Object s = context.getService(reference);
			if(isStopped){
				// do nothing
			}else{
				logger.debug("Service from bundle {} registered", reference.getBundle()); 
				sendToBlock("SERVICE_REGISTERED", reference);
			}
			return s;
		}

		@Override
		public void removedService(ServiceReference reference, Object service) {
			// Releases the service obtained by getService in addingService, even while stopped.
			context.ungetService(reference);
			if(isStopped){
				// do nothing
			}else{
				logger.debug("Service from bundle {} unregistered", reference.getBundle());
				sendToBlock("SERVICE_UNREGISTERED", service);
			}
		}

		@Override
		public void modifiedService(ServiceReference reference, Object service) {
			if(isStopped){
				// do nothing
			}else{
				logger.debug("Service from bundle {} modified", reference.getBundle());
				sendToBlock("SERVICE_MODIFIED", service);
			}
		}
		
	}
}
