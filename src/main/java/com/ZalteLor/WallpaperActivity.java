/*
 * Runs an animated live wallpaper: the service builds one engine per wallpaper instance, and each
 * engine loads a background drawable named by a preference plus a list of Elements sprites, then
 * redraws them on a 20 ms Handler loop. Each pass of drawFrame locks the surface canvas, paints
 * the background and sprites, posts the canvas, and then advances every sprite's position,
 * rotation, scale and alpha in update. The service's scale factor and surface size are shared with
 * the engine and feed the sprite speeds and the edge and random-placement bounds. Preference
 * changes rebuild the sprite list, surface changes swap portrait and landscape backgrounds, and
 * visibility changes start or stop the loop.
 */
package com.ZalteLor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Random;

/**
 * Holds state shared by its engines: the surface size, the background bitmap, the density scale
 * and the Handler that drives redraws.
 */
public class WallpaperActivity extends WallpaperService {
	public static boolean klik = false;
	/**
	 * Surface size written by onSurfaceChanged and read by update for the off-screen test and the
	 * random placement bounds; both stay 0 until the first surface change.
	 */
	int height;
	int width;
	Bitmap bg;
	BitmapFactory.Options options;
	/**
	 * Created when the service is constructed, so it binds to that thread's looper and every
	 * posted mDraw runs there.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Screen density multiplier that every sprite speed and offset is multiplied by; onCreate
	 * doubles it on large screens.
	 */
	public float scale;
	private SharedPreferences mPrefs;
	public static String SHARED_PREFS_NAME;
	double inches = 0;
	Random randomGenerator;

	@Override
	public void onCreate() {
		super.onCreate();
		// Density comes from DisplayMetrics, e.g. 1.5 on a 240 dpi screen, 2.0 on a 320 dpi
		// screen.
		scale = this.getResources().getDisplayMetrics().density;
		randomGenerator = new Random();
		options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		options.inPurgeable = true;
		options.inInputShareable = true;
		scale = this.getResources().getDisplayMetrics().density;
		DisplayMetrics metrics = getBaseContext().getResources()
				.getDisplayMetrics();
		// Diagonal in pixels divided by dots per inch gives the diagonal in inches. Example:
		// 1280x800 at 160 dpi gives sqrt(1280² + 800²) ≈ 1509 px, which is about 9.4 inches, above
		// 9, so scale doubles and all sprite speeds and offsets double with it.
		if (Math.sqrt((metrics.widthPixels * metrics.widthPixels)
				+ (metrics.heightPixels * metrics.heightPixels))
				/ metrics.densityDpi > 9)
			scale *= 2; // za tablete!
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		return new CubeEngine();
	}

	/**
	 * One engine per wallpaper surface; it listens for preference changes so that edits on the
	 * settings screen rebuild its sprites and background.
	 */
	class CubeEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener {

		SurfaceHolder holder;
		Canvas c;
		private final Paint mPaint = new Paint(), mPaintBG = new Paint();
		public float eventX, eventY;
		/**
		 * Last tap position, recorded on each finger lift in onTouchEvent.
		 */
		int time = 120;
		public boolean SettShort;
		/**
		 * True while the engine should keep animating; drawFrame reposts itself only while this is
		 * set.
		 */
		private boolean mVisible;
		/**
		 * Records whether the startX values are currently doubled for landscape, so repeated
		 * surface changes in the same orientation don't scale them again.
		 */
		boolean landscape = false;

		ArrayList<Elements> elements = new ArrayList<Elements>();
		/**
		 * Posted through mHandler to run the next frame; the same instance is always used, so
		 * removeCallbacks(mDraw) can cancel any pending frame.
		 */
		private final Runnable mDraw = new Runnable() {
			public void run() {
				drawFrame();
			}
		};

		Matrix m = new Matrix();

