/*
 * Opens a resource packaged in the running bundle as a stream, found through the bundle context
 * property, and keeps that stream in is.
 */
package com.mellebex.library.osgi.filereader;

import java.io.InputStream;
import java.net.URL;

import no.ntnu.item.arctis.runtime.Block;

import org.osgi.framework.BundleContext;

public class FileReader extends Block {
	public InputStream is;

	public boolean open(String pathToFile){
		
		BundleContext ctx = (BundleContext) getProperty("BUNDLE_CONTEXT");
		if(ctx == null){
			logger.error("Bundle context not found! Make sure osgi code generator is used.");
		}
		
		URL url;
		try {
			url = ctx.getBundle().getResource(pathToFile);
			is = url.openStream();
			return true;
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		is = null;
		return false;
	}
}
