package app.plugin

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import D5.a_2 as EngineBinding
import D5.b_2 as FlutterPlugin
import E5.a_2 as ActivityAware
import G5.h_2 as MethodResult
import H5.Messenger
import H5.h_2 as EventSink
import H5.o_2 as MethodCall
import n.A1_2 as ActivityBinding
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Example host: plays the Flutter engine's part for LivenessFlutterPlugin under Robolectric. It
 * attaches the plugin to the engine stand-in and to an activity, listens on both event channels,
 * then sends each call of the file named by the system property `calls` (default
 * example/calls.txt) through the method channel and prints the reply or error and every event.
 *
 * A line of the file is a method name, optionally followed by its arguments as JSON, the way the
 * Dart side sends them (`init {"licenses": ["..."]}`); blank lines and lines starting with # are
 * skipped. Whole numbers become Int, or Long when they do not fit, as the engine's codec does.
 * An activity the plugin starts for a result is run by Robolectric; its result (or "cancelled" when
 * it does not finish by itself) goes back to the plugin through the activity binding.
 *
 *     mvn -o -B test -Dtest=ExampleHost -Dcalls=example/calls.txt
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    private val replyTimeoutMs = (System.getProperty("replyTimeoutMs") ?: "15000").toLong()

    @Test
    fun run() {
        val calls = File(System.getProperty("calls") ?: "example/calls.txt")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val messenger = Messenger()
        val activityBinding = ActivityBinding(activity)
        // Loaded by name, as the engine loads the plugins it registers.
        val plugin = Class.forName("app.plugin.LivenessFlutterPlugin").getDeclaredConstructor().newInstance()
        plugin as ActivityAware
        plugin as FlutterPlugin
        plugin.onAttachedToEngine(EngineBinding(activity.applicationContext, messenger))
        plugin.onAttachedToActivity(activityBinding)
        messenger.listen("zenmebex_flutter_plugin/events", "events", printingSink("events"))
        messenger.listen("zenmebex_flutter_plugin/liveness_result", "liveness", printingSink("liveness"))

        calls.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { line ->
            val name = line.substringBefore(' ')
            val json = line.substringAfter(' ', "").trim()
            println("> $line")
            // Replies may come from the SDK's own threads.
            val replied = AtomicBoolean(false)
            val result = MethodResult(
                onSuccess = { println("< $name: ${show(it)}"); replied.set(true) },
                onError = { code, message, details ->
                    println("< $name error $code: $message" + if (details != null) " (${show(details)})" else "")
                    replied.set(true)
                },
                onNotImplemented = { println("< $name: not implemented"); replied.set(true) },
            )
            try {
                messenger.send("zenmebex_flutter_plugin", MethodCall(name, if (json.isEmpty()) null else fromJson(JSONObject(json))), result)
            } catch (e: Throwable) {
                // The engine answers a call whose handler throws with an error reply.
                result.b(null, "error", e.toString())
            }
            val deadline = System.currentTimeMillis() + replyTimeoutMs
            do {
                shadowOf(Looper.getMainLooper()).idle()
                runStartedActivities(activity, activityBinding)
                if (!replied.get()) Thread.sleep(20)
            } while (!replied.get() && System.currentTimeMillis() < deadline)
            if (!replied.get()) println("< $name: no reply within $replyTimeoutMs ms")
        }
        plugin.onDetachedFromActivity()
        plugin.onDetachedFromEngine(EngineBinding(activity.applicationContext, messenger))
    }

    /** Android's part: runs each activity started for a result and hands its result back. */
    private fun runStartedActivities(host: Activity, binding: ActivityBinding) {
        while (true) {
            val started = shadowOf(host).nextStartedActivityForResult ?: return
            val intent = started.intent
            println("  started for result ${started.requestCode}: ${intent.component?.className}")
            var resultCode = Activity.RESULT_CANCELED
            var data: Intent? = null
            try {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(intent.component!!.className) as Class<Activity>
                val controller = Robolectric.buildActivity(type, intent).setup()
                shadowOf(Looper.getMainLooper()).idle()
                val screen = controller.get()
                if (screen.isFinishing) {
                    resultCode = shadowOf(screen).resultCode
                    data = shadowOf(screen).resultIntent
                } else {
                    println("  the screen did not finish by itself: leaving it (cancelled)")
                }
                controller.pause().stop().destroy()
            } catch (e: Throwable) {
                println("  the screen failed: $e (cancelled)")
            }
            println("  activity result $resultCode")
            binding.dispatchActivityResult(started.requestCode, resultCode, data)
        }
    }

    private fun printingSink(stream: String) = object : EventSink {
        override fun a(event: Any?) = println("  [$stream] ${show(event)}")

        override fun a(details: Any?, code: String, message: String?) =
            println("  [$stream] error $code: $message" + if (details != null) " (${show(details)})" else "")
    }

    private fun show(value: Any?): String = when (value) {
        is ByteArray -> "<${value.size} bytes>"
        is Map<*, *> -> value.entries.joinToString(", ", "{", "}") { "${it.key}=${show(it.value)}" }
        is List<*> -> value.joinToString(", ", "[", "]") { show(it) }
        else -> value.toString()
    }

    private fun fromJson(value: Any?): Any? = when (value) {
        JSONObject.NULL -> null
        is JSONObject -> value.keys().asSequence().associateWith { fromJson(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }
        is Long -> if (value in Int.MIN_VALUE..Int.MAX_VALUE) value.toInt() else value
        else -> value
    }
}