		CubeEngine() {
			mPaint.setTextSize(72);
			mPaint.setAntiAlias(true);
			mPaint.setFilterBitmap(true);
			mPaint.setDither(false);
			mPaintBG.setAntiAlias(true);
			mPaintBG.setFilterBitmap(true);
			mPaintBG.setDither(true);
			mPrefs = WallpaperActivity.this.getSharedPreferences(
					SHARED_PREFS_NAME, MODE_PRIVATE);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			// Runs the listener once by hand so bg and the sprite list exist before the first
			// frame; the list it builds is then replaced by the one built below, which uses the
			// larger speed factors.
			onSharedPreferenceChanged(mPrefs, null);
			String backPicS = mPrefs.getString("optionOne", WallpaperActivity.this.getString(R.string.firstPicture));
			SettShort = mPrefs.getBoolean("optionEight", false);
			// getIdentifier resolves the preference string to a drawable resource id by name, so
			// the stored value must match a drawable file name.
			int resID = getResources().getIdentifier(backPicS, "drawable",getPackageName());
			bg = BitmapFactory.decodeResource(getResources(), resID);
			if (elements != null)
				elements = null;
			elements = new ArrayList<Elements>();

			// List order is draw order, so the settings icon, added first, is painted under every
			// other sprite.
			if (SettShort) {
				Elements sett = new Elements(BitmapFactory.decodeResource(getResources(),R.drawable.settings));
				sett.randomNastavak(false);
				sett.kretanje(false, 0, 0, 5, 55, true);
				sett.alfa(false, 5000,180, 1);
				sett.scale(false, 5000, 1.0f, 0);
				sett.rotacija(false, 2000,0, false);
				elements.add(sett);
			}
			
			Elements el1 = new Elements(BitmapFactory.decodeResource(getResources(),R.drawable.e1));
			el1.randomNastavak(false);
			// Values are scaled by density and rounded by adding 0.5 before the int cast. Example:
			// 3.0 at scale 2 gives (int) 6.5 = 6. For negatives the cast truncates toward zero, so
			// -50 at scale 1.5 gives (int) -74.5 = -74.
			el1.kretanje(true, 70,
					(int) (3.0f * scale + 0.5f),
					(int) (0.0f * scale + 0.5f), 
					(int)(-50.0f*scale+0.5f), 
					true);
			el1.alfa(false, 10000, 255,1);
			el1.scale(false, 3000, 0.6f, 2);
			el1.rotacija(true, 5000, 30, false);
			Elements el2 = new Elements(BitmapFactory.decodeResource(getResources(),R.drawable.e2));
			el2.randomNastavak(false);
			el2.kretanje(true, 90,
					(int) (2.7*scale + 0.5),
					(int) (50.0f * scale + 0.5f), 
					(int)(-100.0f*scale+0.5f), 
					false);
			el2.alfa(false, 10000, 255,1);
			el2.scale(false, 3000, 0.6f, 2);
			el2.rotacija(true,7000,0,false);

			Elements el3 = new Elements(BitmapFactory.decodeResource(getResources(),R.drawable.e3));
			el3.randomNastavak(false);
			el3.kretanje(true, 80, 
					(int) (3.5*scale + 0.5), 
					(int) (100.0f*scale+0.5f),
					(int) (-90.0f*scale+0.5f),
					false);
			el3.alfa(false, 10000, 255,1);
			el3.scale(false, 1000, 0.3f, 2);
			el3.rotacija(true,9000,0,false);

			Elements el4 = new Elements(BitmapFactory.decodeResource(getResources(),R.drawable.e4));
			el4.randomNastavak(false);
			el4.kretanje(true, 75, 
					(int) (4.0f * scale + 0.5f), 
					(int) (150.0f * scale + 0.5f), 
					(int)(-130.0f*scale+0.5f),
					false);
			el4.alfa(false, 600, 255, 0);
			el4.scale(false, 3000, 0.6f, 1);
			el4.rotacija(true, 8000, 0, false);

			Elements el5 = new Elements(BitmapFactory.decodeResource(getResources(),R.drawable.e5));
			el5.randomNastavak(false);
			el5.kretanje(true, 85, 
					(int) (4.5 * scale + 0.5), 
					(int) (120.0f * scale + 0.5f), 
					(int)(-170.0f*scale+0.5f),
					false);
			el5.alfa(false, 500, 255, 0);
			el5.scale(false, 4000, 0.6f, 1);
			el5.rotacija(true, 7500, 0, false);

			Elements el6 = new Elements(BitmapFactory.decodeResource(getResources(),R.drawable.e6));
			el6.randomNastavak(false);
			el6.kretanje(true, 82, 
					(int) (5.0f * scale + 0.5f), 
					(int) (0.0f * scale + 0.5f), 
					(int)(-200.0f * scale + 0.5f),
					false);
			el6.alfa(false, 550, 255, 0);
			el6.scale(false, 4000, 0.6f, 1);
			el6.rotacija(true, 8500, 0, false);

			Elements el7 = new Elements(BitmapFactory.decodeResource(getResources(),R.drawable.e7));
			el7.randomNastavak(false);
			el7.kretanje(false, 0, 
					(int) (2.0f * scale + 0.5f), 
					(int) (0.0f * scale + 0.5f), 
					(int) (0.0f * scale + 0.5f),
					false);
			el7.alfa(true, 5000, 255, 0);
			el7.scale(false, 4000, 1f, 1);
			el7.rotacija(false, 3000, 0, false);
			// el7 is added first among the image sprites, so it is drawn below el1 to el6.
			elements.add(el7);
			elements.add(el1);
			elements.add(el2);
			elements.add(el3);
			elements.add(el4);
			elements.add(el5);
			elements.add(el6);
			// mVisible is still false here, so this paints a single frame and does not start the
			// loop.
			drawFrame();
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// Only finger lifts are handled; down and move events pass through unused.
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// The shortcut preference is re-read on every tap so toggling it in settings takes
				// effect without rebuilding the engine.
				SettShort = mPrefs.getBoolean("optionEight", false);
				eventX = event.getX();
				eventY = event.getY();
				// a tap in the top-left corner opens the settings when the shortcut is enabled
				if (eventX <= 155 && eventY <= 155 && SettShort) {
					// The 155 limit is in raw pixels, not scaled by density, so the hit area
					// covers a smaller share of high-density screens.
					klik = true;
					Intent myIntent = new Intent(WallpaperActivity.this,
							WallpaperSettings.class);
					// NEW_TASK is required because the activity is started from a service context,
					// which has no task of its own.
					myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					WallpaperActivity.this.startActivity(myIntent);
				}
				break;
			}
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Without this the engine receives no touches and onTouchEvent never runs.
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// The listener and any pending frame are removed before bitmaps are recycled, so no
			// later drawFrame or rebuild reaches a recycled bitmap.
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
			mHandler.removeCallbacks(mDraw);
			for (int i1 = 0; i1 < elements.size(); i1++) {
				if (elements.get(i1).b != null) {
					// Recycling frees each sprite's pixel memory at once; nulling b marks it
					// released so it is never recycled twice.
					elements.get(i1).b.recycle();
					elements.get(i1).b = null;
				}
			}
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible) {
				// drawFrame reposts itself because mVisible is now true, which restarts the loop.
				drawFrame();
			} else {
				// Cancelling the pending frame stops the loop while hidden; drawFrame would also
				// stop on its own because mVisible is false.
				mHandler.removeCallbacks(mDraw);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// Reloads the background on every surface change, because orientation decides which
			// drawable variant is used.
			String backPicS = mPrefs.getString("optionOne",WallpaperActivity.this.getString(R.string.firstPicture));
			SettShort = mPrefs.getBoolean("optionEight", false);
			int resID;
			if (width > height) {
				// Landscape uses a drawable of the same name prefixed with "l"; a preference value
				// "x" looks up "lx", so each background needs both variants.
				backPicS = "l" + backPicS; // landscape background
				resID = getResources().getIdentifier(backPicS, "drawable",getPackageName());
				bg = BitmapFactory.decodeResource(getResources(), resID);
				// Turning to landscape doubles every startX and turning back to portrait halves
				// it, e.g. 50 becomes 100 and then 50 again. startY is left unchanged.
				if (!landscape)
					for (int i1 = 0; i1 < elements.size(); i1++) {
						elements.get(i1).startX *= 2;
						elements.get(i1).x = elements.get(i1).startX;
					}
				landscape = true;
			} else {
				resID = getResources().getIdentifier(backPicS, "drawable",getPackageName());
				bg = BitmapFactory.decodeResource(getResources(), resID);
				if (landscape)
					for (int i1 = 0; i1 < elements.size(); i1++) {
						elements.get(i1).startX /= 2;
						elements.get(i1).x = elements.get(i1).startX;
					}
				landscape = false;
			}
			// Stored on the service so update can use the current surface size for edge tests and
			// random placement.
			WallpaperActivity.this.height = height;
			WallpaperActivity.this.width = width;
			holder = getSurfaceHolder();
			c = null;
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing the flag and cancelling the frame keeps drawFrame from locking a surface
			// that no longer exists.
			mVisible = false;
			mHandler.removeCallbacks(mDraw);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// Any offset change, such as a home-screen swipe, restarts the loop if it was stopped;
			// once it is running this does nothing.
			if (!mVisible) {
				mVisible = true;
				drawFrame();
			}
		}

