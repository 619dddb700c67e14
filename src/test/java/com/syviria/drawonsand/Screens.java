package com.syviria.drawonsand;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test: starts the app as the system would, with Robolectric as its host, on a 1080x1920
 * portrait phone, and writes a PNG of each screen to target/screens/. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class Screens {

	@Test
	public void writeScreens() throws Exception {
		File dir = new File("target/screens");
		dir.mkdirs();
		write(screenOf(MainAppActivityTest.launch()), new File(dir, "start.png"));
		write(screenOf(PrefsTest.openSettings()), new File(dir, "settings.png"));
		write(new LWPTest().attach(1080, 1920), new File(dir, "wallpaper.png"));
	}

	static Bitmap screenOf(Activity activity) {
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		return screen;
	}

	static void write(Bitmap screen, File file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + file);
	}
}
