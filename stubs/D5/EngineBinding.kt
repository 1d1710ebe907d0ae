// Stand-in for the Flutter engine's plugin interface and the binding it hands a plugin: the
// application context (a) and the messenger (c) that the plugin's channels are set on.
package D5

import android.content.Context
import H5.Messenger

class a_2(@JvmField val a: Context, @JvmField val c: Messenger)

interface b_2 {
    fun onAttachedToEngine(binding: a_2)

    fun onDetachedFromEngine(binding: a_2)
}
