package com.zenmebex.internal

import android.graphics.PointF
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

class MediaSetException : RuntimeException() {

    /**
     * Replaces the stack trace with a single empty frame.
     */
    override fun fillInStackTrace(): Throwable {
        stackTrace = arrayOf(StackTraceElement("", "", "", 0))
        flowCounter = (flowState + 43) % 128
        return this
    }

    override fun toString(): String {
        flowCounter = (flowState + 17) % 128
        val i = flowCounter + 31
        flowState = i % 128
        if (i % 2 == 0) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val trap = 86 / 0
        }
        return ""
    }

    companion object {
        private var nameTable: ByteArray? = null
        private var nameTableSeed: Int = 0
        private var signatureTable: ByteArray? = null
        private var signatureTableSeed: Int = 0
        private var decodeCounter: Int = 0
        private var decodeState: Int = 0
        private var flowCounter: Int = 0
        private var flowState: Int = 0
        private var decodeKey: Long = 0L

        init {
            signatureTableSeed = 0
            initSignatureTable()
            decodeCounter = 0
            decodeState = 1
            initNameTable()
            flowCounter = 0
            flowState = 1
            decodeKey = -5567782832297551316L
        }

        @JvmStatic
        private fun invokeReflective(l: Long, l1: Long) {
            flowState = (flowCounter + 89) % 128
            val l2 = l xor (l1 shl 32)

            val getMediaSet = RuntimeHook::class.java.getField("getMediaSet").get(null)

            flowCounter = (flowState + 67) % 128
            try {
                val b = (nameTable!![4] - 1).toByte()
                val nameOut = arrayOfNulls<Any>(1)
                decodeName(b, b, b.toShort(), nameOut)
                val method = RuntimeHook::class.java.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                method.isAccessible = true
                method.invoke(getMediaSet, 906)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val getMediaSet2 = RuntimeHook::class.java.getField("getMediaSet").get(null)
            try {
                val complexToFloat = TypedValue.complexToFloat(0)
                val floatSign = if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1
                val valueOfOut = arrayOfNulls<Any>(1)
                decodeChars("", floatSign, valueOfOut)
                val valueOfName = (valueOfOut[0] as String).intern()
                val valueOf = Long::class.javaObjectType.getMethod(valueOfName, Long::class.javaPrimitiveType)
                valueOf.isAccessible = true
                val boxed = valueOf.invoke(null, l2)

                val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val fractionSign = if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1
                val methodOut = arrayOfNulls<Any>(1)
                decodeChars("", fractionSign, methodOut)
                val methodName = (methodOut[0] as String).intern()
                val method1 = RuntimeHook::class.java.getMethod(
                    methodName,
                    RuntimeHook::class.java,
                    Int::class.javaPrimitiveType,
                    Long::class.javaObjectType,
                    Boolean::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Any::class.java
                )
                method1.isAccessible = true
                method1.invoke(null, getMediaSet2, 206, boxed, false, 4, null)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        @JvmStatic
        private fun decodeChars(s: String?, i: Int, out: Array<Any?>) {
            val step = decodeCounter + 61
            decodeState = step % 128
            if (step % 2 == 0) {
                @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                val trap = 22 / 0
            }
            val chars: CharArray? = if (s == null) {
                null
            } else {
                val array = s.toCharArray()
                decodeState = (decodeCounter + 121) % 128
                array
            }

            val obj = RunDefault()
            val decode = RunDefault.decode(decodeKey xor 0xece45d975dedad32uL.toLong(), chars, i)
            obj.index = 4
            while (true) {
                val index = obj.index
                if (index >= decode.size) {
                    break
                }
                decodeCounter = (decodeState + 17) % 128
                obj.counter = index - 4
                val counter = obj.counter
                val mixed = (decode[index].code xor decode[index % 4].code).toLong()
                val position = counter.toLong()
                val key = decodeKey

                val charValue: Char
                try {
                    var method: Any? = MethodCache.lookup(408957760)
                    if (method == null) {
                        val i3 = 3402 - KeyEvent.normalizeMetaState(0)
                        val i4 = TextUtils.indexOf("", "") + 41
                        val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val c = ((if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 47620).toChar()
                        val b: Byte = 0
                        val name = decodeSignatureName(b, b.toShort(), (b - 1).toByte().toShort())
                        method = MethodCache.resolve(
                            i3, i4, c, -224303238, false, name,
                            arrayOf<Class<*>?>(Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType)
                        )
                    }
                    charValue = (method as Method).invoke(null, mixed, position, key) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decode[index] = charValue

                // The invoked method advances obj.index.
                try {
                    var method: Any? = MethodCache.lookup(359448991)
                    if (method == null) {
                        val i3 = KeyEvent.getDeadChar(0, 0) + 4204
                        val i4 = View.resolveSize(0, 0) + 37
                        val length = PointF.length(0.0f, 0.0f)
                        val c = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1).toChar()
                        val b = (signatureTableSeed and 1).toByte()
                        val b1 = (b - 1).toByte()
                        method = MethodCache.resolve(
                            i3, i4, c, -5401179, false,
                            decodeSignatureName(b, b1.toShort(), (b1 - 1).toByte().toShort()),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, obj, obj)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(decode, 4, decode.size - 4)
        }

        private fun decodeSignatureName(b: Byte, s: Short, s1: Short): String {
            val table = signatureTable
            var position = s1 + 4
            val length = s * 4 + 1
            var value = b * 3 + 97
            val bArr = ByteArray(length)
            if (table == null) {
                value = length + position
            }
            var written = 0
            while (true) {
                position++
                val next = written + 1
                bArr[written] = value.toByte()
                if (next == length) {
                    return String(bArr, Charsets.ISO_8859_1)
                }
                value += table!![position]
                written = next
            }
        }

        private fun decodeName(b: Byte, b1: Byte, s: Short, out: Array<Any?>) {
            var value = b1 * 4 + 4
            val start = b * 4 + 103
            val table = nameTable
            val length = 11 - s * 4
            val bArr = ByteArray(length)
            var position: Int
            var step = 0
            var written: Int
            var done = false
            if (table == null) {
                position = value
                step = length
                written = 0
            } else {
                position = value
                value = start
                bArr[0] = value.toByte()
                written = 1
                if (written == length) {
                    done = true
                } else {
                    step = table[position].toInt()
                }
            }
            if (!done) {
                while (true) {
                    value = value + step - 3
                    position++
                    val current = written
                    written = current + 1
                    bArr[current] = value.toByte()
                    if (written == length) {
                        break
                    }
                    step = table!![position].toInt()
                }
            }
            out[0] = String(bArr, Charsets.ISO_8859_1)
        }

        @JvmStatic
        fun initNameTable() {
            nameTable = byteArrayOf()
            nameTableSeed = 55
        }

        @JvmStatic
        fun initSignatureTable() {
            signatureTable = byteArrayOf()
            signatureTableSeed = 199
        }
    }
}
