/*
 * Cancels the posted notification whose id arrives in the notificationId extra.
 */
package com.pelvemex.mba.tsoperator.fcm

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class NotificationReceiver : BroadcastReceiver() {

    /**
     * A missing extra falls back to id 0, so the cancel then targets notification 0.
     */
    override fun onReceive(context: Context, intent: Intent) {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(intent.getIntExtra("notificationId", 0))
    }
}
