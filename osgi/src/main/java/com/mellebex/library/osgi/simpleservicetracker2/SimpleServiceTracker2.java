/*
 * Declares an empty block type with no fields or methods of its own.
 */
package com.mellebex.library.osgi.simpleservicetracker2;

import no.ntnu.item.arctis.runtime.Block;

public class SimpleServiceTracker2 extends Block {
}
