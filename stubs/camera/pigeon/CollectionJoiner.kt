// Stand-in: the string helpers that generated toString() methods call to finish their text,
// written from those callers; mix belongs to the obfuscated call routing and is not rebuilt.
package camera.pigeon

import com.zenmebex.internal.HiddenStringsNotDecoded

object CollectionJoiner {

    /** Appends the value and the closing character, and answers the whole text. */
    @JvmStatic
    fun appendAndClose(builder: StringBuilder, value: Any?, close: Char): String =
        builder.append(value).append(close).toString()

    /** Same as [appendAndClose]; the callers use both names. */
    @JvmStatic
    fun appendWithSuffix(builder: StringBuilder, value: Any?, suffix: Char): String =
        appendAndClose(builder, value, suffix)

    /** Appends the suffix and answers the whole text. */
    @JvmStatic
    fun join(builder: StringBuilder, suffix: String): String = builder.append(suffix).toString()

    /** Routing math of the obfuscated accessors: part of the hidden-string machinery. */
    @JvmStatic
    fun mix(route: Int, key: Int, salt: Int): Int = throw HiddenStringsNotDecoded()
}
