/*
 * Robolectric tests of AppRater's rating dialog on a freshly built MainActivity. launch() calls
 * app_launched, which must return false and leave a dialog showing. Each test then clicks one
 * dialog button and checks the VIEW intent it started and the flags kept in the "VolumeBooster"
 * preferences.
 */
package com.fenbetec.volumebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    /**
     * JUnit creates a new instance for each test method, so every test starts from its own freshly
     * set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final SharedPreferences prefs = activity.getSharedPreferences("VolumeBooster", Activity.MODE_PRIVATE);

    private Dialog launch() {
        assertFalse(AppRater.app_launched(activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void assertOpened(String uri) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    @Test
    public void rateOpensTheStorePageAndStopsTheDialog() {
        Dialog dialog = launch();
        dialog.findViewById(R.id.i_love_it).performClick();
        assertOpened("market://details?id=com.fenbetec.volumebooster");
        assertFalse(dialog.isShowing());
        assertTrue(prefs.getBoolean("dontshowagain", false));

        // Once dontshowagain is set, app_launched returns true and shows nothing, so the
        // shown-dialog count stays at the one from launch().
        assertTrue(AppRater.app_launched(activity));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void laterClosesAndEveryLaunchIsCounted() {
        // Two launches in a row both show the dialog, and launch_count reads 1 then 2. So counting
        // starts at the first launch, and Maybe later never sets dontshowagain.
        for (long count = 1; count <= 2; count++) {
            Dialog dialog = launch();
            assertEquals(count, prefs.getLong("launch_count", 0));
            dialog.findViewById(R.id.maybe_later).performClick();
            assertFalse(dialog.isShowing());
        }
        assertFalse(prefs.getBoolean("dontshowagain", false));
    }

    @Test
    public void moreAppsOpensTheSearch() {
        launch().findViewById(R.id.another_cool_app_btn).performClick();
        assertOpened("market://search?q=pub:Fenbetec Apps");
    }
}
