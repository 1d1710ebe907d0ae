package com.zenmebex.internal

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import kotlinx.coroutines.flow.FlowCollector
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.Random

class ShotDataCollector<T>(private val owner: MediaSourceHandler) : FlowCollector<T> {

    companion object {

        private var keyIndex = 0
        private var keyTable: ByteArray? = null
        private var keyOffset = 0
        private var keyBytes: ByteArray? = null
        init { initKeyTable(); initKeyBytes() }
        @JvmStatic fun initKeyTable() { keyTable = byteArrayOf(); keyOffset = 62 }
        @JvmStatic fun initKeyBytes() { keyBytes = byteArrayOf(); keyIndex = 91 }

        private var stateA = 0
        private var stateB = 1
        private var counter = 0
        private var index = 1

        private var charTable: CharArray? = CharArray(0)

        private var seed = 1898751108
        private var useReverse = true
        private var cipher = true

        // Rebuilds a literal from keyTable.
        private fun decodeLiteral(base: Byte, start: Int, count: Int): String {
            var p = start + 4
            val j = count * 3
            val arr = keyTable
            var k = base + 114
            val result = ByteArray(j + 1)
            if (arr == null) { k += p }
            var idx = 0
            while (true) {
                result[idx] = k.toByte()
                if (idx == j) break
                idx++
                p++
                k += arr!![p]
            }
            return String(result, Charsets.ISO_8859_1)
        }

        // Rebuilds a literal from keyBytes and stores it in out[0].
        private fun decodeBytes(base: Short, size: Int, start: Short, out: Array<Any?>?) {
            var cursor = 14 - start
            val ba = keyBytes
            var v = 103 - base * 2
            val raw = ByteArray(size + 2)
            val last = size + 1
            if (ba == null) { v = last + cursor - 3 }
            var j = 0
            while (true) {
                cursor++
                raw[j] = v.toByte()
                if (j == last) break
                j++
                v = v + ba!![cursor] - 3
            }
            out!![0] = String(raw, Charsets.ISO_8859_1)
        }

        // Decodes a string through charTable and stores it in out[0]; the cursor is advanced by a resolved method.
        private fun decodeString(text: String?, offset: Int, codes: IntArray?, encoded: String?, out: Array<Any?>) {
            val bytes = if (encoded != null) (encoded as java.lang.String).getBytes("") else null
            val chars = text?.toCharArray()
            val cursor = CharCursor()
            var table = charTable
            val intType = Int::class.javaPrimitiveType
            if (table != null) {
                val length = table.size
                val mapped = CharArray(length)
                stateA = (stateB + 11) % 128
                for (position in 0 until length) {
                    val source = table[position]
                    val decoded: Char = try {
                        val args = arrayOf<Any?>(source.code)
                        var method = MethodCache.lookup(-1689325443)
                        if (method == null) {
                            val elapsed = SystemClock.elapsedRealtime()
                            val first = (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 4372
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val second = 45 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                            val symbol = (KeyEvent.normalizeMetaState(0) + 29075).toChar()
                            val b = (keyOffset and 3).toByte()
                            val b1 = (b - 3).toByte()
                            method = MethodCache.resolve(first, second, symbol, 1905239111, false,
                                decodeLiteral(b, b1.toInt(), (b1 + 1).toByte().toInt()), arrayOf<Class<*>?>(intType))
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    mapped[position] = decoded
                }
                table = mapped
            }
            val seedValue = seed
            val shift: Int = try {
                val args = arrayOf<Any?>(seedValue)
                var method = MethodCache.lookup(-1695856741)
                if (method == null) {
                    val first = View.resolveSize(0, 0) + 2074
                    val second = 88 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                    val symbol = (((Process.getThreadPriority(0) + 20) shr 6) + 64399).toChar()
                    val b: Byte = 0
                    val b1 = (b - 1).toByte()
                    method = MethodCache.resolve(first, second, symbol, 1881805729, false,
                        decodeLiteral(b, b1.toInt(), (b1 + 1).toByte().toInt()), arrayOf<Class<*>?>(intType))
                }
                (method as Method).invoke(null, *args) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            if (cipher) {
                cursor.length = bytes!!.size
                val decoded = CharArray(cursor.length)
                cursor.position = 0
                while (true) {
                    val position = cursor.position
                    var length = cursor.length
                    if (position >= length) {
                        val result = String(decoded)
                        val step = stateB + 33
                        stateA = step % 128
                        if (step % 2 != 0) {
                            throw NullPointerException()
                        }
                        out[0] = result
                        return
                    }
                    length--
                    decoded[position] = (table!![bytes[length - position] + offset].code - shift).toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method = MethodCache.lookup(13928228)
                        if (method == null) {
                            val first = View.MeasureSpec.getMode(0) + 3188
                            val second = ((Process.getThreadPriority(0) + 20) shr 6) + 44
                            val symbol = (9568 - TextUtils.getCapsMode("", 0, 0)).toChar()
                            val b: Byte = 1
                            val b1 = (-b).toByte()
                            method = MethodCache.resolve(first, second, symbol, -367668450, false,
                                decodeLiteral(b, b1.toInt(), (b1 + 1).toByte().toInt()),
                                arrayOf<Class<*>?>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, *args)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
            }
            if (useReverse) {
                cursor.length = chars!!.size
                val decoded = CharArray(cursor.length)
                cursor.position = 0
                while (true) {
                    val position = cursor.position
                    var length = cursor.length
                    if (position >= length) {
                        out[0] = String(decoded)
                        return
                    }
                    stateA = (stateB + 119) % 128
                    length--
                    decoded[position] = (table!![chars[length - position].code - offset].code - shift).toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method = MethodCache.lookup(13928228)
                        if (method == null) {
                            val first = KeyEvent.normalizeMetaState(0) + 3188
                            val second = 44 - KeyEvent.normalizeMetaState(0)
                            val symbol = (9568 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar()
                            val b: Byte = 1
                            val b1 = (-b).toByte()
                            method = MethodCache.resolve(first, second, symbol, -367668450, false,
                                decodeLiteral(b, b1.toInt(), (b1 + 1).toByte().toInt()),
                                arrayOf<Class<*>?>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, *args)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
            }
            cursor.length = codes!!.size
            val decoded = CharArray(cursor.length)
            cursor.position = 0
            while (true) {
                var position = cursor.position
                var length = cursor.length
                if (position >= length) {
                    break
                }
                val step = stateA + 95
                stateB = step % 128
                if (step % 2 == 0) {
                    decoded[position] = (table!![codes[length - position] shr offset].code / shift).toChar()
                } else {
                    length--
                    decoded[position] = (table!![codes[length - position] - offset].code - shift).toChar()
                }
                position++
                cursor.position = position
            }
            out[0] = String(decoded)
        }

        // Returns {mixed hash, resolved flags, original flags, null}.
        @JvmStatic
        fun resolveFlags(ctx: Context?, flags: Int, options: Int, salt: Int): Array<Any?> {
            val step = counter + 99
            index = step % 128
            if (step % 2 == 0) {
                @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                val trap = 49 / 0
            }
            val contextAdjusted = if (ctx == null) {
                flags
            } else {
                val appInfo: Any? = try {
                    val first = View.MeasureSpec.makeMeasureSpec(0, 0) + 127
                    val className = arrayOfNulls<Any>(1)
                    decodeString(null, first, null, "", className)
                    val type = Class.forName((className[0] as String).intern())
                    val second = MotionEvent.axisFromString("") + 128
                    val methodName = arrayOfNulls<Any>(1)
                    decodeString(null, second, null, "", methodName)
                    type.getMethod((methodName[0] as String).intern()).invoke(ctx)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                val third = 126 - TextUtils.indexOf("", '0', 0)
                val holderName = arrayOfNulls<Any>(1)
                decodeString(null, third, null, "", holderName)
                val holderType = Class.forName((holderName[0] as String).intern())
                val fourth = View.MeasureSpec.makeMeasureSpec(0, 0) + 127
                val fieldName = arrayOfNulls<Any>(1)
                decodeString(null, fourth, null, "", fieldName)
                val probe = holderType.getField((fieldName[0] as String).intern()).getInt(appInfo) and 2
                val hit = (probe or -probe) shr 31
                val none = -0 shr 31
                index = (counter + 43) % 128
                (((hit and (flags xor 1)) or (hit.inv() and flags)) and none.inv()) or (none and flags)
            }

            val featureSet: Set<*> = try {
                var method = MethodCache.lookup(-1670515699)
                if (method == null) {
                    val first = 3570 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                    val second = ImageFormat.getBitsPerPixel(0) + 58
                    val length = PointF.length(0f, 0f)
                    val symbol = (if (length > 0f) 1 else if (length == 0f) 0 else -1).toChar()
                    val bytes = keyBytes
                    val b = bytes!![5]
                    val b1 = (-bytes[13]).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(b.toShort(), (b - 1).toByte().toInt(), b1.toShort(), name)
                    method = MethodCache.resolve(first, second, symbol, 1991024695, false, name[0] as String,
                        arrayOf<Class<*>?>())
                }
                (method as Method).invoke(null) as Set<*>
            } catch (t: Throwable) {
                throw t.cause ?: t
            }

            var primaryField = MethodCache.lookup(-1309907522)
            if (primaryField == null) {
                val first = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 3570
                val second = 57 - (ViewConfiguration.getEdgeSlop() shr 16)
                val symbol = (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                val bytes = keyBytes
                val b = (bytes!![5] - 1).toByte()
                val b1 = (-bytes[9]).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeBytes(b.toShort(), (b.toInt() or 9).toByte().toInt(), b1.toShort(), name)
                primaryField = MethodCache.resolve(first, second, symbol, 1529688452, false, name[0] as String, null)
            }

            var listed = featureSet.contains((primaryField as Field).get(null))
            if (!listed) {
                val check = counter + 117
                index = check % 128
                if (check % 2 == 0) {
                    var secondaryField = MethodCache.lookup(-1106483493)
                    if (secondaryField == null) {
                        val first = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 3570
                        val second = 57 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                        val symbol = Color.green(0).toChar()
                        val b = (keyIndex and 0x37).toByte()
                        val bytes = keyBytes
                        val b1 = bytes!![21]
                        val b2 = (bytes[5] - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(b.toShort(), b1.toInt(), b2.toShort(), name)
                        secondaryField = MethodCache.resolve(first, second, symbol, 1422734049, false,
                            name[0] as String, null)
                    }
                    featureSet.contains((secondaryField as Field).get(null))
                    throw NullPointerException()
                }
                var secondaryField = MethodCache.lookup(-1106483493)
                if (secondaryField == null) {
                    val first = TextUtils.getOffsetBefore("", 0) + 3570
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val second = (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 56
                    val complex = TypedValue.complexToFloat(0)
                    val symbol = (if (complex > 0f) 1 else if (complex == 0f) 0 else -1).toChar()
                    val b = (keyIndex and 0x37).toByte()
                    val bytes = keyBytes
                    val b1 = bytes!![21]
                    val b2 = (bytes[5] - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(b.toShort(), b1.toInt(), b2.toShort(), name)
                    secondaryField = MethodCache.resolve(first, second, symbol, 1422734049, false,
                        name[0] as String, null)
                }
                listed = featureSet.contains((secondaryField as Field).get(null))
            }

            val adjusted = if (listed && Build.VERSION.SDK_INT == 30) {
                flags
            } else {
                val detected = try {
                    if (Build.VERSION.SDK_INT > 33) {
                        val branch = counter + 19
                        index = branch % 128
                        if (branch % 2 == 0) {
                            val first = 18 shl KeyEvent.getModifierMetaStateMask().toByte().toInt()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(null, first, null, "", nameOut)
                            val property = (nameOut[0] as String).intern()
                            val value: Long = try {
                                val args = arrayOf<Any?>(property)
                                var method = MethodCache.lookup(1540497443)
                                if (method == null) {
                                    val second = 3361 - KeyEvent.normalizeMetaState(0)
                                    val elapsed = SystemClock.elapsedRealtime()
                                    val third = (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 40
                                    val uptime = SystemClock.uptimeMillis()
                                    val symbol = ((if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) - 1).toChar()
                                    val bytes = keyBytes
                                    val b = bytes!![5]
                                    val b1 = (-bytes[13]).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    decodeBytes(b.toShort(), (b - 1).toByte().toInt(), b1.toShort(), name)
                                    method = MethodCache.resolve(second, third, symbol, -1324125159, false,
                                        name[0] as String, arrayOf<Class<*>?>(String::class.java))
                                }
                                (method as Method).invoke(null, *args) as Long
                            } catch (t: Throwable) {
                                throw t.cause ?: t
                            }
                            val key = -1060199539L
                            val elapsed = SystemClock.elapsedRealtime()
                            val mask = -1L
                            val notKey = key xor mask
                            val clock = elapsed.toInt().toLong()
                            val factor = 566L
                            val notValue = value xor mask
                            val mixed = factor * ((notKey or notValue or clock) xor mask) +
                                    (((key or notValue) xor mask) * factor +
                                            (-566 * (((notKey or value) xor mask) or ((notKey or clock) xor mask)) +
                                                    (-565 * value + 567 * key))) + 1644068811
                            val uptime = SystemClock.uptimeMillis().toInt()
                            val noise = Random().nextInt().inv() or 0x9af6b2cd.toInt()
                            ((mixed ushr 12).toInt() and
                                    ((((uptime or 0xfeac451b.toInt()).inv() or 0xa901ef70.toInt()) * 529) +
                                            ((((uptime.inv() or 0xfeac451b.toInt()).inv() or 0x101aa60) * 529) + 1520786966))) or
                                    (mixed.toInt() and (((noise.inv() or 0xa56b288) * 495) + (noise * 495 - 1397590196)))
                        } else {
                            val first = 126 - KeyEvent.getModifierMetaStateMask().toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(null, first, null, "", nameOut)
                            val property = (nameOut[0] as String).intern()
                            val value: Long = try {
                                val args = arrayOf<Any?>(property)
                                var method = MethodCache.lookup(1540497443)
                                if (method == null) {
                                    val second = View.getDefaultSize(0, 0) + 3361
                                    val third = TextUtils.lastIndexOf("", '0', 0) + 42
                                    val threadTime = SystemClock.currentThreadTimeMillis()
                                    val symbol = (1 - (if (threadTime < -1L) -1
                                    else if (threadTime == -1L) 0 else 1)).toChar()
                                    val bytes = keyBytes
                                    val b = bytes!![5]
                                    val b1 = (-bytes[13]).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    decodeBytes(b.toShort(), (b - 1).toByte().toInt(), b1.toShort(), name)
                                    method = MethodCache.resolve(second, third, symbol, -1324125159, false,
                                        name[0] as String, arrayOf<Class<*>?>(String::class.java))
                                }
                                (method as Method).invoke(null, *args) as Long
                            } catch (t: Throwable) {
                                throw t.cause ?: t
                            }
                            val key = 491682208L
                            val elapsed = SystemClock.elapsedRealtime()
                            val factor = 765L
                            val mask = -1L
                            val notKey = key xor mask
                            val notValue = value xor mask
                            val either = notKey or notValue
                            val clock = elapsed.toInt().toLong()
                            val notClock = clock xor mask
                            val mixed = factor * (((clock or notKey) xor mask) or ((notValue or notClock or key) xor mask)) +
                                    (1530 * ((either xor mask) or ((notKey or notClock) xor mask)) +
                                            (((((either or notClock) xor mask) or ((notKey or value or clock) xor mask) or
                                                    ((notValue or key or clock) xor mask)) * factor) +
                                                    (-764 * value + -1529 * key))) + 92187064
                            val clockInt = SystemClock.elapsedRealtime().toInt()
                            val myPid = Process.myPid()
                            ((mixed shr 32).toInt() and
                                    ((((clockInt or 0x62d169ce).inv() or 0x10002) * 302) +
                                            (((0x6ff77def or clockInt).inv() * -604) +
                                                    ((((clockInt.inv() or 0x6ff77def).inv() or
                                                            (0xf2d9ebde.toInt() or clockInt).inv()) * -302) + 1048953390)))) or
                                    (mixed.toInt() and (((myPid or 0x7dd3973f) * 744) +
                                            (((myPid.inv() or 0x2c821316) * 744) +
                                                    ((((0x7dc21337 or myPid).inv() or 0x822c68c0.toInt() or
                                                            (0x2c93971e or myPid).inv()) * -744) - 1587633331))))
                        }
                    } else {
                        val first = 126 - ExpandableListView.getPackedPositionChild(0L)
                        val expectedOut = arrayOfNulls<Any>(1)
                        decodeString(null, first, null, "", expectedOut)
                        val expected = (expectedOut[0] as String).intern()
                        val second = ((Process.getThreadPriority(0) + 20) shr 6) + 127
                        val keyOut = arrayOfNulls<Any>(1)
                        decodeString(null, second, null, "", keyOut)
                        val property = (keyOut[0] as String).intern()
                        val actual = try {
                            val args = arrayOf<Any?>(property)
                            var method = MethodCache.lookup(-1526539226)
                            if (method == null) {
                                val third = View.MeasureSpec.getSize(0) + 2390
                                val fourth = (ViewConfiguration.getPressedStateDuration() shr 16) + 41
                                val symbol = Color.alpha(0).toChar()
                                val bytes = keyBytes
                                val b = bytes!![5]
                                val b1 = (-bytes[13]).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(b.toShort(), (b - 1).toByte().toInt(), b1.toShort(), name)
                                method = MethodCache.resolve(third, fourth, symbol, 1338214428, false,
                                    name[0] as String, arrayOf<Class<*>?>(String::class.java))
                            }
                            (method as Method).invoke(null, *args)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        if (expected == actual) 1 else 0
                    }
                } catch (e: Exception) {
                    0
                }
                val hit = (detected or -detected) shr 31
                val masked = options and 0x20
                val skip = (masked or -masked) shr 31
                (((hit and (flags xor 0xa)) or (hit.inv() and flags)) and skip.inv()) or (skip and flags)
            }

            val diff = flags xor contextAdjusted
            val differs = (diff or -diff) shr 31
            val resolved = (adjusted and differs.inv()) or (contextAdjusted and differs)
            val result = arrayOfNulls<Any>(4)
            val hashOut = IntArray(1)
            result[0] = hashOut
            val resolvedOut = IntArray(1)
            result[1] = resolvedOut
            val flagsOut = IntArray(1)
            result[2] = flagsOut
            val changed = flags xor resolved
            flagsOut[0] = flags
            resolvedOut[0] = resolved
            result[3] = null
            val inverted = flags.inv()
            val mixed = IntMath.mix(flags or 0x171f3d91, 397,
                (((inverted or 0x1a953db0).inv() or ((0xf275ffde.toInt() or inverted).inv() or 0x50a0001)) * -397) + 489604481,
                ((changed or -changed) shr 31) and 0x10, salt)
            val shifted = mixed xor (mixed shl 13)
            val folded = shifted xor (shifted ushr 17)
            hashOut[0] = folded xor (folded shl 5)
            return result
        }
    }

    private suspend fun collect(r: MediaSource) {
        counter = (index + 31) % 128
        MediaSourceHandler.handleMediaSource(owner, r)
        val step = index + 61
        counter = step % 128
        if (step % 2 != 0) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val trap = 66 / 0
        }
    }

    override suspend fun emit(value: T) {
        index = (counter + 55) % 128
        collect(value as MediaSource)
        counter = (index + 79) % 128
    }
}
