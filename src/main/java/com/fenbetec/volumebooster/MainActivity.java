package com.fenbetec.volumebooster;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * One screen with three volume seek bars and a boost button. Volumes are persisted in the
 * "VolumeBooster" preferences.
 */
@SuppressLint({ "NewApi", "ShowToast" })
public class MainActivity extends Activity {

	// interstitial ad
	private InterstitialAd mInterstitialAd;
	// banner ad
	private AdView mAdView;

	private AudioManager audio;

	private SeekBar systemVolumeBar;
	private SeekBar mediaVolumeBar;
	private SeekBar notifyVolumeBar;

	private TextView systemProgress;
	private TextView mediaProgress;
	private TextView notifyProgress;

	private SharedPreferences mySettings;

	private Boolean boosted = false;

	// This starts at 0, so the first back press always falls outside the 5000 ms window and only
	// shows the toast.
	private long date_lastBack = 0;

	// maximum stream volumes
	private Integer mediaMax = 0;
	// These are filled in onCreate from the stream maxima. The seek bar listeners and the boost
	// step read them later.
	private Integer notifyMax = 0;
	private Integer systemMax = 0;

	// vibrator service
	private Vibrator vib = null;

	// equalizer on the global output mix, made by the first boost and reused by the next ones
	private Equalizer mEqualizer = null;

	// enhance sound by boosting all bands of the equalizer to max
	protected void boostEqualizer() {

		// get sound properties
		if (mEqualizer == null) {
			mEqualizer = new Equalizer(5, 0);
		}
		// Session 0 attaches the equalizer to the global output mix. Index 1 of
		// getBandLevelRange() is the upper bound in millibels.
		short maxBandLevelRange = mEqualizer.getBandLevelRange()[1];
		short numberOfBands = mEqualizer.getNumberOfBands();

		// set gain of each band to max
		for (short i = 0; i < numberOfBands; i++) {
			mEqualizer.setBandLevel(i, maxBandLevelRange);
		}

		// enable equalizer
		mEqualizer.setEnabled(true);
	}

	// hold back button twice before closing application
	public void onBackPressed() {
		// A second press within 5000 ms of the previous one exits. For example, presses at t=0 s
		// and t=3 s close the activity.
		if (System.currentTimeMillis() - date_lastBack < 5000) {
			super.onBackPressed();
		} else {
			Toast.makeText(this,
					"Press back button twice to exit Volume Booster.",
					Toast.LENGTH_SHORT).show();
		}
		// This is updated on every press, so each press starts a new 5-second window.
		date_lastBack = System.currentTimeMillis();
	}

	// user pressed button
	public void onBoostButtonClick(View view) {

		// vibrate
		vib.vibrate(50);

		// boost volume
		// The background thread only sleeps. All view and audio changes run on the UI thread
		// through publishProgress.
		new BoostDialogTask().execute();
	}

	// application start
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// fullscreen without title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// define layout
		setContentView(R.layout.activity_main);

		// get ads
		this.mAdView = findViewById(R.id.adView);
		// The same request object is reused for the interstitial at the end of onCreate.
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// set font
		Typeface tf = Typeface.createFromAsset(this.getAssets(),
				"fonts/calibri.ttf");
		((TextView) findViewById(R.id.textView1)).setTypeface(tf);
		((TextView) findViewById(R.id.textView2)).setTypeface(tf);
		((TextView) findViewById(R.id.textView3)).setTypeface(tf);
		this.mediaProgress = findViewById(R.id.mediaProgressView);
		this.mediaProgress.setTypeface(tf);
		((TextView) findViewById(R.id.mediaView)).setTypeface(tf);
		this.systemProgress = findViewById(R.id.systemProgressView);
		this.systemProgress.setTypeface(tf);
		((TextView) findViewById(R.id.systemView)).setTypeface(tf);
		this.notifyProgress = findViewById(R.id.noticesProgressView);
		this.notifyProgress.setTypeface(tf);
		((TextView) findViewById(R.id.noticesView)).setTypeface(tf);

		// get seekbars
		systemVolumeBar = findViewById(R.id.systemSeekBar);
		mediaVolumeBar = findViewById(R.id.mediaSeekBar);
		notifyVolumeBar = findViewById(R.id.notifySeekBar);

		// get vibrator service
		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// get last values from application
		mySettings = getSharedPreferences("VolumeBooster", MODE_PRIVATE);

		// get audio service
		this.audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// get system max volume
		systemMax = audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		// A missing preference defaults to the stream maximum, so on the first run all three
		// streams are set to full volume.
		this.systemProgress.setText(mySettings.getInt("systemVolume", systemMax)
				+ "/" + systemMax);

		// set current system volume
		audio.setStreamVolume(AudioManager.STREAM_SYSTEM,
				mySettings.getInt("systemVolume", systemMax),
				AudioManager.FLAG_PLAY_SOUND);
		// define seekbar values
		systemVolumeBar.setMax(systemMax);
		systemVolumeBar.setProgress(mySettings.getInt("systemVolume",
				systemMax));
		// The listener is attached after setProgress, so restoring the saved value does not
		// re-save it or reset boosted.
		systemVolumeBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					// fromUser is not checked. A programmatic setProgress that changes the value
					// also runs this code, writes the stream and commits the preference.
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						systemProgress.setText(progress + "/" + systemMax);

						audio.setStreamVolume(AudioManager.STREAM_SYSTEM, progress,
								AudioManager.FLAG_PLAY_SOUND);

						// new volume: not boosted
						boosted = false;

