// Stand-in for the Flutter engine's reply to a method call, under the name LivenessFlutterPlugin
// casts the reply to. It hands the value, the error or "not implemented" to the host's callbacks.
package G5

import H5.q_2

open class h_2(
    private val onSuccess: (Any?) -> Unit,
    private val onError: (code: String, message: String?, details: Any?) -> Unit,
    private val onNotImplemented: () -> Unit,
) : q_2 {
    override fun a(result: Any?) = onSuccess(result)

    override fun b(details: Any?, code: String, message: String?) = onError(code, message, details)

    override fun c() = onNotImplemented()
}
