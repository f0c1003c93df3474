package tests;

import static org.junit.Assert.*;

import org.junit.Test;

import com.mellebex.library.android.maps.model.Marker;
import com.mellebex.library.android.maps.model.Polyline;
import com.mellebex.library.android.maps.model.Position;

/**
 * Checks that Marker and Polyline keep what their chained setters are given, report a removal
 * flag, and use the hue constants asserted here.
 */
public class MapModelTest {

	@Test
	public void markerIsBuiltByChainedCalls() {
		Position at = new Position(63.4, 10.4);
		// Each setter returns the same marker, so the whole chain builds one object. HUE_AZURE
		// reads back as 210.
		Marker m = Marker.createMarker("m1").title("t").description("d").visible(false).showWindow(true)
				.dragable(true).position(at).hue(Marker.HUE_AZURE);
		assertEquals("m1", m.getId());
		assertEquals("t", m.getTitle());
		assertEquals("d", m.getDescription());
		assertFalse(m.isVisible());
		assertTrue(m.isShowWindow());
		// assertSame shows the marker keeps the Position it was given.
		assertSame(at, m.getPosition());
		assertEquals(210, m.getHue());
		// A marker given no hue gets HUE_RED.
		assertEquals(Marker.HUE_RED, Marker.createMarker("m2").getHue());
		assertFalse(m.isRemove());
		assertTrue(m.remove().isRemove());
	}

	@Test
	public void polylineKeepsItsPoints() {
		Polyline p = new Polyline("p1").hue(Marker.HUE_VIOLET);
		Position a = new Position(1, 2);
		p.addPoint(a);
		p.addPoint(new Position(3, 4));
		assertEquals("p1", p.getId());
		assertEquals(270, p.getHue());
		assertEquals(2, p.getPoints().size());
		// addPoint stores the given Position object itself, in the order the points were added.
		assertSame(a, p.getPoints().get(0));
		assertFalse(p.isRemove());
		p.setRemove();
		assertTrue(p.isRemove());
	}
}
