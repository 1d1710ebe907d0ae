// Stand-in for the Flutter engine's channel types, under the names LivenessFlutterPlugin uses.
// The engine itself (Dart, codec, platform threads) is not rebuilt: a Messenger keeps the handlers
// registered by name, the host sends method calls and listens on event channels through it.
package H5

import android.content.Intent

/** Channels by name. The host sends method calls and starts event streams through it. */
class Messenger {
    private val methodHandlers = HashMap<String, p_2>()
    private val streamHandlers = HashMap<String, t_2>()

    fun setMethodHandler(channel: String, handler: p_2?) {
        if (handler == null) methodHandlers.remove(channel) else methodHandlers[channel] = handler
    }

    fun setStreamHandler(channel: String, handler: t_2?) {
        if (handler == null) streamHandlers.remove(channel) else streamHandlers[channel] = handler
    }

    /** Routes a call to the channel's handler; with none, the call is not implemented. */
    fun send(channel: String, call: o_2, result: q_2) {
        val handler = methodHandlers[channel] ?: return result.c()
        handler.onMethodCall(call, result)
    }

    /** Starts the channel's stream with the listen argument; false when no handler is set. */
    fun listen(channel: String, arguments: Any?, sink: h_2): Boolean {
        val handler = streamHandlers[channel] ?: return false
        handler.g(arguments, sink)
        return true
    }

    fun cancel(channel: String, arguments: Any?) {
        streamHandlers[channel]?.l(arguments)
    }
}

/** A method call: its name and its arguments (a map of the named arguments, or null). */
class o_2(@JvmField val a: String, @JvmField val arguments: Any?) {
    /** The named argument, or null when it is absent or the arguments are not a map. */
    @Suppress("UNCHECKED_CAST")
    fun <T> a(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}

/** The reply to one method call: a value, an error, or "not implemented". */
interface q_2 {
    fun a(result: Any?)

    fun b(details: Any?, code: String, message: String?)

    fun c()
}

/** Handles the method calls of a channel. */
interface p_2 {
    fun onMethodCall(call: o_2, rawResult: q_2)
}

/** A method channel on a messenger. */
class r_2(private val messenger: Messenger, private val name: String) {
    fun b(handler: p_2?) = messenger.setMethodHandler(name, handler)
}

/** Receives the events of a stream: a value, or an error. */
interface h_2 {
    fun a(event: Any?)

    fun a(details: Any?, code: String, message: String?)
}

/** Starts (g) and stops (l) an event stream for the listen argument. */
interface t_2 {
    fun g(arguments: Any?, events: h_2?)

    fun l(arguments: Any?)
}

/** Receives the results of activities started for a result. */
interface i_2 {
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?): Boolean
}
