/*
 * Plain holder of the position and character that this code's local string decoders read and write.
 * It does no decoding.
 */
package com.zenmebex.internal

class AnalysisRequestAnalysisStatusUploadingMedia {
    @JvmField var index: Int = 0
    @JvmField var currentChar: Char = '\u0000'
    @JvmField var getAnalyses: Int = 0
    @JvmField var setAnalyses: Int = 0
}
