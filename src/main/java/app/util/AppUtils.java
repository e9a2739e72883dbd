/*
 * Wraps small platform tasks: setting up the preference store, checking connectivity, and opening
 * web or store links with a fallback.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

public class AppUtils {
    /** Makes the shared helpers ready for this activity's application (the prefs store). */
    public static void initialize(Activity activity) {
        PrefsHelper.init(activity.getApplicationContext());
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Scans every network the manager reports and returns true if any one named WIFI or MOBILE is
     * connected. Other types, such as ethernet, never count. Any exception, including one from a
     * null manager, yields false.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        boolean wifiStatus = false;
        boolean mobileNetStatus = false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager)
                    ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo[] networkInfoArray = connMgr.getAllNetworkInfo();

            for (NetworkInfo netInfo : networkInfoArray) {
                if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                    if (netInfo.isConnected())
                        wifiStatus = true;

                if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (netInfo.isConnected())
                        mobileNetStatus = true;
            }
        } catch (Exception e) {
            System.err.println(e.toString());
            return false;
        }
        return wifiStatus || mobileNetStatus;
    }

    public static void openUrl(Context context, String url) {

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        try {
            // A failed launch is only printed, so the caller gets no signal.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openPlayStore(Context context, String appId) {

        Intent intent = new Intent(Intent.ACTION_VIEW);

        try {
            intent.setData(Uri.parse("market://details?id=" + appId));
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + appId);
        }
    }
}
