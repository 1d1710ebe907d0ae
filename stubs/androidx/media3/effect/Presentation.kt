/*
 * Stand-in for media3-effect's Presentation (androidx.media3:media3-effect is not served by Maven Central):
 * the output size of a video's frames, handed to the Transformer stand-in, which renders nothing.
 */
package androidx.media3.effect

import androidx.media3.common.Effect

class Presentation private constructor(val width: Int, val height: Int, val layout: Int) : Effect {
    companion object {
        const val LAYOUT_SCALE_TO_FIT = 0

        @JvmStatic
        fun createForWidthAndHeight(width: Int, height: Int, layout: Int): Presentation =
            Presentation(width, height, layout)
    }
}
