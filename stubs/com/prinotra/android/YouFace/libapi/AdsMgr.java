/*
 * The activity argument is ignored.
 */
package com.prinotra.android.YouFace.libapi;

import android.app.Activity;

/**
 * Stand-in for the interstitial ad service, which is not rebuilt here: it shows no ad.
 */
public class AdsMgr {
	public static void showAdsInsters(Activity activity) {
	}
}
