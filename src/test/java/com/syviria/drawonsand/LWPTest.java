/*
 * Drives the live wallpaper engine LWP through the surface and visibility callbacks that a host
 * calls, sends it touch events, and reads back the Bitmap that ShadowWallpaperEngine draws into.
 * Each test calls attach first, because attach sets the engine field that touch, stroke and tap
 * use. The returned bitmap keeps changing as the engine redraws, so tests copy it to keep a
 * snapshot. Expected colours are the drawables' top-left pixels, blended by picture.
 */
package com.syviria.drawonsand;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import wallpaperhost.ShadowWallpaperEngine;

@RunWith(RobolectricTestRunner.class)
public class LWPTest {

	// A portrait surface; the icon is 30 by 25 at (10, 24), the stone spans (242, 22)-(280, 60).
	static final int W = 300;
	static final int H = 480;
	/**
	 * The icon's centre: 10 + 30 / 2 = 25 and 24 + 25 / 2 = 36 in integer division.
	 */
	static final int ICON_X = 25;
	static final int ICON_Y = 36;

	WallpaperService.Engine engine;

	/** Creates the engine as the system does, on a surface of this size, and returns the surface. */
	Bitmap attach(int width, int height) {
		engine = Robolectric.setupService(LWP.class).onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		// The shadow creates the screen bitmap at this size here; before this call its lockCanvas
		// returns null.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, width, height);
		engine.onVisibilityChanged(true);
		return ((ShadowWallpaperEngine) Shadow.extract(engine)).getScreen();
	}

	void touch(int action, float x, float y) {
		// Down time, event time and meta state are all 0, and the event is recycled as soon as
		// onTouchEvent returns.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		engine.onTouchEvent(event);
		event.recycle();
	}

	/** A finger's stroke: down, moves 5 pixels apart, up. */
	void stroke(float x0, float y0, float x1, float y1) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		// One move per 5 pixels along the longer axis, truncated. For (100, 200) to (200, 300)
		// that gives 20 moves, the first at (105, 205) and the last at (200, 300). A stroke
		// shorter than 5 pixels sends only down and up.
		int steps = (int) (Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 5);
		for (int i = 1; i <= steps; i++) {
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
		}
		touch(MotionEvent.ACTION_UP, x1, y1);
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	static int colorOf(int drawable) {
		return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable).getPixel(0, 0);
	}

	/** The top layer at alpha 130 over the back one. */
	static int picture(int back, int top) {
		int[] c = new int[3];
		for (int i = 0; i < 3; i++) {
			int shift = 16 - 8 * i;
			// Red, green and blue each become (top * 130 + back * 125) / 255, truncated, so a top
			// channel of 255 over 0 gives 130; Color.rgb sets alpha to 255.
			c[i] = (((top >> shift) & 0xff) * 130 + ((back >> shift) & 0xff) * 125) / 255;
		}
		return Color.rgb(c[0], c[1], c[2]);
	}

	static void assertColor(int expected, int actual) {
		for (int shift = 0; shift < 32; shift += 8) {
			int difference = Math.abs(((expected >> shift) & 0xff) - ((actual >> shift) & 0xff));
			// Each of the four bytes, alpha included, may differ by at most 3.
			assertTrue(String.format("expected %08x, got %08x", expected, actual), difference <= 3);
		}
	}

	@Test
	public void pictureIsTheTopLayerOverTheBackWithTheIconPerOrientation() {
		Bitmap screen = attach(W, H);
		assertColor(picture(colorOf(R.drawable.sdark_h), colorOf(R.drawable.s_h)), screen.getPixel(W / 2, H / 2));
		assertColor(colorOf(R.drawable.unlocked), screen.getPixel(ICON_X, ICON_Y));

		// Swapping width and height gives landscape. The _w pair now fills the portrait icon spot,
		// and the icon is expected near (255, 22).
		screen = attach(H, W);
		int landscape = picture(colorOf(R.drawable.sdark_w), colorOf(R.drawable.s_w));
		assertColor(landscape, screen.getPixel(ICON_X, ICON_Y));
		assertColor(colorOf(R.drawable.unlocked), screen.getPixel(H / 2 + 15, 22));
	}

	@Test
	public void strokeRevealsTheBackAlongItsPathOnly() {
		Bitmap screen = attach(W, H);
		int picture = screen.getPixel(W / 2, 100);
		stroke(100, 200, 200, 300);
		assertColor(colorOf(R.drawable.sdark_h), screen.getPixel(150, 250));
		assertColor(colorOf(R.drawable.sdark_h), screen.getPixel(110, 210));
		assertColor(picture, screen.getPixel(W / 2, 100));
		// (200, 200) is about 71 pixels from the stroke's line y = x + 100, so it must keep the
		// picture.
		assertColor(picture, screen.getPixel(200, 200));
		// One long flat move is stamped along its whole length, and nowhere else.
		touch(MotionEvent.ACTION_DOWN, 100, 400);
		touch(MotionEvent.ACTION_MOVE, 200, 400);
		// (125, 400) lies between the down and the single move, so the engine must fill the gap
		// between event points.
		assertColor(colorOf(R.drawable.sdark_h), screen.getPixel(125, 400));
		assertColor(picture, screen.getPixel(3, 400));

		// Copied because screen keeps being drawn into. The strokes below start and end past the
		// left, right and bottom edges, and must change no pixel.
		Bitmap before = screen.copy(Bitmap.Config.ARGB_8888, false);
		stroke(-20, 100, -5, 120);
		stroke(W + 5, 100, W + 40, 140);
		stroke(100, H + 5, 140, H + 40);
		assertTrue(before.sameAs(screen));
	}

	@Test
	public void releaseOnTheIconTogglesDrawing() {
		Bitmap screen = attach(W, H);
		tap(ICON_X, ICON_Y);
		assertColor(colorOf(R.drawable.locked), screen.getPixel(ICON_X, ICON_Y));
		Bitmap locked = screen.copy(Bitmap.Config.ARGB_8888, false);
		stroke(100, 200, 200, 300);
		// While drawing is locked, a whole stroke leaves every pixel as it was.
		assertTrue(locked.sameAs(screen));

		tap(ICON_X, ICON_Y);
		assertColor(colorOf(R.drawable.unlocked), screen.getPixel(ICON_X, ICON_Y));
		stroke(100, 200, 200, 300);
		assertColor(colorOf(R.drawable.sdark_h), screen.getPixel(150, 250));
	}

	@Test
	public void touchOnTheStoneRestartsThePicture() {
		Bitmap screen = attach(W, H);
		Bitmap fresh = screen.copy(Bitmap.Config.ARGB_8888, false);
		stroke(100, 200, 200, 300);
		assertFalse(fresh.sameAs(screen));

		// (261, 41) is the centre of the stone's span. A down alone, with no up, brings back the
		// exact first picture.
		touch(MotionEvent.ACTION_DOWN, 261, 41);
		assertTrue(fresh.sameAs(screen));
	}
}
