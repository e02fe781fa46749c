/*
 * Lets the user load one photo, rotate or flip it, pick a crop shape and save the cropped region
 * as a PNG in the cache directory, then returns that file's path to the calling activity. onCreate
 * builds the views, then loads the image from the intent's data URI, from a "PhotoFile" extra, or
 * through the gallery picker, whose answer arrives in onActivityResult. Loading and saving each
 * run on an AsyncTask that shows the shared progress dialog before the work and hides it
 * afterwards. The bitmap field holds the current image: the load task sets it, the rotate handlers
 * replace it, MCropView draws it, and the save task recycles it.
 */
package com.prinotra.android.YouFace;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.makeup.makeupselfie.R;
import com.prinotra.android.YouFace.libapi.AdsMgr;
import com.prinotra.android.YouFace.libapi.BitmapHelper;
import com.prinotra.android.YouFace.libapi.Log;
import com.prinotra.android.YouFace.libapi.UriToUrl;

public class PhotoCrop extends Activity {
	/**
	 * Static handle to the most recently created instance; onCreate sets it before initViews,
	 * which needs it to build the crop view, and the async tasks use it as their Context.
	 */
	public static PhotoCrop instance = null;

	/**
	 * Image shown in cropView; null until the load task delivers a bitmap.
	 */
	private Bitmap bitmap = null;
	private MCropView cropView = null;
	/**
	 * One fixed cache file that every save writes, so each crop overwrites the last one; this path
	 * is returned in the "FilePath" result extra.
	 */
	private String    tempPath = null;
	
