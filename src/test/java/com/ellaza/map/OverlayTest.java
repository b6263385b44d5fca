/*
 * Tests overlays through MapRenderer under Robolectric. Each test gets a fresh 400 x 300 renderer
 * with a RecordingListener and a triangle polygon from setUp, and tearDown clears that renderer.
 * The tests check draw-order indices after adds and reorders, bounding boxes in the screen and NDS
 * frames, and hit-testing. They also check click callbacks and their order, moving overlays to a
 * second renderer, finalize blocking on the engine lock, and the values an overlay returns once it
 * is removed.
 */
package com.ellaza.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.ellaza.mapdal.NativeEnv;
import com.ellaza.mapdal.NaviCoreUtil;
import com.ellaza.mapdal.NdsPoint;
import com.ellaza.mapdal.NdsRect;
import com.ellaza.navi.ArrowInfo;
import com.ellaza.navi.RouteBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Overlays, as the library joins them with MapRenderer. */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest
{
	/**
	 * Scale from world units to NDS coordinates, so 50 world units are expected at 50 * NDS,
	 * within a tolerance of 1.
	 */
	static final double NDS = MapRendererTest.NDS;

	private RecordingListener listener;
	private MapRenderer r;
	private PolygonOverlay polygon;

	@Before
	public void setUp() throws Exception
	{
		// Runs before the renderer or any overlay is built in each test.
		NativeEnv.init(RuntimeEnvironment.getApplication());
		listener = new RecordingListener();
		// 400 x 300 pixels around world (0, 0), one unit a pixel.
		r = new MapRenderer(new Rect(0, 0, 400, 300), listener);
		// Triangle whose bounds are (50, 20) to (100, 60). Several tests use it on its own or add
		// it to the renderer.
		polygon = new PolygonOverlay(new Point[] { new Point(50, 20), new Point(100, 20), new Point(80, 60) });
	}

	@After
	public void tearDown()
	{
		r.clearAll();
	}

	/**
	 * Builds one overlay of each kind and constructor form. The ArrowInfo and RouteBase stubs
	 * return 0 for their handle and point count.
	 */
	private Overlay[] oneOfEachKind()
	{
		Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		Point[] line = { new Point(0, 0), new Point(10, 10) };
		return new Overlay[] {
			new ArrowOverlay(new ArrowInfo() {
				public long getPoints() { return 0; }
				public int getPointNumber() { return 0; }
			}),
			new ArrowOverlay(line, true),
			new CircleOverlay(new Point(0, 0), 10),
			new ColorfulPolylineOverlay(line, new ColorSpecifyParam(new byte[] { 0 }, new int[] { 0xFFFF0000 },
					ColorSpecifyParam.ColorMergeMode.noMerge), false),
			new IconOverlay("icon.png", true),
			new IconOverlay(bmp, false),
			new ModelOverlay("car.model", true),
			new PointsOverlay(0, true, 8, 8),
			polygon,
			new PolylineOverlay(line, false),
			new RouteOverlay(new RouteBase() {
				public long getRouteBase() { return 0; }
			}),
			new TrackOverlay("track.gpx"),
		};
	}

	/**
	 * Adding n overlays in order gives them indices 0 to n-1, and each add raises exactly one
	 * onNeedsDisplay.
	 */
	@Test
	public void oneOfEachKindAdded()
	{
		Overlay[] all = oneOfEachKind();
		for (Overlay o : all)
			r.addOverlay(o);
		for (int i = 0; i < all.length; i++)
			assertEquals(i, all[i].getIndex());
		assertEquals(all.length, listener.count("onNeedsDisplay"));
	}

	@Test
	public void indexFollowsTheDrawOrder()
	{
		Overlay a = new CircleOverlay(new Point(0, 0), 10), b = new PolylineOverlay(new Point[0], false);
		Overlay c = new TrackOverlay("t");
		// An overlay that has not yet been added reports -1.
		assertEquals(-1, a.getIndex());
		r.addOverlay(a);
		r.addOverlay(b);
		// Order becomes c, a, b, then a, b, c after bringing c to the top, then b, a, c after
		// sending b back, and c, a, b after the exchange.
		r.insertOverlayAtIndex(c, 0);
		assertEquals(0, c.getIndex());
		assertEquals(1, a.getIndex());
		r.bringOverlayToTop(c);
		assertEquals(2, c.getIndex());
		r.sendOverlayToBack(b);
		assertEquals(0, b.getIndex());
		r.exchangeOverlayIndices(b, c);
		assertEquals(2, b.getIndex());
		assertEquals(0, c.getIndex());
	}

	@Test
	public void boundingBoxInBothFrames()
	{
		assertEquals(new Rect(50, 20, 100, 60), polygon.getBoundingBox());
		NdsRect nds = polygon.getBoundingBoxNds();
		assertEquals(50 * NDS, nds.left, 1);
		assertEquals(60 * NDS, nds.bottom, 1);

		// The radius goes through NaviCoreUtil.len2NdsLen, and 1113.2 of it yields a box reaching
		// 1000 world units each way.
		CircleOverlay circle = new CircleOverlay(new NdsPoint(0, 0), 1113.2f);
		assertEquals(NaviCoreUtil.len2NdsLen(1113.2f), circle.getRadiusNds(), 1);
		assertEquals(new Rect(-1000, -1000, 1000, 1000), circle.getBoundingBox());
	}

	@Test
	public void hitTestNearTheShape()
	{
		// World y points up on the screen: screen y = 150 - world y and screen x = 200 + world x,
		// so world y 60 sits at screen y 90.
		r.addOverlay(polygon);
		// The box spans (250, 90) to (300, 130) on the screen.
		Point grabbed = new Point();
		// Five pixels right of and above the box still hits. The grabbed point is the touch
		// converted to world units, (305 - 200, 150 - 85), not a point clamped to the shape.
		assertEquals(1, polygon.hitTest(new Point(305, 85), grabbed));
		assertEquals(new Point(105, 65), grabbed);
		NdsPoint ndsGrabbed = new NdsPoint(0, 0);
		// Screen (260, 100) is world (60, 50).
		assertEquals(1, polygon.hitTestNds(new Point(260, 100), ndsGrabbed));
		assertEquals(60 * NDS, ndsGrabbed.x, 1);
		// Twenty pixels outside the box, to the right or below it, misses.
		assertEquals(0, polygon.hitTest(new Point(320, 100), grabbed));
		assertEquals(0, polygon.hitTest(new Point(260, 150), grabbed));
		// In no renderer nothing is hit.
		PolygonOverlay loose = new PolygonOverlay(new Point[] { new Point(0, 0) });
		assertEquals(0, loose.hitTest(new Point(200, 150), grabbed));
	}

	@Test
	public void clickReportsTheOverlay()
	{
		// Both overlays contain world (75, 40), and the later-added polygon is the one reported.
		Overlay below = new CircleOverlay(new Point(75, 40), 5);
		r.addOverlay(below);
		r.addOverlay(polygon);
		r.onTouchClicked(new Point(275, 110));
		// Entries 0 and 1 are the two onNeedsDisplay calls from the adds.
		assertEquals("onOverlaySelected", listener.calls.get(2));
		assertEquals("onOverlaySelectedNds", listener.calls.get(3));
		assertEquals("onOverlayClicked " + MapRenderer.TouchUpType.singleClicked, listener.calls.get(4));
		assertSame(polygon, listener.lastObject);
		// The selection point is given in world units, not as the screen touch.
		assertEquals(new Point(75, 40), listener.lastPoint);
		assertEquals(75 * NDS, listener.lastNdsPoint.x, 1);

		// Screen (10, 10) is world (-190, 140), clear of both overlays, so the selection is
		// dropped.
		r.onTouchClicked(new Point(10, 10));
		assertEquals("onOverlayDeselected", listener.calls.get(5));
	}

	@Test
	public void overlaysMovedToSecondRenderer() throws Exception
	{
		Overlay circle = new CircleOverlay(new Point(0, 0), 10);
		r.addOverlay(circle);
		r.addOverlay(polygon);
		MapRenderer other = new MapRenderer(new Rect(0, 0, 400, 300), new RecordingListener());
		other.addOverlay(new TrackOverlay("t"));
		other.moveOverlays(r);
		// The wrappers go with them: the old renderer's clearAll leaves them, the new one removes them.
		r.clearAll();
		// The track already in the other renderer keeps index 0, and the moved overlays follow it
		// in their old order.
		assertEquals(1, circle.getIndex());
		assertEquals(2, polygon.getIndex());
		// Centering on (75, 40) puts that world point at screen (200, 150), inside the triangle.
		other.setWorldCenter(new Point(75, 40));
		assertEquals(1, polygon.hitTest(new Point(200, 150), new Point()));
		other.removeOverlay(circle);
		assertEquals(1, polygon.getIndex());
		other.clearAll();
	}

	@Test
	public void finalizingWaitsForTheEngineLock() throws Exception
	{
		// Not added to any renderer, so only finalize releases its native object.
		final Overlay own = new CircleOverlay(new Point(0, 0), 10);
		Thread finalizer = new Thread() {
			public void run() {
				try {
					own.finalize();
				} catch (Throwable e) {
				}
			}
		};
		// While this thread holds the lock, finalize stays blocked for at least 300 ms. Once the
		// lock is released it completes and the handle reads 0.
		synchronized (NativeEnv.SyncObject) {
			finalizer.start();
			finalizer.join(300);
			assertTrue(finalizer.isAlive());
		}
		finalizer.join();
		assertEquals(0, own.getOverlay());
	}

	// ---- rules ----

	@Test
	public void callsOnRemovedOverlayReturnDefaults()
	{
		// After removal the getters return fixed defaults. The index is 0 rather than the -1 of a
		// never-added overlay, and a color set earlier does not survive.
		CircleOverlay circle = new CircleOverlay(new Point(0, 0), 10);
		r.addOverlay(circle);
		r.addOverlay(polygon);
		circle.setColor(0xFF00FF00);
		r.removeOverlay(circle);
		r.removeOverlay(polygon);
		assertEquals(0, circle.getOverlay());
		assertEquals(0, circle.getColor());
		assertEquals(0, circle.getIndex());
		assertEquals(8, circle.getBorderStyle());
		assertEquals(0, circle.getRadius(), 0);
		assertNull(circle.getCenter());
		assertNull(circle.getBoundingBox());
		assertEquals(0, circle.hitTest(new Point(200, 150), new Point()));
		assertEquals(-1, polygon.getTag());
		assertEquals(0, polygon.getStyle());
		assertNull(polygon.getStyleClass());
	}

	@Test
	public void circleStyleCache()
	{
		CircleOverlay circle = new CircleOverlay(new Point(0, 0), 10);
		// Before the overlay is added, the style reads both, and a style set then is kept once it
		// is added.
		assertEquals(CircleOverlay.Style.both, circle.getStyle());
		circle.setStyle(CircleOverlay.Style.borderOnly);
		r.addOverlay(circle);
		r.removeOverlay(circle);
		// The cached style outlives the native object, and is no longer changed.
		assertEquals(CircleOverlay.Style.borderOnly, circle.getStyle());
		circle.setStyle(CircleOverlay.Style.areaOnly);
		assertEquals(CircleOverlay.Style.borderOnly, circle.getStyle());
	}

	@Test
	public void polylineFromAnotherObjectsHandle()
	{
		// Built from the polygon's handle, it gets a new native object with the same bounds.
		// Screen (275, 110) is world (75, 40) inside those bounds.
		PolylineOverlay line = new PolylineOverlay(polygon.getOverlay(), true);
		assertTrue(line.getOverlay() != polygon.getOverlay());
		assertEquals(polygon.getBoundingBox(), line.getBoundingBox());
		r.addOverlay(line);
		assertEquals(1, line.hitTest(new Point(275, 110), new Point()));
	}
}