						// save volume
						SharedPreferences.Editor editor = mySettings.edit();
						editor.putBoolean("boosted", boosted);
						editor.putInt("systemVolume", progress);
						editor.commit();
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						vib.vibrate(20);
					}
				});

		// get max media audio volume
		mediaMax = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		this.mediaProgress.setText(mySettings
				.getInt("mediaVolume", mediaMax) + "/" + mediaMax);

		// set current media volume
		audio.setStreamVolume(AudioManager.STREAM_MUSIC,
				mySettings.getInt("mediaVolume", mediaMax),
				AudioManager.FLAG_PLAY_SOUND);
		// define seekbar values
		mediaVolumeBar.setMax(mediaMax);
		mediaVolumeBar.setProgress(mySettings.getInt("mediaVolume", mediaMax));
		mediaVolumeBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						mediaProgress.setText(progress + "/" + mediaMax);

						audio.setStreamVolume(AudioManager.STREAM_MUSIC,
								progress, AudioManager.FLAG_PLAY_SOUND);

						// new volume: not boosted
						boosted = false;

						// save volume
						SharedPreferences.Editor editor = mySettings.edit();
						editor.putBoolean("boosted", boosted);
						editor.putInt("mediaVolume", progress);
						editor.commit();
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						vib.vibrate(20);
					}
				});

		// get max notifications audio volume
		notifyMax = audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
		this.notifyProgress.setText(mySettings
				.getInt("notifyVolume", notifyMax) + "/" + notifyMax);

		// set current notifications volume
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
				mySettings.getInt("notifyVolume", notifyMax),
				AudioManager.FLAG_PLAY_SOUND);
		// define seekbar values
		notifyVolumeBar.setMax(notifyMax);
		notifyVolumeBar.setProgress(mySettings
				.getInt("notifyVolume", notifyMax));
		notifyVolumeBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						notifyProgress.setText(progress + "/" + notifyMax);

						audio.setStreamVolume(
								AudioManager.STREAM_NOTIFICATION, progress,
								AudioManager.FLAG_PLAY_SOUND);

						// new volume: not boosted
						boosted = false;

						// save volume
						SharedPreferences.Editor editor = mySettings.edit();
						editor.putBoolean("boosted", boosted);
						editor.putInt("notifyVolume", progress);
						editor.commit();
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						vib.vibrate(30);
					}
				});

		// get add interstitial
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		mInterstitialAd.loadAd(adRequest);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private class BoostDialogTask extends AsyncTask<Void, Integer, Integer> {

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(MainActivity.this, "",
					"Checking your hardware ...", true);
			super.onPreExecute();

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			// Step 5 matches no case, so the dialog keeps the step 4 message until onPostExecute
			// dismisses it.
			switch (values[0]) {

			case 1:
				progressDialog.setMessage("Checking your current settings ...");
				break;

			case 2:
				progressDialog.setMessage("Calibrating your audio level ...");
				break;

			// This runs here, not in doInBackground, because it updates views.
			case 3:

				// boost equalizer bands
				boostEqualizer();

				// boost system volume to max
				systemProgress.setText(String.valueOf(systemMax) + "/"
						+ String.valueOf(systemMax));
				// If the bar moves, its listener also sets the stream, clears boosted and saves
				// the new value.
				systemVolumeBar.setProgress(systemMax);
				audio.setStreamVolume(AudioManager.STREAM_SYSTEM, systemMax,
						AudioManager.FLAG_PLAY_SOUND);

				// boost media volume to max
				mediaProgress.setText(String.valueOf(mediaMax) + "/"
						+ String.valueOf(mediaMax));
				mediaVolumeBar.setProgress(mediaMax);
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, mediaMax,
						AudioManager.FLAG_PLAY_SOUND);

				// boost notifications volume to max
				notifyProgress.setText(String.valueOf(notifyMax) + "/"
						+ String.valueOf(notifyMax));
				notifyVolumeBar.setProgress(notifyMax);
				audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
						notifyMax, AudioManager.FLAG_PLAY_SOUND);

				progressDialog.setMessage("Finishing ...");
				break;

			case 4:
				progressDialog.setMessage("Your audio settings are now optimized. Enjoy!");
				break;
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {

			// step 1: check current settings
			SystemClock.sleep(200);
			publishProgress(1);

			// step 2: calibrate
			SystemClock.sleep(200);
			publishProgress(2);

			// step 3: boost equalizer and volume settings
			SystemClock.sleep(200);
			publishProgress(3);

			// step 4: optimized settings
			SystemClock.sleep(200);
			publishProgress(4);

			// step 5: done
			SystemClock.sleep(200);
			publishProgress(5);

			// wait a bit before finishing
			SystemClock.sleep(200);

			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// A rotation or finish while the task slept destroys the activity with its windows:
			// then neither the progress dialog nor the rating dialog is touched.
			if (!isDestroyed()) {
				// close dialog after optimization done
				progressDialog.dismiss();

				// With the rater's threshold of 1, the rating dialog appears after every boost until
				// the user picks the rate option. The return value is ignored.
				AppRater.app_launched(MainActivity.this);
			}

			// save boosted volume levels
			SharedPreferences.Editor editor = mySettings.edit();
			// Saving the maxima makes the next onCreate restore the boosted levels.
			editor.putInt("systemVolume", systemMax);
			editor.putInt("mediaVolume", mediaMax);
			editor.putInt("notifyVolume", notifyMax);
			editor.commit();

			// If the interstitial has not finished loading, this boost shows no ad.
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			}

		}
	}

}
