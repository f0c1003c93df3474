/*
 * Builds and opens a standard OSGi service tracker for the class name in serviceName, using the
 * bundle context found in the block's properties, and returns it for the caller to query.
 */
package com.mellebex.library.osgi.getservicetracker;

import no.ntnu.item.arctis.runtime.Block;

import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

public class GetServiceTracker<T> extends Block {

	public static final String BUNDLE_CONTEXT = "BUNDLE_CONTEXT";
	public final String serviceName;
	
	private BundleContext context;
	private ServiceTracker tracker;
	
	public ServiceTracker get(){
		Object o = getProperty(BUNDLE_CONTEXT);
		
		if(o!=null && o instanceof BundleContext){
			
			this.context = (BundleContext) o;
			// A null customizer keeps the tracker's default behaviour, and each call builds a
			// fresh tracker and overwrites the field.
			this.tracker = new ServiceTracker(context, serviceName, null);
			tracker.open();
			logger.debug("Bundle context found. Tracker opened");
			return tracker;
		}
		logger.error("Failed to find bundle context. Make sure that OSGi code generator is used!");
		return null;
	}
	
	public GetServiceTracker(String serviceName){
		this.serviceName = serviceName;
	}
}
