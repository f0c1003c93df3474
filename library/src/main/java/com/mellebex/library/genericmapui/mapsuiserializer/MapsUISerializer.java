/*
 * An empty subclass of the Arctis runtime Block, with no members of its own.
 */
package com.mellebex.library.genericmapui.mapsuiserializer;

import no.ntnu.item.arctis.runtime.Block;

public class MapsUISerializer extends Block {

}