		void drawFrame() {
			holder = getSurfaceHolder();
			c = null;
			try {
				// lockCanvas can return null when the surface is not ready; drawing is then
				// skipped, but the loop below still reposts.
				c = holder.lockCanvas();
				if (c != null) {
					drawAll(c);
					drawTouchPoint(c);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null)
					try {
						// Posting runs in finally so a locked canvas is always released, even
						// after an exception; an IllegalArgumentException from posting is ignored.
						holder.unlockCanvasAndPost(c);
					} catch (IllegalArgumentException e) {

					}
			}
			// Removing before posting keeps at most one mDraw pending, so calls from
			// onVisibilityChanged or onOffsetsChanged while the loop runs don't start a second,
			// faster loop.
			mHandler.removeCallbacks(mDraw);
			if (mVisible) {
				// State advances only after the frame is posted, so each frame shows the state
				// computed by the previous pass.
				update(c);
				// A 20 ms delay gives at most about 50 frames per second; drawing time adds to
				// each gap.
				mHandler.postDelayed(mDraw, 20);
			}
		}

		void drawAll(Canvas c) {
			c.save();
			// The solid fill shows wherever the background bitmap is transparent.
			c.drawColor(Color.parseColor("#F772A7"));
			// The whole background bitmap is stretched to the canvas size, ignoring its aspect
			// ratio.
			c.drawBitmap(
					bg,
					new Rect(0, 0, bg.getWidth(), bg.getHeight()),
					new Rect(0, 0, c.getWidth(), c.getHeight()), mPaintBG);
			for (int i1 = 0; i1 < elements.size(); i1++) {
				Matrix m = new Matrix();
				// Scale, then rotation, both about the bitmap centre, then translation to x,y, so
				// a sprite shrinks and spins in place while (x, y) stays its unscaled top-left
				// corner.
				m.postScale(elements.get(i1).scale, elements.get(i1).scale,
						elements.get(i1).b.getWidth() / 2,
						elements.get(i1).b.getHeight() / 2);
				m.postRotate(elements.get(i1).rotacija,
						elements.get(i1).b.getWidth() / 2,
						elements.get(i1).b.getHeight() / 2);
				m.postTranslate(elements.get(i1).x, elements.get(i1).y);
				// Paint is shared, so each sprite's alpha must be set before its own drawBitmap.
				mPaint.setAlpha(elements.get(i1).alfa);
				c.drawBitmap(elements.get(i1).b, m, mPaint);
			}
			c.restore();
		}

