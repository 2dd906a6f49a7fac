/*
 * Decides when to show a rating prompt and shows it, keeping its state in the "VolumeBooster"
 * preferences that also hold the saved volumes. app_launched counts calls in launch_count and
 * opens showRateDialog once the count reaches the threshold. The dialog's rate button sets
 * dontshowagain, so later calls return true at once without counting.
 */
package com.fenbetec.volumebooster;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class AppRater {

    private final static int DAYS_UNTIL_PROMPT = 0;
    /**
     * With a threshold of 1, the first counted call already prompts: a stored count of 0 plus 1
     * gives 1.
     */
    private final static int LAUNCHES_UNTIL_PROMPT = 1;

    /**
     * Returns false only when this call opened the dialog, true when the user opted out or the
     * count is still below the threshold.
     */
    public static Boolean app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("VolumeBooster", Context.MODE_PRIVATE);

        //User opted never rate: stop
        if(prefs.getBoolean("dontshowagain", false)) {
            return true;
        }

        SharedPreferences.Editor ed = prefs.edit();

        //Launch count
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        ed.putLong("launch_count", launch_count);
        ed.commit();

        //Launch count
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
                // The same editor goes to the dialog so its rate button can write dontshowagain.
                showRateDialog(context, ed);
                // init values again
                ed.putLong("date_firstlaunch", System.currentTimeMillis());
                ed.commit();
            return false;
        }

        return true;
    }

    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_dialog);

        Button OKButton = dialog.findViewById(R.id.i_love_it);
        OKButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenbetec.volumebooster")));
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        Button MayBeLaterButton = dialog.findViewById(R.id.maybe_later);
        MayBeLaterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Saves nothing, so the next call prompts again.
                dialog.dismiss();
            }
        });

        Button AnotherCoolApp = dialog.findViewById(R.id.another_cool_app_btn);
        AnotherCoolApp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog stays open behind the store page.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Fenbetec Apps")));
            }
        });

        dialog.show();
    }
}
