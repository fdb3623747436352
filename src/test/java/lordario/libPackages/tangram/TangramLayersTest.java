/*
 * Exercises the app's favourite-marker and route layers and its camera helpers on a real MapView
 * under Robolectric. setUp sizes the view, waits for its controller, installs the pick radius and
 * listener the map screen uses, and centres the camera. Each pick goes through pickAt, which
 * projects a map point to pixels and lets the looper deliver the listener's properties into the
 * picked field. The tests cover picking favourite pins and route lines, fitting a bounding box,
 * reading the visible extent and a route overview ease.
 */
package lordario.libPackages.tangram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.view.View;

import com.miratix.tplmaps.AppTestRule;
import com.telvino.CameraPosition;
import com.telvino.LngLat;
import com.telvino.MapController;
import com.telvino.MapView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import lordario.libPackages.tangram.boundingbox.BoundingBoxE6;
import lordario.libPackages.tangram.boundingbox.TangramBoundingBox;
import lordario.libPackages.tangram.layers.TangramLayerFavouriteMarker;
import lordario.libPackages.tangram.layers.TangramLayerRoute;
import lordario.libPackages.tangram.utils.TangramMapViewUtils;
import lordario.modules.tplrouting.structures.TPLRoute;
import lordario.modules.tplrouting.structures.TPLRouteDirection;
import lordario.structures.app.Place;

/** The map layers and camera rules the map jobs rest on, through the app's layer and camera classes. */
@RunWith(RobolectricTestRunner.class)
public class TangramLayersTest {
	@Rule public AppTestRule app = new AppTestRule();

	/**
	 * The fixed view size makes pixel positions, spans and the visible extent reproducible.
	 */
	private static final int WIDTH = 800, HEIGHT = 1200;
	private MapView mapView;
	private MapController controller;
	/**
	 * Written by the pick listener installed in setUp, so it holds the properties of the latest
	 * pick.
	 */
	private Map<String, String> picked;

	@Before
	public void setUp() {
		mapView = new MapView(RuntimeEnvironment.getApplication(), null);
		// The exact measure specs force the view to 800 by 1200, the size every pixel check below
		// is measured against.
		mapView.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
		mapView.layout(0, 0, WIDTH, HEIGHT);
		mapView.getMapAsync(c -> controller = c, null);
		// The controller arrives through a looper callback, so it is still null until the looper
		// runs.
		idle();
		// As FragmentMap sets them up.
		controller.setPickRadius(20);
		controller.setFeaturePickListener((properties, x, y) -> picked = properties);
		// The flag is static and outlives a test, so it is cleared before the camera helpers run.
		TangramMapViewUtils.isCameraAnimationInProgress = false;
		TangramMapViewUtils.setCameraPosition(controller, new LngLat(74.35, 31.52), 15, 0, 0, null);
		idle();
	}

	/**
	 * Advances the main looper's clock by 3 seconds and runs what falls due, enough for the 750 ms
	 * route overview ease to finish.
	 */
	private static void idle() {
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
	}

	private Map<String, String> pickAt(LngLat lngLat, float dx) {
		// Cleared first so a pick that hits nothing returns null instead of the previous pick's
		// properties.
		picked = null;
		PointF p = controller.lngLatToScreenPosition(lngLat);
		// dx shifts the pick horizontally in pixels from the projected point.
		controller.pickFeature(p.x + dx, p.y);
		idle();
		return picked;
	}

	@Test
	public void aFavouritePinIsPickedWithWhatTheDetailPanelReads() {
		Place pin = new Place();
		pin.setName("Gate");
		pin.setFavoriteTypeTag("fav_pins");
		pin.setFavouriteId("9");
		pin.setX(74.351);
		pin.setY(31.521);
		TangramLayerFavouriteMarker layer = new TangramLayerFavouriteMarker(controller);
		layer.addFavouriteMarkers(new ArrayList<>(List.of(pin)));

		// FragmentMap's pick listener builds the place from these properties.
		Map<String, String> properties = pickAt(new LngLat(74.351, 31.521), 5);
		// Joining name, tag and id lets one assertion check all three.
		assertEquals("Gate fav_pins 9", properties.get("fname") + " " + properties.get("fav_tag") + " " + properties.get("fav_id"));
		assertEquals(31.521, Double.parseDouble(properties.get("lat")), 1e-9);
		assertEquals(74.351, Double.parseDouble(properties.get("lng")), 1e-9);
		// An offset of 5 falls inside the pick radius of 20 set in setUp; 60 falls outside it, so
		// nothing is picked.
		assertNull(pickAt(new LngLat(74.351, 31.521), 60));

		layer.removeAllMarkerFromLayer();
		// With the markers removed, even a pick right on the point finds nothing.
		assertNull(pickAt(new LngLat(74.351, 31.521), 0));
	}

