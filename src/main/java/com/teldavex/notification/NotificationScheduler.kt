package com.teldavex.notification

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationManagerCompat

/**
 * The daily reminder to check the rates: a repeating alarm that fires NotificationReceiver
 * one day after the app was last left, and every day after that. While an app screen is in use
 * the reminder is cancelled.
 */
class NotificationScheduler(context: Context) {

    private val appContext = context.applicationContext ?: context

    fun scheduleNotification() {
        alarmManager().setRepeating(
            AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
            AlarmManager.INTERVAL_DAY,
            reminderIntent()
        )
    }

    /** Cancels the pending reminder and removes a reminder already shown. */
    fun cancelNotification() {
        alarmManager().cancel(reminderIntent())
        NotificationManagerCompat.from(appContext).cancel(NotificationReceiver.NOTIFICATION_ID)
    }

    /** A screen came to the front: no reminder while the app is in use. */
    fun onActivityStart() = cancelNotification()

    /** A screen left the front: the reminder counts a day from now. */
    fun onActivityStop() = scheduleNotification()

    private fun alarmManager() = appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    private fun reminderIntent(): PendingIntent {
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        return PendingIntent.getBroadcast(
            appContext, REQUEST_CODE, Intent(appContext, NotificationReceiver::class.java), flags
        )
    }

    private companion object {
        const val REQUEST_CODE = 1001
    }
}
