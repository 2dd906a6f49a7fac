/*
 * Robolectric tests of MainActivity's three volume bars, for the system, music and notification
 * streams. Each test seeds the shared "VolumeBooster" preferences, builds the activity and drives
 * a bar, the boost button or the back key. It then checks that the AudioManager stream, the bar,
 * its label, the saved preference and the vibrator all agree. The boost tests run AsyncTask work
 * directly on the test thread, so the task's completion waits until the main looper is idled.
 */
package com.fenbetec.volumebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * STREAMS, KEYS, BARS and LABELS are parallel arrays: index 0 is the system stream, 1 music
     * and 2 notifications, and every loop over i uses the same index into all four.
     */
    private static final int[] STREAMS = {
            AudioManager.STREAM_SYSTEM, AudioManager.STREAM_MUSIC, AudioManager.STREAM_NOTIFICATION };
    private static final String[] KEYS = { "systemVolume", "mediaVolume", "notifyVolume" };
    private static final int[] BARS = { R.id.systemSeekBar, R.id.mediaSeekBar, R.id.notifySeekBar };
    private static final int[] LABELS = {
            R.id.systemProgressView, R.id.mediaProgressView, R.id.noticesProgressView };

    private MainActivity activity;

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("VolumeBooster", Context.MODE_PRIVATE);
    }

    private AudioManager audio() {
        return (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    private int max(int i) {
        return audio().getStreamMaxVolume(STREAMS[i]);
    }

    /** Stream i, its bar and its "n/max" label all show volume. */
    private void assertVolume(int i, int volume) {
        assertEquals(volume, audio().getStreamVolume(STREAMS[i]));
        SeekBar bar = activity.findViewById(BARS[i]);
        assertEquals(max(i), bar.getMax());
        assertEquals(volume, bar.getProgress());
        assertEquals(volume + "/" + max(i), ((TextView) activity.findViewById(LABELS[i])).getText().toString());
    }

    /**
     * Reads the duration the shadow vibrator recorded for the latest vibrate call, so each check
     * sees only the most recent vibration.
     */
    private long vibrated() {
        return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    @Test
    public void firstStartOpensFullScreenAtEveryMaximum() {
        start();
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        for (int i = 0; i < 3; i++) {
            // A maximum above 3 keeps the values 1 to 3 used by the other tests inside each bar's
            // range and below its maximum, so restoring or boosting them is a visible change.
            assertTrue(max(i) > 3);
            assertVolume(i, max(i));
        }
    }

    @Test
    public void startRestoresTheSavedVolumes() {
        prefs().edit().putInt("systemVolume", 1).putInt("mediaVolume", 2).putInt("notifyVolume", 3).commit();
        start();
        for (int i = 0; i < 3; i++) {
            // Stream i was saved as i + 1, so the labels read 1/max for system, 2/max for music
            // and 3/max for notifications.
            assertVolume(i, i + 1);
        }
    }

    @Test
    public void movingABarSetsItsStreamAndSavesIt() {
        start();
        long[] release = { 20, 20, 30 };
        for (int i = 0; i < 3; i++) {
            // Setting boosted back to true before every move lets the check below prove that
            // moving a bar clears it.
            prefs().edit().putBoolean("boosted", true).commit();
            SeekBar bar = activity.findViewById(BARS[i]);
            bar.setProgress(i + 1);
            assertVolume(i, i + 1);
            assertEquals(i + 1, prefs().getInt(KEYS[i], -1));
            assertFalse(prefs().getBoolean("boosted", true));
            // setProgress does not end a touch, so the stop callback is called by hand to get the
            // release vibration: 20 ms for the system and music bars, 30 ms for notifications.
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            assertEquals(release[i], vibrated());
        }
    }

    @Test
    public void boostRaisesEverythingToTheMaximumThenAsksForARating() {
        prefs().edit().putInt("systemVolume", 1).putInt("mediaVolume", 1).putInt("notifyVolume", 1).commit();
        start();
        // With this executor the background work runs at once during the click, while the
        // completion is posted to the main looper and runs only at the idle below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        activity.findViewById(R.id.boostButton).performClick();
        assertEquals(50, vibrated());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Idling delivers the posted completion, which closes the progress dialog and opens the
        // rating dialog.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(progress.isShowing());
        for (int i = 0; i < 3; i++) {
            assertVolume(i, max(i));
            assertEquals(max(i), prefs().getInt(KEYS[i], -1));
        }
        Dialog rating = ShadowDialog.getLatestDialog();
        assertNotSame(progress, rating);
        assertTrue(rating.isShowing());
        assertNotNull(rating.findViewById(R.id.i_love_it));
    }

    @Test
    public void boostEndingAfterARotationOpensNoDialogOnTheOldScreen() {
        prefs().edit().putInt("systemVolume", 1).putInt("mediaVolume", 1).putInt("notifyVolume", 1).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        activity.findViewById(R.id.boostButton).performClick();
        // The activity is replaced while the boost's completion is still queued, so that
        // completion runs after the old screen is gone.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        // Only the progress dialog was ever shown, so no rating dialog opened for the old screen,
        // yet the maximum volumes were still saved.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        for (int i = 0; i < 3; i++) {
            assertEquals(max(i), prefs().getInt(KEYS[i], -1));
        }
    }

    @Test
    public void secondBackPressWithinFiveSecondsCloses() {
        start();
        // The first press only shows the toast and leaves the activity running; the second press
        // right after it finishes it.
        activity.onBackPressed();
        assertEquals("Press back button twice to exit Volume Booster.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
