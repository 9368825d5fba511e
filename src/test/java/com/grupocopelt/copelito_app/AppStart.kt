package com.grupocopelt.copelito_app

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

// The app's start (see README): launches MainActivity and, in the Dart side's place, sends the call
// named by -Dmethod, with -Dargs as its JSON arguments, through the channel that it registered.
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val args = System.getProperty("args")?.let { fromJson(JSONObject(it)) }
        val reply = i2.MethodChannel(MainActivity.CHANNEL).invokeMethod(System.getProperty("method") ?: "getPendingQuickAction", args)
        println(if (reply.implemented) "reply: " + JSONObject.wrap(reply.value) else "not implemented")
    }

    private fun fromJson(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { fromJson(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }
}
