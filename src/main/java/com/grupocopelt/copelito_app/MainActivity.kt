package com.grupocopelt.copelito_app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.media.Ringtone
import android.os.Bundle
import android.os.Vibrator
import app.platform.TaskDispatcher

// The Dart side's screen host: it registers the native channel's handler and keeps what the
// launching intents carry until the Dart side asks for it.
class MainActivity : Activity() {
    @JvmField var myRingtone: Ringtone? = null
    @JvmField var pendingShare: Map<String, Any?>? = null
    @JvmField var pendingQuickAction: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        keepLaunchData(intent)
        i2.MethodChannel(CHANNEL).setMethodCallHandler(TaskDispatcher(this, 0))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        keepLaunchData(intent)
    }

    private fun keepLaunchData(intent: Intent?) {
        if (intent == null) return
        if (intent.action == Intent.ACTION_SEND) {
            pendingShare = mapOf(
                "text" to intent.getStringExtra(Intent.EXTRA_TEXT),
                "subject" to intent.getStringExtra(Intent.EXTRA_SUBJECT),
                "type" to intent.type,
            )
        }
        intent.getStringExtra(EXTRA_QUICK_ACTION)?.let { pendingQuickAction = it }
    }

    fun readNativeLocation(): Map<String, Any?> {
        val permitted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        if (!permitted) return mapOf("ok" to false, "reason" to "permission_denied")
        val lm = getSystemService(LOCATION_SERVICE) as LocationManager
        // The newest last-known fix among the enabled providers.
        val fix = lm.getProviders(true).mapNotNull { lm.getLastKnownLocation(it) }.maxByOrNull { it.time }
            ?: return mapOf("ok" to false, "reason" to "no_fix")
        return mapOf("ok" to true, "lat" to fix.latitude, "lng" to fix.longitude, "accuracy" to fix.accuracy.toDouble())
    }

    fun stopMyRingtone() {
        myRingtone?.stop()
        myRingtone = null
        @Suppress("DEPRECATION")
        (getSystemService(VIBRATOR_SERVICE) as Vibrator).cancel()
    }

    companion object {
        const val CHANNEL = "copelito/native"
        const val EXTRA_QUICK_ACTION = "quick_action"
    }
}
