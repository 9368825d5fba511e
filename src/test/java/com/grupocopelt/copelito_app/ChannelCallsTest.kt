package com.grupocopelt.copelito_app

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.location.Location
import android.location.LocationManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.RingtoneManager
import android.os.Vibrator
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.os.Process
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

// The app's channel methods, called the way the Dart side calls them: through the channel that a
// started MainActivity registered.
@RunWith(RobolectricTestRunner::class)
class ChannelCallsTest {
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun call(method: String, args: Map<String, Any?>? = null): Any? {
        val reply = i2.MethodChannel(MainActivity.CHANNEL).invokeMethod(method, args)
        assertTrue(reply.implemented)
        return reply.value
    }

    private fun fixAt(provider: String, lat: Double, lng: Double, time: Long) {
        shadowOf(activity.getSystemService(LocationManager::class.java)!!).setLastKnownLocation(
            provider, Location(provider).apply { latitude = lat; longitude = lng; accuracy = 8f; this.time = time }
        )
    }

    private fun grantLocation() = shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

    @Test
    fun nativeLocationIsTheNewestFix() {
        grantLocation()
        fixAt(LocationManager.NETWORK_PROVIDER, -12.0, -77.0, 1000L)
        fixAt(LocationManager.GPS_PROVIDER, -12.05, -77.04, 2000L)
        assertEquals(mapOf("ok" to true, "lat" to -12.05, "lng" to -77.04, "accuracy" to 8.0), call("getNativeLocation"))
    }

    @Test
    fun nativeLocationFailsWithoutPermissionOrFix() {
        fixAt(LocationManager.GPS_PROVIDER, -12.05, -77.04, 2000L)
        assertEquals(mapOf("ok" to false, "reason" to "permission_denied"), call("getNativeLocation"))
        // checkGeofences hands the failure on as it is.
        assertEquals(call("getNativeLocation"), call("checkGeofences", mapOf("zones" to emptyList<Any>())))
        grantLocation()
        fixAt(LocationManager.GPS_PROVIDER, -12.05, -77.04, 2000L)
        shadowOf(activity.getSystemService(LocationManager::class.java)!!).setLastKnownLocation(LocationManager.GPS_PROVIDER, null)
        assertEquals(false, (call("getNativeLocation") as Map<*, *>)["ok"])
    }

    @Test
    fun geofencesInsideTheirRadius() {
        grantLocation()
        fixAt(LocationManager.GPS_PROVIDER, -12.0, -77.0, 1000L)
        val zones = listOf(
            mapOf("id" to 1, "name" to "here", "lat" to -12.0005, "lng" to -77.0), // ~55 m, default 120 m radius
            mapOf("id" to 2, "name" to "far", "lat" to -12.01, "lng" to -77.0, "radius" to 500), // ~1.1 km
            mapOf("id" to 3, "name" to "wide", "lat" to -12.01, "lng" to -77.0, "radius" to 2000),
            mapOf("id" to 4, "name" to "no coordinates", "radius" to 1e7),
        )
        val reply = call("checkGeofences", mapOf("zones" to zones)) as Map<*, *>
        assertEquals(true, reply["ok"])
        assertEquals(listOf("1", "3"), (reply["inside"] as List<*>).map { (it as Map<*, *>)["id"] })
    }

    @Test
    fun pendingAlertsFromOtherAppsAreDeliveredOnce() {
        val listener = Robolectric.buildService(CopelitoNotificationListener::class.java).create().get()
        fun post(pkg: String, title: String) = listener.onNotificationPosted(
            StatusBarNotification(
                pkg, pkg, 7, null, 0, 0, 0,
                Notification.Builder(activity, "c").setContentTitle(title).setContentText("Pago recibido").build(),
                Process.myUserHandle(), 1234L
            )
        )
        post("com.bcp.innovacxion.yapeapp", "Yape")
        post(activity.packageName, "own")
        assertEquals(
            listOf(mapOf("package" to "com.bcp.innovacxion.yapeapp", "title" to "Yape", "text" to "Pago recibido", "time" to 1234L)),
            call("getPendingAlerts")
        )
        assertEquals(emptyList<Any>(), call("getPendingAlerts"))
    }

