/*
 * A Robolectric shadow for both decodeFile overloads. The one-argument form forwards with null
 * options. The two-argument form returns null when no file exists at the path, and otherwise
 * defers to ShadowBitmapFactory.
 */
package start;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;

/**
 * A phone's BitmapFactory gives no bitmap for a missing file (Robolectric's legacy one makes one
 * up, so the app's cover cache would always "hit"). Registered for every run.
 */
@Implements(BitmapFactory.class)
public class PhoneBitmapFactory extends ShadowBitmapFactory {
	@Implementation
	protected static Bitmap decodeFile(String path) {
		return decodeFile(path, null);
	}

	@Implementation
	protected static Bitmap decodeFile(String path, BitmapFactory.Options options) {
		// Only existence is checked; an existing file goes through Robolectric's decoding whatever
		// its contents.
		return new File(path).exists() ? ShadowBitmapFactory.decodeFile(path, options) : null;
	}
}
