package com.prirara.launchpad.utilities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/* Orientation class will records the screen orientation. Like Portrait / Landscape
 */

public class Orientation {

    ///-----------------------Lock to Portrait-----------------------------///

    public static void disableRotationPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /* getOrientation method will return the current screen orientation(landscape/portrait). */
    public static String getOrientation(Activity activity) {
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return ("PORTRAIT");
        } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return ("LANDSCAPE");
        } else {
            return null;
        }
    }

    /* disableRotation method reads the current orientation without changing it. */
    public static void disableRotation(Activity activity) {

        int rotation = activity.getResources().getConfiguration().orientation;

        int orientation = activity.getWindowManager().getDefaultDisplay().getOrientation();
    }

    // enableRotation method will unlock the orientation of the activity.
    public static void enableRotation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    public static void disableRotationLandScape(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }
}
