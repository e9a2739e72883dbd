/*
 * Builds and posts the reminder each time its broadcast arrives: it creates the channel, wraps an
 * intent that opens MainActivity2 in a PendingIntent and posts the notification under a fixed id,
 * so a new reminder replaces the one still shown.
 */
package com.teldavex.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.teldavex.activity.MainActivity2
import currency.currencyconverter.currencyexchangeapp.R

/** Posts the daily reminder set by NotificationScheduler; a tap opens the app. */
class NotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Channels exist only from API 26; creating the same id again keeps the existing channel,
        // so this can run on every broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Daily rates", NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        // FLAG_IMMUTABLE exists from API 23; FLAG_UPDATE_CURRENT reuses the one PendingIntent for
        // request code 0 and refreshes its extras.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        val open = PendingIntent.getActivity(
            context, 0,
            Intent(context, MainActivity2::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            flags
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText("Check today's exchange rates")
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
    }

    companion object {
        const val CHANNEL_ID = "daily_rates"
        /**
         * NotificationScheduler.cancelNotification removes the shown reminder by this id, so both
         * must use the same value.
         */
        const val NOTIFICATION_ID = 1
    }
}
