/*
 * Shows a progress dialog for one video speed conversion. It copies the settings from the caller's
 * map into an intent, then starts and binds ConversionWorkService with that intent. Once the
 * service connects, it registers a listener and tells the service to begin. The listener copies
 * progress and operation text into the views. On completion it unbinds and stops the service,
 * hides the abort button and shows the close, my-videos and rate-us options.
 */
package com.talridex.speedandslowmotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.HashMap;

/**
 * Handles clicks for all five buttons through one onClick, switching on the view id.
 */
public class SpeedingDialogue extends Dialog implements
        android.view.View.OnClickListener {
    public Activity activity;
    public Dialog d;
    public ImageButton abort;
    public ImageButton exit;
    public ImageButton moreAppsButton;
    public ImageButton rateUsButton;
    public ImageButton my_videos;
    ProgressBar fileConvertProgress;
    /**
     * Stays null until onServiceConnected runs, so abort and back can tell whether the service has
     * connected yet.
     */
    ConversionWorkService conversionService;
    Intent conversionServiceintent;
    TextView pecentageIndicatorText;
    TextView currentOperation;
    RelativeLayout moreAppsWrapper;
    RelativeLayout myVideosWrapper;
    RelativeLayout rateUsWrapper;
    /**
     * Set true once the listener is registered and conversion has started, and false when the
     * service disconnects.
     */
    boolean mBound;
    HashMap<String, String> speedInfo;
    /**
     * These defaults last only until onCreate, which replaces each one with the map's value, or
     * with null for a key the map lacks.
     */
    String filePath = "";
    String fileName = "";
    String trimBegining = "00:00:00.0";
    String trimDuration = "00:00:05.0";
    String trimDurationNumbered = "5";
    String convSpeed = "2";
    String convAudio = "YES";
    String convertDirectoryLocation;

    /**
     * The map is read only in onCreate, so it must already hold every conversion key when the
     * dialog is shown.
     */
    public SpeedingDialogue(Activity a, HashMap<String, String> info) {
        super(a);
        this.activity = a;
        this.speedInfo = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.speeding_dialogue);
        NativeExpressAdView mAdView = (NativeExpressAdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        fileConvertProgress = (ProgressBar) findViewById(R.id.progressBar);
        pecentageIndicatorText = (TextView) findViewById(R.id.converted_files_percentage_indicator_label);
        currentOperation = (TextView) findViewById(R.id.current_operation);
        moreAppsWrapper = (RelativeLayout) findViewById(R.id.moreapps_wrapper);
        myVideosWrapper = (RelativeLayout) findViewById(R.id.my_videos_wrapper);
        rateUsWrapper = (RelativeLayout) findViewById(R.id.rate_us_section);

        my_videos = (ImageButton) findViewById(R.id.my_videos);
        abort = (ImageButton) findViewById(R.id.abortbutton);
        exit = (ImageButton) findViewById(R.id.closebutton);
        moreAppsButton = (ImageButton) findViewById(R.id.more_apps);
        rateUsButton = (ImageButton) findViewById(R.id.rate_us);

        abort.setOnClickListener(this);
        exit.setOnClickListener(this);
        my_videos.setOnClickListener(this);
        moreAppsButton.setOnClickListener(this);
        rateUsButton.setOnClickListener(this);
        // Each setting is read under the same key that is then used to put it into the service
        // intent, so the service gets the caller's values unchanged.
        filePath = speedInfo.get(NewVideoActivity.CONV_FILE_PATH);
        fileName = speedInfo.get(NewVideoActivity.CONV_FILE_NAME);
        trimBegining = speedInfo.get(NewVideoActivity.CONV_TRIM_BEGINING);
        trimDuration = speedInfo.get(NewVideoActivity.CONV_TRIM_DURATION);
        convSpeed = speedInfo.get(NewVideoActivity.CONV_SPEED);
        convAudio = speedInfo.get(NewVideoActivity.CONV_AUDIO);
        convertDirectoryLocation = speedInfo.get(NewVideoActivity.CONV_DIRECTORY_LOCATION);
        trimDurationNumbered = speedInfo.get(NewVideoActivity.CONV_DURATION_NUMBER);
        conversionServiceintent = new Intent(activity.getBaseContext(),
                ConversionWorkService.class);
        conversionServiceintent.putExtra(NewVideoActivity.CONV_FILE_PATH, filePath);
        conversionServiceintent.putExtra(NewVideoActivity.CONV_FILE_NAME, fileName);
        conversionServiceintent.putExtra(NewVideoActivity.CONV_TRIM_BEGINING, trimBegining);
        conversionServiceintent.putExtra(NewVideoActivity.CONV_TRIM_DURATION, trimDuration);
        conversionServiceintent.putExtra(NewVideoActivity.CONV_SPEED, convSpeed);
        conversionServiceintent.putExtra(NewVideoActivity.CONV_AUDIO, convAudio);
        conversionServiceintent.putExtra(NewVideoActivity.CONV_DIRECTORY_LOCATION,
                convertDirectoryLocation);
        conversionServiceintent.putExtra(NewVideoActivity.CONV_DURATION_NUMBER,
                trimDurationNumbered);
        // Starting the service first keeps it alive apart from this binding. The bind with
        // BIND_AUTO_CREATE delivers the binder to mConnection asynchronously, and conversion
        // begins only there.
        activity.startService(conversionServiceintent);
        activity.bindService(conversionServiceintent, mConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closebutton:
                dismiss();
                break;
            case R.id.abortbutton:
                // The guard means unbind and stop only happen after the connection has been
                // delivered. Abort pressed before that just dismisses.
                if (conversionService != null) {
                    activity.unbindService(mConnection);
                    activity.stopService(conversionServiceintent);
                }
                dismiss();

                break;
            case R.id.my_videos:
                Intent myIntent = new Intent(activity, MyVideosActivity.class);
                activity.startActivity(myIntent);
                break;
            case R.id.more_apps:
                MoreAppsDialogue dd = new MoreAppsDialogue(activity);
                dd.show();
                // The layout is set after show, since the dialog's window is only set up by then,
                // and it shrinks the window to fit its content.
                dd.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                break;
            case R.id.rate_us:
                try {
                    // Tries the store app's market scheme first, then the web store page, and
                    // shows a toast only if neither link can be opened.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    try {
                        activity.startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id="
                                        + activity.getPackageName())));
                    } catch (ActivityNotFoundException anfe2) {
                        Toast.makeText(activity,
                                "You don't have any app that can open this link",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            // The cast only works if the service returns its localBinder from onBind, which is the
            // case for a binding inside the same process.
            ConversionWorkService.localBinder binder = (ConversionWorkService.localBinder) service;
            conversionService = binder.getService();
            binder.setListener(new ProgressServiceListiner() {
                @Override
                public void workDoneListiner(boolean isDone) {
                    // work is over
                    if (isDone) {

                        // The rebuilt intent names only the component and carries no extras.
                        // stopService matches by component, so it still stops the running service.
                        conversionServiceintent = new Intent(
                                activity.getBaseContext(),
                                ConversionWorkService.class);

                        // The service is destroyed only when it is both unbound and stopped, so
                        // both calls are needed.
                        activity.unbindService(mConnection);

                        activity.stopService(conversionServiceintent);
                        // The bar and label are forced to 100 whatever the last reported progress
                        // was, for example if the final update said 97.
                        fileConvertProgress.setProgress(100);
                        pecentageIndicatorText
                                .setText("100" + "%");
                        currentOperation.setText("Done");
                        abort.setVisibility(View.GONE);
                        exit.setVisibility(View.VISIBLE);
                        myVideosWrapper.setVisibility(View.VISIBLE);
                        rateUsWrapper.setVisibility(View.VISIBLE);
                        moreAppsWrapper.setVisibility(View.GONE);
                    }
                }

                @Override
                public void sendProgress(int progress) {
                    // The value goes to the bar and the label unchanged: 42 sets the bar to 42 and
                    // the label to "42%".
                    fileConvertProgress.setProgress(progress);
                    pecentageIndicatorText.setText(progress + "%");
                }

                @Override
                public void serviceStartedagain(boolean status) {

                }

                @Override
                public void sendOperation(String stat) {
                    currentOperation.setText(stat);
                }
            });

            // Conversion starts only after the listener is registered, so the first progress and
            // operation callbacks already have a receiver.
            conversionService.startConversion();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBound = false;
        }
    };

    @Override
    public void onBackPressed() {
        // back only closes the dialog while no conversion is running
        if (conversionService == null) {
            dismiss();
        } else {
            // Once the service has connected, its isWorking flag decides. While it reports true,
            // the back press is ignored and the dialog stays open.
            if (!conversionService.isWorking()) {
                dismiss();
            }
        }
    }

    @Override
    protected void onStart() {
        // Only delegates. Binding is not tied to start and stop here, because it is made once in
        // onCreate.
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
