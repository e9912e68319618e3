/*
 * Lets the user pick a video, choose a trim window and a signed speed step, and toggle audio.
 * Those choices are packed into a map keyed by the CONV_ constants and passed to a progress
 * dialogue. The chosen file is resolved to a path through MediaStore, its thumbnail fills the
 * select button, and its length in seconds becomes the trim bar's range. Output goes to a
 * FastAndSlow_Motion folder under external storage, created on first start.
 */
package com.talridex.speedandslowmotion;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class NewVideoActivity extends Activity {
	/**
	 * These keys name the extras that ConversionWorkService.onBind reads back, so both sides must
	 * use the same strings.
	 */
	public static final String CONV_FILE_NAME = "CONV_FILE_NAME";
	public static final String CONV_TRIM_BEGINING = "CONV_TRIM_BEGINING";
	public static final String CONV_TRIM_DURATION = "CONV_TRIM_DURATION";
	public static final String CONV_SPEED = "CONV_SPEED" ;
	public static final String CONV_AUDIO = "CONV_AUDIO";

	public static final String CONV_DIRECTORY_LOCATION = "CONV_DIRECTORY_LOCATION";
	public static final String CONV_DURATION_NUMBER = "CONV_DURATION_NUMBER";

	public static final String CONV_FILE_PATH = "CONV_FILE_PATH";
	ImageButton Exit;
	ImageButton selectVideo,start_Conversion;

	RangeSeekBar partToTrim, speedFactor;
	CheckBox noAudio;
	HashMap<String, String> speedOptions;
	File convertDirectory;
	String convertDirectoryLocation;
	String selectedVideoPath ="";
	String filePath = "";
	String fileName = "";
	/**
	 * These defaults are replaced on each start click; the text form is hours:minutes:seconds
	 * followed by a tenth.
	 */
	String trimBegining = "00:00:00.0";
	String trimDuration = "00:00:05.0";
	String convSpeed = "2";
	String convAudio = "YES";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_video);
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		
		// Start loading the ad in the background.
		adView.loadAd(adRequest);
		convertDirectory = new File(
				Environment.getExternalStorageDirectory()
				+ "/FastAndSlow_Motion");
		boolean success = true;
		if (!convertDirectory.exists()) {
			success = convertDirectory.mkdir();
		}
		// If the folder cannot be created, convertDirectoryLocation stays null.
		if (success) { 
			convertDirectoryLocation = convertDirectory.getAbsolutePath();
		}
		
		
		
		selectVideo = (ImageButton) findViewById(R.id.selectButton);
		start_Conversion = (ImageButton) findViewById(R.id.start_conv);
		Exit = (ImageButton) findViewById(R.id.exit);

		partToTrim = (RangeSeekBar) findViewById(R.id.part_to_trim);
		speedFactor = (RangeSeekBar) findViewById(R.id.speed_factor);
		noAudio = (CheckBox) findViewById(R.id.no_audio);
		speedOptions = new HashMap<String, String>();

		// Trim values are in seconds; the range 0 to 3600 holds until a picked video supplies its
		// own length.
		partToTrim.setRangeValues(0, 3600);
		partToTrim.setSelectedMinValue(0);
		partToTrim.setSelectedMaxValue(1000);
		partToTrim.setMinLabelValue("00:00");
		partToTrim.setMaxLabelValue("59:59");
		partToTrim.setIsTimer(true);
		// Negative steps slow down and positive ones speed up. Only the selected max value is read
		// as the speed, and 0 maps to factor 1 in the command builder.
		speedFactor.setRangeValues(-8, 8);
		
		speedFactor.setSelectedMaxValue(0);
		speedFactor.setMinLabelValue("Slow");
		speedFactor.setMaxLabelValue("Fast");
		selectVideo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent chooseVideoIntent = new Intent(
						Intent.ACTION_GET_CONTENT);
				chooseVideoIntent.setType("video/*");
				// Any RESULT_OK result is treated as this pick, since onActivityResult does not
				// check the request code.
				startActivityForResult(chooseVideoIntent, 1);

			}
		});
		noAudio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any value other than "YES" makes the command drop audio.
				if (noAudio.isChecked())
					convAudio = "NON";
				else
					convAudio = "YES";
			}
		});
		start_Conversion.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				trimBegining = String.valueOf(partToTrim.getSelectedMinValue());
				// For example, a minimum of 75 s becomes "00:01:15.0".
				trimBegining = secondsToTimeFormat(Integer
						.parseInt(trimBegining));

				trimDuration = secondsToTimeFormat(partToTrim.getDuration());

				convSpeed = String.valueOf(speedFactor.getSelectedMaxValue());

				if (filePath != "") {
					speedOptions.put(CONV_FILE_PATH, filePath);
					speedOptions.put(CONV_FILE_NAME, fileName);
					speedOptions.put(CONV_TRIM_BEGINING, trimBegining);
					speedOptions.put(CONV_TRIM_DURATION, trimDuration);
					speedOptions.put(CONV_SPEED, convSpeed);
					speedOptions.put(CONV_AUDIO, convAudio);
					// The plain number of seconds is sent as well, because the service divides
					// elapsed time by it to get a percentage.
					speedOptions.put(CONV_DURATION_NUMBER, "" + partToTrim.getDuration());
					speedOptions.put(CONV_DIRECTORY_LOCATION, convertDirectoryLocation);
					
					
					SpeedingDialogue progressDialog = new SpeedingDialogue(
							NewVideoActivity.this, speedOptions);
					progressDialog.show();
					progressDialog.getWindow().setLayout(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
				} else {
					Toast.makeText(NewVideoActivity.this.getBaseContext(),
							"PLEASE SELECT A VIDEO", Toast.LENGTH_LONG).show();
				}
			}
		});
		Exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent videoReturnedIntent) {
		if(resultCode == Activity.RESULT_OK){
			Uri selectedVideoUri = videoReturnedIntent.getData();

			// Resolves the content Uri to a file path through the MediaStore DATA column; the
			// result can be null, and then the current selection stays.
			selectedVideoPath = getPath(selectedVideoUri);
			if (selectedVideoPath == null) return;
			filePath = selectedVideoPath;
			
			// The name is the last path segment with its extension; the service later trims it and
			// adds a time stamp.
			fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
			Bitmap thumb_image = ThumbnailUtils.createVideoThumbnail(selectedVideoPath,MediaStore.Images.Thumbnails.MINI_KIND);
			selectVideo.setImageBitmap(thumb_image);
			
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(filePath);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // release declares IOException here; a failure is ignored because the duration has
            // already been read.
            try {
                retriever.release();
            } catch (IOException e) {
            }
            // A file without duration metadata keeps the current range.
            if (time == null) return;
            long timeInmillisec = Long.parseLong( time );
            
            // Integer division truncates, so 12,750 ms gives 12 s and the bar range ends at 12.
            long duration = timeInmillisec / 1000;
            
			partToTrim.setRangeValues(0, duration);
		}
	}
	
	
	@Override
	protected void onStart() {
	super.onStart();
	
	}

	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	protected void onPause() {
		  Log.d( "action", "pause" );
		  super.onPause();
		}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        // Returns the DATA column of the first row; null comes back only when the query yields no
        // cursor.
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if(cursor!=null)
        {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        else return null;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.new_video, menu);
		return true;
	}

	/**
	 * For example, 3725 gives hour 1, minute 2, second 5 and "01:02:05.0". Fields under 10 get a
	 * leading zero, and hours over 99 are printed in full.
	 */
	public String secondsToTimeFormat(int seconds) {
		int hour = seconds / 3600;
		int minute = (seconds % 3600) / 60;
		int second = (seconds % 3600) % 60;

		String hourString = hour < 10 ? "0" + hour : hour + "";
		String minuteString = minute < 10 ? "0" + minute : minute + "";
		String secondString = second < 10 ? "0" + second : second + "";
		String Format = hourString + ":" + minuteString + ":" + secondString
				+ ".0";
		return Format;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {

			// The settings item is consumed without any action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
