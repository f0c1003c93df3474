/*
 * Builds one Marker through chained setters and one Polyline with two points, then prints every
 * field back, showing what each setter stored.
 */
package examples;

import com.mellebex.library.android.maps.model.Marker;
import com.mellebex.library.android.maps.model.Polyline;
import com.mellebex.library.android.maps.model.Position;

/**
 * Builds a marker and a polyline and prints them.
 */
public class MapExample {
	public static void main(String[] args) {
		Marker m = Marker.createMarker("entrance").title("Entrance").description("Sensor unit 1")
				.position(new Position(63.4195, 10.4020)).hue(Marker.HUE_GREEN).showWindow(true);
		System.out.println("marker " + m.getId() + ": " + m.getTitle() + ", " + m.getDescription() + " at "
				+ m.getPosition().latitude + "," + m.getPosition().longitude + ", hue " + m.getHue()
				+ ", visible " + m.isVisible() + ", window " + m.isShowWindow() + ", remove " + m.isRemove());

		Polyline p = new Polyline("corridor").hue(Marker.HUE_BLUE);
		p.addPoint(new Position(63.4195, 10.4020));
		p.addPoint(new Position(63.4197, 10.4031));
		System.out.print("polyline " + p.getId() + ", hue " + p.getHue() + ", points");
		for (Position pos : p.getPoints()) {
			System.out.print(" " + pos.latitude + "," + pos.longitude);
		}
		p.setRemove();
		System.out.println(", remove " + p.isRemove());
	}
}
