/*
 * Starts the camera preview as a two-step coroutine state machine. Step 0 runs
 * CameraSessionStartPreview2GetProvider on the IO dispatcher and may suspend. When the result
 * arrives, this coroutine builds a preview use case that draws to the PreviewView. It also builds
 * an image analysis use case sized from the session's resolution, with the session's analyzer and
 * executor. It unbinds everything, then binds both use cases to the session's lifecycle owner with
 * a front or back selector, and notifies the listener. The companion's decoding routine is used
 * only to build the message for an unexpected label.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.zenmebex.internal

import C.G_2
import C.J_2
import C.M0_2
import C.m0_2
import C.p0_2
import C.s_2
import E.e0_2
import E.h0_2
import E.w0_2
import E.x0_2
import kotlin.Function2 as p_2
import F.u_2
import P3.x_2
import kotlinx.coroutines.CoroutineScope as F_2
import kotlinx.coroutines.Dispatchers as S_2
import R.f_2
import android.graphics.Color
import android.graphics.PointF
import android.os.Trace
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.camera.view.PreviewView
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.Unit as K_2
import r6.A_2
import kotlin.coroutines.intrinsics.CoroutineSingletons as a_2
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda as i_2

/**
 * The arity of 2 fits the (scope, continuation) call shape. The continuation receives the final
 * result when the coroutine completes.
 */
