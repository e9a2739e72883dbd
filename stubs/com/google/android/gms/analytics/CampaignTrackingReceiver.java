// Stand-in for play-services-analytics' CampaignTrackingReceiver (not served): logs the install referrer it is given.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent == null ? null : intent.getStringExtra("referrer");
        Log.i("CampaignTracking", "install referrer: " + referrer);
    }
}
