/*
 * Registers one service object under a class name with the framework, through the bundle context
 * property, and keeps the resulting registration so unregister can withdraw it later.
 */
package com.mellebex.library.osgi.simpleserviceregister;

import java.util.Dictionary;

import no.ntnu.item.arctis.runtime.Block;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class SimpleServiceRegister extends Block {

	public static final String BUNDLE_CONTEXT = "BUNDLE_CONTEXT";
	public ServiceRegistration<?> registration;
	
	public static class ServiceRegisterParam{
		String className;
		Object serviceObject;
		Dictionary<String, ?> properties;
		
		public ServiceRegisterParam(String className, Object serviceObject, Dictionary<String, ?> properties){
			this.className = className;
			this.serviceObject = serviceObject;
			this.properties = properties;
		}
	}
	
	public ServiceRegistration<?> register(ServiceRegisterParam p){
		// A null service object is rejected before any lookup, and the earlier registration field
		// stays unchanged.
		if( p.serviceObject == null){
			logger.error("Service object must not be null!");
			return null;
		}
		
		Object o = getProperty(BUNDLE_CONTEXT);
		if(o!=null && o instanceof BundleContext){
			BundleContext context = (BundleContext) o;
			// The framework stores the properties dictionary with the registration, and
			// registerService accepts a null dictionary.
			registration = context.registerService(p.className, p.serviceObject, p.properties);
			logger.debug("Service "+p.className+" from service object "+p.serviceObject.getClass().getName()+" is registered");
			return registration;
		}
		logger.error("Failed to find bundle context. Make sure that OSGi code generator is used!");
		return null;
	}
	
	public void unregister(){
		// Acts on whichever registration register stored last, and does nothing if none succeeded.
		if(registration!=null){
			registration.unregister();
		}
	}
}