internal class CameraSessionStartPreview2(
    private val previewView: PreviewView,
    private val session: CameraSession,
    private val pages: x_2,
    continuation: Continuation<CameraSessionStartPreview2>?,
) : i_2(2, continuation as Continuation<Any?>?), p_2<Any?, Any?, Any?> {

    /**
     * Holds the resume point: 0 before the IO step and 1 after resuming from it. Any other value
     * goes to the error branch.
     */
    private var label: Int = 0

    companion object {
        private const val XOR_MASK = -0x2deba3888abdeb8eL

        /**
         * Set by initTables when the companion loads; buildName and decodeString index into it.
         */
        private var tableBytes: ByteArray? = null
        private var tableSeed: Int = 0
        /**
         * These three constants are each XORed with XOR_MASK when decodeString forms every output
         * char.
         */
        private val xorLong: Long = -3308918158072343438L
        private val xorInt: Int = 1967264882
        private val xorChar: Char = '\u25a9'

        init {
            initTables()
        }

        /**
         * Called from the companion init, so the table and seed are set before any decode or name
         * build.
         */
        @JvmStatic
        fun initTables() {
            tableBytes = byteArrayOf()
            tableSeed = 109
        }

        // Rebuilds an obfuscated string with helpers resolved through reflection.
        private fun decodeString(
            offset: Int,
            tableSource: String,
            keySource: String,
            mask: Char,
            source: String,
            result: Array<Any?>,
        ) {
            val input = source.toCharArray()
            val keyChars = keySource.toCharArray()
            val tableChars = tableSource.toCharArray()
            val state = CipherState()
            val key = CharArray(keyChars.size)
            val table = CharArray(tableChars.size)
            System.arraycopy(keyChars, 0, key, 0, keyChars.size)
            System.arraycopy(tableChars, 0, table, 0, tableChars.size)
            key[0] = (key[0].code xor mask.code).toChar()
            table[2] = (table[2].code + offset).toChar()
            val output = CharArray(input.size)
            val intType = Integer.TYPE
            state.index = 0
            while (state.index < input.size) {
                var first = 0
                var second = 0
                var next = '\u0000'
                try {
                    // Each helper is first looked up by id in MethodCache. resolve is called only
                    // when find returns null.
                    var firstMethod = MethodCache.find(2041468518)
                    if (firstMethod == null) {
                        val seed = tableBytes!![0]
                        val start = (seed - 1).toByte()
                        firstMethod = MethodCache.resolve(
                            ExpandableListView.getPackedPositionGroup(0L) + 5369,
                            TextUtils.indexOf("", "", 0, 0) + 40,
                            (TextUtils.lastIndexOf("", '0', 0, 0) + 5591).toChar(),
                            -1821441444,
                            false,
                            buildName(start.toInt(), (start.toInt() or 0x34).toByte(), (-seed).toByte()),
                            arrayOf<Class<*>>(Any::class.java),
                        )
                    }
                    first = (firstMethod as Method).invoke(null, state) as Int
                    var secondMethod = MethodCache.find(292433533)
                    if (secondMethod == null) {
                        val seed = tableBytes!![0]
                        val start = (seed - 1).toByte()
                        secondMethod = MethodCache.resolve(
                            (KeyEvent.getMaxKeyCode() shr 16) + 4606,
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 46,
                            (26522 - View.resolveSize(0, 0)).toChar(),
                            -72385977,
                            false,
                            buildName(start.toInt(), start, (-seed).toByte()),
                            arrayOf<Class<*>>(Any::class.java),
                        )
                    }
                    second = (secondMethod as Method).invoke(null, state) as Int
                    val keyProduct = key[state.index % 4].code * 32718
                    val tableChar = table[first]
                    var mixMethod = MethodCache.find(-913819564)
                    if (mixMethod == null) {
                        val length = PointF.length(0.0f, 0.0f)
                        mixMethod = MethodCache.resolve(
                            ExpandableListView.getPackedPositionGroup(0L) + 405,
                            (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 42,
                            (17866 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                            592014446,
                            false,
                            "",
                            arrayOf<Class<*>>(Any::class.java, intType, intType),
                        )
                    }
                    (mixMethod as Method).invoke(null, state, keyProduct, tableChar.code)
                    val secondProduct = key[second].code * 32718
                    val nextTableChar = table[first]
                    var charMethod = MethodCache.find(-140328202)
                    if (charMethod == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val seed = tableBytes!![0]
                        charMethod = MethodCache.resolve(
                            2470 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            44 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                            Color.argb(0, 0, 0, 0).toChar(),
                            493065932,
                            false,
                            buildName((seed - 1).toByte().toInt(), seed, (-seed).toByte()),
                            arrayOf<Class<*>>(intType, intType),
                        )
                    }
                    next = (charMethod as Method).invoke(null, secondProduct, nextTableChar.code) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException.
                    // Rethrowing the cause surfaces the helper's own error.
                    throw e.cause ?: e
                }
                // Writing results back into the table and key makes each char depend on the
                // earlier steps. The chars must therefore be processed strictly in index order.
                table[second] = next
                val value = state.value
                key[second] = value
                val index = state.index
                output[index] = ((value.code xor input[index].code).toLong()
                        xor (xorLong xor XOR_MASK)
                        xor (xorInt.toLong() xor XOR_MASK).toInt().toLong()
                        xor (xorChar.code.toLong() xor XOR_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                // The index lives in the shared state object, so the helpers see the current
                // position on each pass.
                state.index = index + 1
            }
            result[0] = String(output)
        }

        // Builds a method name from the byte table.
        private fun buildName(count: Int, start: Byte, offset: Byte): String {
            val length = count * 3 + 1
            val table = tableBytes
            var current = start + 65
            var position = offset + 4
            val bytes = ByteArray(length)
            val index: Int
            if (table == null) {
                // With no table, the first byte becomes length plus the starting position instead
                // of start+65.
                current = length + position
                index = 0
            } else {
                index = 0
            }
            var written = index
            while (true) {
                bytes[written] = current.toByte()
                position++
                if (++written == length) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                current += table!![position]
            }
        }
    }

    /**
     * Binds a fresh instance with the same captured values to the given completion, so every run
     * starts at label 0.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<K_2> {
        return CameraSessionStartPreview2(previewView, session, pages, completion as? Continuation<CameraSessionStartPreview2>)
    }

    override fun invoke(value: Any?, completion: Any?): Any? {
        return runSuspend(value as F_2, completion as Continuation<K_2>?)
    }

    private fun runSuspend(scope: F_2, continuation: Continuation<K_2>?): Any? {
        // Starts the state machine with a successful Unit outcome; the continuation must not be
        // null.
        return (create(scope, continuation!!) as CameraSessionStartPreview2).invokeSuspend(Result.success(K_2))
    }

    override fun invokeSuspend(outcome: Result<Any?>): Any? {
        var result: Any? = outcome.value
        var cameraOperatingMode = 0
        val `$result` = a_2.COROUTINE_SUSPENDED
        when (this.label) {
            0 -> {
                // Rethrows at once if the coroutine was started with a failure.
                outcome.getOrThrow()
                val dispatchers = S_2.Default
                // The label is set before starting the IO step. This way a suspension resumes in
                // branch 1, not back in branch 0.
                this.label = 1
                @Suppress("UNCHECKED_CAST")
                val provider = CameraSessionStartPreview2GetProvider(pages, null) as suspend F_2.() -> Any?
                result = suspend { kotlinx.coroutines.withContext(S_2.IO, provider) }.startCoroutineUninterceptedOrReturn(this)
                if (result == `$result`) {
                    return `$result`
                }
            }

            // On resume the outcome already holds the IO result in result. getOrThrow only
            // rethrows if that block failed.
            1 -> outcome.getOrThrow()
            else -> {
                // Reached only for a label other than 0 or 1; it throws with a decoded message.
                val offset = TextUtils.getOffsetAfter("", 0) + 1255610703
                val mask = Color.green(0).toChar()
                val decoded = arrayOfNulls<Any>(1)
                decodeString(offset, "\u0000\u0000\u0000\u0000", "", mask, "", decoded)
                throw IllegalStateException((decoded[0] as String).intern())
            }
        }
        val cameraProvider = result as f_2
        val previewBuilder = m0_2()
        val previewConfig = x0_2(w0_2.d(previewBuilder.a))
        h0_2.v(previewConfig)
        val preview = p0_2(previewConfig)
        preview.p = p0_2.w
        // Hands the PreviewView's surface provider to the preview use case so frames are drawn
        // there.
        preview.C(previewView.getSurfaceProvider())
        val analysisBuilder = G_2()
        // The session's configured resolution, converted by SizeMapper, becomes a size option on
        // the analysis builder.
        val previewSize = SizeMapper.toSize(session.getConfig().getResolution())
        analysisBuilder.a.u(h0_2.l, previewSize)
        analysisBuilder.a.u(e0_2.g0, 1)
        analysisBuilder.a.u(e0_2.Y, 0)
        val analysisOptions = w0_2.d(analysisBuilder.a)
        val analysisConfig = e0_2(analysisOptions)
        h0_2.v(analysisConfig)
        val imageAnalysis = J_2(analysisConfig)
        val busy = CameraSession.getAnalysisExecutor(session)
        val ioPool = session.FrameAnalyzer()
        // The analyzer wrapper and its executor are written together under the inner lock, so they
        // never go out of step. m() runs only while q is still null, before q is set to the frame
        // analyzer.
        synchronized(imageAnalysis.p) {
            val analyzerBase = imageAnalysis.o
            val wrappedAnalyzer = B7.b_2(ioPool, 1)
            synchronized(analyzerBase.t0) {
                analyzerBase.X = wrappedAnalyzer
                analyzerBase.i0 = busy
            }
            if (imageAnalysis.q == null) {
                imageAnalysis.m()
            }
            imageAnalysis.q = ioPool
        }
        // The try/finally closes the trace section even if unbinding throws.
        Trace.beginSection(U1.a_2.d("CX:unbindAll"))
        try {
            u_2.a()
            f_2.b(cameraProvider, 0)
            cameraProvider.d.i()
        } finally {
            Trace.endSection()
        }
        val coreMediaSet = CameraSession.getLifecycleOwner(session)
        // The front-camera setting picks s_2.c; otherwise s_2.b is used.
        val cameraSelector = if (CameraSession.getCameraSettings(session).isFrontCamera()) s_2.c else s_2.b
        // This local shadows the pages property; it holds the two use cases bound in one call.
        val pages: Array<M0_2?> = arrayOf<M0_2?>(preview, imageAnalysis)
        Trace.beginSection(U1.a_2.d("CX:bindToLifecycle"))
        try {
            val cameraX = cameraProvider.e
            // cameraOperatingMode stays 0 when e is null. A value of 2 stops binding with the
            // exception before f_2.b(cameraProvider, 1) runs.
            if (cameraX != null) {
                val cameraFactory = cameraX.f ?: throw IllegalStateException("CameraX not initialized yet.")
                cameraOperatingMode = cameraFactory.b.X
            }
            if (cameraOperatingMode == 2) {
                throw UnsupportedOperationException("bindToLifecycle for single camera is not supported in concurrent camera mode, call unbindAll() first")
            }
            f_2.b(cameraProvider, 1)
            val defaultLayout = C.h0_2.c
            // Binds the preview and analysis together to the lifecycle owner, so they start and
            // stop with it.
            cameraProvider.c(coreMediaSet, cameraSelector, defaultLayout, defaultLayout, A_2.X, *pages)
        } finally {
            Trace.endSection()
        }
        // Reached only if binding returned without throwing, so the listener hears of a started
        // preview only.
        session.getListener().onPreviewStarted(session.getConfig())
        return K_2
    }
}
