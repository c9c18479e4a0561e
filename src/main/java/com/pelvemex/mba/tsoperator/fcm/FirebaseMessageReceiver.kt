/*
 * Turns incoming Firebase Cloud Messaging notification payloads into one system notification.
 * onMessageReceived stores the NotificationManager in a shared field, then hands title and body to
 * showNotification, which needs that field set first. A body decoded as type "update" carries
 * nested UpdatePojo JSON and gets UPDATE and DISMISS actions; any other body is shown as text with
 * DISMISS. Both paths post under id 1.
 */
package com.pelvemex.mba.tsoperator.fcm

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.angular_meta.NotificationPojo
import com.pelvemex.mba.tsoperator.pojo.angular_meta.UpdatePojo
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.JsonParseException

class FirebaseMessageReceiver : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Data-only messages carry no notification part and produce nothing here.
        if (remoteMessage.notification != null) {
            showNotification(remoteMessage.notification!!.title, remoteMessage.notification!!.body, remoteMessage.notification!!.imageUrl)
        }
    }

    private fun showNotification(title: String?, message: String?, image: Uri?) {
        var res: String
        val mBuilder = NotificationCompat.Builder(applicationContext, "notification_channel")
        res = message ?: ""
        // The body is JSON with type and message, or plain text. Line breaks are stripped before
        // parsing, and carriage returns only when the body also contains a newline.
        if (res.contains("\n")) res = res.replace("\n", "").replace("\r", "")
        // Invalid JSON throws and an empty body makes Gson return null; both fall back to a null
        // type with the unstripped message, so "Hello" becomes type null, message "Hello".
        val notificationPojo = try { Gson().fromJson(res, NotificationPojo::class.java) } catch (e: JsonParseException) { null } ?: NotificationPojo(null, message)
        // A null type compares false, so only the exact text "update" selects the update path.
        var isUpdate = notificationPojo.type.equals("update");
        // DISMISS broadcasts to NotificationReceiver with notificationId 1, matching the id passed
        // to notify below.
        val broadcastIntent = Intent(baseContext, NotificationReceiver::class.java).putExtra("notificationId", 1)
        val actionIntent = PendingIntent.getBroadcast(baseContext, 0, broadcastIntent, 0)
        if (isUpdate) {
            // For updates the message field is itself a JSON string holding appStoreUrl and
            // isCritical.
            val data = Gson().fromJson(notificationPojo.message, UpdatePojo::class.java)
            // click the notification
            val launchIntent = Intent(this, FcmMessageDialogActivity::class.java)
            launchIntent.putExtra("TITLE", title)
            launchIntent.putExtra("MESSAGE", notificationPojo.message)
            launchIntent.putExtra("IMAGE", "")
            val pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_ONE_SHOT)
            mBuilder.setContentIntent(pendingIntent)
            // force update, sticky the notification

            if (data.isCritical!!) {
                mBuilder.setOngoing(true)
            }
            // update button

            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(data.appStoreUrl))
            // UPDATE opens the store URL in whichever app handles ACTION_VIEW.
            val pend = PendingIntent.getActivity(this, 0, intent, 0)
            mBuilder.addAction(0, "UPDATE", pend)
            mBuilder.addAction(0, "DISMISS", actionIntent)
        } else {
            mBuilder.setContentText(notificationPojo.message)
            mBuilder.setContentIntent(actionIntent)
            mBuilder.addAction(0, "DISMISS", actionIntent)
        }
        mBuilder.setSmallIcon(R.drawable.ic_notifications_black_24dp)
        mBuilder.color = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        mBuilder.setContentTitle(title)
        mBuilder.setAutoCancel(true)
        // The fixed id 1 makes each new message replace any notification still showing.
        notificationManager!!.notify(1, mBuilder.build())
    }

    /**
     * Reassigned on every received message.
     */
    var notificationManager: NotificationManager? = null

    /**
     * FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 0 for this activity,
     * so the new notificationId extra is delivered.
     */
    fun getLaunchIntent(notificationId: Int, context: Context): PendingIntent {
        val intent = Intent(context, FcmMessageDialogActivity::class.java)
        intent.putExtra("notificationId", notificationId)
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
    }
}
