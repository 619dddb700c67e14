/*
 * Stand-in for the system's wallpaper surface. Under Robolectric a wallpaper engine is never
 * attached to a window, so the SurfaceHolder of its own never gives a Canvas. This shadow of
 * WallpaperService.Engine, registered for every run in robolectric.properties, hands each engine a
 * holder that draws into a Bitmap of the size that onSurfaceChanged reports.
 */
package wallpaperhost;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {

	private final BitmapSurfaceHolder surfaceHolder = new BitmapSurfaceHolder();

	@Implementation
	protected SurfaceHolder getSurfaceHolder() {
		return surfaceHolder;
	}

	@Implementation
	protected void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		surfaceHolder.setFixedSize(width, height);
	}

	/** What the surface shows, or null before its size is known. */
	public Bitmap getScreen() {
		return surfaceHolder.screen;
	}

	static class BitmapSurfaceHolder extends ShadowSurfaceView.FakeSurfaceHolder {

		Bitmap screen;

		@Override
		public void setFixedSize(int width, int height) {
			screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		@Override
		public Canvas lockCanvas() {
			return screen == null ? null : new Canvas(screen);
		}
	}
}
