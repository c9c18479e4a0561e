/*
 * Runs FirebaseMessageReceiver under Robolectric by feeding it RemoteMessage bundles and
 * inspecting the notification it posts under id 1. Bodies are JSON with a type and message: info
 * shows the message as text, and update makes the notification ongoing with UPDATE and DISMISS
 * actions. Tapping an info notification must clear it, while tapping a critical update opens
 * FcmMessageDialogActivity.
 */
package com.pelvemex.mba.tsoperator.fcm

import android.content.Intent
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class FirebaseMessageReceiverTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = shadowOf(app.getSystemService(android.app.NotificationManager::class.java))

    private fun receive(extras: Bundle) = manager.run {
        // The receiver class comes from the manifest's MESSAGING_EVENT service, so indexing [0]
        // fails the test if no such service is declared.
        val name = app.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT"), 0)[0].serviceInfo.name
        Robolectric.setupService(Class.forName(name) as Class<FirebaseMessageReceiver>).onMessageReceived(RemoteMessage(extras))
        // Returns null when nothing was posted under id 1.
        getNotification(1)
    }

    // The !! turns a missing notification into a test failure.
    private fun notify(body: String?) = receive(Bundle().apply { putString("gcm.n.e", "1"); putString("gcm.n.title", "Hi"); putString("gcm.n.body", body) })!!

    @Test
    fun messageIsShownAndDismissed() {
        val n = notify("""{"type": "info",
"message": "At 8"}""")
        assertEquals("Hi" to "At 8", shadowOf(n).run { contentTitle to contentText })
        assertEquals(n.contentIntent, n.actions.single { it.title == "DISMISS" }.actionIntent)
        n.contentIntent.send()
        ShadowLooper.idleMainLooper()
        assertNull(manager.getNotification(1))
        // A null body must still post a notification, because notify asserts that one exists.
        notify(null)
        // A body that is not JSON appears verbatim as the content text.
        assertEquals("At 9", shadowOf(notify("At 9")).contentText)
    }

    // A bundle without the notification keys must post nothing under id 1.
    @Test
    fun dataOnlyMessageShowsNothing() = assertNull(receive(Bundle()))

    @Test
    fun criticalUpdateTapOpensDialog() {
        val n = notify("""{"type":"update","message":"{\"isCritical\":true,\"appStoreUrl\":\"x:y\"}"}""")
        assertTrue(shadowOf(n).isOngoing)
        assertEquals(listOf("UPDATE", "DISMISS"), n.actions.map { it.title })
        // The UPDATE action opens the appStoreUrl taken from the inner JSON.
        assertEquals("x:y", shadowOf(n.actions[0].actionIntent).savedIntent.dataString)
        n.contentIntent.send()
        // The content tap's started intent is used to build the activity, so the activity receives
        // the extras that the receiver set.
        val activity = Robolectric.buildActivity(FcmMessageDialogActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The dialog message is the inner update JSON, shown unparsed.
        assertEquals("Hi" to """{"isCritical":true,"appStoreUrl":"x:y"}""", shadowOf(dialog).run { title to message })
        dialog.dismiss()
        // Idling the looper runs the dismiss listener, which finishes the activity.
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
    }

    // Intents are compared through toUri because Intent has no value equality, so the action,
    // target and extras must all match.
    @Test
    fun launchIntentCarriesId() = assertEquals(Intent(app, FcmMessageDialogActivity::class.java).putExtra("notificationId", 7).toUri(0),
        shadowOf(FirebaseMessageReceiver().getLaunchIntent(7, app)).savedIntent.toUri(0))
}