		public void update(Canvas c) {
			for (int i1 = 0; i1 < elements.size(); i1++) {
				// Each sprite is either timed, jumping to random spots, or continuous, with
				// movement, rotation, scale and alpha steps applied independently.
				if (!elements.get(i1).vremenskaPromena) {
					if (elements.get(i1).kretanje) {
						// The angle is in degrees and brzina is the step per frame. Example: ugao
						// 90 and brzina 6 give vx ≈ 0 and vy = 6, moving straight down, because
						// canvas y grows downward.
						float vx = (float) Math.cos(elements.get(i1).ugao
								* (Math.PI / 180))
								* elements.get(i1).brzina;
						float vy = (float) Math.sin(elements.get(i1).ugao
								* (Math.PI / 180))
								* elements.get(i1).brzina;
						elements.get(i1).x += vx;
						elements.get(i1).y += vy;
						// The sprite counts as gone only once it is a full bitmap width or height
						// past an edge, so it leaves smoothly instead of vanishing at the border.
						if (elements.get(i1).x >= width
								+ elements.get(i1).b.getWidth()
								|| elements.get(i1).y >= height
										+ elements.get(i1).b.getHeight()
								|| elements.get(i1).x < 0
										- elements.get(i1).b.getWidth()
								|| elements.get(i1).y < 0
										- elements.get(i1).b.getHeight()) {
							// A sprite that started off screen isn't reset until it has first been
							// inside the bounds, which the else branch below records.
							if (elements.get(i1).bioNaEkranu) {
								if (elements.get(i1).randomNastavak) {
									// nextInt needs a positive bound, so the scaled bitmap must be
									// smaller than the surface in both directions or Random
									// throws.
									elements.get(i1).x = randomGenerator.nextInt(
											(int) (width - (elements.get(i1).b.getWidth() * elements
													.get(i1).scale)));
									elements.get(i1).y = randomGenerator
											.nextInt((int) (height - (elements
													.get(i1).b.getHeight() * elements
													.get(i1).scale)));
									elements.get(i1).bioNaEkranu = true;
								} else {
									elements.get(i1).x = elements.get(i1).startX;
									elements.get(i1).y = elements.get(i1).startY;
									// If the start point is itself outside the bounds, the flag is
									// cleared so the sprite can fly in before it can be reset
									// again.
									if (elements.get(i1).x >= width
											+ elements.get(i1).b
													.getWidth()
											|| elements.get(i1).y >= height
													+ elements.get(i1).b
															.getHeight()
											|| elements.get(i1).x < 0
													- elements.get(i1).b
															.getWidth()
											|| elements.get(i1).y < 0
													- elements.get(i1).b
															.getHeight())
										elements.get(i1).bioNaEkranu = false;
									else
										elements.get(i1).bioNaEkranu = true;
								}
							}
							// After leaving the screen every sprite restarts from its configured
							// rotation, scale, alpha and on-screen flag, and the last of these
							// replaces the flag set just above.
							elements.get(i1).rotacija = elements.get(i1).startRotacija;
							elements.get(i1).scale = elements.get(i1).startScale;
							elements.get(i1).alfa = elements.get(i1).startAlfa;
							elements.get(i1).bioNaEkranu = elements.get(i1).startBioNaEkranu;
						} else {
							elements.get(i1).bioNaEkranu = true;
						}
					}
					if (elements.get(i1).rotacijaF) {
						if (elements.get(i1).smerRotacijePozitivan)
							elements.get(i1).rotacija += elements.get(i1).brzinaRotacije;
						else
							elements.get(i1).rotacija -= elements.get(i1).brzinaRotacije;
					}
					// scaleTag true means growing. At 0 or below it turns to growing, and type 1
					// instead jumps to 1 and shrinks. At 1 or above it turns to shrinking, and
					// type 2 instead jumps to 0 and grows. Type 0 therefore swings between 0 and
					// 1.
					if (elements.get(i1).scaleF) {
						if (elements.get(i1).scale <= 0) {
							if (elements.get(i1).randomNastavak) {
								// Random placement happens each time a sprite shrinks to nothing,
								// so it reappears somewhere new.
								elements.get(i1).x = randomGenerator.nextInt((int) (width - elements.get(i1).b.getWidth()* elements.get(i1).scale));
								elements.get(i1).y = randomGenerator.nextInt((int) (height - elements.get(i1).b.getHeight() * elements.get(i1).scale));
							}
							elements.get(i1).scaleTag = true;
							if (elements.get(i1).scaleType == 1) {
								elements.get(i1).scaleTag = false;
								elements.get(i1).scale = 1;
							}
						} else if (elements.get(i1).scale >= 1) {
							elements.get(i1).scaleTag = false;
							if (elements.get(i1).scaleType == 2) {
								elements.get(i1).scaleTag = true;
								elements.get(i1).scale = 0;
							}
						}
						if (elements.get(i1).scaleTag)
							elements.get(i1).scale += elements.get(i1).brzinaScale;
						else
							elements.get(i1).scale -= elements.get(i1).brzinaScale;
					}
					if (elements.get(i1).alfaF) {
						// Thresholds sit one step inside the range so alpha stays between 0 and
						// startAlfa. Example with startAlfa 255 and step 5: at 5 or below it turns
						// to rising, at 250 or above it turns to falling.
						if (elements.get(i1).alfa <= 0 + elements.get(i1).brzinaAlfa) {
							if (elements.get(i1).randomNastavak) {
								elements.get(i1).x = randomGenerator
										.nextInt((int) (width - (elements
												.get(i1).b.getWidth() * elements
												.get(i1).scale)));
								elements.get(i1).y = randomGenerator
										.nextInt((int) (height - (elements
												.get(i1).b.getHeight() * elements
												.get(i1).scale)));
							}
							elements.get(i1).alfaTag = true;
							if (elements.get(i1).alfaType == 1) {
								elements.get(i1).alfaTag = false;
								// Type 1 jumps straight back to full alpha and fades again; type 2
								// below jumps to 0 and fades in again.
								elements.get(i1).alfa = elements.get(i1).startAlfa;
							}
						} else if (elements.get(i1).alfa >= elements.get(i1).startAlfa
								- elements.get(i1).brzinaAlfa) {
							elements.get(i1).alfaTag = false;
							if (elements.get(i1).alfaType == 2) {
								elements.get(i1).alfaTag = true;
								elements.get(i1).alfa = 0;
							}
						}
						if (elements.get(i1).alfaTag)
							elements.get(i1).alfa += elements.get(i1).brzinaAlfa;
						else
							elements.get(i1).alfa -= elements.get(i1).brzinaAlfa;
					}
				} else {
					// The period counts down by 20 per frame to match the 20 ms delay. Example:
					// brzinaVremenskePromene 1000 moves the sprite roughly every 50 frames.
					if (elements.get(i1).vremenskiPeriod <= 0) {
						elements.get(i1).x = randomGenerator.nextInt((int) (width - elements
								.get(i1).b.getWidth() * elements.get(i1).scale));
						elements.get(i1).y = randomGenerator.nextInt((int) (height - elements
								.get(i1).b.getHeight() * elements
								.get(i1).scale));
						elements.get(i1).vremenskiPeriod = elements.get(i1).brzinaVremenskePromene;
					}
					// Timed sprites skip movement, rotation, scale and alpha updates entirely;
					// only their position changes.
					elements.get(i1).vremenskiPeriod -= 20;
				}
			}
		}
		
