/*
 * STAND-IN for the CMS ad service (the ad library cannot be had). It has no ad to show: every
 * view it is asked for is null, every "is ready" or "shown" answer is false, and it never
 * handles the back key.
 */
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.view.ViewGroup;

public class CMSMain {

    public static void startCMS(boolean fromServer) {
    }

    public static ViewGroup bannerViewForActionID(Activity activity, String actionID) {
        return null;
    }

    public static ViewGroup stickyViewForActionID(Activity activity, String actionID) {
        return null;
    }

    public static void showStickeeForActionID(Activity activity, String actionID) {
    }

    public static boolean isADreadyForActionID(Activity activity, String actionID) {
        return false;
    }

    public static boolean showInterstitialForActionID(Activity activity, String actionID) {
        return false;
    }

    public static boolean showStartInterstitialForActionID(Activity activity, String actionID) {
        return false;
    }

    /** True when the service used the back key itself, as when it closes an open ad. */
    public static boolean onBackPressed() {
        return false;
    }
}