	private ProgressDialog progressDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.photo_crop);
		instance = this;
		
		tempPath = getCacheDir() + "/TempCrop";
		
		initViews();
		
		try {
			boolean selectPhoto = false;
			
			Intent intent = getIntent(); 
			
			// Only an "EditTool" extra equal to "1" shows the vEditTool panel; any other value, or
			// no extra, leaves that view as the layout defines it.
			String  editTool = intent.getStringExtra("EditTool");
			if(editTool!=null && editTool.equals("1"))
				instance.findViewById(R.id.vEditTool).setVisibility(View.VISIBLE);
			
			// Sources are tried in order: the intent's data URI first, then a "PhotoFile" path
			// extra, and the gallery picker only when both are absent.
			Uri fileURI = intent.getData();
			if(fileURI!=null)
				addNewPhoto(fileURI, null);
			else {
				String photoFile = intent.getStringExtra("PhotoFile");
				if(photoFile!=null) {
					addNewPhoto(null, photoFile);
				}else
					selectPhoto = true;
			}
			
			if( selectPhoto){
				Intent  pickIntent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Request code 3010 must match the check in onActivityResult, or the picked image
				// is ignored.
				startActivityForResult(pickIntent, 3010);
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void initViews() {

		// Relies on the static instance, which onCreate assigns before calling this method.
		cropView = new MCropView(PhotoCrop.instance);
		
		ViewGroup photoLayout = (ViewGroup) findViewById(R.id.vPhotoLayout);
		RelativeLayout.LayoutParams  params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		photoLayout.addView(cropView, params);

		ViewGroup backBtn = (ViewGroup) findViewById(R.id.vBack);
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Every crop-shape button works the same way: reset the button kept in cropView's tag to
		// the normal background, highlight itself, store itself as the tag, then set its crop mode
		// (0 to 4 in the order below).
		final Button cropXY = (Button) findViewById(R.id.btCropXY);
		cropXY.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Button curButton = (Button) cropView.getTag();
				if(curButton!=null)
					curButton.setBackgroundResource(R.drawable.btn_menu_state);
				
				cropXY.setBackgroundResource(R.drawable.btn_pressed);
				cropView.setTag(cropXY);

				cropView.setCropMode(0);
			}
		});
		
		final Button crop00 = (Button) findViewById(R.id.btCrop00);
		crop00.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Button curButton = (Button) cropView.getTag();
				if(curButton!=null)
					curButton.setBackgroundResource(R.drawable.btn_menu_state);
				
				crop00.setBackgroundResource(R.drawable.btn_pressed);
				cropView.setTag(crop00);

				cropView.setCropMode(1);
			}
		});
		// crop00 (mode 1) starts as the tagged button so that the first selection resets it; its
		// background is not changed here.
		cropView.setTag(crop00);
		
		final Button crop11 = (Button) findViewById(R.id.btCrop11);
		crop11.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Button curButton = (Button) cropView.getTag();
				if(curButton!=null)
					curButton.setBackgroundResource(R.drawable.btn_menu_state);
				
				crop11.setBackgroundResource(R.drawable.btn_pressed);
				cropView.setTag(crop11);

				cropView.setCropMode(2);
			}
		});
		
		final Button crop34 = (Button) findViewById(R.id.btCrop34);
		crop34.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Button curButton = (Button) cropView.getTag();
				if(curButton!=null)
					curButton.setBackgroundResource(R.drawable.btn_menu_state);
				
				crop34.setBackgroundResource(R.drawable.btn_pressed);
				cropView.setTag(crop34);

				cropView.setCropMode(3);
			}
		});
		
		final Button crop46 = (Button) findViewById(R.id.btCrop46);
		crop46.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Button curButton = (Button) cropView.getTag();
				if(curButton!=null)
					curButton.setBackgroundResource(R.drawable.btn_menu_state);
				
				crop46.setBackgroundResource(R.drawable.btn_pressed);
				cropView.setTag(crop46);

				cropView.setCropMode(4);
			}
		});
		
		final ImageButton btRotL = (ImageButton) findViewById(R.id.btRotL);
		btRotL.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rotation makes a new bitmap; only when that succeeds is the old one recycled and
				// the new one passed to the view, so a failed rotation keeps the current image.
				Bitmap bmp = BitmapHelper.getRotate(bitmap, 90.0F);
				if(bmp!=null) {
					if(bitmap!=null) bitmap.recycle();
					bitmap = bmp;
					cropView.setBitmap(bitmap);
				}
			}
		});
		
		final ImageButton btRotR = (ImageButton) findViewById(R.id.btRotR);
		btRotR.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same as left rotation but with -90 degrees.
				Bitmap bmp = BitmapHelper.getRotate(bitmap, -90.0F);
				if(bmp!=null) {
					if(bitmap!=null) bitmap.recycle();
					bitmap = bmp;
					cropView.setBitmap(bitmap);					
				}
			}
		});
		
		final ImageButton btFlipH = (ImageButton) findViewById(R.id.btFlipH);
		btFlipH.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The return value is ignored and no new bitmap is passed to setBitmap; the view
				// is only redrawn.
				BitmapHelper.flipH(bitmap);
				cropView.invalidate();
			}
		});
		
		final ImageButton btFlipV = (ImageButton) findViewById(R.id.btFlipV);
		btFlipV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BitmapHelper.flipV(bitmap);
				cropView.invalidate();
			}
		});
		
		final Button btCrop = (Button) findViewById(R.id.btCrop);
		btCrop.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null rectangle makes the save task write the whole bitmap uncropped.
				Rect  rect = cropView.getCropRect();
				doSaveCropBitmap(bitmap, rect);
			}
		});
	}
	
	
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
	protected void onResume() {
		super.onResume();
		
		Log.d("PhotoCrop", "## onResume().....");
    	// Runs on every resume, including the return from the gallery picker.
    	AdsMgr.showAdsInsters(instance);
	}
    @Override
    protected void  onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
    	super.onActivityResult(requestCode, resultCode, resultIntent);

    	// Any result other than RESULT_OK, such as cancelling the picker, closes this activity
    	// because there is no image to crop.
    	if(requestCode==3010) {
    		if(resultCode==Activity.RESULT_OK) {
    			
    			Uri fileURI = resultIntent.getData();
    			addNewPhoto(fileURI, null);
    		}
    		else
    			finish();
    	}
    }
	
 // Checking onTouch event occurrence
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity go to the crop view first; the return value comes from
		// the default handler.
		cropView.handleTouch(event);
		
		return super.onTouchEvent(event);
	}
	
	public void  addNewPhoto(final Uri fileURI, final String photoFile) {
		
		Log.d("PhotoCrop", "# addNewPhoto  fileURI = " + fileURI);

		// doInBackground delegates to loadBitmap off the UI thread, and onPostExecute delegates to
		// showResult on it.
		new  AsyncTask<Void, Void, Bitmap>(){

			protected Bitmap loadBitmap(Void... params){
				Bitmap bmp = null;

				try{
					// Decodes from the URI when one is given, otherwise from the file path. A path
					// is then found, through UriToUrl for URIs, and passed with the bitmap to
					// modifyOrientation. That step is skipped when no path is found. Any exception
					// gives null.
					if(fileURI!=null) bmp = BitmapHelper.decodeBitmapFromURI(fileURI, 1200, 1500);
					else              bmp = BitmapHelper.decodeBitmapFromFile(photoFile, 1200, 1500);

					String path = null;
					if(fileURI!=null) {
						path = UriToUrl.get(instance, fileURI);
					} else {
						path = photoFile;
					}
					if(path!=null)
						bmp = BitmapHelper.modifyOrientation(bmp, path);
				}
				catch(Exception ex){
					ex.printStackTrace();
					bmp = null;
				}
				return bmp;
			}

			protected  void showResult(Bitmap bmp){
				super.onPostExecute(bmp);
				hideProgress();

				// A null bitmap, from a failed decode, shows an error toast and closes the
				// activity.
				if( bmp!=null ) {
					bitmap = bmp;
					cropView.setBitmap(bitmap);	
				}
	    		else {
					Toast.makeText(instance, "Error occurred!", Toast.LENGTH_LONG).show(); 
	    			finish();
	    		}
			}

			//---- Override AsyncTask API ------------------------
			@Override
			protected  void  onPreExecute(){
				super.onPreExecute();

				showProgress("Loading...  ");
			}

			@Override
			protected Bitmap doInBackground(Void... params) {
				return loadBitmap(params);
			}

			@Override
			protected  void onPostExecute(Bitmap bmp){
				showResult(bmp);
			}
		}.execute();
	}
	
	public void doSaveCropBitmap(final Bitmap srcBitmap, final Rect  rect) {
		Log.d("PhotoCrop", "# doSaveCropBitmap...");
		new  AsyncTask<Void, Void, Boolean>(){

			protected  Boolean saveBitmap(Void... params){
				Boolean  result = false;
				try{
					// With a rectangle, the region is copied to a new bitmap, saved and the copy
					// recycled; without one, the source is saved whole. result becomes true only
					// if no exception was thrown.
					if(rect!=null) {
						Bitmap cropBmp = cropBitmap(srcBitmap, rect);
						BitmapHelper.saveBitmapPNG(cropBmp, tempPath);
						cropBmp.recycle();
					} else 
						BitmapHelper.saveBitmapPNG(srcBitmap, tempPath);
					
					result = true;
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
				return result;
			}

			protected  void onSaved(Boolean result){
	    		super.onPostExecute(result);
	    		hideProgress();
	    		
				// The view is hidden before the source is recycled so it does not draw a recycled
				// bitmap; the source is recycled whether or not saving worked.
				cropView.setVisibility(View.GONE);
				srcBitmap.recycle();

	    		// On success the cache path goes back as "FilePath" with RESULT_OK; on failure no
	    		// result is set. The activity finishes either way.
	    		if( result ) {
	    			Intent intent = new Intent();
					intent.putExtra("FilePath", tempPath);
					setResult(Activity.RESULT_OK, intent);
	    		}
	    		else
					Toast.makeText(instance, "Error occurred!", Toast.LENGTH_LONG).show(); 
	    		finish();
			}

			//---- Override AsyncTask API ------------------------
			@Override
			protected  void  onPreExecute(){
				super.onPreExecute();

				showProgress("Loading...  ");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				return saveBitmap(params);
			}

			@Override
			protected  void onPostExecute(Boolean result){
				onSaved(result);
			}
		}.execute();
	}

	/**
	 * Makes a bitmap the size of rect with the source's config and draws rect into it. Equal-size
	 * source and target rectangles give a one-to-one copy; for example, rect (100,50)-(400,450)
	 * yields a 300x400 bitmap. Returns null if creating the bitmap throws.
	 */
	public Bitmap cropBitmap(Bitmap bitmap, Rect rect){
		Bitmap bmp = null; 
	    try {  
	        int  width  = rect.width();  
	        int  height = rect.height();  
	        bmp = Bitmap.createBitmap(width, height, bitmap.getConfig());  
	        Canvas canvas = new Canvas(bmp);  

	        canvas.drawBitmap(bitmap, rect, new Rect(0, 0, width, height), null);  
	    } catch(OutOfMemoryError ex) {  
	        ex.printStackTrace();  
	    } catch (Exception e) {     
	        e.printStackTrace();  
	    } 
	    return bmp;
	}
	
	/**
	 * Creates the dialog on first use, indeterminate and not cancelable, and reuses it until
	 * hideProgress clears it; a second call before hiding only changes the message.
	 */
	public void showProgress(String  text) {
		if(progressDialog==null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(text);
		progressDialog.show();
	}
	/**
	 * Dismisses and drops the dialog so the next showProgress builds a new one; with no dialog,
	 * the call only sets the field to null.
	 */
	public void  hideProgress() {
		if(progressDialog!=null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
}
