/*
 * Shares a plain-text line ending in the app's store link, built from the package name, through
 * the system chooser so that the user picks where it goes.
 */
package ag.yts.app.syneapp.utils;

import android.app.Activity;
import android.content.Intent;

public class DialogUtils {

    /**
     * Opens the system's share chooser with the app's store link.
     */
    public static void shareApp(Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Find movies with this app: https://play.google.com/store/apps/details?id="
                        + activity.getPackageName());
        activity.startActivity(Intent.createChooser(share, "Share the app"));
    }
}
