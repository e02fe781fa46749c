/*
 * Decoding, turning, mirroring and saving for the crop screen. decodeBitmapFromURI loads a
 * mutable, sampled-down bitmap through the content resolver of PhotoCrop.instance, so that field
 * must be set before any decode. modifyOrientation turns the bitmap upright with getRotate, flipH
 * and flipV mirror it in place, and saveBitmapPNG writes the result.
 */
package com.prinotra.android.YouFace.libapi;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.prinotra.android.YouFace.PhotoCrop;

/**
 * Decoding, turning, mirroring and saving of the photos on the crop screen.
 */
public class BitmapHelper {

	// Mutable, sampled down by powers of two while larger than width x height.
	public static Bitmap decodeBitmapFromURI(Uri uri, int width, int height) throws IOException {
		ContentResolver resolver = PhotoCrop.instance.getContentResolver();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size; its stream is then used up, so the pixels come from
		// a second stream.
		options.inJustDecodeBounds = true;
		InputStream in = resolver.openInputStream(uri);
		BitmapFactory.decodeStream(in, null, options);
		in.close();

		options.inSampleSize = 1;
		// Example: 2600 pixels wide with width 1000 gives 2600 > 1000, then 1300 > 1000, then 650,
		// so inSampleSize is 4 and the bitmap is 650 wide.
		while(options.outWidth / options.inSampleSize > width || options.outHeight / options.inSampleSize > height)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		// Mutable so that flip can call setPixels on the result.
		options.inMutable = true;
		in = resolver.openInputStream(uri);
		// decodeStream gives null when the data can't be decoded, and this method then returns
		// that null.
		Bitmap bmp = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bmp;
	}

	public static Bitmap decodeBitmapFromFile(String path, int width, int height) throws IOException {
		return decodeBitmapFromURI(Uri.fromFile(new File(path)), width, height);
	}

	// Upright by the EXIF orientation of the file at path.
	public static Bitmap modifyOrientation(Bitmap bitmap, String path) {
		int orientation;
		try {
			orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
		} catch(IOException ex) {
			return bitmap;
		}
		// Only the three plain turns change the bitmap. Mirrored orientations and unreadable EXIF
		// return it as it is, and a failed turn returns null.
		switch(orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return getRotate(bitmap, -90.0F);
		case ExifInterface.ORIENTATION_ROTATE_180:
			return getRotate(bitmap, 180.0F);
		case ExifInterface.ORIENTATION_ROTATE_270:
			return getRotate(bitmap, 90.0F);
		}
		return bitmap;
	}

	// Turned by degrees, positive counter-clockwise; null when it fails.
	public static Bitmap getRotate(Bitmap bitmap, float degrees) {
		try {
			Matrix matrix = new Matrix();
			// Negated because Matrix rotation is clockwise on screen, so -90 passed in here turns
			// the bitmap a quarter clockwise.
			matrix.postRotate(-degrees);
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch(Exception | OutOfMemoryError ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public static void flipH(Bitmap bitmap) {
		flip(bitmap, true);
	}

	public static void flipV(Bitmap bitmap) {
		flip(bitmap, false);
	}

	private static void flip(Bitmap bitmap, boolean horizontal) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Holds two int arrays of w*h pixels at once. The bitmap must be mutable for setPixels.
		int[] pixels = new int[w * h];
		int[] flipped = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for(int y = 0; y < h; y++)
			for(int x = 0; x < w; x++)
				flipped[y * w + x] = horizontal ? pixels[y * w + w - 1 - x] : pixels[(h - 1 - y) * w + x];
		bitmap.setPixels(flipped, 0, w, 0, 0, w, h);
	}

	public static void saveBitmapPNG(Bitmap bitmap, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			// PNG ignores the quality of 100. A false return becomes an IOException, and the
			// stream is closed either way.
			if(!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
				throw new IOException("Cannot write " + path);
		} finally {
			out.close();
		}
	}
}
