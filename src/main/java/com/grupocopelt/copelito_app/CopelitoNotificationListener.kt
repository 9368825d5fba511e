package com.grupocopelt.copelito_app

import android.app.Notification
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import java.util.concurrent.ConcurrentLinkedQueue

// Keeps the notifications that other apps post until the Dart side asks for them.
class CopelitoNotificationListener : NotificationListenerService() {
    override fun onNotificationPosted(sbn: StatusBarNotification) {
        if (sbn.packageName == packageName) return
        val extras = sbn.notification.extras
        pendingAlerts.add(
            mapOf(
                "package" to sbn.packageName,
                "title" to extras.getCharSequence(Notification.EXTRA_TITLE)?.toString(),
                "text" to extras.getCharSequence(Notification.EXTRA_TEXT)?.toString(),
                "time" to sbn.postTime,
            )
        )
    }

    companion object {
        @JvmField val pendingAlerts = ConcurrentLinkedQueue<Map<String, Any?>>()
    }
}
