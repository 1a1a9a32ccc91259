// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves: it loads no ads and
// calls no network; it only lets the app's code run.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
