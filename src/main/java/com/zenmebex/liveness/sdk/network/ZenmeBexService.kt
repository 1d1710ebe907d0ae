package com.zenmebex.liveness.sdk.network

import android.graphics.PointF
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.zenmebex.internal.AnalysesResult
import com.zenmebex.internal.AnalysisApi
import com.zenmebex.internal.AnalysisRequestAnalysisListener
import com.zenmebex.internal.MethodCache
import com.zenmebex.internal.ProgressRequestBody
import com.zenmebex.internal.ReflectiveHooks
import com.zenmebex.liveness.sdk.network.model.AnalysesResponse
import continuations.ContinuationBase
import functions.Callback
import intrinsics.SuspendMarker
import kotlin.jvm.internal.Ref
import outcomes.FailureOutcome
import outcomes.Outcome
import results.ResultSupport
import scheduling.Delays
import java.lang.reflect.Method

// Resumable state of the analyses request retry loop.
class `ZenmeBexService$AnalysisRequestAnalysisStatus`(
    @JvmField val owner: RetrofitNetworkProvider,
    status: `ZenmeBexService$AnalysisRequestAnalysisStatus`,
) : ContinuationBase(status) {

    @JvmField
    var provider: RetrofitNetworkProvider? = null

    @JvmField
    var callback: Callback? = null

    @JvmField
    var attempt: Ref.IntRef? = null

    @JvmField
    var payload: ByteArray? = null

    @JvmField
    var pending: Any? = null

    @JvmField
    var result: Any? = null

    @JvmField
    var label: Int = 0

    public final override fun invokeSuspend(result: Any?): Any? {
        flowGuard = (flowCounter + 41) % 128
        this.result = result
        this.label = this.label or Int.MIN_VALUE
        val owner = this.owner
        val key = RetrofitNetworkProvider.keyTable[5].toByte()
        val classNameOut = arrayOfNulls<Any>(1)
        RetrofitNetworkProvider.decodeWithKey(key, (key.toInt() or 0x54).toShort(), key, classNameOut)
        val status: `ZenmeBexService$AnalysisRequestAnalysisStatus`
        if (Class.forName(classNameOut[0] as String).isInstance(this) && (this.label and Int.MIN_VALUE) != 0) {
            this.label -= Int.MIN_VALUE
            RetrofitNetworkProvider.branchCounter = (RetrofitNetworkProvider.branchGuard + 5) % 128
            status = this
        } else {
            status = `ZenmeBexService$AnalysisRequestAnalysisStatus`(owner, this)
        }
        var pendingResult = status.result
        val suspended = SuspendMarker.COROUTINE_SUSPENDED
        var returnValue: Any? = suspended
        val currentLabel = status.label
        if (currentLabel == 0) {
            ResultSupport.throwOnFailure(pendingResult)
            Ref.IntRef()
            throw NullPointerException()
        }
        var response: AnalysesResult? = null
        var payload: ByteArray? = null
        var attempt: Ref.IntRef? = null
        var callback: Callback? = null
        var provider: RetrofitNetworkProvider? = null
        var failure: Throwable? = null
        var request: ProgressRequestBody? = null
        // 0: request failed, 2: check the response or retry, 3: send the request, 4: response received
        var state: Int
        when (currentLabel) {
            1 -> {
                request = status.pending as ProgressRequestBody?
                payload = status.payload
                attempt = status.attempt
                callback = status.callback
                provider = status.provider
                state = try {
                    ResultSupport.throwOnFailure(pendingResult)
                    3
                } catch (e: Throwable) {
                    failure = e
                    0
                }
            }
            2 -> {
                payload = status.payload
                attempt = status.attempt
                callback = status.callback
                provider = status.provider
                state = try {
                    ResultSupport.throwOnFailure(pendingResult)
                    RetrofitNetworkProvider.branchGuard = (RetrofitNetworkProvider.branchCounter + 103) % 128
                    4
                } catch (e: Throwable) {
                    failure = e
                    0
                }
            }
            3 -> {
                response = status.pending as AnalysesResult?
                payload = status.payload
                attempt = status.attempt
                callback = status.callback
                provider = status.provider
                ResultSupport.throwOnFailure(pendingResult)
                state = 2
            }
            else -> {
                val length = 46 - TextUtils.lastIndexOf("", '0')
                val messageKey = ((android.os.Process.myPid() shr 22) + 11).toByte()
                val messageOut = arrayOfNulls<Any>(1)
                RetrofitNetworkProvider.decodeText(length, "", messageKey, messageOut)
                throw IllegalStateException((messageOut[0] as String).intern())
            }
        }
        loop@ while (true) {
            var outcome: Any?
            when (state) {
                0 -> outcome = ResultSupport.createFailure(failure!!)
                2 -> {
                    if (response == null) {
                        val step = RetrofitNetworkProvider.branchCounter + 115
                        RetrofitNetworkProvider.branchGuard = step % 128
                        if (step % 2 == 0) {
                            attempt!!.element
                            provider!!.config.retrySettings().maxAttempts()
                            throw NullPointerException()
                        }
                        if (attempt!!.element < provider!!.config.retrySettings().maxAttempts()) {
                            attempt.element++
                            try {
                                request = ProgressRequestBody(payload, true, ProgressForwarder(callback, attempt))
                                status.provider = provider
                                status.callback = callback
                                status.attempt = attempt
                                status.payload = payload
                                status.pending = request
                                status.label = 1
                                pendingResult = provider.getApi(status)
                                if (pendingResult === suspended) {
                                    break@loop
                                }
                                state = 3
                            } catch (e: Throwable) {
                                failure = e
                                state = 0
                            }
                            continue@loop
                        }
                    }
                    if (response != null) {
                        val step = RetrofitNetworkProvider.branchCounter + 47
                        RetrofitNetworkProvider.branchGuard = step % 128
                        val list: List<AnalysesResponse>
                        if (step % 2 == 0) {
                            list = response.analyses()
                            val trap = 17 / 0
                        } else {
                            list = response.analyses()
                        }
                        returnValue = list
                        break@loop
                    }
                    returnValue = null
                    break@loop
                }
                3 -> {
                    try {
                        val api = pendingResult as AnalysisApi
                        status.provider = provider
                        status.callback = callback
                        status.attempt = attempt
                        status.payload = payload
                        status.pending = null
                        status.label = 2
                        pendingResult = api.setAnalyses(request, status)
                        if (pendingResult === suspended) {
                            break@loop
                        }
                        state = 4
                    } catch (e: Throwable) {
                        failure = e
                        state = 0
                    }
                    continue@loop
                }
                else -> {
                    outcome = try {
                        pendingResult as AnalysesResult?
                    } catch (e: Throwable) {
                        failure = e
                        state = 0
                        continue@loop
                    }
                }
            }
            val error = Outcome.exceptionOrNull(outcome)
            if (error != null) {
                RetrofitNetworkProvider.reportFailure(error, attempt!!.element, provider!!.config.retrySettings().maxAttempts())
                outcome = null
            }
            if (outcome is FailureOutcome) {
                outcome = null
            }
            response = outcome as AnalysesResult?
            if (response != null) {
                state = 2
                continue@loop
            }
            val retryDelay = provider!!.config.retrySettings().retryDelay()
            status.provider = provider
            status.callback = callback
            status.attempt = attempt
            status.payload = payload
            status.pending = response
            status.label = 3
            if (Delays.delay(retryDelay, status) === suspended) {
                RetrofitNetworkProvider.branchGuard = (RetrofitNetworkProvider.branchCounter + 81) % 128
                break@loop
            }
            state = 2
        }
        flowGuard = (flowCounter + 31) % 128
        return returnValue
    }

    companion object {
        @JvmField
        var methodNameTable: ByteArray? = null

        @JvmField
        var nameTable: ByteArray? = null

        @JvmField
        var decodeCounter: Int = 0

        @JvmField
        var decodeGuard: Int = 0

        @JvmField
        var flowCounter: Int = 0

        @JvmField
        var flowGuard: Int = 0

        @JvmField
        val charTable: CharArray?

        init {
            initNameTable()
            decodeCounter = 0
            decodeGuard = 1
            initMethodNameTable()
            flowCounter = 0
            flowGuard = 1
            charTable = charArrayOf()
        }

        // Builds a short name from the name table, starting at the given offset.
        @JvmStatic
        fun buildName(offset: Short, seed: Int, lengthFactor: Int): String {
            var value = seed * 2 + 104
            val scaledLength = lengthFactor * 3
            var index = 3 - offset * 4
            val bytes = ByteArray(1 - scaledLength)
            val last = 0 - scaledLength
            val table = nameTable
            var position: Int
            if (table == null) {
                value = -index + value
                position = 0
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                index++
                if (position == last) {
                    return java.lang.String(bytes, 0).toString()
                }
                val delta = table!![index]
                position++
                value = -delta + value
            }
        }

        // Rebuilds a string from the character table; params hold start, count, shift and rotation.
        @JvmStatic
        fun unscramble(reverse: Boolean, data: String, params: IntArray, out: Array<Any?>) {
            val step = decodeCounter + 117
            decodeGuard = step % 128
            val flags: ByteArray?
            if (step % 2 == 0) {
                flags = data.toByteArray(charset("ISO-8859-1"))
                val trap = 79 / 0
            } else {
                flags = data.toByteArray(charset("ISO-8859-1"))
            }
            val cursor = AnalysisRequestAnalysisListener()
            val start = params[0]
            val count = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = charTable
            val intType = java.lang.Integer.TYPE
            if (table != null) {
                decodeCounter = (decodeGuard + 69) % 128
                val length = table.size
                val decodedTable = CharArray(length)
                for (index in 0 until length) {
                    val original = table[index]
                    val decoded: Char
                    try {
                        val args = arrayOf<Any?>(original.code)
                        var method = MethodCache.lookup(-1472096497)
                        if (method == null) {
                            val first = 4876 - (ViewConfiguration.getLongPressTimeout() shr 16)
                            val cpuTime = android.os.Process.getElapsedCpuTime()
                            val second = 37 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
                            val third = Gravity.getAbsoluteGravity(0, 0).toChar()
                            val zero: Byte = 0
                            method = MethodCache.resolve(
                                first, second, third, 1115734837, false,
                                buildName(zero.toShort(), zero.toInt(), zero.toInt()),
                                arrayOf<Class<*>>(intType)
                            )
                        }
                        decoded = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decodedTable[index] = decoded
                }
                table = decodedTable
            }
            var chars = CharArray(count)
            System.arraycopy(table, start, chars, 0, count)
            if (flags != null) {
                val decoded = CharArray(count)
                cursor.index = 0
                decodeCounter = (decodeGuard + 111) % 128
                var previous = '\u0000'
                while (true) {
                    val position = cursor.index
                    if (position >= count) {
                        decodeCounter = (decodeGuard + 19) % 128
                        chars = decoded
                        break
                    }
                    if (flags[position].toInt() == 1) {
                        val current = chars[position]
                        val value: Char
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            var method = MethodCache.lookup(-1252299814)
                            if (method == null) {
                                method = MethodCache.resolve(
                                    (ViewConfiguration.getScrollBarSize() shr 8) + 40,
                                    40 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                    (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(), 1603944416, false,
                                    "", arrayOf<Class<*>>(intType, intType)
                                )
                            }
                            value = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[position] = value
                    } else {
                        val current = chars[position]
                        val value: Char
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            var method = MethodCache.lookup(-785313474)
                            if (method == null) {
                                val first = TextUtils.lastIndexOf("", '0', 0) + 3909
                                val second = View.MeasureSpec.getMode(0) + 52
                                val length = PointF.length(0.0f, 0.0f)
                                method = MethodCache.resolve(
                                    first, second,
                                    (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1).toChar(), 1005602052, false,
                                    "", arrayOf<Class<*>>(intType, intType)
                                )
                            }
                            value = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[position] = value
                    }
                    previous = decoded[cursor.index]
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method = MethodCache.lookup(494981385)
                        if (method == null) {
                            val first = 2893 - (android.os.Process.myPid() shr 22)
                            val second = (ViewConfiguration.getJumpTapTimeout() shr 16) + 72
                            val third = ((KeyEvent.getMaxKeyCode() shr 16) + 54703).toChar()
                            val zero: Byte = 0
                            val one = (zero + 1).toByte()
                            method = MethodCache.resolve(
                                first, second, third, -146701005, false,
                                buildName(zero.toShort(), one.toInt(), (one - 1).toByte().toInt()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            if (rotation > 0) {
                decodeCounter = (decodeGuard + 5) % 128
                val copy = CharArray(count)
                System.arraycopy(chars, 0, copy, 0, count)
                val split = count - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            if (reverse) {
                decodeCounter = (decodeGuard + 43) % 128
                val reversed = CharArray(count)
                cursor.index = 0
                while (true) {
                    val position = cursor.index
                    if (position >= count) {
                        break
                    }
                    decodeCounter = (decodeGuard + 93) % 128
                    reversed[position] = chars[count - position - 1]
                    cursor.index = position + 1
                }
                chars = reversed
            }
            if (shift > 0) {
                cursor.index = 0
                while (true) {
                    val position = cursor.index
                    if (position >= count) {
                        break
                    }
                    chars[position] = chars[position] - params[2]
                    cursor.index = position + 1
                }
            }
            out[0] = String(chars)
        }

        @JvmStatic
        fun setAnalyses(first: Long, second: Long) {
            val step = flowGuard + 59
            flowCounter = step % 128
            val mixed: Long
            val hooks: Any?
            val code: Int
            if (step % 2 != 0) {
                mixed = first % (second shr 88)
                hooks = ReflectiveHooks::class.java.getField("getMediaSet").get(null)
                code = 16766
            } else {
                mixed = first xor (second shl 32)
                hooks = ReflectiveHooks::class.java.getField("getMediaSet").get(null)
                code = 904
            }
            val intType = java.lang.Integer.TYPE
            try {
                val args = arrayOf<Any?>(code)
                val table = methodNameTable
                val key = (table!![4] - 1).toByte()
                var value = 103 - key * 4
                val length = 11 - key * 3
                var index = 3 - key * 4
                val bytes = ByteArray(length)
                var position = 0
                if (table == null) {
                    value = index + value - 3
                }
                while (true) {
                    index++
                    val next = position + 1
                    bytes[position] = value.toByte()
                    if (next == length) {
                        val name = java.lang.String(bytes, 0).toString()
                        val method = ReflectiveHooks::class.java.getMethod(name, intType)
                        method.isAccessible = true
                        method.invoke(hooks, *args)
                        break
                    }
                    val delta = table[index]
                    position = next
                    value = value + delta - 3
                }
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val hooksInstance = ReflectiveHooks::class.java.getField("getMediaSet").get(null)
            try {
                val args = arrayOf<Any?>(mixed)
                val converterNameOut = arrayOfNulls<Any>(1)
                unscramble(true, "", intArrayOf(), converterNameOut)
                val converterName = (converterNameOut[0] as String).intern()
                val converter = Long::class.javaObjectType.getMethod(converterName, java.lang.Long.TYPE)
                converter.isAccessible = true
                val boxed = converter.invoke(null, *args)
                val callArgs = arrayOfNulls<Any>(6)
                callArgs[5] = null
                callArgs[4] = 4
                callArgs[3] = false
                callArgs[2] = boxed
                callArgs[1] = 204
                callArgs[0] = hooksInstance
                val hookNameOut = arrayOfNulls<Any>(1)
                unscramble(false, "", intArrayOf(), hookNameOut)
                val hookName = (hookNameOut[0] as String).intern()
                val hook = ReflectiveHooks::class.java.getMethod(
                    hookName,
                    ReflectiveHooks::class.java, intType, Long::class.javaObjectType,
                    java.lang.Boolean.TYPE, intType, Any::class.java
                )
                hook.isAccessible = true
                hook.invoke(null, *callArgs)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val nextStep = flowCounter + 109
            flowGuard = nextStep % 128
            if (nextStep % 2 == 0) {
                throw NullPointerException()
            }
        }

        @JvmStatic
        fun initMethodNameTable() {
            methodNameTable = byteArrayOf()
        }

        @JvmStatic
        fun initNameTable() {
            nameTable = byteArrayOf()
        }
    }
}
