// Stand-in for the Flutter engine's event channel, under the name LivenessFlutterPlugin uses: it
// registers the stream handler on the messenger, which the host then listens to.
package U7

import H5.Messenger
import H5.t_2

class d_2(private val messenger: Messenger, private val name: String) {
    fun X(handler: t_2?) = messenger.setStreamHandler(name, handler)
}
