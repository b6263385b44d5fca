/*
 * Checks annotations against a MapRenderer built directly, with no view: hit tests, click and
 * selection events recorded by RecordingListener, removing and detaching, moving between
 * renderers, freeing under the engine lock, callouts, and what a freed annotation returns. setUp
 * starts the engine before it builds the renderer, and it clears the listener's record after
 * adding the two annotations, so each test counts only its own events. tearDown frees everything
 * with clearAll.
 */
package com.ellaza.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.ellaza.mapdal.NativeEnv;
import com.ellaza.mapdal.NdsPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Annotations and marks, as the library joins them with MapRenderer. */
@RunWith(RobolectricTestRunner.class)
public class AnnotationTest
{
	private RecordingListener listener;
	private MapRenderer r;
	private Annotation anno;
	private CustomAnnotation custom;

	@Before
	public void setUp() throws Exception
	{
		NativeEnv.init(RuntimeEnvironment.getApplication());
		listener = new RecordingListener();
		// 400 x 300 pixels around world (0, 0), one unit a pixel: world (100, 0) is at (300, 150).
		r = new MapRenderer(new Rect(0, 0, 400, 300), listener);
		anno = new Annotation(1, new Point(100, 0), Annotation.Area.icon, new Vector2DF(0.5f, 1));
		anno.setTitle("Station");
		// At world (-100, 0), drawn at pixel (100, 150), with a 16 x 16 bitmap.
		custom = new CustomAnnotation(0, new Point(-100, 0), 1, new Vector2DF(0.5f, 0.5f),
				Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
		r.addAnnotation(anno);
		r.addAnnotation(custom);
		// The events caused by adding are dropped, so each test counts from zero.
		listener.calls.clear();
	}

	@After
	public void tearDown()
	{
		r.clearAll();
	}

	@Test
	public void annotationsFoundAndClicked()
	{
		// (310, 140) is 10 pixels from the first annotation's point and still hits it, while (200,
		// 150), the empty center, hits nothing.
		assertArrayEquals(new Annotation[] { anno }, r.hitTestAnnotations(new Point(310, 140)));
		assertArrayEquals(new Annotation[] { custom }, r.hitTestAnnotations(new Point(100, 150)));
		assertEquals(0, r.hitTestAnnotations(new Point(200, 150)).length);
		assertEquals(Annotation.Area.icon, anno.hitTest(new Rect(290, 140, 310, 160)));
		assertEquals(Annotation.Area.none, anno.hitTest(new Rect(0, 0, 10, 10)));

		// A click first selects the annotation and then reports the click, and the listener's last
		// object is that annotation.
		r.onTouchClicked(new Point(302, 148));
		assertEquals("onAnnotationSelected", listener.calls.get(0));
		assertEquals("onAnnotationClicked " + MapRenderer.TouchUpType.singleClicked, listener.calls.get(1));
		assertSame(anno, listener.lastObject);
		assertTrue(anno.isSelected());

		// A click on nothing deselects it.
		r.onTap(new Point(200, 10));
		// Clicking on an empty spot deselects it.
		assertFalse(anno.isSelected());
		assertEquals("onAnnotationDeselected", listener.calls.get(2));
	}

	@Test
	public void topmostAnnotationFirst()
	{
		// Made from an NDS point rather than a world point; (0, 0) is the same spot either way.
		Annotation below = new Annotation(2, new NdsPoint(0, 0), Annotation.Area.icon, new Vector2DF());
		Annotation above = new Annotation(3, new Point(0, 0), Annotation.Area.icon, new Vector2DF());
		Annotation last = new Annotation(4, new Point(0, 0), Annotation.Area.icon, new Vector2DF());
		above.setZLevel(5);
		r.addAnnotation(below);
		r.addAnnotation(above);
		r.addAnnotation(last);
		// A higher z level comes first; among equal levels, the annotation added later comes
		// first, so last comes before below.
		assertArrayEquals(new Annotation[] { above, last, below }, r.hitTestAnnotations(new Point(200, 150)));

		// Only one annotation is selected at a time: selecting another one deselects the first.
		r.selectAnnotation(below);
		assertTrue(below.isSelected());
		r.selectAnnotation(last);
		assertFalse(below.isSelected());
		assertTrue(last.isSelected());
	}

	@Test
	public void removedAnnotationIsInvalidDetachedOneKeepsItsHandle() throws Exception
	{
		// Once removed, the annotation's handle is 0, it no longer hits, and the removal asks for
		// exactly one redraw.
		r.removeAnnotation(anno);
		assertEquals(0, anno.getAnnotation());
		assertEquals(0, r.hitTestAnnotations(new Point(300, 150)).length);
		assertEquals(1, listener.count("onNeedsDisplay"));

		// Detaching keeps the native handle and sets mCreated, but the renderer no longer finds
		// the annotation or reports clicks on it.
		long handle = custom.getAnnotation();
		r.detachAnnotation(custom);
		assertEquals(handle, custom.getAnnotation());
		assertTrue(custom.mCreated);
		assertEquals(0, r.hitTestAnnotations(new Point(100, 150)).length);
		r.onTouchClicked(new Point(100, 150));
		assertEquals(0, listener.count("onAnnotationClicked 1"));

		// Detached, it can go to another renderer, which owns it then.
		MapRenderer other = new MapRenderer(new Rect(0, 0, 400, 300), new RecordingListener());
		other.addAnnotation(custom);
		// mCreated turns false once another renderer takes the annotation.
		assertFalse(custom.mCreated);
		assertArrayEquals(new Annotation[] { custom }, other.hitTestAnnotations(new Point(100, 150)));
		other.clearAll();
		// The renderer that owns it frees it on clearAll, leaving handle 0.
		assertEquals(0, custom.getAnnotation());
	}

	@Test
	public void annotationsMovedToSecondRenderer() throws Exception
	{
		MapRenderer other = new MapRenderer(new Rect(0, 0, 400, 300), new RecordingListener());
		// moveAnnotations takes all of r's annotations, so r finds none afterwards.
		other.moveAnnotations(r);
		assertEquals(0, r.hitTestAnnotations(new Point(300, 150)).length);
		assertEquals(1, anno.hitTest(new Rect(290, 140, 310, 160)));
		// The wrappers go with them: the old renderer's clearAll leaves them, the new one finds them.
		r.clearAll();
		// Centered on (100, 0), the new renderer draws the annotation at (200, 150).
		other.setWorldCenter(new Point(100, 0));
		assertEquals(Annotation.Area.icon, anno.hitTest(new Rect(190, 140, 210, 160)));
		assertArrayEquals(new Annotation[] { anno }, other.hitTestAnnotations(new Point(210, 140)));
		other.clearAll();
	}

	@Test
	public void freeingWaitsForTheEngineLock() throws Exception
	{
		final Annotation own = new Annotation(2, new Point(0, 0), Annotation.Area.icon, new Vector2DF());
		Thread free = new Thread() {
			public void run() {
				own.freeNativeMemeory();
			}
		};
		// The test holds the engine lock while the freeing thread runs, so that thread must still
		// be blocked after 300 ms. Once the lock is released it finishes and the handle reads 0.
		synchronized (NativeEnv.SyncObject) {
			free.start();
			free.join(300);
			assertTrue(free.isAlive());
		}
		free.join();
		assertEquals(0, own.getAnnotation());
	}

	// ---- marks ----

	@Test
	public void calloutShownWithChangedStyle()
	{
		// The style is edited as a returned object and then set back; after the callout is shown,
		// reading the style again prints the same values.
		CalloutStyle style = anno.getCalloutStyle();
		style.titleSize = MapRenderer.TextSizeLevel.text18;
		style.titleColor = 0xFF112233;
		style.anchor = new Vector2DF(0.5f, 1);
		anno.setCalloutStyle(style);
		anno.showCallout(true);
		CalloutStyle shown = anno.getCalloutStyle();
		assertEquals(style.toString(), shown.toString());
	}

	@Test
	public void hiddenOrUnclickableMarkIsNotClicked()
	{
		// Neither a hidden annotation nor an unclickable one is clicked or selected; making it
		// clickable again brings the click back.
		anno.setHidden(true);
		r.onTouchClicked(new Point(300, 150));
		anno.setHidden(false);
		anno.setClickable(false);
		r.onTouchClicked(new Point(300, 150));
		assertEquals(0, listener.count("onAnnotationClicked 1"));
		assertFalse(anno.isSelected());
		anno.setClickable(true);
		r.onTouchClicked(new Point(300, 150));
		assertEquals(1, listener.count("onAnnotationClicked 1"));
	}

	@Test
	public void callsOnFreedAnnotationReturnDefaults()
	{
		Annotation free = new Annotation(7, new Point(1, 2), Annotation.Area.icon, new Vector2DF());
		free.setIconText("text", MapRenderer.TextAlignment.center, new Vector2DF());
		assertEquals("text", free.getIconText());
		// Once freed, the getters return defaults: empty icon text, id 0, tag -1, null title,
		// position and style, and Area.none. setTitle is ignored, and adding the annotation to a
		// renderer makes nothing hit.
		free.freeNativeMemeory();
		assertEquals(0, free.getAnnotation());
		assertEquals("", free.getIconText());
		assertEquals(0, free.getIconId());
		assertEquals(-1, free.getTag());
		assertNull(free.getTitle());
		assertNull(free.getPosition());
		assertNull(free.getCalloutStyle());
		assertEquals(Annotation.Area.none, free.hitTest(new Rect(0, 0, 400, 300)));
		free.setTitle("ignored");
		r.addAnnotation(free);
		assertEquals(0, r.hitTestAnnotations(new Point(201, 148)).length);
	}
}
