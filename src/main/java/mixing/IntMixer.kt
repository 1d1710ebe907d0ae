/* Routing math of the obfuscated request checks: part of the hidden-string machinery, not rebuilt. */
package mixing

import com.zenmebex.internal.HiddenStringsNotDecoded

object IntMixer {
    @JvmStatic
    fun mix(first: Int, factor: Int, second: Int, seed: Int): Int = throw HiddenStringsNotDecoded()
}
