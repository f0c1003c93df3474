/*
 * Stores this block itself as the TERMINATION_LISTENER property when register is called.
 */
package com.mellebex.library.osgi.termination;

import no.ntnu.item.arctis.runtime.Block;

public class Termination extends Block {
	public void register(){
		setProperty("TERMINATION_LISTENER", this);
	}
}
