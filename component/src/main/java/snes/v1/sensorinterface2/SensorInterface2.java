/*
 * Decides the direction of one passage from two motion sensors. The start methods record which
 * sensor fired and which fired first, and each end method checks whether both sensors have gone
 * quiet.
 */
package snes.v1.sensorinterface2;

import no.ntnu.item.arctis.runtime.Block;

/**
 * Follows the In and the Out PIR sensor: when both are quiet again after a motion, motionEnded is
 * true and peopleTracked is +1 when In fired first and Out after it, -1 the other way round, and 0
 * when only one of them fired.
 */
public class SensorInterface2 extends Block {
	public int PinInPIR;
	public int PinOutPIR;
	public boolean motionEnded;
	public int peopleTracked;
	private boolean inHigh, outHigh, sawIn, sawOut, inFirst;

	/**
	 * The P1 header numbers of the In and the Out pin.
	 */
	public void setParameters(int[] params) {
		PinInPIR = params[0];
		PinOutPIR = params[1];
	}

	public void motionInStart() {
		// Only the first start of a passage, when neither sensor has been seen yet, sets inFirst;
		// later starts leave it as it is.
		if (!sawIn && !sawOut) {
			inFirst = true;
		}
		sawIn = inHigh = true;
	}

	public void motionOutStart() {
		if (!sawIn && !sawOut) {
			inFirst = false;
		}
		sawOut = outHigh = true;
	}

	public void motionInEnd() {
		inHigh = false;
		end();
	}

	public void motionOutEnd() {
		outHigh = false;
		end();
	}

	private void end() {
		// Example: In starts, Out starts, then In ends, which gives false because outHigh is still
		// set. Out then ends, which gives true with peopleTracked 1, and the seen flags are
		// cleared for the next passage.
		motionEnded = !inHigh && !outHigh && (sawIn || sawOut);
		if (motionEnded) {
			peopleTracked = sawIn && sawOut ? (inFirst ? 1 : -1) : 0;
			sawIn = sawOut = false;
		}
	}
}
