/*
 * Looks up the bundle context stored as a block property and hands it out, with a fixed error text
 * for when it is absent.
 */
package com.mellebex.library.osgi.getbundlecontext;

import no.ntnu.item.arctis.runtime.Block;

import org.osgi.framework.BundleContext;

public class GetBundleContext extends Block{

	public static final String BUNDLE_CONTEXT = "BUNDLE_CONTEXT";

	public BundleContext get(){
		Object o = getProperty(BUNDLE_CONTEXT);
		
		if(o!=null && o instanceof BundleContext){
			return (BundleContext) o;
		}
		
		return null;
	}
	
	public String errMsg(){
		return "Failed to find bundle context. Make sure that OSGi code generator is used!";
	}
}