		void drawTouchPoint(Canvas c) {

		}
		
		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
			String backPicS = sharedPreferences.getString("optionOne",WallpaperActivity.this.getString(R.string.firstPicture));
			SettShort = sharedPreferences.getBoolean("optionEight", false);
			// Rebuilding from scratch discards every animated state, so after a preference change
			// every sprite restarts from its configured start values.
			if (elements != null)
				elements = null;
			elements = new ArrayList<Elements>();
			// The new elements carry portrait startX values, so the flag is cleared and the next
			// landscape surface change doubles them again.
			landscape = false;
			int resID = getResources().getIdentifier(backPicS, "drawable",getPackageName());
			// Always loads the portrait variant; a following onSurfaceChanged switches to the
			// landscape one if needed.
			bg = BitmapFactory.decodeResource(getResources(), resID);
			
			if (SettShort) {
				Elements sett = new Elements(BitmapFactory.decodeResource(getResources(),R.drawable.settings));
				sett.randomNastavak(false);
				sett.kretanje(false, 0, 0, 5, 55, true);
				sett.alfa(false, 5000,180, 1);
				sett.scale(false, 5000, 1.0f, 0);
				sett.rotacija(false, 2000,0, false);
				elements.add(sett);
			}
			
			Elements el1 = new Elements(BitmapFactory.decodeResource(getResources(),R.drawable.e1));
			el1.randomNastavak(false);
			// These speed factors are smaller than those in the constructor, e.g. 1.4 here against
			// 3.0 there, so sprites move slower after a preference change than on first start.
			el1.kretanje(true, 70,
					(int) (1.4 * scale + 0.5),
					(int) (0.0f * scale + 0.5f), 
					(int)(-50.0f*scale+0.5f), 
					true);
			el1.alfa(false, 10000, 255,1);
			el1.scale(false, 3000, 0.6f, 2);
			el1.rotacija(true, 5000, 30, false);
			Elements el2 = new Elements(BitmapFactory.decodeResource(getResources(),R.drawable.e2));
			el2.randomNastavak(false);
			el2.kretanje(true, 90,
					(int) (1.35*scale + 0.5),
					(int) (50.0f * scale + 0.5f), 
					(int)(-100.0f*scale+0.5f), 
					false);
			el2.alfa(false, 10000, 255,1);
			el2.scale(false, 3000, 0.6f, 2);
			el2.rotacija(true,7000,0,false);

