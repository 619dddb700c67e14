package org.ixnovio;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.nio.ByteBuffer;

public class DrawUtils {


    // scale bitmap to the canvas size, either stretched or keeping the aspect ratio
    public static Bitmap getResizedBitmap(Bitmap bm, int CanvasHeight, int CanvasWidth, boolean simplestretch) {
        if (bm == null)
            return null;
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = 1.0f;
        float scaleHeight = 1.0f;
        float resizedWidth = -1.0f, resizedHeight = -1.0f;
        if ((bm.getWidth() == CanvasWidth) && (bm.getHeight() == CanvasHeight))
            return bm;
        // A zero size would divide by zero below, so the bitmap is returned unscaled.
        if ((width == 0) || (height == 0) || (CanvasHeight == 0) || (CanvasWidth == 0))
            return bm;
        if (simplestretch) {
            scaleWidth = ((float) CanvasWidth) / width;
            scaleHeight = ((float) CanvasHeight) / height;
        } else {
            // Integer division truncates, e.g. a 100x50 bitmap on a 300x200 canvas gives
            // 50*300/100 = 150 <= 200, so width fills and bands go top and bottom.
            if ((height * CanvasWidth / width) <= CanvasHeight) {
                // stretch bitmap to fit CanvasWidth, upper/lower bands
                resizedWidth = CanvasWidth;
                resizedHeight = (height * CanvasWidth / width);
            } else {
                // stretch bitmap to fit CanvasHeight, left/right bands
                resizedHeight = CanvasHeight;
                resizedWidth = (width * CanvasHeight / height);
            }
            scaleWidth = resizedWidth / width;
            scaleHeight = resizedHeight / height;
        }
        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the Bitmap
        matrix.postScale(scaleWidth, scaleHeight);
        // recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        // The source bitmap is recycled only when a new one is made; the early returns, and
        // createBitmap for an identity scale of an immutable bitmap, hand back bm itself, so
        // callers must not use the argument again after a resize.
        if (resizedBitmap != bm)
            bm.recycle();
        return resizedBitmap;
    }

    public static void fillRect(int x, int y, Rect rect, int touch_size, Bitmap m)
    {
        rect.top = y - touch_size;
        rect.bottom = y+touch_size;
        rect.left = x - touch_size;
        rect.right = x + touch_size;
        // Clamping keeps the square inside the bitmap; bottom and right are inclusive, hence size
        // minus one.
        if(rect.top < 0)
            rect.top = 0;
        if(rect.bottom >= m.getHeight())
            rect.bottom = m.getHeight()-1;
        if(rect.left < 0)
            rect.left = 0;
        if(rect.right >= m.getWidth())
            rect.right = m.getWidth()-1;
    }

    // copy the 4-byte pixels inside the circle inscribed in rect from pixels_back into pixels
    public static void drawCircleUnderRect(ByteBuffer pixels, ByteBuffer pixels_back, Rect rect, int width)
    {
        // The radius comes from the height only, so a clamped rect near an edge gives an
        // off-centre, smaller circle.
        int r = (rect.bottom - rect.top)/2;
        int r2 = r*r;
        int yc = (rect.bottom - rect.top)/2 + rect.top;
        int xc = (rect.right - rect.left)/2 + rect.left;
        byte[] buffer = pixels.array();
        byte[] buffer_back = pixels_back.array();
        for(int y = rect.top; y <= rect.bottom; y++)
            for(int x = rect.left; x <= rect.right; x++)
            {
                // Strict less-than leaves the points exactly on the radius uncopied.
                if(Math.abs(y-yc)*Math.abs(y-yc) + Math.abs(x-xc)*Math.abs(x-xc) < r2)
                {
                    // Assumes 4 bytes per pixel, rows of width pixels, and array-backed buffers of
                    // identical layout.
                    int i = (y * width + x) * 4;
                    buffer[i] = buffer_back[i];
                    buffer[i+2] = buffer_back[i+2];
                    buffer[i+3] = buffer_back[i+3];
                    buffer[i+1] = buffer_back[i+1];
                }
            }
    }
}
