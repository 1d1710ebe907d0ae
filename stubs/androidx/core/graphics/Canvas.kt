/*
 * Stand-in for the one androidx core-ktx Canvas extension that the face frame view calls
 * (androidx.core:core-ktx is not in the build): draws [block] with [matrix] concatenated,
 * then restores the canvas.
 */
package androidx.core.graphics

import android.graphics.Canvas
import android.graphics.Matrix

inline fun Canvas.withMatrix(matrix: Matrix = Matrix(), block: Canvas.() -> Unit) {
    val checkpoint = save()
    concat(matrix)
    try {
        block()
    } finally {
        restoreToCount(checkpoint)
    }
}
