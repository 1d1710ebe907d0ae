/* Source of the filler ints that this code passes with its obfuscated dispatch calls: a plain counter. */
package com.zenmebex.internal

object DispatchTable {
    object Keys {
        object Generator {
            private var counter = 0

            @JvmStatic
            fun next(): Int = ++counter
        }
    }
}
