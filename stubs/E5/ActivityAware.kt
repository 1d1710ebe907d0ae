// Stand-in for the Flutter engine's activity awareness: a plugin that is told when the host
// activity comes and goes, and the binding (n.A1_2) that hands it the activity.
package E5

interface b_2

interface a_2 {
    fun onAttachedToActivity(binding: b_2)

    fun onDetachedFromActivity()

    fun onDetachedFromActivityForConfigChanges()

    fun onReattachedToActivityForConfigChanges(binding: b_2)
}
