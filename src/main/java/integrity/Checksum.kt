/* The integrity value that the obfuscated code recomputes now and then: part of its hidden machinery, not rebuilt. */
package integrity

import com.zenmebex.internal.HiddenStringsNotDecoded

object Checksum {
    @JvmStatic
    fun compute(seed: Int): Int = throw HiddenStringsNotDecoded()
}
