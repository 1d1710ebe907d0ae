/*
 * Draws a full-view overlay with a transparent face-shaped hole, an edge gradient inside that hole
 * and a scaled outline, or a plain green rectangle while flashing. Styling comes from
 * LivenessSdk's action settings, read once at construction. onSizeChanged computes frameRect, the
 * outline's scale matrix and framePath; onDraw only paints them, so geometry changes go through
 * onSizeChanged, which the relativeWidth setter calls directly. The gradientOrientation setter
 * builds its shader from frameRect as it stands at that moment, and later resizes do not rebuild
 * it.
 */
package com.zenmebex.liveness.sdk.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.withMatrix
import com.zenmebex.internal.SdkUtils
import com.zenmebex.liveness.sdk.core.LivenessSdk
import com.zenmebex.liveness.sdk.customization.LowThreshold
import com.zenmebex.liveness.sdk.customization.HighThreshold
import com.zenmebex.liveness.sdk.customization.ScaledLabel
import com.zenmebex.liveness.sdk.customization.RenderedCode
import com.zenmebex.liveness.sdk.customization.Config
import kotlin.math.roundToInt

class FaceFrameView(
    context: Context, attrs: AttributeSet
) : View(context, attrs, 0) {

    private val frameStyle = LivenessSdk.config.getActionSettings().frameStyle
    private val gradientConfig = LivenessSdk.config.getActionSettings().gradientStyle
    /**
     * Fraction of the view height used as the working area in onSizeChanged.
     */
    private val heightRatio = 0.75f

    private val viewRect = RectF()
    val frameRect = RectF()
    private val framePath = Path()
    private val scaleMatrix = Matrix()

    /**
     * Frame width as a fraction of 75% of the view height; while it is null, onSizeChanged leaves
     * frameRect untouched. A new value rebuilds the geometry at the current size.
     */
    internal var relativeWidth: Float? = null
        set(value) {
            if (value == field) return
            field = value
            onSizeChanged(width, height, width, height)
            invalidate()
        }
    internal var faceRect: RectF? = null

    internal var debugVisualization = false

    /**
     * The CLEAR mode erases the frame shape out of the background; the hardware layer set in init
     * keeps that erasure within this view's own layer.
     */
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.TRANSPARENT
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    var backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = LivenessSdk.config.getActionSettings().backgroundStyle.run {
            source.resolveColor(context, mode)
        }
    }
    private var flashing = false
    private val flashPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF00FF00.toInt()
    }
    val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = SdkUtils.dpToPx(frameStyle.segmentCount.toFloat(), context)
        color = frameStyle.primaryColor.resolveColor(context, frameStyle.width)
    }
    private val gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.TRANSPARENT
    }

    /**
     * Switches the outline between secondaryColor and primaryColor, redrawing only when the value
     * changes.
     */
    var faceFitted = false
        set(value) {
            if (field != value) {
                strokePaint.color = (if (value) frameStyle.secondaryColor else frameStyle.primaryColor)
                    .resolveColor(context, frameStyle.width)
                invalidate()
            }
            field = value
        }

    var gradientOrientation: Config? = null
        set(value) {
            if (field != value) {
                val colorsArray = intArrayOf(
                    gradientConfig.source.resolveColor(context, gradientConfig.threshold),
                    Color.TRANSPARENT
                )
                with(gradientPaint) {
                    // Resetting drops the previous shader and settings before the new gradient is
                    // assigned.
                    reset()
                    // Each gradient fades from the configured color at one frame edge to
                    // transparent across 30% of the frame. A frame with bottom 800 and height 400
                    // fades from y=800 to y=680. Null and any other value fall to the top-edge
                    // gradient.
                    shader = when (value) {
                        Config.VERTICAL_BOTTOM -> {
                            LinearGradient(
                                0f, frameRect.bottom, 0f, frameRect.bottom - frameRect.height() * 0.3f,
                                colorsArray, null, Shader.TileMode.CLAMP
                            )
                        }
                        Config.HORIZONTAL_LEFT -> {
                            LinearGradient(
                                frameRect.left, 0f, frameRect.left + frameRect.width() * 0.3f, 0f,
                                colorsArray, null, Shader.TileMode.CLAMP
                            )
                        }
                        Config.HORIZONTAL_RIGHT -> {
                            LinearGradient(
                                frameRect.right, 0f, frameRect.right - frameRect.width() * 0.3f, 0f,
                                colorsArray, null, Shader.TileMode.CLAMP
                            )
                        }
                        else -> {
                            LinearGradient(
                                0f, frameRect.top, 0f, frameRect.top + frameRect.height() * 0.3f,
                                colorsArray, null, Shader.TileMode.CLAMP
                            )
                        }
                    }
                }
                invalidate()
            }
            field = value
        }

    init {
        setWillNotDraw(false)
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (flashing) {
            canvas.drawRect(viewRect, flashPaint)
        } else {
            canvas.drawRect(viewRect, backgroundPaint)
            // Order matters: background first, then the hole cleared, then the gradient inside the
            // hole, then the enlarged outline on top.
            canvas.drawPath(framePath, clearPaint)
            canvas.drawPath(framePath, gradientPaint)
            canvas.withMatrix(scaleMatrix) {
                drawPath(framePath, strokePaint)
            }
        }
    }

    protected override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val radius = SdkUtils.dpToPx(frameStyle.radius, context).times(1.5f)
        if (relativeWidth != null) {
            val rectHeight = height * heightRatio
            // centerX works out to half the view width. A 1080x1920 view gives rectHeight 1440,
            // padding 180 and centerX 720 - 180 = 540.
            val verticalPadding = (rectHeight - width) / 2f
            val calcWidth = (relativeWidth ?: 0f) * rectHeight
            // The computed width is used only below 95% of the view width; otherwise the frame
            // takes 90%. relativeWidth 0.6 with rectHeight 1440 gives 864, under 1026, so 864 is
            // kept.
            val frameWidth = if (calcWidth < width * 0.95f) calcWidth else width * 0.9f

            val halfWidth = (frameWidth / 2f).roundToInt()
            val halfHeight = (halfWidth * frameStyle.theme.factor).roundToInt()
            val centerX = (rectHeight / 2f - verticalPadding).roundToInt()
            // Placing the frame center at halfHeight plus a share of this free height keeps the
            // frame on screen for values from 0 to 100: 0 touches the top edge and 100 touches the
            // bottom edge.
            val availableHeight = (height - halfHeight * 2).toFloat()
            // Vertical position of the frame center, as a percentage of the free height
            val centerY = (frameStyle.height / 100f * availableHeight + halfHeight).toInt()

            viewRect.set(0f, 0f, w.toFloat(), h.toFloat())
            // The rectangle is grown by the stroke width on every side.
            frameRect.set(
                centerX - halfWidth - strokePaint.strokeWidth,
                centerY - halfHeight - strokePaint.strokeWidth,
                strokePaint.strokeWidth + (centerX + halfWidth),
                strokePaint.strokeWidth + (centerY + halfHeight)
            )
        }

        val segments = frameStyle.segmentCount
        if (segments == 0) {
            // A segment count of zero collapses the outline to zero size, so no stroke shows.
            scaleMatrix.setScale(0f, 0f)
        } else {
            // The outline is enlarged around the frame center by radius relative to the frame
            // size. A 30 px radius over a 900 px width scales x by about 1.033.
            scaleMatrix.setScale(
                1f + radius / frameRect.width(),
                1f + radius / frameRect.height(),
                frameRect.centerX(),
                frameRect.centerY()
            )
        }
        framePath.run {
            reset()
            val theme = frameStyle.theme
            // Any theme outside these four types leaves framePath empty after the reset, so
            // neither a hole nor an outline is drawn.
            if (theme is LowThreshold || theme is HighThreshold) {
                addOval(frameRect, Path.Direction.CW)
            } else if (theme is RenderedCode || theme is ScaledLabel) {
                val level = frameStyle.theme.level.toFloat()
                addRoundRect(frameRect, level, level, Path.Direction.CW)
            }
        }
    }

    /**
     * Shows the green fill for 150 ms; every call posts its own reset, so overlapping calls end at
     * the first reset that fires.
     */
    fun flash() {
        setFlash(true)
        Handler(Looper.getMainLooper()).postDelayed({
            setFlash(false)
            invalidate()
        }, 150)
    }

    private fun setFlash(enabled: Boolean) {
        flashing = enabled
        invalidate()
    }

    companion object
}
