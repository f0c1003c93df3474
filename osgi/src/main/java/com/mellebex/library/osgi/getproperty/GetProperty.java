/*
 * Reads the framework property named by key from a given bundle context, and errMsg reports that
 * key as undefined.
 */
package com.mellebex.library.osgi.getproperty;

import no.ntnu.item.arctis.runtime.Block;

import org.osgi.framework.BundleContext;

public class GetProperty extends Block{
	public String key;
	
	public String getProperty(BundleContext bc){
		return bc.getProperty(key);
	}
	
	public String errMsg(){
		return "Property "+key+" is undefined!";
	}
}
