/*
 * Tests the wallpaper engine on a 320x470 surface that is rebuilt before each test. The tests
 * compare exact ARGB pixels of drawn frames and read element fields after either fake looper time
 * or direct update(null) steps. They also cover preference edits, rotation, taps and teardown.
 */
package com.ZalteLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
	/**
	 * Expected getPixel values: the night background in portrait, its landscape twin, the violet
	 * background, and the pixel that an element covers at (32,40) in the default frame.
	 */
	static final int NIGHT = 0xFF1E3A8A, LNIGHT = 0xFF14532D, VIOLET = 0xFF4C1D95, E7 = 0xFFE5E7EB;

	WallpaperActivity service;
	WallpaperActivity.CubeEngine engine;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		service = Robolectric.setupService(WallpaperActivity.class);
		engine = (WallpaperActivity.CubeEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 320, 470);
		prefs = service.getSharedPreferences(WallpaperActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	}

	Bitmap frame(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		engine.drawAll(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Numbers 1..7 pick among the last seven elements: with seven elements, element(1) is index 1
	 * and element(7) is index 0; with the eight present when the shortcut is on, they are indexes
	 * 2 and 1, skipping the extra first entry.
	 */
	Elements element(int drawable) {
		return engine.elements.get(engine.elements.size() - 7 + drawable % 7);
	}

	/**
	 * Advances the main looper by fake time, running whatever frame callbacks fall due.
	 */
	void run(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Returns null when the tap started no activity.
	 */
	Intent tap(float x, float y) {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void drawsBackgroundThenElementsInListOrder() {
		Bitmap frame = frame(320, 470);
		assertEquals(NIGHT, frame.getPixel(300, 400));
		assertEquals(E7, frame.getPixel(32, 40));
		assertEquals(7, engine.elements.size());
		assertTrue(engine.elements.get(0).alfaF);
		assertEquals(1f, service.scale, 0);
	}

	@Test
	public void visibleEngineAdvancesEveryFrameUntilHidden() {
		// el7 only fades, so its x stays at 0 while el1 falls and turns.
		Elements el1 = element(1), el7 = element(7);
		engine.onVisibilityChanged(true);
		run(200);
		assertTrue(el1.y > el1.startY);
		assertTrue(el1.rotacija < el1.startRotacija);
		assertTrue(el7.alfa < el7.startAlfa);
		assertEquals(0f, el7.x, 0);

		// Frames stop with the surface destroyed and start again on an offset change.
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		float y = el1.y;
		run(200);
		assertEquals(y, el1.y, 0);

		engine.onOffsetsChanged(0.5f, 0, 0, 0, 0, 0);
		run(200);
		assertTrue(el1.y > y);

		// Hiding a second engine must not stop the first one's frames.
		WallpaperActivity.CubeEngine preview = (WallpaperActivity.CubeEngine) service.onCreateEngine();
		preview.onVisibilityChanged(true);
		preview.onVisibilityChanged(false);
		y = el1.y;
		run(200);
		assertTrue(el1.y > y);

		engine.onVisibilityChanged(false);
		y = el1.y;
		run(200);
		assertEquals(y, el1.y, 0);
	}

	@Test
	public void settingsScreenStoresInTheEnginePreferences() {
		WallpaperSettings settings = Robolectric.setupActivity(WallpaperSettings.class);
		ListPreference background = (ListPreference) settings.findPreference("optionOne");
		CheckBoxPreference shortcut = (CheckBoxPreference) settings.findPreference("optionEight");
		assertEquals("night", background.getValue());
		assertEquals(2, background.getEntries().length);
		background.setValue("violet");
		shortcut.setChecked(true);
		assertEquals("violet", prefs.getString("optionOne", null));
		assertTrue(prefs.getBoolean("optionEight", false));
	}

	@Test
	public void changedPreferenceRebuildsBackgroundAndElements() {
		// One step first, so y equal to startY afterwards proves the preference change rebuilt the
		// elements rather than leaving the old ones.
		engine.update(null);
		prefs.edit().putString("optionOne", "violet").putBoolean("optionEight", true).commit();
		assertEquals(VIOLET, frame(320, 470).getPixel(300, 400));
		assertEquals(8, engine.elements.size());
		assertEquals(element(1).startY, element(1).y, 0);
	}

	@Test
	public void shortcutDrawsIconAndTapInCornerOpensSettings() {
		assertNull(tap(40, 70));
		prefs.edit().putBoolean("optionEight", true).commit();
		// With the shortcut on, the icon covers (100,80); a tap at 200,70 lies outside the corner.
		// The started intent needs NEW_TASK because it is launched from a service context.
		assertNotEquals(NIGHT, frame(320, 470).getPixel(100, 80));
		assertNull(tap(200, 70));
		Intent intent = tap(40, 70);
		assertEquals(WallpaperSettings.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void landscapeDrawsTwinAndTurnsScaleStartX() {
		// el2 starts at x 100 in landscape and 50 in portrait, and 320x470 counts as portrait. An
		// element rebuilt in landscape must still return to 50, and an engine first sized in
		// landscape starts at 100.
		Elements el2 = element(2);
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 800, 480);
		assertEquals(LNIGHT, frame(800, 480).getPixel(700, 400));
		assertEquals(100, el2.startX);
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 480, 800);
		assertEquals(NIGHT, frame(480, 800).getPixel(400, 700));
		assertEquals(50, el2.startX);
		assertEquals(50, el2.x, 0);
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 320, 470);
		assertEquals(50, el2.startX);

		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 800, 480);
		prefs.edit().putString("optionOne", "violet").commit();
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 480, 800);
		assertEquals(50, element(2).startX);

		WallpaperActivity.CubeEngine turned = (WallpaperActivity.CubeEngine) service.onCreateEngine();
		turned.onSurfaceChanged(turned.getSurfaceHolder(), 0, 800, 480);
		assertEquals(100, turned.elements.get(2).startX);
	}

	@Test
	public void destroyRemovesPendingFramesAndRecyclesBitmaps() {
		engine.onVisibilityChanged(true);
		// After destroy, 200 ms of looper time must run no frame, since every element bitmap is
		// now null.
		engine.onDestroy();
		run(200);
		for (Elements element : engine.elements)
			assertNull(element.b);
		// A 1280x800 dp screen makes the service scale 2.
		RuntimeEnvironment.setQualifiers("w1280dp-h800dp");
		assertEquals(2f, Robolectric.setupService(WallpaperActivity.class).scale, 0);
	}

	@Test
	public void elementGoesBackToStartOnlyAfterHavingBeenOnScreen() {
		Elements el1 = element(1), el2 = element(2);
		engine.update(null);
		// el2 moves one brzina on the first step, while el1 must first come on screen before it
		// may wrap.
		assertEquals(el2.startY + el2.brzina, el2.y, 0.01);
		assertTrue(el1.y > el1.startY);
		// The cap of 1000 steps keeps the test finite if el1 never wraps. After the reset its
		// rotation is one step past startRotacija, because the reset step still turns it.
		for (int i = 0; i < 1000 && el1.y > el1.startY; i++)
			engine.update(null);
		assertEquals(el1.startY, el1.y, 0);
		assertEquals(el1.startX, el1.x, 0);
		assertEquals(el1.startRotacija - el1.brzinaRotacije, el1.rotacija, 0.001);
	}

	@Test
	public void alphaFadesOutThenBackIn() {
		Elements el7 = element(7);
		int min = 255;
		// Over 300 steps the alpha must bottom out above 0 and within one brzinaAlfa step, then
		// rise again.
		for (int i = 0; i < 300; i++) {
			engine.update(null);
			min = Math.min(min, el7.alfa);
		}
		assertTrue(min > 0 && min <= el7.brzinaAlfa);
		assertTrue(el7.alfa > min);
	}
}
