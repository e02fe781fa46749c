/*
 * Follows the whole path from the launcher screen through cropping. It clicks btPhoto, builds
 * PhotoCrop from the intent AppMain started, and answers the crop screen's picker with a file URI
 * to PhotoCropTest's 200x100 photo. It then presses btCrop and hands the crop's result back to
 * AppMain.
 */
package com.prinotra.android.YouFace;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.makeup.makeupselfie.R;

@RunWith(RobolectricTestRunner.class)
public class AppMainTest {

	@Test
	public void launcherOpensCropScreenAndShowsTheCrop() throws Exception {
		// Background work runs inline; the main looper is idled below so the results reach the
		// activities.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.makeup.makeupselfie");
		AppMain main = (AppMain) Robolectric.buildActivity(AppMain.class, launch).setup().get();

		main.findViewById(R.id.btPhoto).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(PhotoCrop.class.getName(), started.intent.getComponent().getClassName());

		PhotoCrop crop = Robolectric.buildActivity(PhotoCrop.class, started.intent).setup().get();
		// The EditTool extra set by AppMain makes vEditTool visible.
		assertEquals(View.VISIBLE, crop.findViewById(R.id.vEditTool).getVisibility());
		// With no photo in the intent, PhotoCrop has opened a picker; it is answered with the test
		// photo.
		ShadowActivity.IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
		shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent(null, Uri.fromFile(PhotoCropTest.writePhoto("photo.png"))));
		shadowOf(Looper.getMainLooper()).idle();
		crop.findViewById(R.id.btCrop).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Delivered as if PhotoCrop had finished. A width of 200 means the whole photo came back
		// uncropped.
		shadowOf(main).receiveResult(started.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) main.findViewById(R.id.ivPhoto)).getDrawable();
		assertEquals(200, shown.getBitmap().getWidth());
	}
}