			Elements el3 = new Elements(BitmapFactory.decodeResource(getResources(),R.drawable.e3));
			el3.randomNastavak(false);
			el3.kretanje(true, 80, 
					(int) (1.2*scale + 0.5), 
					(int) (100.0f*scale+0.5f),
					(int) (-90.0f*scale+0.5f),
					false);
			el3.alfa(false, 10000, 255,1);
			el3.scale(false, 1000, 0.3f, 2);
			el3.rotacija(true,9000,0,false);

			Elements el4 = new Elements(BitmapFactory.decodeResource(getResources(),R.drawable.e4));
			el4.randomNastavak(false);
			el4.kretanje(true, 75, 
					(int) (1.1 * scale + 0.5), 
					(int) (150.0f * scale + 0.5f), 
					(int)(-130.0f*scale+0.5f),
					false);
			el4.alfa(false, 600, 255, 0);
			el4.scale(false, 3000, 0.6f, 1);
			el4.rotacija(true, 8000, 0, false);

			Elements el5 = new Elements(BitmapFactory.decodeResource(getResources(),R.drawable.e5));
			el5.randomNastavak(false);
			el5.kretanje(true, 85, 
					(int) (1.0f * scale + 0.5f), 
					(int) (120.0f * scale + 0.5f), 
					(int)(-170.0f*scale+0.5f),
					false);
			el5.alfa(false, 500, 255, 0);
			el5.scale(false, 4000, 0.6f, 1);
			el5.rotacija(true, 7500, 0, false);

