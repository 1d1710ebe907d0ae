/* Stand-in: the keyed check value of the obfuscator's runtime (AnalysisContinuation.nextErrorCode); it is hidden machinery, not rebuilt. */
package integrity

import com.zenmebex.internal.HiddenStringsNotDecoded

object Checksum {
    @JvmStatic
    fun compute(key: Int): Int = throw HiddenStringsNotDecoded()
}
