/*
 * Opens PhotoCrop for a result when btPhoto is clicked. When that result comes back with
 * RESULT_OK, decodes the file named by its FilePath extra into ivPhoto. Request code 1 links the
 * two methods.
 */
package com.prinotra.android.YouFace;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.makeup.makeupselfie.R;

/**
 * The start: opens the crop screen and shows the cropped photo.
 */
public class AppMain extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_main);
		findViewById(R.id.btPhoto).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppMain.this, PhotoCrop.class);
				intent.putExtra("EditTool", "1");
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);

		// Any other request code, or a cancel, leaves the old image in place. A file that can't be
		// decoded gives null, which empties the view.
		if(requestCode==1 && resultCode==Activity.RESULT_OK)
			((ImageView) findViewById(R.id.ivPhoto)).setImageBitmap(
					BitmapFactory.decodeFile(resultIntent.getStringExtra("FilePath")));
	}
}
