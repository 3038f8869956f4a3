/*
 * STAND-IN for the CMS ad service's activity base class (the ad library cannot be had). It is a
 * plain Activity with the callbacks that the service would make when an ad is ready or closed.
 * The stand-in service has no ads, so it never makes them; the activities' overrides keep them.
 */
package com.kovacnicaCmsLibrary;

import android.app.Activity;

public class CMSActivity extends Activity {

    public void bannerAvaiableForActionID(String actionID) {
    }

    public void bannerUnavaibleForActionID(String actionID) {
    }

    public void stickeeAvaiableForActionID(String actionID) {
    }

    public void stickeeViewAvaiableForActionID(String actionID) {
    }

    public void fullScreenADclosedForActionID(String actionID) {
    }

    public void startInterstitialAvaiableForActionID(String actionID) {
    }
}