    @Test
    fun speakerRoutingAndReset() {
        val am = activity.getSystemService(AudioManager::class.java)!!
        // With no communication devices listed, the speakerphone flag is set instead.
        assertEquals(true, call("setSpeaker", mapOf("on" to true)))
        @Suppress("DEPRECATION") assertTrue(am.isSpeakerphoneOn)
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.mode)
        val speaker = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build()
        val earpiece = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE).build()
        shadowOf(am).setAvailableCommunicationDevices(listOf(speaker, earpiece))
        call("setSpeaker", mapOf("on" to true))
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, am.communicationDevice?.type)
        call("setSpeaker", mapOf("on" to false))
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, am.communicationDevice?.type)
        assertEquals(true, call("resetAudioMode"))
        assertNull(am.communicationDevice)
        assertEquals(AudioManager.MODE_NORMAL, am.mode)
    }

    @Test
    fun deepLinksViewOrDial() {
        val app = shadowOf(activity.application)
        assertEquals(true, call("openDeepLink", mapOf("uri" to " https://copelito.pe/x ")))
        assertEquals(Intent.ACTION_VIEW, app.nextStartedActivity.action)
        assertEquals(true, call("openDeepLink", mapOf("uri" to "tel:+51999")))
        assertEquals(Intent.ACTION_DIAL, app.nextStartedActivity.action)
        assertEquals(false, call("openDeepLink", mapOf("uri" to "  ")))
        assertNull(app.nextStartedActivity)
    }

    private fun install(pkg: String, label: String) {
        val pm = shadowOf(activity.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        })
        val main = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    @Test
    fun openAppByNamePackageOrLabel() {
        install("com.whatsapp", "WhatsApp")
        install("org.example.notes", "Notes")
        install("org.example.camera", "Camera")
        val app = shadowOf(activity.application)
        assertEquals(mapOf("ok" to true, "package" to "com.whatsapp"), call("openApp", mapOf("query" to "WhatsApp")))
        assertEquals("com.whatsapp", app.nextStartedActivity.component?.packageName)
        assertEquals(mapOf("ok" to true, "package" to "org.example.notes"), call("openApp", mapOf("query" to "org.example.notes")))
        assertEquals(
            mapOf("ok" to true, "package" to "org.example.camera", "label" to "camera"),
            call("openApp", mapOf("query" to "CAM"))
        )
        assertEquals("org.example.camera", app.nextStartedActivity.component?.packageName)
    }

    @Test
    fun openAppEmptyOrNotInstalled() {
        assertEquals(mapOf("ok" to false, "reason" to "empty"), call("openApp", mapOf("query" to " ")))
        assertEquals(
            mapOf("ok" to false, "reason" to "not_installed", "query" to "Telegram "),
            call("openApp", mapOf("query" to "Telegram "))
        )
        assertNull(shadowOf(activity.application).nextStartedActivity)
    }

    @Test
    fun alarmFiresItsNotification() {
        val am = shadowOf(activity.getSystemService(AlarmManager::class.java))
        val at = System.currentTimeMillis() + 60_000
        assertEquals(true, call("scheduleAlarm", mapOf("id" to 5, "title" to "Pagar luz", "body" to "Hoy vence", "triggerAtMs" to at)))
        val alarm = am.scheduledAlarms.single()
        assertEquals(at, alarm.triggerAtMs)
        am.fireAlarm(alarm)
        shadowOf(activity.mainLooper).idle()
        val nm = shadowOf(activity.getSystemService(NotificationManager::class.java))
        val posted = nm.getNotification(5)
        assertEquals("Pagar luz", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Hoy vence", posted.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(CopelitoAlarmReceiver.CHANNEL_ID, nm.notificationChannels.single().id)
    }

    @Test
    fun alarmInThePastIsRefusedAndCancelRemovesIt() {
        val am = shadowOf(activity.getSystemService(AlarmManager::class.java))
        assertEquals(false, call("scheduleAlarm", mapOf<String, Any>("id" to 5, "triggerAtMs" to System.currentTimeMillis() - 1)))
        assertTrue(am.scheduledAlarms.isEmpty())
        call("scheduleAlarm", mapOf<String, Any>("id" to 5, "triggerAtMs" to System.currentTimeMillis() + 60_000))
        call("scheduleAlarm", mapOf<String, Any>("id" to 6, "triggerAtMs" to System.currentTimeMillis() + 60_000))
        assertEquals(true, call("cancelAlarm", mapOf<String, Any>("id" to 5)))
        assertEquals(1, am.scheduledAlarms.size)
    }

    @Test
    fun notificationAccess() {
        call("openNotificationAccessSettings")
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity.application).nextStartedActivity.action)
        assertEquals(false, call("isNotificationAccessEnabled"))
        val mine = ComponentName(activity, CopelitoNotificationListener::class.java).flattenToShortString()
        Settings.Secure.putString(activity.contentResolver, "enabled_notification_listeners", "com.other/.L:$mine")
        assertEquals(true, call("isNotificationAccessEnabled"))
    }

    @Test
    fun ringtoneAndVibrationStartAndStop() {
        @Suppress("DEPRECATION")
        val vibrator = shadowOf(activity.getSystemService(Vibrator::class.java))
        // The device's default ringtone, as a media file that the player can open.
        val ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, ringtone), ShadowMediaPlayer.MediaInfo(3000, 0))
        assertEquals(true, call("startRingtone"))
        assertNotNull(activity.myRingtone)
        assertTrue(vibrator.isVibrating)
        assertEquals(true, call("stopRingtone"))
        assertNull(activity.myRingtone)
        assertFalse(vibrator.isVibrating)
    }

    @Test
    fun shareIsKeptFromTheLaunchAndNewIntentsAndDeliveredOnce() {
        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hola")
        val shared = Robolectric.buildActivity(MainActivity::class.java, share).setup()
        assertEquals("hola", (call("getPendingShare") as Map<*, *>)["text"])
        assertNull(call("getPendingShare"))
        shared.newIntent(Intent(share).putExtra(Intent.EXTRA_TEXT, "otra"))
        assertEquals("otra", (call("getPendingShare") as Map<*, *>)["text"])
    }

    @Test
    fun quickActionIsDeliveredOnce() {
        val launch = Intent(Intent.ACTION_MAIN).putExtra(MainActivity.EXTRA_QUICK_ACTION, "sos")
        Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        assertEquals("sos", call("getPendingQuickAction"))
        assertNull(call("getPendingQuickAction"))
    }

    @Test
    fun unknownMethodIsNotImplemented() {
        assertFalse(i2.MethodChannel(MainActivity.CHANNEL).invokeMethod("fly", null).implemented)
    }
}