	private static TPLRouteDirection direction(double... lngLats) {
		TPLRouteDirection d = new TPLRouteDirection();
		ArrayList<LngLat> line = new ArrayList<>();
		// Reads the arguments as longitude, latitude pairs; an odd count would overrun the array
		// on the last pair.
		for (int i = 0; i < lngLats.length; i += 2) line.add(new LngLat(lngLats[i], lngLats[i + 1]));
		d.setGeomPolyline(line);
		return d;
	}

	@Test
	public void anAlternativeRouteIsPickedAsItsIndexButTheSelectedOneIsNot() {
		TPLRoute alternative = new TPLRoute();
		// The first direction is the start manoeuvre; the line is drawn from the others.
		alternative.getListRouteDirections().add(direction(74.30, 31.50));
		alternative.getListRouteDirections().add(direction(74.34, 31.51, 74.36, 31.51));
		alternative.getListRouteDirections().add(direction(74.36, 31.51, 74.36, 31.53));
		TangramLayerRoute alternativeLayer = new TangramLayerRoute(mapView, controller);
		alternativeLayer.setRouteIndex(1);
		alternativeLayer.setRouteSelected(false);
		alternativeLayer.setRouteAndDisplay(alternative);

		// 74.35, 31.51 lies midway along the first drawn segment, from 74.34 to 74.36 at latitude
		// 31.51.
		Map<String, String> properties = pickAt(new LngLat(74.35, 31.51), 0);
		assertEquals("featureTypeRouteLayer 1", properties.get("featureType") + " " + properties.get("routeIndex"));
		// 74.36, 31.52 lies on the second segment, so either drawn segment reports the same index.
		assertEquals("1", pickAt(new LngLat(74.36, 31.52), 3).get("routeIndex"));

		// Once selected it is drawn on the selected layer, which a pick does not turn into a route switch.
		alternativeLayer.removeAllRouteLayers();
		alternativeLayer.setRouteSelected(true);
		alternativeLayer.updateRouteAndDisplay(false);
		assertFalse(pickAt(new LngLat(74.35, 31.51), 0).containsKey("routeIndex"));
	}

	@Test
	public void aBoundingBoxIsFittedWithAMarginAndTheExtentCoversTheView() {
		List<LngLat> points = List.of(new LngLat(74.20, 31.40), new LngLat(74.50, 31.60), new LngLat(74.30, 31.45));
		CameraPosition camera = TangramMapViewUtils.zoomToPointsBoundingBox(points, mapView, controller);
		// The centre is midway between 74.20 and 74.50; the third point lies inside the box and
		// does not move it.
		assertEquals(74.35, camera.longitude, 1e-9);
		controller.flyToCameraPosition(camera, null);
		idle();
		// The box fills 1 / 1.2 of the view in its limiting direction and sits at its centre.
		PointF southWest = controller.lngLatToScreenPosition(new LngLat(74.20, 31.40));
		PointF northEast = controller.lngLatToScreenPosition(new LngLat(74.50, 31.60));
		// The y span subtracts the north-east y from the south-west y because screen y grows
		// downward.
		float spanX = (northEast.x - southWest.x) / WIDTH, spanY = (southWest.y - northEast.y) / HEIGHT;
		assertEquals(1 / 1.2, Math.max(spanX, spanY), 1e-3);
		// The box's vertical midpoint must land within a pixel of 600.
		assertEquals(HEIGHT / 2f, (southWest.y + northEast.y) / 2, 1);

		BoundingBoxE6 extent = new TangramBoundingBox(mapView, controller).getBoundingBoxForMapExtent();
		for (LngLat p : points) {
			// The extent is in integer millionths of a degree, so 31.40 becomes 31,400,000; the
			// strict comparisons keep each point inside.
			assertTrue(p.latitude * 1E6 < extent.getLatNorthE6() && p.latitude * 1E6 > extent.getLatSouthE6());
			assertTrue(p.longitude * 1E6 < extent.getLonEastE6() && p.longitude * 1E6 > extent.getLonWestE6());
		}
		LngLat corner = controller.screenPositionToLngLat(new PointF(0, 0));
		// The north edge matches the latitude under the view's top-left pixel to within one
		// millionth of a degree.
		assertEquals(corner.latitude * 1E6, extent.getLatNorthE6(), 1);

		// The route overview eases there in 750 ms and takes no other move meanwhile.
		TangramMapViewUtils.setCameraPosition(controller, new LngLat(67.0, 24.8), 10, 0, 0, null);
		idle();
		TangramMapViewUtils.zoomToShowRoute(points, WIDTH, HEIGHT, controller);
		// Issued while the overview ease is running; the points still land on screen afterwards,
		// so this move did not take the camera back to 67.0, 24.8.
		TangramMapViewUtils.setCameraPositionEased(controller, new LngLat(67.0, 24.8), 10, 0, 0, 500, null);
		idle();
		assertFalse(TangramMapViewUtils.isCameraAnimationInProgress);
		for (LngLat p : points) {
			PointF s = controller.lngLatToScreenPosition(p);
			assertTrue(s.toString(), s.x > 0 && s.x < WIDTH && s.y > 0 && s.y < HEIGHT);
		}
	}
}
