/*
 * Runs a live wallpaper where the user draws on an image with a finger. It swaps the top image's
 * pixels for the matching pixels of a darker background image along the finger's path. CubeEngine
 * builds its state in draw_new_images whenever drawFrame runs with draw_new set. That state is a
 * background bitmap with a copy of its pixels in pixels_back, and a blended composite whose pixels
 * live in the working buffer pixels. Touch events stamp line segments into pixels through
 * drawCurLine, and drawBitmapOnCanvas copies that buffer to the screen. A lock icon in a corner
 * toggles whether touches draw, and touching a scaled "stone" area rebuilds the picture from
 * scratch.
 */
package com.syviria.drawonsand;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;

import org.ixnovio.DrawUtils;

public class LWP extends WallpaperService {

	/**
	 * Shared by all engines to remove the mDraw callback. No code here posts to it.
	 */
	private final Handler curHandler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new CubeEngine();
	}

	/**
	 * Owns every bitmap and buffer for one wallpaper surface. draw_new_images must run before any
	 * touch handling or drawBitmapOnCanvas, because those read bitmap_back, bitmap and pixels
	 * without null checks.
	 */
	class CubeEngine extends WallpaperService.Engine {

		int current_back_image;
		int current_top_image;
		private boolean mVisible;

		boolean isPhoneMode = true;
		boolean isDrawingEnabled = true;
		/**
		 * Only written, by onOffsetsChanged.
		 */
		long lastChangeOffset = -1;
		/**
		 * -1 means no previous touch point since the last rebuild, so the next MOVE or UP draws no
		 * segment.
		 */
		private float previous_x = -1;
		private float previous_y = -1;

		long lastTouchMoveRedraw = 0;
		/**
		 * Minimum milliseconds between screen pushes during ACTION_MOVE.
		 */
		final long BETEENREDRAWINTERWAL = 100;

		private Bitmap bitmap_back = null;
		private Bitmap bitmap_top = null;
		private Bitmap bitmap = null;

		private Paint p = new Paint();
		private Rect rect = new Rect();
		/**
		 * pixels_back keeps the untouched background pixels. pixels is the working ARGB_8888 copy
		 * of the composite that strokes are written into, four bytes per pixel.
		 */
		private ByteBuffer pixels_top;
		private ByteBuffer pixels_back;
		private ByteBuffer pixels;

		private boolean draw_new = true;

		/**
		 * touch_size is passed to DrawUtils.fillRect for each stamp. min_step is the gap in pixels
		 * that must be exceeded between stamps in drawCurLine.
		 */
		private int touch_size = 14;
		private int min_step = 4;

		/**
		 * Stone hit areas in design coordinates: portrait 750x1200 (H) and landscape 1200x750 (W).
		 * draw_new_images scales one of them into rectStoneCurrent for the real canvas.
		 */
		private Rect rectTouchStoneH = new Rect(605, 56, 700, 150);
		private Rect rectTouchStoneW = new Rect(70, 10, 170, 106);
		private Rect rectStoneCurrent = new Rect(0, 0, 0, 0);

		Bitmap bmpLocked;
		Bitmap bmpUnlocked;
		/**
		 * Screen bounds of the lock icon, set in draw_new_images and used both to draw it and to
		 * hit-test ACTION_UP.
		 */
		float minX;
		float maxX;
		float minY;
		float maxY;

		CubeEngine() {

		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);

			// рисование методом OnTouch
			setTouchEventsEnabled(true);

			p.setAntiAlias(true);
			p.setDither(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Drops any pending redraw so it cannot run after the engine is gone.
			curHandler.removeCallbacks(mDraw);

		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			// Forces a full rebuild on the next drawFrame call.
			draw_new = true;
			if (!visible) {
				curHandler.removeCallbacks(mDraw);
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Releases all bitmaps and buffers, so a rebuild is required before touches can be
			// handled again.
			free();
			mVisible = false;
			curHandler.removeCallbacks(mDraw);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// A size or format change invalidates every buffer, so the picture is rebuilt at the
			// new canvas size.
			draw_new = true;
			drawFrame();
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// рисование методом OnTouch
			float x = event.getX();
			float y = event.getY();

			// A release inside the lock icon only toggles drawing and repaints. It does not also
			// end a stroke.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (bmpLocked != null && x >= minX && x <= maxX && y >= minY && y <= maxY) {
					isDrawingEnabled = !isDrawingEnabled;
					drawBitmapOnCanvas();
					return;
				}
			}

			// Ignores touches while drawing is locked and touches outside the background bitmap,
			// whose size matches the canvas.
			if (!isDrawingEnabled || x < 0 || y < 0 || x >= bitmap_back.getWidth() || y >= bitmap_back.getHeight()) {
				return;
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				previous_x = x;
				previous_y = y;
				lastTouchMoveRedraw = 0;
				
				// Touching inside the scaled stone rectangle rebuilds the images, which erases
				// every stroke and resets previous_x/previous_y to -1.
				if (x > rectStoneCurrent.left && x < rectStoneCurrent.right && y < rectStoneCurrent.bottom && y > rectStoneCurrent.top) {
					draw_new = true;
					drawFrame();
				}
				
			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (previous_x != -1 && previous_y != -1) {
					// Finishes the stroke up to the release point and always pushes the final
					// frame, whatever the throttle says.
					drawCurLine(previous_x, previous_y, x, y);
				}
				drawBitmapOnCanvas();
				previous_x = x;
				previous_y = y;
				lastTouchMoveRedraw = 0;
			}

			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (previous_x != -1 && previous_y != -1) {
					drawCurLine(previous_x, previous_y, x, y);
				}
				// Throttles screen pushes: with the last push at 1000 ms, a move at 1050 ms only
				// updates pixels, while a move at 1120 ms (120 > 100) also repaints.
				if (System.currentTimeMillis() - lastTouchMoveRedraw > BETEENREDRAWINTERWAL) {
					drawBitmapOnCanvas();
				}
				previous_x = x;
				previous_y = y;
			}
			super.onTouchEvent(event);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
			lastChangeOffset = System.currentTimeMillis();
		}

		/**
		 * Handler wrapper around drawFrame. The engine removes it on hide, surface loss, destroy
		 * and after each rebuild.
		 */
		private final Runnable mDraw = new Runnable() {
			public void run() {
				drawFrame();
			}
		};

		void drawBitmapOnCanvas() {
			// Stamped before drawing, so the move throttle counts from the start of this push.
			lastTouchMoveRedraw = System.currentTimeMillis();
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null) {
					// рисуем непосредственно наше изображение
					pixels.rewind();
					// copyPixelsFromBuffer reads from the buffer's position, which rewind resets
					// to 0 before each copy.
					bitmap.copyPixelsFromBuffer(pixels);
					c.drawBitmap(bitmap, 0, 0, null);

					if (bmpLocked != null && bmpUnlocked != null) {
						if (isDrawingEnabled) {
							c.drawBitmap(bmpUnlocked, minX, minY, null);
						} else {
							c.drawBitmap(bmpLocked, minX, minY, null);
						}
					}
				}
			} catch (Exception e) {
			} finally {
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}
		}

		/**
		 * Rebuilds only when draw_new is set. The flag is cleared only after a canvas was locked
		 * and drawn, so a failed lock leaves it set for the next call.
		 */
		void drawFrame() {
			if (draw_new) {
				final SurfaceHolder holder = getSurfaceHolder();
				Canvas c = null;
				try {
					c = holder.lockCanvas();
					if (c != null) {
						draw_new_images(c);
						draw_new = false;
					}

				} catch (Exception e) {
				} finally {
					if (c != null) {
						holder.unlockCanvasAndPost(c);
					}
				}
				curHandler.removeCallbacks(mDraw);
			}
		}

		/**
		 * Returns only the width ratio; the height is ignored. For a 2160-wide image on a
		 * 1080-wide canvas it gives 2. For a 1080-wide image it gives 1, which becomes 0, and
		 * BitmapFactory treats any value of 1 or less as no subsampling.
		 */
		private int getInSampleSize(int ImageWidth, int ImageHeight, int CanvasWidth, int CanvasHeight) {
			int inSampleSize = ImageWidth / CanvasWidth;

			if (inSampleSize <= 1) {
				inSampleSize = 0;
			}

			return inSampleSize;
		}

		/**
		 * Stamps points along the segment from the previous to the current touch. It walks once
		 * along x and once along y, so shallow and steep lines are both covered. Each loop stamps
		 * when the coordinate has moved more than min_step since its last stamp. For (10,20) to
		 * (30,30), the x loop stamps at x = 10, 15, 20, 25, 30, and at x = 15 it gets y = 5*10/20
		 * + 20 = 22.5.
		 */
		void drawCurLine(float previous_x, float previous_y, float x, float y) {
			int y_smaller;
			int y_bigger;

			int x_smaller;
			int x_bigger;

			if (y <= previous_y) {
				y_smaller = (int) y;
				y_bigger = (int) previous_y;
			} else {
				y_smaller = (int) previous_y;
				y_bigger = (int) y;
			}

			if (x <= previous_x) {
				x_smaller = (int) x;
				x_bigger = (int) previous_x;
			} else {
				x_smaller = (int) previous_x;
				x_bigger = (int) x;
			}

			float y_tmp;
			float prev_value = -1000;
			for (int x_tmp = x_smaller; x_tmp <= x_bigger; x_tmp++) {
				y_tmp = (x_tmp - previous_x) * (y - previous_y) / (x - previous_x) + previous_y;
				// On a flat or upright move one of the two loops divides 0 by 0: a NaN is skipped.
				if (Math.abs(x_tmp - prev_value) > min_step && !Float.isNaN(y_tmp)) {
					// The same rect object is passed to fillRect and then to drawCircleUnderRect,
					// together with both pixel buffers and the background width as row length.
					DrawUtils.fillRect(x_tmp, (int) y_tmp, this.rect, touch_size, this.bitmap);
					
					DrawUtils.drawCircleUnderRect(this.pixels, this.pixels_back, this.rect, bitmap_back.getWidth());
					prev_value = x_tmp;
				}
			}

			// Resets the spacing guard so the y loop starts stamping from its first row.
			prev_value = -1000;
			float x_tmp;
			for (y_tmp = y_smaller; y_tmp <= y_bigger; y_tmp++) {
				x_tmp = (x - previous_x) * (y_tmp - previous_y) / (y - previous_y) + previous_x;
				if (Math.abs(y_tmp - prev_value) > min_step && !Float.isNaN(x_tmp)) {
					DrawUtils.fillRect((int) x_tmp, (int) y_tmp, this.rect, touch_size, this.bitmap);
					DrawUtils.drawCircleUnderRect(this.pixels, this.pixels_back, this.rect, bitmap_back.getWidth());
					prev_value = y_tmp;
				}
			}
		}

		/**
		 * Builds a bitmap with the size and config of bmp_under. It draws the bitmap_back field
		 * opaque, then the bitmap_top field with alpha 130 through the shared paint.
		 */
		private Bitmap createOverBitmap(Bitmap bmp_under, Bitmap bmp_on) {
			Bitmap bmOverlay = Bitmap.createBitmap(bmp_under.getWidth(), bmp_under.getHeight(), bmp_under.getConfig());
			Canvas canvas = new Canvas(bmOverlay);
			p.setAlpha(255);
			canvas.drawBitmap(bitmap_back, new Matrix(), null);
			p.setAlpha(130);
			canvas.drawBitmap(bitmap_top, new Matrix(), p);

			return bmOverlay;
		}

		void setAlfa() {
			byte[] el;
			if (bitmap_top.getConfig() == Bitmap.Config.ARGB_8888) {
				pixels_top.rewind();
				el = pixels_top.array();
				for (int i = 3; i < el.length; i += 4) {
					el[i] = -66;
				}
				pixels_top.rewind();
			}
		}

		/**
		 * Recycles every bitmap and drops all three pixel buffers so draw_new_images can allocate
		 * them again at the current size. Any exception ends the cleanup and is swallowed.
		 */
		void free() {
			try {
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
				if (bitmap_back != null) {
					bitmap_back.recycle();
					bitmap_back = null;
				}
				if (bitmap_top != null) {
					bitmap_top.recycle();
					bitmap_top = null;
				}

				if (bmpLocked != null) {
					bmpLocked.recycle();
					bmpLocked = null;
				}

				if (bmpUnlocked != null) {
					bmpUnlocked.recycle();
					bmpUnlocked = null;
				}

				if (pixels_top != null) {
					pixels_top.limit(0);
					pixels_top.compact();
					pixels_top.clear();
					pixels_top = null;
				}

				if (pixels_back != null) {
					pixels_back.limit(0);
					pixels_back.compact();
					pixels_back.clear();
					pixels_back = null;
				}

				if (pixels != null) {
					pixels.limit(0);
					pixels.compact();
					pixels.clear();
					pixels = null;
				}
			} catch (Exception e) {
			}
			System.gc();
		}

		/**
		 * Recycles the old bitmap, reads only the resource's bounds to pick a sample size, then
		 * decodes as ARGB_8888. The result is resized if it is not exactly width by height, and
		 * copied if it is immutable or of another config. Returns null on any exception.
		 */
		private Bitmap LoadImage(Bitmap bmp, int width, int height, int img) {
			Bitmap bmp_return;

			if (bmp != null) {
				try {
					bmp.recycle();
				} catch (Exception e) {
				}
			}

			BitmapFactory.Options options;

			try {
				options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(getApplicationContext().getResources(), img, options);
				options.inSampleSize = getInSampleSize(options.outWidth, options.outHeight, width, height);
				options.inDither = true;
				options.inJustDecodeBounds = false;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				bmp_return = BitmapFactory.decodeResource(getApplicationContext().getResources(), img, options);

				if (bmp_return.getWidth() != width || bmp_return.getHeight() != height) {
					bmp_return = DrawUtils.getResizedBitmap(bmp_return, height, width, true);
				}

				bmp_return.prepareToDraw();

				if (!bmp_return.isMutable() || bmp_return.getConfig() != Bitmap.Config.ARGB_8888) {
					bmp_return = bmp_return.copy(Bitmap.Config.ARGB_8888, true);
				}
				return bmp_return;
			} catch (Exception e) {
				return null;
			}
		}

		/**
		 * Rebuilds all state for canvas c. The order matters: pixels_back is filled before
		 * bitmap_top is blended in, and bitmap_top is recycled once the composite exists. Both
		 * buffers hold width*height*4 bytes to match ARGB_8888.
		 */
		public void draw_new_images(Canvas c) {
			if (c != null) {
				free();
				previous_x = -1;
				previous_y = -1;
				float smallSize = 0;
				if (c.getWidth() > c.getHeight()) { // если это планшет (шире чем
													// длиннее)

					current_back_image = R.drawable.sdark_w;
					current_top_image = R.drawable.s_w;
					// Scales the design rectangle to the canvas with proportionalF, for example 70
					// * 1920 / 1200 = 112 on a 1920-wide landscape canvas.
					rectStoneCurrent.left = (int) proportionalF(1200f, c.getWidth(), rectTouchStoneW.left);
					rectStoneCurrent.right = (int) proportionalF(1200f, c.getWidth(), rectTouchStoneW.right);
					rectStoneCurrent.top = (int) proportionalF(750f, c.getHeight(), rectTouchStoneW.top);
					rectStoneCurrent.bottom = (int) proportionalF(750f, c.getHeight(), rectTouchStoneW.bottom);
				} else { // это телефон

					current_back_image = R.drawable.sdark_h;
					current_top_image = R.drawable.s_h;
					rectStoneCurrent.left = (int) proportionalF(750f, c.getWidth(), rectTouchStoneH.left);
					rectStoneCurrent.right = (int) proportionalF(750f, c.getWidth(), rectTouchStoneH.right);
					rectStoneCurrent.top = (int) proportionalF(1200f, c.getHeight(), rectTouchStoneH.top);
					rectStoneCurrent.bottom = (int) proportionalF(1200f, c.getHeight(), rectTouchStoneH.bottom);
				}

				smallSize = c.getWidth();
				bitmap_back = LoadImage(this.bitmap_back, c.getWidth(), c.getHeight(), current_back_image);

				pixels_back = ByteBuffer.allocate(c.getWidth() * c.getHeight() * 4);
				bitmap_back.copyPixelsToBuffer(pixels_back);

				bitmap_top = LoadImage(this.bitmap_top, c.getWidth(), c.getHeight(), current_top_image);

				bitmap = createOverBitmap(bitmap_back, bitmap_top);
				bitmap_top.recycle();

				pixels = ByteBuffer.allocate(c.getWidth() * c.getHeight() * 4);
				bitmap.copyPixelsToBuffer(pixels);

				c.drawBitmap(bitmap, 0, 0, null);

				if (c.getHeight() < smallSize) {
					smallSize = c.getHeight();
				}
				if (c.getHeight() > c.getWidth()) {
					isPhoneMode = true;
				} else {
					isPhoneMode = false;
				}

				// сюда надо вводить размеры bmpLocked и bmpUnlocked
				smallSize = smallSize * 0.1f;
				float newHeight = 257.0f * smallSize / 300.0f;
				
				bmpLocked = LoadImage(this.bmpLocked, (int) smallSize, (int) newHeight, R.drawable.locked);
				bmpUnlocked = LoadImage(this.bmpUnlocked, (int) smallSize, (int) newHeight, R.drawable.unlocked);

				if (isPhoneMode) {
					minX = 10;
					maxX = 10 + smallSize;
					minY = c.getHeight() * 0.05f;
					maxY = c.getHeight() * 0.05f + newHeight;

				} else {
					minX = c.getWidth() * 0.5f;
					maxX = c.getWidth() * 0.5f + smallSize;
					minY = 10;
					maxY = 10 + newHeight;
				}

				if (isDrawingEnabled) {
					c.drawBitmap(bmpUnlocked, minX, minY, null);
				} else {
					c.drawBitmap(bmpLocked, minX, minY, null);
				}
			}
		}

		/**
		 * Maps wasValue2 from a scale of wasValue1 to a scale of isValue1. Example: 605 * 1080 /
		 * 750 = 871.2. A zero wasValue1 returns wasValue2 unchanged instead of dividing by zero.
		 */
		public float proportionalF(float wasValue1, float isValue1, float wasValue2) {
			if (wasValue1 != 0) {
				return wasValue2 * isValue1 / wasValue1;
			}
			return wasValue2;
		}
	}
}
