/*
 * Runs one speed-change job as a bound service: onBind copies the clip settings from the intent
 * extras, and a client then gets the instance through the binder, sets a listener and calls
 * startConversion. That starts a worker thread which builds the FFmpeg arguments and blocks in the
 * native process call. Meanwhile a handler-driven runnable polls the native time counters every
 * 200 ms and reports percent, operation label and completion to the listener. The worker and the
 * poller share the state flags, and stopWorkerThread halts both.
 */
package com.talridex.speedandslowmotion;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConversionWorkService extends Service {

	private static final String TAG = MainMenu.class.getSimpleName();
	String[] Command,Command2;
	boolean mAllowRebind;
	private final IBinder mBinder = new localBinder();
	boolean isWorking = false;
	ProgressServiceListiner mListener;
	LibNativeHandler libManager = null;
	Thread worker;
	String convertDirectoryLocation = "";
	String filePath = "", fileName = "";
	String trimBegining = "00:00:00";
	String trimDuration = "00:00:05";
	String convSpeed = "2";
	String convAudio = "YES";
	/**
	 * Clip length in seconds, used as the progress denominator while speeding or slowing. The
	 * default matches the default five-second trim.
	 */
	private float trimDurationNumbered = 5;
	private int mProgressUpdateInterval = 200;
	boolean workDone = false;
	boolean isSpeeding = false;
	boolean isSlowing = false;
	boolean isConverting = false;
	private Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		if(libManager == null)
			libManager = LibNativeHandler.getInstance();
		// Created in onCreate, which runs on the main thread, so progress ticks and listener calls
		// happen on that thread.
		mHandler = new Handler();

	}
	// The service is starting, due to a call to startService()
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Resets the native handler's continue flag each time the service is started.
		libManager.shouldContinueOtherFiles = 1;
		return START_NOT_STICKY;
    }

	public class localBinder extends Binder {
		ConversionWorkService getService() {
			// Return this instance of LocalService so clients can call public
			// methods
			return ConversionWorkService.this;
		}

		public void setListener(ProgressServiceListiner listener) {
			mListener = listener;
		}
	}

	

	@Override
	public IBinder onBind(Intent intent) {
		// set values for Conversion

		if (intent != null && intent.getExtras() != null) {
			fileName = (String) intent.getExtras().get(NewVideoActivity.CONV_FILE_NAME);
			filePath = (String) intent.getExtras().get(NewVideoActivity.CONV_FILE_PATH);
			trimBegining = (String) intent.getExtras().get(NewVideoActivity.CONV_TRIM_BEGINING);
			trimDuration = (String) intent.getExtras().get(NewVideoActivity.CONV_TRIM_DURATION);
			convSpeed = (String) intent.getExtras().get(NewVideoActivity.CONV_SPEED);
			convAudio = (String) intent.getExtras().get(NewVideoActivity.CONV_AUDIO);
			convertDirectoryLocation = (String) intent.getExtras().get(NewVideoActivity.CONV_DIRECTORY_LOCATION);
			// The numeric duration extra must be present and parseable, since Float.parseFloat
			// throws on null or text. The string extras are cast without checks.
			trimDurationNumbered = Float.parseFloat((String) intent.getExtras().get(NewVideoActivity.CONV_DURATION_NUMBER));
		}
		return mBinder;
	}

	@Override
	public void onDestroy() {
		stopWorkerThread();
		isWorking = false;
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind for later binds. onRebind only calls
		// super, so the settings read in onBind stay in force.
		return true;
	}
	public boolean isWorking() {
		return isWorking;
	}
	/**
	 * For example, 1 h 2 min 3 s gives 3723.
	 */
	int convertToSeconds(int hours,int minuts,int seconds){
		return ((hours*3600)+(minuts*60)+seconds);
	}
	
	public void startProgressUpdateTask() {

		// Runs the first tick directly on the caller's thread; each tick then re-posts itself
		// through mHandler.
		mRunUpdateProgress.run();
	}

	public void stopProgressUpdatTask() {

		mHandler.removeCallbacks(mRunUpdateProgress);
	}
	Runnable mRunUpdateProgress = new Runnable() {
		@Override
		public void run() {
			try {
				libManager.updateVideoLangth();
				libManager.getProgress();
				double temp,temp2;
				if(isConverting){
					temp = convertToSeconds(libManager.hours, libManager.mins, libManager.secs);
					temp2 = convertToSeconds(libManager.current_video_hours, libManager.current_video_mins, libManager.current_video_secs);
					// During the converting stage, progress is measured against the source length
					// held in the current_video fields.
					temp = temp/temp2;
				}else{
					temp = convertToSeconds(libManager.hours, libManager.mins, libManager.secs);
					temp2 = trimDurationNumbered;
					// For example, 3 s done of a 5 s trim gives 0.6, which becomes 60 after
					// scaling. A zero duration yields infinity or NaN, which the int cast turns
					// into Integer.MAX_VALUE or 0.
					temp = temp/temp2;
				}
				
				
				temp = temp*100d;
				// mListener must be set through the binder before startConversion, because it is
				// dereferenced on every tick.
				mListener.sendProgress((int)Math.ceil(temp));
				if(workDone)mListener.workDoneListiner(true);
				if(isSpeeding)
				mListener.sendOperation("Speeding Up");
				if(isSlowing)
				mListener.sendOperation("Slowing Down");
				if(isConverting)
				mListener.sendOperation("Converting");
			} finally {

				// always reschedule, even if the update above throws an exception
				mHandler.postDelayed(mRunUpdateProgress,
						mProgressUpdateInterval);
			}
		}
	};
	public void stopWorkerThread() {
		stopProgressUpdatTask();
		// The native stop is requested only while the worker thread is still alive.
		if(worker != null && worker.isAlive())
		libManager.stopConversionThread();
		isWorking = false;

	}

	public void startConversion() {
	
		worker = new Thread(new WorkerThread());
		worker.start();
		isWorking = true;
		startProgressUpdateTask();
	}

	final class WorkerThread implements Runnable {

		int serviceId;

		@Override
		public void run() {
			Conversion();
		}
	}
	
	public void Conversion(){
	//adding date to FileName
	String NewfileName = addDatetoFileName(fileName);
	// A leading minus marks slow motion: "-4" becomes "4" and goes to slowDown with an .avi
	// output. Other values go to speedUp with an .mp4 output. convSpeed keeps the stripped value.
	if(convSpeed.startsWith("-")){
		convSpeed = convSpeed.substring(1);
		Command  = CommandsHandler.slowDown(filePath, convertDirectoryLocation + "/"+NewfileName+".avi", trimBegining, trimDuration, convSpeed, convAudio);
	 	isSlowing = true;
	 }else{
		 Command  = CommandsHandler.speedUp(filePath, convertDirectoryLocation + "/"+NewfileName+".mp4", trimBegining, trimDuration, convSpeed, convAudio);
		 isSpeeding = true;
	 }
	 
	 
	 
	if(libManager.process(Command)){
			
			isConverting = true;
			isSpeeding = false;
			isSlowing = false;
		 
			// workDone is raised only if stopWorkerThread has not cleared isWorking in the
			// meantime, so a stopped job is not reported as finished.
			if(isWorking){
				workDone = true;
			}
			isConverting = false;
	}
	isWorking = false;
	}
	
	String addDatetoFileName(String fileName){
		
		// Drops the text from the last dot on and appends the local time, so "clip.mp4" at
		// 14:05:09 becomes "clip_14_05_09". A name with no dot makes substring throw.
		fileName = fileName.substring(0,fileName.lastIndexOf("."));
		
		SimpleDateFormat formatter = new SimpleDateFormat("HH_mm_ss");
		Date date = new Date();
		String finalResult = fileName + "_" + formatter.format(date);
	
		return finalResult;
	}
}