			Elements el6 = new Elements(BitmapFactory.decodeResource(getResources(),R.drawable.e6));
			el6.randomNastavak(false);
			el6.kretanje(true, 82, 
					(int) (1.15 * scale + 0.5), 
					(int) (0.0f * scale + 0.5f), 
					(int)(-200.0f * scale + 0.5f),
					false);
			el6.alfa(false, 550, 255, 0);
			el6.scale(false, 4000, 0.6f, 1);
			el6.rotacija(true, 8500, 0, false);

			Elements el7 = new Elements(BitmapFactory.decodeResource(getResources(),R.drawable.e7));
			el7.randomNastavak(false);
			el7.kretanje(false, 0, 
					(int) (2.0f * scale + 0.5f), 
					(int) (0.0f * scale + 0.5f), 
					(int) (0.0f * scale + 0.5f),
					false);
			el7.alfa(true, 5000, 255, 0);
			el7.scale(false, 4000, 1f, 1);
			el7.rotacija(false, 3000, 0, false);
			// Same order as in the constructor: el7 at the bottom, el6 on top, with the settings
			// icon below all when enabled.
			elements.add(el7);
			elements.add(el1);
			elements.add(el2);
			elements.add(el3);
			elements.add(el4);
			elements.add(el5);
			elements.add(el6);
		}
	}

}
