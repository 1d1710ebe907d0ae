/*
 * Plain holder of the position that this code's local string decoders read and write.
 * It does no decoding.
 */
package com.zenmebex.internal

class AnalysisRequestAnalysisListener {
    @JvmField var index: Int = 0
}
