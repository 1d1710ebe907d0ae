package com.zenmebex.internal

import com.google.gson.annotations.SerializedName
import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal class NetworkData(
    @field:SerializedName("wi_fi_ssid")
    private val wifiSsid: String,
    @field:SerializedName("sims")
    private val sims: List<TelephonyInfo>
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val step = flowA + 37
            flowB = step % 128
            if (step % 2 == 0) {
                71 / 0
            }
            return true
        }
        if (other !is NetworkData) {
            flowB = (flowA + 35) % 128
            return false
        }
        if (wifiSsid != other.wifiSsid) {
            return false
        }
        if (sims != other.sims) {
            return false
        }
        val step = flowA + 65
        flowB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return true
    }

    override fun hashCode(): Int {
        val step = flowB + 39
        flowA = step % 128
        if (step % 2 != 0) {
            return (wifiSsid.hashCode() + 88) % sims.hashCode()
        }
        val ssidPart = wifiSsid.hashCode() * 31
        return sims.hashCode() + ssidPart
    }

    override fun toString(): String {
        val builder = StringBuilder()
        val prefixLength = 17 - (ViewConfiguration.getTouchSlop() shr 8)
        val prefixKey = (ExpandableListView.getPackedPositionType(0L) + 42908).toChar()
        val prefixOffset = ViewConfiguration.getDoubleTapTimeout() shr 16
        val prefix = arrayOfNulls<Any>(1)
        decodeString(prefixLength, prefixKey, prefixOffset, prefix)
        val withSsid = builder.append((prefix[0] as String).intern()).append(wifiSsid)
        val separatorLength = TextUtils.getOffsetBefore("", 0) + 7
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        val separatorKey = (41507 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)).toChar()
        val minVolume = AudioTrack.getMinVolume()
        val separatorOffset = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 17
        val separator = arrayOfNulls<Any>(1)
        decodeString(separatorLength, separatorKey, separatorOffset, separator)
        val result = withSsid.append((separator[0] as String).intern()).append(sims).append(')').toString()
        flowB = (flowA + 3) % 128
        return result
    }

    companion object {

        private var nameBytes: ByteArray? = null

        private var nameKey = 0

        init {
            initNameTable()
        }

        private var decodeFlowA = 0

        private var decodeFlowB = 1

        private var flowA = 0

        private var flowB = 1

        private var encodedChars = charArrayOf()

        private var keySeed: Long = -5392551405940972987L

        @JvmStatic
        fun initNameTable() {
            nameBytes = byteArrayOf()
            nameKey = 46
        }

        @JvmStatic
        @JvmName("copy\$default")
        fun copyDefault(
            source: NetworkData,
            wifiSsid: String?,
            sims: List<TelephonyInfo>?,
            mask: Int,
            marker: Any?
        ): NetworkData {
            var ssid = wifiSsid
            val step = (flowB + 37) % 128
            flowA = step
            if ((mask and 1) != 0) {
                ssid = source.wifiSsid
                flowB = (step + 99) % 128
            }
            return create(ssid!!, (if ((mask and 2) != 0) source.sims else sims)!!)
        }

        private fun create(wifiSsid: String, sims: List<TelephonyInfo>): NetworkData {
            val data = NetworkData(wifiSsid, sims)
            val step = flowB + 31
            flowA = step % 128
            if (step % 2 != 0) {
                25 / 0
            }
            return data
        }

        // Decodes an obfuscated string from encodedChars into out[0], using reflectively resolved helpers.
        private fun decodeString(length: Int, key: Char, offset: Int, out: Array<Any?>) {
            val cursor = DecodeCursor()
            val keystream = LongArray(length)
            cursor.position = 0
            while (cursor.position < length) {
                val position = cursor.position
                val step = decodeFlowB + 37
                decodeFlowA = step % 128
                val longType = Long::class.javaPrimitiveType
                val intType = Int::class.javaPrimitiveType
                if (step % 2 != 0) {
                    val encoded = encodedChars[offset shr position]
                    val charValue: Long = try {
                        var method = ReflectionCache.find(-572730255)
                        if (method == null) {
                            val first = 3236 - AndroidCharacter.getMirror('0').code
                            val second = (ViewConfiguration.getWindowTouchSlop() shr 8) + 44
                            val third = ((ViewConfiguration.getFadingEdgeLength() shr 16) + 9568).toChar()
                            val nameFirst = (nameKey and 3).toByte()
                            val nameSecond = (nameFirst - 2).toByte()
                            method = ReflectionCache.resolve(
                                first, second, third, 924680267, false,
                                decodeName(nameFirst, nameSecond, nameSecond.toInt()),
                                arrayOf<Class<*>?>(intType)
                            )
                        }
                        (method as Method).invoke(null, encoded.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val mixed: Long = try {
                        var method = ReflectionCache.find(1318105616)
                        if (method == null) {
                            val first = 4118 - View.MeasureSpec.getSize(0)
                            val second = View.MeasureSpec.makeMeasureSpec(0, 0) + 46
                            val third = (19123 - KeyEvent.normalizeMetaState(0)).toChar()
                            val nameFirst: Byte = 0
                            val nameSecond: Byte = nameFirst
                            method = ReflectionCache.resolve(
                                first, second, third, -1538136534, false,
                                decodeName(nameFirst, nameSecond, nameSecond.toInt()),
                                arrayOf<Class<*>?>(longType, longType, longType, intType)
                            )
                        }
                        (method as Method).invoke(null, charValue, position.toLong(), keySeed, key.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    keystream[position] = mixed
                    try {
                        var method = ReflectionCache.find(1429364011)
                        if (method == null) {
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val first = (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 4040
                            val second = 77 - TextUtils.indexOf("", "", 0, 0)
                            val third = (TextUtils.indexOf("", "", 0) + 52131).toChar()
                            val nameFirst: Byte = 3
                            val nameSecond = (nameFirst - 3).toByte()
                            method = ReflectionCache.resolve(
                                first, second, third, -1074591471, false,
                                decodeName(nameFirst, nameSecond, nameSecond.toInt()),
                                arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val encoded = encodedChars[offset + position]
                    val charValue: Long = try {
                        var method = ReflectionCache.find(-572730255)
                        if (method == null) {
                            val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val first = (if (actionKeyTimeout < 0L) -1 else if (actionKeyTimeout == 0L) 0 else 1) + 3187
                            val second = 43 - TextUtils.indexOf("", '0', 0, 0)
                            val third = (View.combineMeasuredStates(0, 0) + 9568).toChar()
                            val nameFirst = (nameKey and 3).toByte()
                            val nameSecond = (nameFirst - 2).toByte()
                            method = ReflectionCache.resolve(
                                first, second, third, 924680267, false,
                                decodeName(nameFirst, nameSecond, nameSecond.toInt()),
                                arrayOf<Class<*>?>(intType)
                            )
                        }
                        (method as Method).invoke(null, encoded.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val mixed: Long = try {
                        var method = ReflectionCache.find(1318105616)
                        if (method == null) {
                            val first = 4118 - TextUtils.getCapsMode("", 0, 0)
                            val second = 46 - (ViewConfiguration.getEdgeSlop() shr 16)
                            val third = (19123 - View.MeasureSpec.getMode(0)).toChar()
                            val nameFirst: Byte = 0
                            val nameSecond: Byte = nameFirst
                            method = ReflectionCache.resolve(
                                first, second, third, -1538136534, false,
                                decodeName(nameFirst, nameSecond, nameSecond.toInt()),
                                arrayOf<Class<*>?>(longType, longType, longType, intType)
                            )
                        }
                        (method as Method).invoke(null, charValue, position.toLong(), keySeed, key.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    keystream[position] = mixed
                    try {
                        var method = ReflectionCache.find(1429364011)
                        if (method == null) {
                            val first = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 4041
                            val second = Color.rgb(0, 0, 0) + 16777293
                            val third = (52131 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar()
                            val nameFirst: Byte = 3
                            val nameSecond = (nameFirst - 3).toByte()
                            method = ReflectionCache.resolve(
                                first, second, third, -1074591471, false,
                                decodeName(nameFirst, nameSecond, nameSecond.toInt()),
                                arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            val chars = CharArray(length)
            cursor.position = 0
            while (cursor.position < length) {
                val position = cursor.position
                decodeFlowB = (decodeFlowA + 73) % 128
                chars[position] = keystream[position].toInt().toChar()
                try {
                    var method = ReflectionCache.find(1429364011)
                    if (method == null) {
                        val first = Color.alpha(0) + 4041
                        val second = (ViewConfiguration.getPressedStateDuration() shr 16) + 77
                        val third = (52131 - TextUtils.indexOf("", "", 0, 0)).toChar()
                        val nameFirst: Byte = 3
                        val nameSecond = (nameFirst - 3).toByte()
                        method = ReflectionCache.resolve(
                            first, second, third, -1074591471, false,
                            decodeName(nameFirst, nameSecond, nameSecond.toInt()),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(chars)
        }

        // Builds a member name from nameBytes; each byte becomes one character.
        private fun decodeName(first: Byte, second: Byte, third: Int): String {
            val table = nameBytes
            var index = 4 - third * 3
            val doubled = second * 2
            var value = 101 - first
            val result = ByteArray(1 - doubled)
            val last = 0 - doubled
            var delta: Int
            var written: Int
            if (table == null) {
                delta = last
                written = 0
            } else {
                result[0] = value.toByte()
                written = 1
                if (0 == last) {
                    return String(result, Charsets.ISO_8859_1)
                }
                delta = table[index].toInt()
            }
            while (true) {
                index++
                value -= delta
                val at = written
                result[at] = value.toByte()
                written = at + 1
                if (at == last) {
                    break
                }
                delta = table!![index].toInt()
            }
            return String(result, Charsets.ISO_8859_1)
        }
    }
}
