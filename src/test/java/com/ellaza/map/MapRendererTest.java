/*
 * Exercises a MapRenderer built directly over a 400 x 300 viewport with a RecordingListener, with
 * no view and no GL. It covers camera setters and their events, screen and world conversions, raw
 * touch input, layers, WMTS parameters, custom icons, and the limits the renderer enforces. Each
 * test gets a fresh renderer after NativeEnv.init and frees it with clearAll. The expected numbers
 * rest on defaults these tests show: level 10 is one world unit a pixel, each level up halves the
 * units a pixel, and a world unit is 1e-5 degree.
 */
package com.ellaza.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.ellaza.mapdal.NativeEnv;
import com.ellaza.mapdal.NdsPoint;
import com.ellaza.mapdal.NdsRect;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The renderer's jobs: camera, coordinates, gestures, layers and settings, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class MapRendererTest
{
	/**
	 * NDS units for each world unit: 2^32/360 NDS units a degree divided by 100000 world units a
	 * degree, about 119.3.
	 */
	static final double NDS = 4294967296.0 / 360.0 / 100000.0;

	private RecordingListener listener;
	private MapRenderer r;

	@Before
	public void setUp() throws Exception
	{
		NativeEnv.init(RuntimeEnvironment.getApplication());
		listener = new RecordingListener();
		// 400 x 300 pixels: the world center is drawn at (200, 150), one world unit a pixel at 10.
		r = new MapRenderer(new Rect(0, 0, 400, 300), listener);
	}

	@After
	public void tearDown()
	{
		r.clearAll();
	}

	static void assertPoint(int x, int y, Point p)
	{
		// Allows an error of 1 on each coordinate.
		assertEquals("x of " + p, x, p.x, 1);
		assertEquals("y of " + p, y, p.y, 1);
	}

	static void assertScreen(float x, float y, PointF p)
	{
		// Screen points must match within 0.01 pixel.
		assertEquals(x, p.x, 0.01);
		assertEquals(y, p.y, 0.01);
	}

	// ---- moving the camera ----

	@Test
	public void centerAndZoom()
	{
		r.setWorldCenter(new Point(11640000, 3990000));
		assertPoint(11640000, 3990000, r.getWorldCenter());
		// Each camera change reports onCameraChanged with a flag value first, then onNeedsDisplay.
		assertEquals("onCameraChanged 1", listener.calls.get(0));
		assertEquals("onNeedsDisplay", listener.calls.get(1));
		NdsPoint nds = r.getWorldCenterNds();
		assertEquals(11640000 * NDS, nds.x, 1);
		assertEquals(3990000 * NDS, nds.y, 1);
		// 100 world units are about 11930 NDS units, so the world center moves by 100.
		r.setWorldCenterNds(new NdsPoint(nds.x + (int) Math.round(100 * NDS), nds.y));
		assertPoint(11640100, 3990000, r.getWorldCenter());

		listener.calls.clear();
		r.setZoomLevel(12);
		assertEquals(12, r.getZoomLevel(), 1e-6);
		// The scale is 2^(10 - level): level 10 is 1, level 12 is 0.25, and level 9 is 2.
		assertEquals(0.25f, r.getScale(), 1e-6);
		assertEquals("onCameraChanged " + (MapRenderer.CameraSetting.scale | MapRenderer.CameraSetting.zoomLevel),
				listener.calls.get(0));
		r.setScale(2);
		assertEquals(9, r.getZoomLevel(), 1e-6);
		assertEquals(2f, MapRenderer.zoomLevel2Scale(9), 1e-6);
		r.zoomIn(2);
		r.zoomOut(0.5f);
		// From 9, zooming in by 2 gives 11, and zooming out by 0.5 gives 10.5.
		assertEquals(10.5f, r.getZoomLevel(), 1e-6);
	}

	@Test
	public void zoomAtPointKeepsThatPointInPlace()
	{
		assertPoint(100, 0, r.screen2World(new PointF(300, 150)));
		// Pixel (300, 150) is 100 pixels right of the center. At level 12 that is 25 units, so
		// keeping world (100, 0) under it puts the center at 100 - 25 = 75.
		r.setZoomLevelAtPoint(12, new Point(300, 150));
		assertEquals(12, r.getZoomLevel(), 1e-6);
		assertPoint(100, 0, r.screen2World(new PointF(300, 150)));
		assertPoint(75, 0, r.getWorldCenter());
	}

	@Test
	public void headingElevationViewportAndViewShift()
	{
		r.setHeading(90);
		r.setElevation(60);
		assertEquals(90, r.getHeading(), 1e-6);
		assertEquals(60, r.getElevation(), 1e-6);
		assertTrue(listener.calls.contains("onCameraChanged " + MapRenderer.CameraSetting.heading));
		assertTrue(listener.calls.contains("onCameraChanged " + MapRenderer.CameraSetting.elevation));

		r.setHeading(0);
		// Heading is set back to 0 so that the view-shift pixels below are not rotated.
		r.setViewport(new Rect(0, 0, 200, 100));
		assertEquals(new Rect(0, 0, 200, 100), r.getViewport());
		assertTrue(listener.calls.contains("onCameraChanged " + MapRenderer.CameraSetting.viewport));

		// The world center is drawn at the view shift's share of the viewport.
		r.setViewShift(0.75f);
		assertEquals(0.75f, r.getViewShift(), 1e-6);
		// A shift of 0.75 puts the center at (0.5 x 200, 0.75 x 100) = (100, 75), and
		// setViewShiftXY(0.25, 0.5) puts it at (50, 50).
		assertScreen(100, 75, r.world2screen(new Point(0, 0)));
		r.setViewShiftXY(0.25f, 0.5f);
		assertScreen(50, 50, r.world2screen(new Point(0, 0)));
		assertEquals(0.25f, r.getViewShiftXY().getX(), 1e-6);
	}

	@Test
	public void fitToArea()
	{
		Rect area = new Rect(1000, 2000, 1800, 2300);
		r.fitWorldArea(area);
		// The center is the area's middle: ((1000 + 1800) / 2, (2000 + 2300) / 2).
		assertPoint(1400, 2150, r.getWorldCenter());
		// 800 x 300 units into 400 x 300 pixels: two units a pixel.
		assertEquals(9, r.getZoomLevel(), 1e-6);
		assertTrue(r.getWorldRect().contains(area));

		r.fitWorldAreaToRect(area, new Rect(0, 0, 200, 150));
		// Fitting 800 units into 200 pixels takes four units a pixel, which is level 8, and the
		// area's middle lands at the box's middle (100, 75).
		assertEquals(8, r.getZoomLevel(), 1e-6);
		assertScreen(100, 75, r.world2screen(new Point(1400, 2150)));

		Rect nds = new Rect((int) (1000 * NDS), (int) (2000 * NDS), (int) (1800 * NDS), (int) (2300 * NDS));
		// The same area in NDS units, fitted into the lower-right quarter whose middle is (300,
		// 225). The int casts shift the area slightly, hence the wider tolerance.
		r.fitWorldAreaToRectNds(nds, new Rect(200, 150, 400, 300));
		assertEquals(8, r.getZoomLevel(), 1e-3);
		assertScreen(300, 225, r.world2screen(new Point(1400, 2150)));
	}

	@Test
	public void mapStateCopiedToSecondRenderer() throws Exception
	{
		r.setWorldCenter(new Point(500, 600));
		r.setHeading(30);
		r.setElevation(60);
		r.setZoomLevel(13);
		r.setViewShift(0.6f);
		RecordingListener second = new RecordingListener();
		MapRenderer r2 = new MapRenderer(new Rect(0, 0, 10, 10), second);
		r2.copyMapState(r);
		assertEquals(r.getMapState().toString(), r2.getMapState().toString());
		// copyMapState sends a single camera event that carries every setting it changed, flag
		// value 0xBF.
		assertEquals("onCameraChanged " + 0xBF, second.calls.get(0));

		MapState state = r.getMapState();
		state.zoomLevel = 5;
		state.worldCenter.set(7, 8);
		// setMapState applies the edited state as a whole, and the heading, which was not edited,
		// stays 30.
		r2.setMapState(state);
		assertEquals(5, r2.getZoomLevel(), 1e-6);
		assertPoint(7, 8, r2.getWorldCenter());
		assertEquals(30, r2.getHeading(), 1e-6);
		r2.clearAll();
	}

	@Test
	public void animationBatchLandsAtCommitAndIsDroppedByCancel()
	{
		r.beginAnimations();
		r.setZoomLevel(14);
		r.setWorldCenter(new Point(10, 20));
		assertTrue(r.isInAnimation());
		// Between beginAnimations and commit the setters are only queued: the zoom still reads 10
		// and no event fires.
		assertEquals(10, r.getZoomLevel(), 1e-6);
		assertTrue(listener.calls.isEmpty());
		r.commitAnimations(300, MapRenderer.Animation.linear);
		assertFalse(r.isInAnimation());
		assertEquals(14, r.getZoomLevel(), 1e-6);
		assertPoint(10, 20, r.getWorldCenter());
		// The target values read back as soon as commit returns. The queued changes arrive in one
		// camera event, and onCameraAnimationEnded comes last.
		assertEquals("onCameraChanged " + 0x83, listener.calls.get(0));
		assertEquals("onCameraAnimationEnded", listener.calls.get(listener.calls.size() - 1));

		listener.calls.clear();
		r.beginAnimations();
		r.setZoomLevel(5);
		r.cancelAnimations();
		assertFalse(r.isInAnimation());
		// cancelAnimations drops the queued zoom, so the level stays 14 and nothing is reported.
		assertEquals(14, r.getZoomLevel(), 1e-6);
		assertTrue(listener.calls.isEmpty());
	}

	// ---- converting coordinates ----

	@Test
	public void screenToWorldAndBack()
	{
		r.setWorldCenter(new Point(1000, 2000));
		// Screen y grows down, latitude up.
		assertPoint(1100, 2050, r.screen2World(new PointF(300, 100)));
		// Pixel (300, 100) is 100 right and 50 up from the center pixel (200, 150), which is world
		// (1100, 2050).
		assertScreen(300, 100, r.world2screen(new Point(1100, 2050)));
		NdsPoint nds = r.screen2WorldNds(new PointF(300, 100));
		assertEquals(1100 * NDS, nds.x, 1);
		assertScreen(300, 100, r.world2screenNds(nds));

		// Facing east, up on the screen is east.
		r.setHeading(90);
		// Facing east, 100 pixels up is 100 units east, and 100 pixels right is 100 units south,
		// world (1000, 1900).
		assertPoint(1100, 2000, r.screen2World(new PointF(200, 50)));
		assertScreen(200, 50, r.world2screen(new Point(1100, 2000)));
		assertScreen(300, 150, r.world2screen(new Point(1000, 1900)));
	}

	@Test
	public void visibilityAndWorldRect()
	{
		r.setWorldCenter(new Point(1000, 2000));
		// At one unit a pixel, the 400 x 300 view spans 200 units on each side and 150 above and
		// below the center.
		assertEquals(new Rect(800, 1850, 1200, 2150), r.getWorldRect());
		NdsRect nds = r.getWorldRectNds();
		assertEquals(800 * NDS, nds.left, 1);
		assertEquals(2150 * NDS, nds.bottom, 1);

		// (1190, 1860) is 10 inside both edges, while (1210, 2000) is 10 past the right edge at
		// 1200.
		assertTrue(r.isPointVisible(new Point(1190, 1860)));
		assertFalse(r.isPointVisible(new Point(1210, 2000)));
		assertTrue(r.isPointVisibleNds(new NdsPoint((int) (1000 * NDS), (int) (2000 * NDS))));
		// A rect counts as visible when it overlaps the view: 1150..1500 reaches into the view,
		// 1250..1500 starts past it.
		assertTrue(r.isRectVisible(new Rect(1150, 2100, 1500, 2500)));
		assertFalse(r.isRectVisible(new Rect(1250, 2100, 1500, 2500)));
		assertFalse(r.isRectVisibleNds(new NdsRect(0, 0, 10, 10)));
	}

	@Test
	public void unitAndMeterConversions()
	{
		r.setZoomLevel(11);
		// At level 11 the scale is 0.5 units a pixel, so 100 units are 200 pixels. 1113 m is 999.8
		// units, or 1999.65 pixels, which meter2Pixel reports as 2000.
		assertEquals(200, r.unitWorld2Screen(100), 1e-3);
		assertEquals(100, r.unitScreen2World(200), 1e-3);
		assertEquals(200, r.unitWorld2ScreenNds((float) (100 * NDS)), 1e-2);
		assertEquals(100 * NDS, r.unitScreen2WorldNds(200), 1e-2);
		// Half a unit a pixel, 1.1131949 m a unit.
		assertEquals(2000, r.meter2Pixel(1113));
		r.setZoomLevel(10);
		// At level 10 one pixel is one unit, 1.1131949 m, against 0.0254 / 160 m of screen for a
		// pixel at 160 pixels an inch, so the scale is about 1:7012.
		assertEquals(1.1131949 / (0.0254 / 160), r.getTraditionalMapScale(), 0.1);
	}

	// ---- gestures ----

	@Test
	public void oneFingerDragPansByTheFingersMovement()
	{
		r.onTouchDown(1, new int[] { 0 }, new int[] { 200 }, new int[] { 150 });
		r.onTouchMove(1, new int[] { 0 }, new int[] { 250 }, new int[] { 130 });
		r.onTouchUp(1, new int[] { 0 }, new int[] { 250 }, new int[] { 130 });
		// The finger moves +50 and -20 pixels and the map follows it: world (0, 0) is drawn at
		// (250, 130), and the center is (-50, -20).
		assertScreen(250, 130, r.world2screen(new Point(0, 0)));
		assertPoint(-50, -20, r.getWorldCenter());
		// With the finger up, a move pans no more.
		r.onTouchMove(1, new int[] { 0 }, new int[] { 0 }, new int[] { 0 });
		assertPoint(-50, -20, r.getWorldCenter());
	}

	@Test
	public void twoFingersMovingApartZoomIn()
	{
		r.onTouchDown(1, new int[] { 0 }, new int[] { 100 }, new int[] { 150 });
		r.onTouchDown(1, new int[] { 1 }, new int[] { 300 }, new int[] { 150 });
		// Fingers 200 pixels apart spread to 400 apart, twice the distance, which is one level in.
		r.onTouchMove(2, new int[] { 0, 1 }, new int[] { 0, 400 }, new int[] { 150, 150 });
		assertEquals(11, r.getZoomLevel(), 1e-6);
		// After resetTouch the old finger positions are forgotten, so the next move does not zoom.
		r.resetTouch();
		r.onTouchMove(2, new int[] { 0, 1 }, new int[] { 100, 300 }, new int[] { 150, 150 });
		assertEquals(11, r.getZoomLevel(), 1e-6);
	}

	@Test
	public void doubleClickZoomsInAtItsPoint()
	{
		// Zooms one level in about the clicked point, which stays over world (100, 0).
		r.onTouchDoubleClicked(new Point(300, 150));
		assertEquals(11, r.getZoomLevel(), 1e-6);
		assertPoint(100, 0, r.screen2World(new PointF(300, 150)));
	}

	// ---- layers and settings ----

	@Test
	public void layerToggles()
	{
		assertTrue(r.isBasicMapEnabled());
		assertFalse(r.isSatelliteMapEnabled());
		r.enableSatelliteMap(true);
		r.enableBasicMap(false);
		assertTrue(r.isSatelliteMapEnabled());
		assertFalse(r.isBasicMapEnabled());
	}

	@Test
	public void wmtsLayers()
	{
		MapRenderer.UserWmtsLayerParam format = new MapRenderer.UserWmtsLayerParam(true, 2, new Vector2D(3, 15),
				24, MapRenderer.CoordProjection.webMercator, true, false, "tiles/{z}/{x}/{y}.png", "a;b", "zxy");
		// A parameter set is accepted when it has a URL format or a listener.
		assertTrue(r.setUserWmtsLayerParam(0, format));
		MapRenderer.UserWmtsLayerParam byListener = new MapRenderer.UserWmtsLayerParam(false, 0, new Vector2D(0, 17),
				0, MapRenderer.CoordProjection.lonLat, false, false, new MapRenderer.WmtsTileUrlListener() {
					public String onFormTileUrl(int level, int col, int row) { return ""; }
				});
		assertTrue(r.setUserWmtsLayerParam(1, byListener));
		format.urlFormat = null;
		// With no URL format and no listener it is refused.
		assertFalse(r.setUserWmtsLayerParam(2, format));

		r.enableUserWmtsLayer(1, true);
		assertTrue(r.isUserWmtsLayerEnabled(1));
		assertFalse(r.isUserWmtsLayerEnabled(0));

		// The default parameters name no tile source.
		MapRenderer.UserWmtsLayerParam defaults = new MapRenderer.UserWmtsLayerParam();
		assertEquals(0, defaults.levelsWithData.x);
		assertEquals(17, defaults.levelsWithData.y);
		assertEquals(MapRenderer.CoordProjection.webMercator, defaults.projection);
		assertNull(defaults.urlFormat);
		assertNull(defaults.listener);
		assertFalse(r.setUserWmtsLayerParam(3, defaults));
	}

	@Test
	public void customIconsGetNewIds()
	{
		// Custom icons get ids that are positive and different for each registration, whether made
		// from a bitmap or from a file name.
		int a = MapRenderer.registerCustomIcon(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		int b = MapRenderer.registerCustomIcon("icon.png");
		assertTrue(a > 0);
		assertTrue(b > 0);
		assertNotEquals(a, b);
		MapRenderer.unregisterCustomIcon(a);
	}

	// ---- rules ----

	@Test
	public void zoomKeptInItsRange()
	{
		r.setZoomLevelRange(new Vector2DF(3, 15));
		// Requests are clamped to the range 3..15: 20 becomes 15 and zooming out by 20 stops at 3.
		r.setZoomLevel(20);
		assertEquals(15, r.getZoomLevel(), 1e-6);
		r.zoomOut(20);
		assertEquals(3, r.getZoomLevel(), 1e-6);
		// Scale 4096 is 2^12, level 10 - 12 = -2, which is also clamped to 3.
		r.setScale(1 << 12);
		assertEquals(3, r.getZoomLevel(), 1e-6);
		// Narrowing the range to 5..6 pulls the current level 3 up to 5.
		r.setZoomLevelRange(new Vector2DF(5, 6));
		assertEquals(5, r.getZoomLevel(), 1e-6);
		assertEquals(6, r.getZoomLevelRange().getY(), 1e-6);
	}

	@Test
	public void signedAngleBetweenVectorsTakesTheShortWay()
	{
		float a = (float) Math.toRadians(170), b = (float) Math.toRadians(-170);
		Vector2DF l = new Vector2DF((float) Math.cos(a), (float) Math.sin(a));
		Vector2DF rv = new Vector2DF((float) Math.cos(b), (float) Math.sin(b));
		// 170 and -170 degrees are 20 degrees apart across 180, not 340 the long way round, and
		// the sign follows the order of the arguments.
		assertEquals(20, Math.toDegrees(Vector2DF.getSignedAngleBetween(l, rv)), 1e-3);
		assertEquals(-20, Math.toDegrees(Vector2DF.getSignedAngleBetween(rv, l)), 1e-3);
	}

	@Test
	public void centerKeptInBoundArea()
	{
		r.setBoundArea(new Rect(0, 0, 1000, 1000));
		assertPoint(0, 0, r.getWorldCenter());
		// Setting a bound area pulls the center inside it, so (5000, -10) is clamped to (1000, 0).
		r.setWorldCenter(new Point(5000, -10));
		assertPoint(1000, 0, r.getWorldCenter());
		r.pan(new Point(100, 0));
		assertPoint(900, 0, r.getWorldCenter());
		// panTo brings screen (0, 0), which is 200 left and 150 up of the center pixel, to the
		// center: (900 - 200, 0 + 150) = (700, 150). panTo(400, 300) goes 200 right and 150 down
		// again, to (900, 0).
		r.panTo(new Point(0, 0));
		assertPoint(700, 150, r.getWorldCenter());
		r.panTo(new Point(400, 300));
		assertPoint(900, 0, r.getWorldCenter());
	}

	@Test
	public void cameraEventsSwitchedOff()
	{
		// With camera events off, nothing is reported.
		r.enableCameraEvents(false, false);
		r.setZoomLevel(12);
		assertTrue(listener.calls.isEmpty());
		// Turned back on with the second flag false, a change reports the camera event alone,
		// without onNeedsDisplay.
		r.enableCameraEvents(true, false);
		r.setZoomLevel(13);
		assertEquals(1, listener.calls.size());
		assertEquals(0, listener.count("onNeedsDisplay"));
	}

	@Test
	public void dataUrlPrefixRefusedOffTheMainThread() throws Exception
	{
		final AtomicReference<Throwable> error = new AtomicReference<Throwable>();
		Thread other = new Thread() {
			public void run() {
				try {
					r.setDataUrlPrefix(MapRenderer.UrlType.basicMap, "data/");
				} catch (Throwable t) {
					error.set(t);
				}
			}
		};
		other.start();
		other.join();
		// The prefix may be set only on the main thread: from another thread the call throws
		// IllegalStateException, which is caught and checked here.
		assertTrue(error.get() instanceof IllegalStateException);
		// The test's own thread is the main looper's thread, so here the call goes through.
		r.setDataUrlPrefix(MapRenderer.UrlType.basicMap, "data/");
	}
}
