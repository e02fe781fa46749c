/*
 * Drives PhotoCrop under Robolectric. Each test builds the activity from an intent carrying a
 * PhotoFile path, a data URI or nothing, then acts on its buttons or sends touches. clickCrop then
 * presses btCrop and decodes the PNG named by the result's FilePath. The test photo is 200x100
 * with a different colour in each quadrant, so the saved size and two opposite corner pixels show
 * which part was kept and how it was turned.
 */
package com.prinotra.android.YouFace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.makeup.makeupselfie.R;
import com.prinotra.android.YouFace.libapi.BitmapHelper;

@RunWith(RobolectricTestRunner.class)
public class PhotoCropTest {
	private static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE, YELLOW = Color.YELLOW;

	// A 200x100 PNG: red, green on top, blue, yellow below.
	static File writePhoto(String name) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		int[] colors = { RED, GREEN, BLUE, YELLOW };
		Paint paint = new Paint();
		for(int i = 0; i < 4; i++) {
			paint.setColor(colors[i]);
			// Quadrant i starts at x = i % 2 * 100 and y = i / 2 * 50, so quadrant 2 is blue at
			// (0,50)-(100,100).
			canvas.drawRect(i % 2 * 100, i / 2 * 50, i % 2 * 100 + 100, i / 2 * 50 + 50, paint);
		}
		return savePhoto(bmp, name);
	}

	private static File savePhoto(Bitmap bmp, String name) throws Exception {
		// Written with BitmapHelper.saveBitmapPNG into the cache directory, so the screen reads
		// the same kind of file it saves.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		BitmapHelper.saveBitmapPNG(bmp, file.getPath());
		return file;
	}

	@Before
	public void runTasksInPlace() {
		// The tasks' background work runs at once; their results arrive on the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private PhotoCrop start(Intent intent) {
		// setup takes the activity through create, start and resume, so loading has begun when it
		// returns.
		return Robolectric.buildActivity(PhotoCrop.class, intent).setup().get();
	}

	private PhotoCrop startWithPhoto() throws Exception {
		return start(new Intent().putExtra("EditTool", "1").putExtra("PhotoFile", writePhoto("photo.png").getPath()));
	}

	private Bitmap clickCrop(PhotoCrop activity) {
		activity.findViewById(R.id.btCrop).performClick();
		// Idling lets the crop's result reach the main thread before the result code and finishing
		// are checked.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertTrue(activity.isFinishing());
		return BitmapFactory.decodeFile(shadow.getResultIntent().getStringExtra("FilePath"));
	}

	private void assertCrop(Bitmap bmp, int width, int height, int topLeft, int bottomRight) {
		assertEquals(width, bmp.getWidth());
		assertEquals(height, bmp.getHeight());
		assertEquals(topLeft, bmp.getPixel(0, 0));
		assertEquals(bottomRight, bmp.getPixel(width - 1, height - 1));
	}

	@Test
	public void photoFileLoadsAndFullModeSavesWholePhoto() throws Exception {
		assertCrop(clickCrop(startWithPhoto()), 200, 100, RED, YELLOW);
	}

	@Test
	public void dataUriLoadsAndFixedModeSavesCentredFrame() throws Exception {
		PhotoCrop activity = start(new Intent(null, Uri.fromFile(writePhoto("uri.png"))));
		activity.findViewById(R.id.btCrop11).performClick();
		// The 1:1 frame on 200x100 is (50,0)-(150,100): red at its top-left and yellow at its
		// bottom-right.
		assertCrop(clickCrop(activity), 100, 100, RED, YELLOW);
	}

	@Test
	public void largePhotoIsSampledDownAndUndecodableFileCloses() throws Exception {
		File file = savePhoto(Bitmap.createBitmap(2600, 10, Bitmap.Config.ARGB_8888), "big.png");
		// 650 is 2600 sampled down by 4.
		assertEquals(650, clickCrop(start(new Intent().putExtra("PhotoFile", file.getPath()))).getWidth());

		// Truncating the file to zero bytes makes it undecodable, which shows the toast and closes
		// the screen.
		new FileOutputStream(file).close();
		PhotoCrop activity = start(new Intent().putExtra("PhotoFile", file.getPath()));
		assertEquals("Error occurred!", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noSourceOpensPickerThatClosesOnCancel() {
		PhotoCrop activity = start(new Intent());
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		assertEquals(3010, pick.requestCode);
		// A cancel with no data finishes the activity.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}

	// A touch at the bitmap point (x, y), sent through the window as the screen does.
	private void touch(PhotoCrop activity, int action, float x, float y) {
		// The first child of vPhotoLayout is the view whose fit is mirrored below.
		View view = ((ViewGroup) activity.findViewById(R.id.vPhotoLayout)).getChildAt(0);
		int[] location = new int[2];
		view.getLocationInWindow(location);
		// Runs MCropView's fit backwards for a 200x100 photo, from a bitmap point to a window
		// point, which handleTouch turns back.
		float scale = Math.min(view.getWidth() / 200F, view.getHeight() / 100F);
		float left = location[0] + (view.getWidth() - 200 * scale) / 2;
		float top = location[1] + (view.getHeight() - 100 * scale) / 2;
		long now = SystemClock.uptimeMillis();
		// Sent to the activity rather than the view, so it reaches the crop view the way a screen
		// touch does.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, left + x * scale, top + y * scale, 0));
	}

	@Test
	public void dragMovesFrameAndCornerResizesItInRatio() throws Exception {
		PhotoCrop activity = startWithPhoto();
		activity.findViewById(R.id.btCrop11).performClick();
		// The 1:1 frame (50,0)-(150,100) moves right until it meets the photo's edge.
		touch(activity, MotionEvent.ACTION_DOWN, 100, 50);
		touch(activity, MotionEvent.ACTION_MOVE, 190, 50);
		touch(activity, MotionEvent.ACTION_UP, 190, 50);
		// Its bottom-right corner, dragged to (180,75), leaves a square of 75.
		touch(activity, MotionEvent.ACTION_DOWN, 200, 100);
		touch(activity, MotionEvent.ACTION_MOVE, 180, 75);
		touch(activity, MotionEvent.ACTION_UP, 180, 75);
		assertCrop(clickCrop(activity), 75, 75, GREEN, YELLOW);
	}

	@Test
	public void rotateAndFlipChangeSavedPixels() throws Exception {
		int[] buttons = { R.id.btRotL, R.id.btRotR, R.id.btFlipH, R.id.btFlipV };
		// A left turn puts the top-right green at the top-left and the bottom-left blue at the
		// bottom-right; a right turn swaps them. The flips keep 200x100 with the same two pairs.
		int[][] expected = { { 100, 200, GREEN, BLUE }, { 100, 200, BLUE, GREEN },
				{ 200, 100, GREEN, BLUE }, { 200, 100, BLUE, GREEN } };
		for(int i = 0; i < buttons.length; i++) {
			// A fresh activity for each button, so the transforms never stack.
			PhotoCrop activity = startWithPhoto();
			activity.findViewById(buttons[i]).performClick();
			int[] e = expected[i];
			assertCrop(clickCrop(activity), e[0], e[1], e[2], e[3]);
		}
	}

	@Test
	public void backCloses() throws Exception {
		PhotoCrop activity = startWithPhoto();
		activity.findViewById(R.id.vBack).performClick();
		assertTrue(activity.isFinishing());
	}
}
