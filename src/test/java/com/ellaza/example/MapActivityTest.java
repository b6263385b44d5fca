/*
 * Runs the example under Robolectric: setUp builds MapActivity through its whole start, runs the
 * main looper, finds the map and status views, and then plays the surface callbacks by hand with a
 * proxy GL10. The renderer is read only after those callbacks, and every test shares the
 * controller, map, renderer and status fields set there. Gestures are real MotionEvents dispatched
 * to the view, and time-based gestures advance the paused main looper with idle. The screenshot
 * tests drive onDrawFrame from a second thread, because screenShot is expected to return only once
 * a frame has been drawn.
 */
package com.ellaza.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ellaza.map.Annotation;
import com.ellaza.map.CompassView;
import com.ellaza.map.MapRenderer;
import com.ellaza.map.MapView;
import com.ellaza.map.ScaleView;
import com.ellaza.map.Vector2DF;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The example's runner: starts MapActivity and plays the GL thread, which Robolectric lacks.
 * Then the MapView jobs, as the example joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest
{
	/** Pixels as glReadPixels gives them (RGBA bytes, little-endian): the bottom row red, the rest blue. */
	static final int GL_RED = 0xFF0000FF, GL_BLUE = 0xFFFF0000;

	/** The GL device, which these machines lack: glReadPixels gives known pixels, the rest does nothing. */
	final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			new InvocationHandler() {
				// Every GL10 call lands here and returns null; only glReadPixels writes anything.
				public Object invoke(Object proxy, Method m, Object[] a) {
					if (m.getName().equals("glReadPixels")) {
						// glReadPixels(x, y, width, height, format, type, pixels): index 6 is the
						// buffer, and indexes 2 and 3 are the size.
						IntBuffer pixels = (IntBuffer) a[6];
						int w = (Integer) a[2], h = (Integer) a[3];
						// The first w entries are the first row glReadPixels returns, which is the
						// bottom of the frame. For w = 4 and h = 3, entries 0 to 3 are red and 4
						// to 11 are blue.
						for (int i = 0; i < w * h; i++)
							pixels.put(i, i < w ? GL_RED : GL_BLUE);
					}
					return null;
				}
			});

	private ActivityController<MapActivity> controller;
	private ExampleMapView map;
	private MapRenderer renderer;
	private TextView status;
	/**
	 * The down time of the gesture in progress, set on ACTION_DOWN and reused by every later
	 * event, so the view sees them as one gesture.
	 */
	private long downTime;

	@Before
	public void startExample()
	{
		// setup() drives create, start, post-create and resume and makes the activity visible, so
		// the layout exists and MapView.onResume has run.
		controller = Robolectric.buildActivity(MapActivity.class).setup();
		// Runs the main-looper tasks that are due now, without moving the clock.
		idle(0);
		map = (ExampleMapView) controller.get().findViewById(R.id.map);
		status = (TextView) controller.get().findViewById(R.id.status);
		playGlThread();
		// Read after playGlThread, once the surface callbacks have run.
		renderer = map.getMapRenderer();
	}

	@After
	public void stopExample()
	{
		// Tests that destroyed the activity themselves are not taken through the lifecycle a
		// second time.
		if (!controller.get().isDestroyed())
			controller.pause().stop().destroy();
	}

	/**
	 * Plays what a GL thread does for a new surface, in its order: created, sized to the view,
	 * then one frame, all on the test thread with the proxy GL.
	 */
	private void playGlThread()
	{
		map.onSurfaceCreated(gl, null);
		map.onSurfaceChanged(gl, map.getWidth(), map.getHeight());
		map.onDrawFrame(gl);
	}

	private static void idle(long millis)
	{
		// Moves the paused main looper's clock by millis and runs everything that falls due, so
		// posted gesture timeouts fire without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void touch(int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN)
			downTime = now;
		// Every event of one gesture carries its ACTION_DOWN time as the down time and the current
		// uptime as the event time, with meta state 0.
		MotionEvent e = MotionEvent.obtain(downTime, now, action, x, y, 0);
		map.dispatchTouchEvent(e);
		// Returns the event to the pool once the view has handled it.
		e.recycle();
	}

	private void tap(float x, float y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private static Object field(Object o, Class<?> cls, String name) throws Exception
	{
		// getDeclaredField finds only fields declared by cls itself, so MapView's fields must be
		// read with MapView.class rather than the subclass.
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	// ---- showing the map ----

	@Test
	public void showsTheMapThroughItsLifecycle() throws Exception
	{
		// Layout has sized the view, so the main viewport covers the whole view.
		assertTrue(map.getWidth() > 0);
		assertNotNull(renderer);
		assertEquals(new Rect(0, 0, map.getWidth(), map.getHeight()), renderer.getViewport());
		// The small map sits in a fixed 100 x 100 pixel box within the view.
		assertEquals(new Rect(200, 20, 300, 120), map.getSmallMapRenderer().getViewport());

		// A camera change asks for a frame, and the next refresh requests it.
		renderer.setZoomLevel(12);
		assertTrue((Boolean) field(map, MapView.class, "mNeedRefresh"));
		// The view's timer posts a refresh every 20 ms.
		for (int i = 0; i < 250 && (Boolean) field(map, MapView.class, "mNeedRefresh"); i++) {
			// Sleeps in real time for the view's timer and then runs whatever it posted on the
			// main looper, giving up after 250 rounds, about five seconds.
			Thread.sleep(20);
			idle(0);
		}
		assertFalse((Boolean) field(map, MapView.class, "mNeedRefresh"));
		// Draws the frame that the refresh asked for.
		map.onDrawFrame(gl);

		// Paused and resumed, the renderers stay and get their context back.
		controller.pause().resume();
		// Resuming makes a new surface, so the surface callbacks are played again.
		playGlThread();
		assertSame(renderer, map.getMapRenderer());
		// The zoom set before the pause survives it.
		assertEquals(12, renderer.getZoomLevel(), 1e-6);

		Annotation anno = new Annotation(1, new Point(0, 0), Annotation.Area.icon, new Vector2DF());
		renderer.addAnnotation(anno);
		// Destroying the activity releases both renderers, and the annotation added to the
		// renderer then reads icon id 0, as a freed annotation does.
		controller.pause().stop().destroy();
		assertNull(map.getMapRenderer());
		assertNull(map.getSmallMapRenderer());
		assertEquals(0, anno.getIconId());
	}

	@Test
	public void mapViewLeftWithoutOnDestroyIsCollected() throws Exception
	{
		// The view is never attached and never gets onDestroy, and only the weak reference points
		// at it, so the test checks that nothing else keeps it reachable.
		WeakReference<MapView> view = new WeakReference<MapView>(new MapView(controller.get()));
		// System.gc is only a request, so it is repeated up to 100 times, 20 ms apart.
		for (int i = 0; i < 100 && view.get() != null; i++) {
			System.gc();
			Thread.sleep(20);
		}
		assertNull(view.get());
	}

	// ---- built-in controls ----

	@Test
	public void zoomButtonsStepTheZoomAndStopAtTheRangesEnds()
	{
		View zoomIn = map.getZoomView().getZoomInButton(), zoomOut = map.getZoomView().getZoomOutButton();
		assertNotNull(map.getZoomView().getZoomInButton().getDrawable());
		zoomIn.performClick();
		// From the starting level 10, one click in gives 11.
		assertEquals(11, renderer.getZoomLevel(), 1e-6);
		renderer.setZoomLevel(16.5f);
		zoomIn.performClick();
		// From 16.5 the step is cut to 17, the top of the range, which disables zoom in; one step
		// out then re-enables it.
		assertEquals(17, renderer.getZoomLevel(), 1e-6);
		assertFalse(zoomIn.isEnabled());
		zoomOut.performClick();
		assertEquals(16, renderer.getZoomLevel(), 1e-6);
		assertTrue(zoomIn.isEnabled());
		renderer.setZoomLevel(0.5f);
		zoomOut.performClick();
		// From 0.5 one step out is cut to 0, the bottom of the range, which disables zoom out.
		assertEquals(0, renderer.getZoomLevel(), 1e-6);
		assertFalse(zoomOut.isEnabled());
	}

	@Test
	public void compassTurnsWithTheHeadingAndItsClickBringsNorthBack() throws Exception
	{
		View compass = map.getCompassView();
		assertNotNull(map.getCompassView().getDrawable());
		renderer.setHeading(90);
		// At heading 90 the compass keeps 270, that is 360 minus the heading.
		assertEquals(270f, (Float) field(compass, compass.getClass(), "mOldHeading"), 1e-6);
		compass.performClick();
		assertEquals(0, renderer.getHeading(), 1e-6);
		// Back at heading 0, it keeps 360 rather than 0.
		assertEquals(360f, (Float) field(compass, compass.getClass(), "mOldHeading"), 1e-6);

		// Gone after the fade at north, a compass comes back when the heading leaves north.
		CompassView own = new CompassView(controller.get());
		own.updateHeading(0);
		own.setVisibility(View.GONE);
		own.updateHeading(90);
		assertEquals(View.VISIBLE, own.getVisibility());
	}

	@Test
	public void scaleTextFollowsTheZoomLevel() throws Exception
	{
		View scale = map.getScaleView();
		// At the start level the label is 250m, at level 12 it is 50m, and ten levels out from 12,
		// at level 2, it is 100km.
		assertEquals("250m", field(scale, scale.getClass(), "mText"));
		renderer.setZoomLevel(12);
		assertEquals("50m", field(scale, scale.getClass(), "mText"));
		renderer.zoomOut(10);
		assertEquals("100km", field(scale, scale.getClass(), "mText"));

		// Cleared with id 0, the scale draws its own lines again.
		scale.setBackgroundResource(0);
		assertNull(field(scale, scale.getClass(), "mNinePatch"));

		// In a range without imperial labels, the second bar carries the metric label and length.
		ScaleView other = new ScaleView(controller.get());
		other.setMapView(map);
		other.enableInchScale(true);
		// The range is widened to 0..18 first, so that level 12 lies inside it for the second
		// scale view.
		renderer.setZoomLevelRange(new Vector2DF(0, 18));
		renderer.setDpiFactor(1.5f);
		renderer.setZoomLevel(12);
		other.updateScale(12);
		assertEquals("256m", field(other, ScaleView.class, "mTextInch"));
		// With a dpi factor of 1.5 at level 12, both bars are 306 pixels long.
		assertEquals(306, field(other, ScaleView.class, "mScaleWidth"));
		assertEquals(306, field(other, ScaleView.class, "mScaleWidthInch"));
	}

	@Test
	public void builtInControlsHiddenAndShown()
	{
		map.enableShowBuiltInControl(false);
		// Hiding the built-in controls makes them INVISIBLE, and a heading change afterwards does
		// not bring the compass back.
		assertEquals(View.INVISIBLE, map.getZoomView().getVisibility());
		assertEquals(View.INVISIBLE, map.getCompassView().getVisibility());
		assertEquals(View.INVISIBLE, map.getScaleView().getVisibility());
		renderer.setHeading(90);
		assertEquals(View.INVISIBLE, map.getCompassView().getVisibility());
		map.enableShowBuiltInControl(true);
		assertEquals(View.VISIBLE, map.getZoomView().getVisibility());
		assertEquals(View.VISIBLE, map.getScaleView().getVisibility());
	}

	// ---- gestures ----

	@Test
	public void dragPansAndReportsTheScroll()
	{
		touch(MotionEvent.ACTION_DOWN, 150, 200);
		touch(MotionEvent.ACTION_MOVE, 170, 210);
		// The first move starts the scroll and reports it.
		assertEquals("Scrolling", status.getText().toString());
		touch(MotionEvent.ACTION_MOVE, 190, 220);
		touch(MotionEvent.ACTION_UP, 190, 220);
		// The finger moves 40 right and 20 down in all. Content dragged right shows what lies to
		// the left, and dragged down shows what lies above, since world y grows upward, so the
		// center goes from (0, 0) to (-40, 20).
		assertEquals("Scrolled to -40, 20", status.getText().toString());
		// A drag on the main map leaves the small map where it was.
		assertEquals(new Point(0, 0), map.getSmallMapRenderer().getWorldCenter());
	}

	@Test
	public void doubleTapZoomsIn()
	{
		tap(150, 200);
		idle(60);
		// Two taps 60 ms apart at one point make a double tap, which zooms in by one level.
		tap(150, 200);
		assertEquals(11, renderer.getZoomLevel(), 1e-6);
	}

	@Test
	public void singleTapReportsTheClick()
	{
		// Computed before the tap, while the camera has not moved.
		Point at = renderer.screen2World(new PointF(150, 200));
		tap(150, 200);
		// Moves the clock far enough for the single click to be reported, since no second tap
		// follows.
		idle(600);
		assertEquals("Click at " + at.x + ", " + at.y + " on space", status.getText().toString());
	}

	@Test
	public void tapOnAnnotationReportsIt()
	{
		// The annotation sits on the world point under pixel (150, 200), and the tap lands 2
		// pixels away, still on its icon.
		Annotation anno = new Annotation(1, renderer.screen2World(new PointF(150, 200)), Annotation.Area.icon,
				new Vector2DF());
		anno.setTitle("Station");
		renderer.addAnnotation(anno);
		tap(152, 198);
		idle(300);
		// After 300 ms the annotation hook has reported; after another 300 ms the single-click
		// hook follows and reports a click on the map's objects, not on space.
		assertEquals("1 annotation(s) clicked: Station", status.getText().toString());
		idle(300);
		assertTrue(status.getText().toString().endsWith("on the map's objects"));
	}

	@Test
	public void longPressReportsDownAndUp()
	{
		Point at = renderer.screen2World(new PointF(150, 200));
		touch(MotionEvent.ACTION_DOWN, 150, 200);
		// One second of holding still counts as a long press.
		idle(1000);
		assertEquals("Long press at " + at.x + ", " + at.y, status.getText().toString());
		touch(MotionEvent.ACTION_MOVE, 190, 240);
		touch(MotionEvent.ACTION_UP, 150, 200);
		assertEquals("Long press released at " + at.x + ", " + at.y, status.getText().toString());
		// Moving the finger during the long press does not pan the map: the center stays at (0,
		// 0).
		assertEquals(new Point(0, 0), renderer.getWorldCenter());
	}

	@Test
	public void touchInsideTheSmallMapMovesTheSmallMap()
	{
		// The down falls inside the small map's box (200..300 by 20..120), so the drag moves that
		// map. Moving 40 right and 40 down gives (-40, 40), and the main map stays put.
		touch(MotionEvent.ACTION_DOWN, 220, 40);
		touch(MotionEvent.ACTION_MOVE, 240, 60);
		touch(MotionEvent.ACTION_MOVE, 260, 80);
		touch(MotionEvent.ACTION_UP, 260, 80);
		assertEquals(new Point(-40, 40), map.getSmallMapRenderer().getWorldCenter());
		assertEquals(new Point(0, 0), renderer.getWorldCenter());
	}

	// ---- screenshot ----

	@Test
	public void screenShotSwapsRedAndBlueAndFlipsTheRows() throws Exception
	{
		// screenShot is called on the test thread while a second thread plays the GL thread,
		// drawing a frame every 5 ms, until both shots are back.
		final boolean[] stop = { false };
		Thread glThread = new Thread() {
			public void run() {
				while (!stop[0]) {
					map.onDrawFrame(gl);
					SystemClock.sleep(5);
				}
			}
		};
		glThread.start();
		Bitmap shot = map.screenShot();
		Bitmap again = map.screenShot();
		stop[0] = true;
		glThread.join();

		assertEquals(map.getWidth(), shot.getWidth());
		assertEquals(map.getHeight(), shot.getHeight());
		// 0xFF0000FF read as little-endian RGBA bytes is R = FF, G = 0, B = 0, A = FF, which
		// Android writes as 0xFFFF0000, Color.RED. The first row read from GL ends up as the
		// bitmap's last row.
		assertEquals(Color.RED, shot.getPixel(0, shot.getHeight() - 1));
		assertEquals(Color.RED, shot.getPixel(shot.getWidth() - 1, shot.getHeight() - 1));
		assertEquals(Color.BLUE, shot.getPixel(0, 0));
		// The second row from the bottom is already blue, even at x = 3.
		assertEquals(Color.BLUE, shot.getPixel(3, shot.getHeight() - 2));
		// A second call returns the very same Bitmap object.
		assertSame(shot, again);
	}

	@Test
	public void screenShotTakenWhenTheFrameIsDrawnBeforeTheCallerWaits() throws Exception
	{
		// The GL thread draws the requested frame at once, while requestRender has not yet returned.
		GLSurfaceView surface = new GLSurfaceView(controller.get()) {
			public void requestRender() {
				Thread frame = new Thread() {
					public void run() {
						map.onDrawFrame(gl);
					}
				};
				frame.start();
				try {
					// Waits up to 300 ms, so the frame is drawn before requestRender returns.
					frame.join(300);
				} catch (InterruptedException e) {
				}
			}
		};
		// Puts this surface in place of the view's own, through MapView's private field.
		Field f = MapView.class.getDeclaredField("mGlSurfaceView");
		f.setAccessible(true);
		f.set(map, surface);
		final Bitmap[] shot = new Bitmap[1];
		Thread caller = new Thread() {
			public void run() {
				shot[0] = map.screenShot();
			}
		};
		// The caller runs as a daemon thread, so a screenShot that never returns cannot keep the
		// JVM alive. After five seconds with no bitmap the test fails instead of hanging.
		caller.setDaemon(true);
		caller.start();
		caller.join(5000);
		assertNotNull(shot[0]);
	}
}
