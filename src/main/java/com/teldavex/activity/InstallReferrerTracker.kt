package com.teldavex.activity

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.RemoteException
import android.util.Log

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails

/** Đọc nguồn cài của app bằng client referrer, bỏ qua nếu đã kiểm tra trước đó */
private fun startReferrerClient(activity: MainActivity) {
    val prefs = activity.getPreferences(Context.MODE_PRIVATE)
    val checkedInstallReferrer = prefs.getBoolean("checkedInstallReferrer", false)
    // The flag lives in this activity's own preferences, so the check runs once per install of
    // that store.
    if (checkedInstallReferrer) return

    val referrerClient = InstallReferrerClient.newBuilder(activity).build()
    activity.executor.execute { onReferrerClientReady(activity, referrerClient) }
}

/** Chạy trên executor: kết nối client referrer */
private fun onReferrerClientReady(activity: MainActivity, referrerClient: InstallReferrerClient) {
    connectReferrerClient(activity, referrerClient)
}

/** Kết nối client referrer, gửi referrer url rồi đánh dấu đã kiểm tra */
private fun connectReferrerClient(activity: MainActivity, referrerClient: InstallReferrerClient) {
    referrerClient.startConnection(object : InstallReferrerStateListener {
        override fun onInstallReferrerSetupFinished(responseCode: Int) {
            // Any other code leaves the flag unset, so the check runs again on the next call; the
            // connection is ended either way.
            if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                val details: ReferrerDetails = try {
                    referrerClient.installReferrer
                } catch (e: RemoteException) {
                    e.printStackTrace()
                    // Returns before marking as checked, so a failed read is retried later.
                    referrerClient.endConnection()
                    return
                }

                val referrerUrl = details.installReferrer
                Log.d("AppDebug", " Url " + referrerUrl)
                postReferrerUrl(activity, referrerUrl)

                // The flag is saved only after the URL is posted, so it is posted at most once per
                // successful read.
                activity.getPreferences(Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("checkedInstallReferrer", true)
                    .apply()
                referrerClient.endConnection()
            } else referrerClient.endConnection()
        }

        override fun onInstallReferrerServiceDisconnected() {
        }
    })
}

object InstallReferrerTracker {
    fun checkInstallReferrer(activity: MainActivity) {
        startReferrerClient(activity)
    }
}

private fun postReferrerUrl(activity: MainActivity, referrerUrl: String) {
    // dispatch the referrer url
    Handler(activity.mainLooper).post { sendInstallReferrerBroadcast(referrerUrl, activity) }
}

/** Chuyển install-referrer tới receiver của Google Analytics */
private fun sendInstallReferrerBroadcast(referrerUrl: String, activity: MainActivity) {
    try {
        val receiver = com.google.android.gms.analytics.CampaignTrackingReceiver()
        // The intent copies the shape of the store install-referrer broadcast and goes straight to
        // onReceive, not out to the system. Any exception is swallowed.
        val intent = Intent("com.android.vending.INSTALL_REFERRER")
        intent.putExtra("referrer", referrerUrl)
        receiver.onReceive(activity.applicationContext, intent)
    } catch (ignored: Exception) {}
}
