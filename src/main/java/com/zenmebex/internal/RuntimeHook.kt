/*
 * Target of reflective calls whose method names are hidden strings. It holds only the instance field
 * that the callers read; the hidden names are never decoded here, so no hook method is declared.
 */
package com.zenmebex.internal

class RuntimeHook {
    companion object {
        @JvmField
        val getMediaSet = RuntimeHook()
    }
}
