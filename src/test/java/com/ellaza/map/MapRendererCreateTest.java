/*
 * Checks that a MapRenderer cannot be built before NativeEnv.init, which makes it throw
 * InitializationException, and that after init it is built with the given viewport. NativeEnv's
 * inited flag is static and other tests in the same JVM may have set it, so the test clears it by
 * reflection first. The renderer is freed with clearAll at the end.
 */
package com.ellaza.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Rect;

import com.ellaza.mapdal.InitializationException;
import com.ellaza.mapdal.NativeEnv;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapRendererCreateTest
{
	@Test
	public void rendererNeedsNativeEnvInit() throws Exception
	{
		// Other tests of this JVM may have started the engine already: start from not inited.
		Field inited = NativeEnv.class.getDeclaredField("sInited");
		inited.setAccessible(true);
		// A static field, so the target object is null.
		inited.setBoolean(null, false);
		assertFalse(NativeEnv.isInited());
		try {
			new MapRenderer(new Rect(0, 0, 100, 100), new RecordingListener());
			fail("MapRenderer made before NativeEnv.init");
		} catch (InitializationException expected) {
		}

		// A second init would return early, which is why the flag has to be cleared rather than
		// relying on init.
		NativeEnv.init(RuntimeEnvironment.getApplication());
		assertTrue(NativeEnv.isInited());
		MapRenderer renderer = new MapRenderer(new Rect(0, 0, 100, 100), new RecordingListener());
		assertEquals(new Rect(0, 0, 100, 100), renderer.getViewport());
		renderer.clearAll();
	}
}
