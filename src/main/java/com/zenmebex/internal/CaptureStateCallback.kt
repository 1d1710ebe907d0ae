/*
 * Handles the result of configuring a camera capture session for a Camera2Controller. On success
 * it stores the session on the controller, starts its capture request and passes the current
 * camera state to the session observer. On failure it builds a message that names the device,
 * sends a three-entry log argument array through CallDispatcher.dispatch, and reports an SdkError
 * with code 5. The message text comes from decode, which maps each character through reflectively
 * loaded static methods and can then rotate and reverse the result.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.media.AudioTrack
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import errors.SdkError
import java.lang.reflect.Method

internal class CaptureStateCallback(
    private val device: CameraDevice,
    private val container: Camera2Controller,
) :
    CameraCaptureSession.StateCallback() {

    override fun onConfigureFailed(session: CameraCaptureSession) {
        // Filled in the order tag, label, message before dispatch.
        val logArgs = arrayOfNulls<Any>(3)
        val builder = StringBuilder()
        val prefix = decode(
            1 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L),
            true,
            241 - Color.red(0),
            7 - View.combineMeasuredStates(0, 0),
            "",
        )
        // The message puts the device id between a decoded prefix and a decoded suffix, and the
        // same string is both logged and carried by the error.
        val messageStart = builder.append(prefix.intern()).append(device.id)
        val suffix = decode(
            8 - ExpandableListView.getPackedPositionType(0L),
            false,
            -16776964 - Color.rgb(0, 0, 0),
            29 - ((Process.getThreadPriority(0) + 20) shr 6),
            "",
        )
        val message = messageStart.append(suffix).toString()
        logArgs[0] = container.logTag
        val labelShift = ExpandableListView.getPackedPositionGroup(0L) + 2
        val maxVolume = AudioTrack.getMaxVolume()
        val label = decode(
            labelShift,
            false,
            251 - (if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1),
            12 - ExpandableListView.getPackedPositionChild(0L),
            "",
        )
        logArgs[1] = label.intern()
        logArgs[2] = message
        val first = DispatchKeys.next()
        val second = DispatchKeys.next()
        CallDispatcher.dispatch(
            DispatchKeys.next(),
            -1571076259,
            second,
            logArgs,
            first,
            DispatchKeys.next(),
            1571076261,
        )
        // The error is reported last, after the failure has been passed to the log dispatch.
        container.onError(SdkError(5, message))
    }

    override fun onConfigured(session: CameraCaptureSession) {
        // The session is stored on the container before any capture request is built from it.
        Camera2Controller.setSession(container, session)
        // Only on API levels up to N (24) is any repeating request on the new session stopped
        // before the capture request starts.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            session.stopRepeating()
        }
        Camera2Controller.startCaptureRequestFor(container, session, false)
        // Observers are notified last, once the session is stored and its capture request has
        // started.
        container.sessionObserver.update(container.cameraState)
    }

    companion object {
        /**
         * Passed as the second int to the per-character transform method.
         */
        private const val TRANSFORM_KEY = 1255640759
        private val nameTable = byteArrayOf()

        /**
         * Decodes [source] character by character through reflectively resolved helpers,
         * then optionally rotates the result by [shift] and reverses it.
         */
        private fun decode(shift: Int, reverse: Boolean, offset: Int, length: Int, source: String): String {
            val chars = source.toCharArray()
            val state = DecodeState()
            // The array is sized by length rather than by the source, so every index below length
            // must also exist in chars.
            var result = CharArray(length)
            state.index = 0
            // The loop never increments state.index itself; the index moves only through the
            // reflective advance call, which receives state as both of its arguments.
            while (state.index < length) {
                val index = state.index
                state.current = chars[index]
                // Each char is first offset by adding offset to its code, so code 10 with offset
                // 240 gives 250; toChar keeps only the low 16 bits.
                val shifted = (offset + state.current.code).toChar()
                result[index] = shifted
                val transformed = try {
                    val args = arrayOf<Any?>(shifted.code, TRANSFORM_KEY)
                    // The method is looked up in ReflectionCache by key and is loaded only when
                    // that lookup returns null.
                    val transform = ReflectionCache.cached(2116983379) ?: run {
                        val b: Byte = 0
                        val b1: Byte = b
                        ReflectionCache.load(
                            (ViewConfiguration.getTapTimeout() shr 16) + 5326,
                            KeyEvent.keyCodeFromString("") + 43,
                            (SystemClock.currentThreadTimeMillis().compareTo(-1L) + 29028).toChar(),
                            -1796223383,
                            false,
                            methodName(b.toInt(), b1.toShort(), b1.toShort()),
                            arrayOf<Class<*>?>(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType),
                        )
                    }
                    (transform as Method).invoke(null, *args) as Char
                } catch (t: Throwable) {
                    // Rethrows the cause when there is one, so an exception thrown inside the
                    // invoked method surfaces instead of its reflective wrapper.
                    throw t.cause ?: t
                }
                result[index] = transformed
                try {
                    val args = arrayOf<Any?>(state, state)
                    val advance = ReflectionCache.cached(97372616) ?: run {
                        val b: Byte = 0
                        val b1 = (b + 1).toByte()
                        ReflectionCache.load(
                            TextUtils.indexOf("", "") + 1219,
                            ImageFormat.getBitsPerPixel(0) + 57,
                            (-1 - TextUtils.indexOf("", '0', 0)).toChar(),
                            -284385806,
                            false,
                            methodName(b.toInt(), b1.toShort(), (b1 - 1).toShort()),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java),
                        )
                    }
                    (advance as Method).invoke(null, *args)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            // Rotates left by shift, so with length 5 and shift 2, abcde becomes cdeab; shift must
            // not exceed length, or arraycopy throws.
            if (shift > 0) {
                state.shift = shift
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, result, 0, length - state.shift)
            }
            // Reversal runs after rotation, so abcde with shift 2 ends up as baedc.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val index = state.index
                    reversed[index] = result[length - index - 1]
                    try {
                        val args = arrayOf<Any?>(state, state)
                        // Reuses the same cached advance method and key as the main loop.
                        val advance = ReflectionCache.cached(97372616) ?: run {
                            val fraction = TypedValue.complexToFraction(0, 0f, 0f)
                            val b: Byte = 0
                            val b1 = (b + 1).toByte()
                            ReflectionCache.load(
                                (ViewConfiguration.getPressedStateDuration() shr 16) + 1219,
                                Process.getElapsedCpuTime().compareTo(0L) + 55,
                                (if (fraction > 0f) 1 else if (fraction == 0f) 0 else -1).toChar(),
                                -284385806,
                                false,
                                methodName(b.toInt(), b1.toShort(), (b1 - 1).toShort()),
                                arrayOf<Class<*>?>(Any::class.java, Any::class.java),
                            )
                        }
                        (advance as Method).invoke(null, *args)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
                result = reversed
            }
            return String(result)
        }

        // Builds a short method name from the seed values and the name table.
        private fun methodName(seed: Int, first: Short, second: Short): String {
            // With seed 0, as in every call here, out holds one byte and the loop returns after
            // writing it, so the table is never read; for example, first 1 gives byte value 108.
            val doubled = seed * 2
            val table = nameTable
            var position = 3 - second * 4
            var value = first * 6 + 102
            val out = ByteArray(1 - doubled)
            val last = 0 - doubled
            var index = 0
            while (true) {
                position++
                out[index] = value.toByte()
                val next = index + 1
                if (index == last) {
                    return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
                }
                value += -table[position]
                index = next
            }
        }
    }

}
