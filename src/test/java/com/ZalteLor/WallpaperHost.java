/*
 * Drives the wallpaper service under Robolectric as a command-line harness. It builds the engine,
 * then sets the background and shortcut preferences through the settings screen from system
 * properties and saves that screen as a PNG. Next it feeds the engine each requested surface size,
 * lets the main looper run for three seconds and saves a wallpaper frame. Finally it sends one tap
 * and prints which activity, if any, that tap started. Both pictures are written under target/, so
 * that directory must already exist.
 */
package com.ZalteLor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;
import android.view.SurfaceHolder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric plays the phone that binds the wallpaper, as the README says.
 * -Dsize=WxH[,WxH...] -Dbackground=NAME -Dshortcut=true|false -Dtap=X,Y
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperHost {

	@Test
	public void run() throws IOException {
		WallpaperActivity service = Robolectric.setupService(WallpaperActivity.class);
		WallpaperActivity.CubeEngine engine = (WallpaperActivity.CubeEngine) service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);

		// parseBoolean gives true only for the text true in any letter case, so any other shortcut
		// value leaves the shortcut off.
		WallpaperSettings settings = Robolectric.setupActivity(WallpaperSettings.class);
		((ListPreference) settings.findPreference("optionOne")).setValue(
				System.getProperty("background", service.getString(R.string.firstPicture)));
		((CheckBoxPreference) settings.findPreference("optionEight")).setChecked(
				Boolean.parseBoolean(System.getProperty("shortcut", "false")));
		// Measuring and laying out by hand fixes the settings picture at exactly 480x800, whatever
		// the test display size is.
		View screen = settings.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		// Ends any running state animations, so checkboxes and similar drawables are drawn in
		// their final state.
		screen.jumpDrawablesToCurrentState();
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		save(picture, "target/settings.png");

		int width = 0, height = 0;
		// Sizes are applied in order, so 800x480,480x800 turns the surface to landscape and back;
		// only the last size decides the frame size. A malformed entry throws before any picture
		// of the wallpaper is made.
		for (String size : System.getProperty("size", "480x800").split(",")) {
			width = Integer.parseInt(size.split("x")[0]);
			height = Integer.parseInt(size.split("x")[1]);
			engine.onSurfaceChanged(holder, 0, width, height);
		}
		engine.onVisibilityChanged(true);
		// Three seconds of main-looper time runs the posted frame callbacks, about 150 steps at
		// the 20 ms pace.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		engine.drawAll(new Canvas(picture));
		save(picture, "target/wallpaper.png");

		// A lone ACTION_UP with no preceding DOWN is the whole tap; in the tests, 40,70 opens
		// settings only when the shortcut is on.
		String[] tap = System.getProperty("tap", "40,70").split(",");
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
				Float.parseFloat(tap[0]), Float.parseFloat(tap[1]), 0));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		System.out.println("tap at " + tap[0] + "," + tap[1] + " started: "
				+ (started == null ? "none" : started.getComponent().getClassName()));
	}

	/**
	 * PNG is lossless, so the quality argument of 100 has no effect.
	 */
	static void save(Bitmap picture, String path) throws IOException {
		try (FileOutputStream out = new FileOutputStream(path)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + path);
	}
}
