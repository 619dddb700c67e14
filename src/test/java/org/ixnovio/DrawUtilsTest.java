/*
 * Checks three DrawUtils helpers on small bitmaps and byte buffers. They cover resizing with or
 * without keeping the ratio, clamping a square around a point to a bitmap, and copying a circle of
 * pixels from one RGBA buffer into another.
 */
package org.ixnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawUtilsTest {

	static Bitmap bitmap(int width, int height) {
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	static void assertSize(int width, int height, Bitmap actual) {
		// Compares the sizes as one "WxH" string, so a failure shows both dimensions.
		assertEquals(width + "x" + height, actual.getWidth() + "x" + actual.getHeight());
	}

	@Test
	public void getResizedBitmapStretchesOrKeepsTheRatio() {
		// Arguments are height, then width.
		assertSize(30, 40, DrawUtils.getResizedBitmap(bitmap(10, 20), 40, 30, true));
		// Bands top and bottom, then left and right.
		assertSize(300, 150, DrawUtils.getResizedBitmap(bitmap(100, 50), 200, 300, false));
		// 50x100 into 300 wide by 200 high: the height limits, scale 2, giving 100x200 with bands
		// at the sides. The 100x50 above instead scales by 3 to 300x150.
		assertSize(100, 200, DrawUtils.getResizedBitmap(bitmap(50, 100), 200, 300, false));

		Bitmap same = bitmap(30, 40);
		assertSame(same, DrawUtils.getResizedBitmap(same, 40, 30, true));
		// Equal size with stretching, and a height of 0 without it, both return the input object
		// itself.
		assertSame(same, DrawUtils.getResizedBitmap(same, 0, 30, false));
		// An immutable bitmap that already has the canvas width keeps its size and stays usable.
		Bitmap fits = bitmap(30, 20).copy(Bitmap.Config.ARGB_8888, false);
		assertFalse(DrawUtils.getResizedBitmap(fits, 40, 30, false).isRecycled());
	}

	@Test
	public void fillRectClampsTheSquareInsideTheBitmap() {
		Rect rect = new Rect();
		DrawUtils.fillRect(2, 3, rect, 5, bitmap(10, 10));
		// (2, 3) with radius 5: left -3 and top -2 clamp to 0, while right 7 and bottom 8 stay.
		assertEquals(new Rect(0, 0, 7, 8), rect);
		DrawUtils.fillRect(8, 7, rect, 5, bitmap(10, 10));
		// (8, 7) with radius 5: right 13 and bottom 12 clamp to 9, which is one less than the
		// size.
		assertEquals(new Rect(3, 2, 9, 9), rect);
		DrawUtils.fillRect(5, 5, rect, 2, bitmap(10, 10));
		assertEquals(new Rect(3, 3, 7, 7), rect);
	}

	@Test
	public void drawCircleUnderRectCopiesOnlyInsideTheCircle() {
		int width = 10;
		ByteBuffer pixels = ByteBuffer.allocate(width * width * 4);
		ByteBuffer back = ByteBuffer.allocate(width * width * 4);
		for (int i = 0; i < back.capacity(); i++) {
			back.put(i, (byte) 7);
		}
		// Centre (5, 4), radius 4.
		DrawUtils.drawCircleUnderRect(pixels, back, new Rect(1, 0, 9, 8), width);

		// (7, 6) is √8 ≈ 2.8 from the centre; the other inside points are 3 away or at the centre.
		int[][] inside = { { 5, 4 }, { 2, 4 }, { 8, 4 }, { 5, 1 }, { 7, 6 } };
		// (5, 0) and (1, 4) are exactly 4 from the centre and must stay untouched, so the boundary
		// is excluded. (9, 8), (5, 9) and (0, 4) lie outside the rect.
		int[][] outside = { { 1, 0 }, { 9, 8 }, { 5, 0 }, { 1, 4 }, { 5, 9 }, { 0, 4 } };
		for (int[] p : inside) {
			for (int b = 0; b < 4; b++) {
				// Pixels are 4 bytes each, stored row by row, at offset (y * width + x) * 4 + b.
				assertEquals("inside " + p[0] + "," + p[1], 7, pixels.get((p[1] * width + p[0]) * 4 + b));
			}
		}
		for (int[] p : outside) {
			assertEquals("outside " + p[0] + "," + p[1], 0, pixels.get((p[1] * width + p[0]) * 4));
		}
	}
}
