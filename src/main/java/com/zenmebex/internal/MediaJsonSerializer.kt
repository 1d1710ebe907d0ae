/*
 * Turns OzAbstractMedia values into Gson JSON trees. serialize passes each value to
 * serializeMedia, which picks a builder by runtime subclass (video, document photo or shot set)
 * and returns JsonNull for anything else. Each builder fills a JsonObject whose property names,
 * and one fixed leading value, come from the companion's decodeText and decodeBlocks; both write
 * their result into a one-slot out array. Those decoders reach their helper routines through
 * ReflectionCache by numeric id, and decryptString builds a string argument for each resolve call.
 * Four companion counters, kept in 0..127, are shared by every instance, stepped on many calls,
 * and their parity selects branches.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import java.lang.reflect.Method
import java.lang.reflect.Type

// Serializes the OzAbstractMedia subclasses into JSON objects; any other media becomes JsonNull.
class MediaJsonSerializer : JsonSerializer<OzAbstractMedia> {
    /**
     * Gson calls this for each OzAbstractMedia value. The result comes from serializeMedia. Each
     * counter step takes the sum mod 128, so mediaSetState stays in 0..127; for example,
     * containerState 20 gives 137 % 128 = 9.
     */
    override fun serialize(media: OzAbstractMedia?, type: Type?, context: JsonSerializationContext?): JsonElement {
        val counter = containerState + 117
        mediaSetState = counter % 128
        if (counter % 2 == 0) {
            serializeMedia(media, type, context)
            throw NullPointerException()
        }
        val node = serializeMedia(media, type, context)
        mediaSetState = (containerState + 101) % 128
        return node
    }

    /**
     * Builds one JsonObject for a video. The leading property has a decoded key and a decoded
     * value. It is followed by tag, mediaSource, bestShotMedia, losslessMedia, preferredMediaPath,
     * additionalTags, metaData and iat, each serialized through the Gson context under its own
     * decoded key.
     */
    private fun buildVideoTree(context: JsonSerializationContext?, video: OzAbstractMedia.OzVideo): JsonElement {
        val json = JsonObject()

        // getPackedPositionForChild sets the top (type) bit, so the packed long is negative and
        // compareTo(0L) yields -1. The shift passed to decodeText is therefore 126 + 1 = 127.
        var length = 126 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L)
        var out = arrayOfNulls<Any>(1)
        decodeText(null, length, null, "", out)
        // intern returns the canonical String instance, so a key decoded again on a later call
        // shares one object.
        var key = (out[0] as String).intern()
        length = KeyEvent.normalizeMetaState(0) + 5
        out = arrayOfNulls<Any>(1)
        // For decodeBlocks the second argument is how many decoded chars are kept.
        // normalizeMetaState(0) is 0, so 5 chars are kept here.
        decodeBlocks("", length, out)
        // This property holds a decoded string constant rather than a field of the video.
        json.addProperty(key, (out[0] as String).intern())

        length = 2 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L)
        out = arrayOfNulls<Any>(1)
        decodeBlocks("", length, out)
        key = (out[0] as String).intern()
        // Gson's JsonObject.add stores JsonNull.INSTANCE when given null, so the property is still
        // written when there is no context.
        json.add(key, if (context != null) {
            val counter = mediaSetState + 1
            containerState = counter % 128
            if (counter % 2 != 0) {
                context.serialize(video.tag)
                throw ArithmeticException("/ by zero")
            }
            context.serialize(video.tag)
        } else {
            null
        })

        // TextUtils.indexOf finds no '0' and returns -1, so 11 chars are kept. The photo and
        // shot-set builders derive the same count for their mediaSource keys.
        length = 10 - TextUtils.indexOf("", '0', 0, 0)
        out = arrayOfNulls<Any>(1)
        decodeBlocks("", length, out)
        key = (out[0] as String).intern()
        json.add(key, if (context != null) {
            context.serialize(video.mediaSource)
        } else {
            null
        })

        length = KeyEvent.keyCodeFromString("") + 127
        out = arrayOfNulls<Any>(1)
        decodeText(null, length, null, "", out)
        key = (out[0] as String).intern()
        json.add(key, if (context != null) {
            mediaSetState = (containerState + 67) % 128
            context.serialize(video.bestShotMedia)
        } else {
            null
        })

        // getPackedPositionChild returns -1 for a group-type position such as 0L, so the count is
        // 12 + 1 = 13.
        length = 12 - ExpandableListView.getPackedPositionChild(0L)
        out = arrayOfNulls<Any>(1)
        decodeBlocks("", length, out)
        key = (out[0] as String).intern()
        json.add(key, if (context != null) {
            mediaSetState = (containerState + 15) % 128
            context.serialize(video.losslessMedia)
        } else {
            null
        })

        length = TextUtils.indexOf("", "") + 18
        out = arrayOfNulls<Any>(1)
        decodeBlocks("", length, out)
        key = (out[0] as String).intern()
        json.add(key, if (context != null) {
            containerState = (mediaSetState + 47) % 128
            // The counters are stepped both before and after the nested serialize call, so
            // whatever that call does to them is followed by a fresh mediaSetState.
            val node = context.serialize(video.preferredMediaPath)
            mediaSetState = (containerState + 61) % 128
            node
        } else {
            null
        })

        // Color.rgb(0, 0, 0) is opaque black, 0xFF000000 as an Int, which is -16777216. The count
        // is -16777202 + 16777216 = 14.
        length = -16777202 - Color.rgb(0, 0, 0)
        out = arrayOfNulls<Any>(1)
        decodeBlocks("", length, out)
        key = (out[0] as String).intern()
        json.add(key, if (context != null) {
            containerState = (mediaSetState + 51) % 128
            context.serialize(video.additionalTags)
        } else {
            null
        })

        // Shifting a millisecond timeout right by 16 gives 0 for any value under 65536, so the
        // count works out to 9.
        length = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 9
        out = arrayOfNulls<Any>(1)
        decodeBlocks("", length, out)
        key = (out[0] as String).intern()
        json.add(key, if (context != null) {
            context.serialize(video.metaData)
        } else {
            null
        })

        length = 3 - (ViewConfiguration.getLongPressTimeout() shr 16)
        out = arrayOfNulls<Any>(1)
        decodeBlocks("", length, out)
        key = (out[0] as String).intern()
        json.add(key, if (context != null) {
            val counter = mediaSetState + 115
            containerState = counter % 128
            if (counter % 2 != 0) {
                context.serialize(video.iat)
                throw ArithmeticException("/ by zero")
            }
            context.serialize(video.iat)
        } else {
            null
        })

        return json
    }

    /**
     * Same layout as buildVideoTree, with fewer fields: only tag, mediaSource, additionalTags and
     * metaData. Here the leading value is decoded by decodeText, not decodeBlocks.
     */
    private fun buildDocumentPhotoTree(context: JsonSerializationContext?, photo: OzAbstractMedia.OzDocumentPhoto): JsonElement {
        val json = JsonObject()

        var length = Color.argb(0, 0, 0, 0) + 127
        var out = arrayOfNulls<Any>(1)
        decodeText(null, length, null, "", out)
        var key = (out[0] as String).intern()
        // complexToFraction of a zero complex value is 0.0f. The sign test then gives 0, and the
        // shift is 127.
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        length = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 127
        out = arrayOfNulls<Any>(1)
        decodeText(null, length, null, "", out)
        json.addProperty(key, (out[0] as String).intern())

        length = android.os.Process.getElapsedCpuTime().compareTo(0L) + 2
        out = arrayOfNulls<Any>(1)
        decodeBlocks("", length, out)
        key = (out[0] as String).intern()
        json.add(key, if (context != null) {
            val node = context.serialize(photo.tag)
            containerState = (mediaSetState + 83) % 128
            node
        } else {
            null
        })

        // getPackedPositionChild(0L) is -1, so 11 chars are kept, matching the mediaSource key
        // length used in the other builders.
        length = ExpandableListView.getPackedPositionChild(0L) + 12
        out = arrayOfNulls<Any>(1)
        decodeBlocks("", length, out)
        key = (out[0] as String).intern()
        json.add(key, if (context != null) {
            val counter = mediaSetState + 105
            containerState = counter % 128
            if (counter % 2 != 0) {
                context.serialize(photo.mediaSource)
                throw ArithmeticException("/ by zero")
            }
            context.serialize(photo.mediaSource)
        } else {
            null
        })

        // The packed child position is negative, so compareTo gives -1 and the count is 14, as for
        // additionalTags in the video builder.
        length = ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 15
        out = arrayOfNulls<Any>(1)
        decodeBlocks("", length, out)
        key = (out[0] as String).intern()
        json.add(key, if (context != null) {
            context.serialize(photo.additionalTags)
        } else {
            null
        })

        length = android.os.Process.getElapsedCpuTime().compareTo(0L) + 8
        out = arrayOfNulls<Any>(1)
        decodeBlocks("", length, out)
        key = (out[0] as String).intern()
        json.add(key,
                if(context != null) {
                    val node = context.serialize(photo.metaData)
                    containerState = (mediaSetState + 21) % 128
                    node
                }
                else {
                    null
                })

        return json
    }

    /**
     * Shot-set layout: tag, mediaSource, losslessMedia, additionalTags, metaData and iat. There is
     * no bestShotMedia or preferredMediaPath. The leading value is again decoded by decodeBlocks.
     */
    private fun serializeShotSet(context: JsonSerializationContext?, shotSet: OzAbstractMedia.OzShotSet): JsonElement {
        val json = JsonObject()

        var length = 127 - View.resolveSize(0, 0)
        var out = arrayOfNulls<Any>(1)
        decodeText(null, length, null, "", out)
        var key = (out[0] as String).intern()
        // getPackedPositionType(0L) is the group type, 0, so the leading value keeps 4 chars.
        length = ExpandableListView.getPackedPositionType(0L) + 4
        out = arrayOfNulls<Any>(1)
        decodeBlocks("", length, out)
        json.addProperty(key, (out[0] as String).intern())

        length = TextUtils.getCapsMode("", 0, 0) + 3
        out = arrayOfNulls<Any>(1)
        decodeBlocks("", length, out)
        key = (out[0] as String).intern()
        json.add(key, if (context != null) {
            context.serialize(shotSet.tag)
        } else {
            // Only the null-context branch steps containerState here, so the counter sequence
            // differs with and without a context.
            containerState = (mediaSetState + 65) % 128
            null
        })

        length = 10 - TextUtils.indexOf("", '0')
        out = arrayOfNulls<Any>(1)
        decodeBlocks("", length, out)
        key = (out[0] as String).intern()
        json.add(key, if (context != null) {
            context.serialize(shotSet.mediaSource)
        } else {
            null
        })

        // AudioTrack.getMinVolume returns 0.0f, so the sign is 0 and the count is 13.
        val minVolume = AudioTrack.getMinVolume()
        length = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 13
        out = arrayOfNulls<Any>(1)
        decodeBlocks("", length, out)
        key = (out[0] as String).intern()
        json.add(key, if (context != null) {
            context.serialize(shotSet.losslessMedia)
        } else {
            null
        })

        length = (ViewConfiguration.getEdgeSlop() shr 16) + 14
        out = arrayOfNulls<Any>(1)
        decodeBlocks("", length, out)
        key = (out[0] as String).intern()
        json.add(key,
                if(context != null) {
                    containerState = (mediaSetState + 83) % 128
                    context.serialize(shotSet.additionalTags)
                }
                else {
                    null
                })

        length = 9 - (ViewConfiguration.getScrollBarSize() shr 8)
        out = arrayOfNulls<Any>(1)
        decodeBlocks("", length, out)
        key = (out[0] as String).intern()
        json.add(key,
                if(context != null) {
                    context.serialize(shotSet.metaData)
                }
                else {
                    null
                })

        length = 3 - KeyEvent.getDeadChar(0, 0)
        out = arrayOfNulls<Any>(1)
        decodeBlocks("", length, out)
        key = (out[0] as String).intern()
        json.add(key,
                if(context != null) {
                    context.serialize(shotSet.iat)
                }
                else {
                    null
                })

        return json
    }

    /**
     * Dispatches on the runtime class with is-checks. A null media fails every check and lands in
     * else, as does any subclass not listed, so both yield JsonNull. The type argument is not
     * used.
     */
    private fun serializeMedia(media: OzAbstractMedia?, type: Type?, context: JsonSerializationContext?): JsonElement {
        val node: JsonElement = when (media) {
            is OzAbstractMedia.OzVideo -> {
                buildVideoTree(context, media)
            }
            is OzAbstractMedia.OzDocumentPhoto -> {
                buildDocumentPhotoTree(context, media)
            }
            is OzAbstractMedia.OzShotSet -> {
                mediaSetState = (containerState + 113) % 128
                serializeShotSet(context, media)
            }
            else -> {
                val nullNode = JsonNull.INSTANCE
                mediaSetState = (containerState + 69) % 128
                nullNode
            }
        }
        // Runs after every branch, so mediaSetState is always refreshed before the node returns.
        mediaSetState = (containerState + 31) % 128
        return node
    }

    /**
     * Holds the decode machinery and the counters. Being a companion, this state is shared by
     * every serializer instance and every call.
     */
    companion object {
        /**
         * Byte table read by decryptString. Null is tolerated there by adjusting the start value
         * before the loop.
         */
        private var keyBytes: ByteArray? = null
        private var keyIndex = 0

        /**
         * Kotlin runs companion initializers in declaration order. keyBytes and keyIndex are
         * declared above this block, so their values from initKeyData are not overwritten. Fields
         * declared below get their initializers after initKeyData has run.
         */
        init {
            initKeyData()
        }

        /**
         * stateA and stateB are stepped by the decoders; containerState and mediaSetState are
         * stepped by the serializer methods. Each update is a sum mod 128.
         */
        private var stateA = 0
        private var stateB = 1
        private var containerState = 0
        private var mediaSetState = 1

        @JvmStatic
        fun initKeyData() {
            keyBytes = byteArrayOf()
            keyIndex = 38
        }

        /**
         * Char table that decodeText maps entry by entry. Mapped entries go into a local copy,
         * never back into this field, so the mapping is repeated on every call.
         */
        private var chars: CharArray? = CharArray(0)

        // Decodes a string through the char table and reflectively resolved helpers; the result is put in out[0].
        private fun decodeText(text: String?, shift: Int, ints: IntArray?, source: String?, out: Array<Any?>) {
            val bs: ByteArray? = if (source != null) (source as java.lang.String).getBytes("") else null
            val cs: CharArray? = text?.toCharArray()
            // The cursor carries index and length. It is handed, as both arguments, to the
            // resolved helper that advances it.
            val cursor = DecodeCursor()
            var table = chars
            val intType = Int::class.javaPrimitiveType
            // When a table exists, each entry is replaced in a local copy by the char returned
            // from the helper resolved under id -1689325443, which is given the entry's code.
            if (table != null) {
                val counter = stateB + 9
                stateA = counter % 128
                val length: Int
                val decoded: CharArray
                var k: Int
                if (counter % 2 != 0) {
                    length = table.size
                    decoded = CharArray(length)
                    k = 1
                } else {
                    length = table.size
                    decoded = CharArray(length)
                    k = 0
                }
                while (k < length) {
                    val loopCounter = stateA + 91
                    stateB = loopCounter % 128
                    if (loopCounter % 2 == 0) {
                        val original = table[k]
                        val charValue = try {
                            val args = arrayOf<Any?>(original.code)
                            // lookup is tried first; resolve is called with the id, size, mark,
                            // second number and decrypted name only when lookup returns null.
                            var method = ReflectionCache.lookup(-1689325443)
                            if (method == null) {
                                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val id = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 4373
                                val pointLength = PointF.length(0.0f, 0.0f)
                                val size = 45 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
                                val mark = (29075 - View.resolveSize(0, 0)).toChar()
                                // Masking with 0xb keeps only bits 0, 1 and 3 of keyIndex. The
                                // derived bytes then feed decryptString.
                                val b = (keyIndex and 0xb).toByte()
                                val b1 = (b - 2).toByte()
                                method = ReflectionCache.resolve(id, size, mark, 1905239111, false,
                                        decryptString(b, b1.toShort(), (b1 - 1).toByte()), arrayOf<Class<*>?>(intType))
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            // Method.invoke wraps a helper's exception in
                            // InvocationTargetException. Rethrowing the cause surfaces the
                            // helper's own exception, or the original Throwable when there is no
                            // cause.
                            throw e.cause ?: e
                        }
                        decoded[k] = charValue
                        k %= 1
                        continue
                    }
                    val original = table[k]
                    val charValue = try {
                        val args = arrayOf<Any?>(original.code)
                        var method = ReflectionCache.lookup(-1689325443)
                        if (method == null) {
                            val id = TextUtils.indexOf("", "", 0) + 4373
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val size = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 45
                            val fraction1 = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val mark = (29075 - (if (fraction1 > 0.0f) 1 else if (fraction1 == 0.0f) 0 else -1)).toChar()
                            val b = (keyIndex and 0xb).toByte()
                            val b1 = (b - 2).toByte()
                            method = ReflectionCache.resolve(id, size, mark, 1905239111, false,
                                    decryptString(b, b1.toShort(), (b1 - 1).toByte()), arrayOf<Class<*>?>(intType))
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[k] = charValue
                    k++
                }
                // table now refers to the mapped copy for the rest of this call only.
                stateB = (stateA + 65) % 128
                table = decoded
            }
            val seed = analysesSeed
            // The helper resolved under id -1695856741 maps analysesSeed to an int. In the decode
            // paths below, that int is subtracted from each table char (added in one branch).
            val intValue = try {
                val args = arrayOf<Any?>(seed)
                var method = ReflectionCache.lookup(-1695856741)
                if (method == null) {
                    val id = View.getDefaultSize(0, 0) + 2074
                    val size = Color.red(0) + 88
                    val mark = (64399 - KeyEvent.getDeadChar(0, 0)).toChar()
                    val b: Byte = 0
                    val b1: Byte = b
                    method = ReflectionCache.resolve(id, size, mark, 1881805729, false,
                            decryptString(b, b1.toShort(), (b1 - 1).toByte()), arrayOf<Class<*>?>(intType))
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // flagRequest starts true and nothing here assigns it, so as initialized this byte
            // path runs and returns from inside its loop.
            if (flagRequest) {
                cursor.length = bs!!.size
                val decoded = CharArray(cursor.length)
                cursor.index = 0
                while (true) {
                    val index = cursor.index
                    var length = cursor.length
                    if (index >= length) {
                        out[0] = String(decoded)
                        return
                    }
                    length--
                    decoded[index] = (table!![bs[length - index] + shift].code - intValue).toChar()
                    try {
                        // The loop never increments cursor.index itself; it ends only when this
                        // helper moves the cursor forward.
                        val args = arrayOf<Any?>(cursor, cursor)
                        var method = ReflectionCache.lookup(13928228)
                        if (method == null) {
                            val id = (android.os.Process.myTid() shr 22) + 3188
                            val size = KeyEvent.keyCodeFromString("") + 44
                            val mark = (9568 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar()
                            val b: Byte = 1
                            val b1 = (b - 1).toByte()
                            method = ReflectionCache.resolve(id, size, mark, -367668450, false,
                                    decryptString(b, b1.toShort(), (b1 - 1).toByte()),
                                    arrayOf<Class<*>?>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // The int path runs when flagMedia is false. Like the byte path, it reads back to
            // front, but it subtracts shift and advances cursor.index directly.
            if (!flagMedia) {
                cursor.length = ints!!.size
                val decoded = CharArray(cursor.length)
                cursor.index = 0
                while (true) {
                    var index = cursor.index
                    var length = cursor.length
                    if (index >= length) {
                        break
                    }
                    length--
                    decoded[index] = (table!![ints[length - index] - shift].code - intValue).toChar()
                    index++
                    cursor.index = index
                }
                out[0] = String(decoded)
                return
            }
            // Char path, reached when flagRequest is false and flagMedia is true. The parity of
            // stateA + 29 picks how each char is indexed, and both branches rely on the helper to
            // advance the cursor.
            stateA = (stateB + 15) % 128
            cursor.length = cs!!.size
            val decoded = CharArray(cursor.length)
            cursor.index = 0
            while (true) {
                val index = cursor.index
                var length = cursor.length
                if (index >= length) {
                    val result = String(decoded)
                    stateA = (stateB + 109) % 128
                    out[0] = result
                    return
                }
                val counter = stateA + 29
                stateB = counter % 128
                if (counter % 2 == 0) {
                    decoded[index] = (table!![cs[length shl index].code - shift].code + intValue).toChar()
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        var method = ReflectionCache.lookup(13928228)
                        if (method == null) {
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val id = 3189 - threadTime.compareTo(-1L)
                            val size = (ViewConfiguration.getTapTimeout() shr 16) + 44
                            val mark = (-16767648 - Color.rgb(0, 0, 0)).toChar()
                            val b: Byte = 1
                            val b1 = (b - 1).toByte()
                            method = ReflectionCache.resolve(id, size, mark, -367668450, false,
                                    decryptString(b, b1.toShort(), (b1 - 1).toByte()),
                                    arrayOf<Class<*>?>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    // Like the byte path: the char at length - 1 - index is read, offset by shift,
                    // looked up in the table and reduced by intValue.
                    length--
                    decoded[index] = (table!![cs[length - index].code - shift].code - intValue).toChar()
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        var method = ReflectionCache.lookup(13928228)
                        if (method == null) {
                            val id = 3187 - TextUtils.indexOf("", '0', 0)
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            val size = packed.compareTo(0L) + 45
                            val mark = (9568 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar()
                            val b: Byte = 1
                            val b1 = (b - 1).toByte()
                            method = ReflectionCache.resolve(id, size, mark, -367668450, false,
                                    decryptString(b, b1.toShort(), (b1 - 1).toByte()),
                                    arrayOf<Class<*>?>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
        }

        // Decodes the string two chars at a time in 16 rounds; the first count chars are put in out[0].
        private fun decodeBlocks(first: String?, count: Int, out: Array<Any?>) {
            // Parity of stateB + 89 decides whether decoding proceeds, and stateA is left at that
            // sum mod 128.
            val counter = stateB + 89
            stateA = counter % 128
            if (counter % 2 != 0) {
                throw NullPointerException()
            }
            val cs = first?.toCharArray()
            val cursor = BlockCursor()
            // The output has the same length as the input. Input length must be even, because each
            // block reads position and position + 1.
            val res = CharArray(cs!!.size)
            cursor.position = 0
            val block = CharArray(2)
            val intType = Int::class.javaPrimitiveType

            while (true) {
                var position = cursor.position
                if (position >= cs.size) {
                    break
                }
                block[0] = cs[position]
                position++
                block[1] = cs[position]
                // delta starts at 58224 and drops by 40503 per round, so after 16 rounds it is
                // 58224 - 648048 = -589824. That fits in an Int.
                var delta = 58224
                var round = 0
                while (round < 16) {
                    stateA = (stateB + 79) % 128
                    val second = block[1]
                    val firstChar = block[0]
                    // toInt keeps the low 32 bits and toChar the low 16, so only the low 16 bits
                    // of the 64-bit constant affect this xor.
                    val mixed = (firstChar.code + delta) xor ((firstChar.code shl 4) +
                            (charFolderMeta.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                    val shifted = firstChar.code ushr 5
                    val folderId = charFolderId
                    val charValue = try {
                        // The helper under id 1588842985 combines the other half of the block with
                        // the mixed and shifted values and a key char, returning one char.
                        val args = arrayOf<Any?>(second.code, mixed, shifted, folderId.code)
                        var method = ReflectionCache.lookup(1588842985)
                        if (method == null) {
                            val id = 1601 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                            val size = 44 - (android.os.Process.myPid() shr 22)
                            val mark = (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                            val b: Byte = 5
                            val b1 = (b - 5).toByte()
                            method = ReflectionCache.resolve(id, size, mark, -1267563053, false,
                                    decryptString(b, b1.toShort(), (b1 - 1).toByte()),
                                    arrayOf<Class<*>?>(intType, intType, intType, intType))
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // block[1] is replaced before the second half is computed, and the second half
                    // mixes from this new value. Swapping the order changes every result.
                    block[1] = charValue
                    val current = block[0]
                    val mixed1 = (charValue.code + delta) xor ((charValue.code shl 4) +
                            (charAnalyses.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                    val shifted1 = charValue.code ushr 5
                    val instant = charInstant
                    val charValue1 = try {
                        val args = arrayOf<Any?>(current.code, mixed1, shifted1, instant.code)
                        var method = ReflectionCache.lookup(1588842985)
                        if (method == null) {
                            val id = ImageFormat.getBitsPerPixel(0) + 1602
                            val size = ExpandableListView.getPackedPositionType(0L) + 44
                            val mark = KeyEvent.keyCodeFromString("").toChar()
                            val b: Byte = 5
                            val b1 = (b - 5).toByte()
                            method = ReflectionCache.resolve(id, size, mark, -1267563053, false,
                                    decryptString(b, b1.toShort(), (b1 - 1).toByte()),
                                    arrayOf<Class<*>?>(intType, intType, intType, intType))
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Both halves are updated once per round; 16 rounds run per two-char block.
                    block[0] = charValue1
                    delta -= 40503
                    round++
                    stateB = (stateA + 7) % 128
                }
                // The pair is written at the position it was read from; cursor.position is
                // unchanged until the helper below moves it.
                val target = cursor.position
                res[target] = block[0]
                res[target + 1] = block[1]
                // The loop body never advances cursor.position itself. The helper resolved under
                // id 606158476 must move it, or the loop repeats the same block.
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    var method = ReflectionCache.lookup(606158476)
                    if (method == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val id = 4374 - threadTime.compareTo(-1L)
                        val size = TextUtils.lastIndexOf("", '0', 0) + 46
                        val mark = (29074 - MotionEvent.axisFromString("")).toChar()
                        val b = (keyIndex and 0x1f).toByte()
                        val b1: Byte = 0
                        method = ReflectionCache.resolve(id, size, mark, -824153418, false,
                                decryptString(b, b1.toShort(), (b1 - 1).toByte()),
                                arrayOf<Class<*>?>(Any::class.java, Any::class.java))
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Only the first count decoded chars are returned, so count must not exceed the input
            // length.
            out[0] = String(res, 0, count)
        }
        /**
         * Input to the helper that produces the int offset applied to every char in decodeText.
         */
        private var analysesSeed: Int = 1898751065
        /**
         * flagMedia and flagRequest choose among decodeText's byte, int and char paths.
         */
        private var flagMedia: Boolean = true
        private var flagRequest: Boolean = true

        /**
         * charAnalyses and charInstant are the key chars used in the second half of each
         * decodeBlocks round.
         */
        private var charAnalyses: Char = '\u6034'
        private var charInstant: Char = '\u28b3'

        /**
         * charFolderMeta and charFolderId are the key chars used in the first half of each
         * decodeBlocks round.
         */
        private var charFolderMeta: Char = '\udd7c'
        private var charFolderId: Char = '\u5f1b'

        /**
         * Builds a string of 3 * count + 1 bytes. The first byte is start + 114, and each later
         * byte is the previous value minus the next keyBytes entry, read from offset + 5 onward.
         * Bytes are mapped one-to-one to chars through ISO-8859-1.
         */
        private fun decryptString(start: Byte, count: Short, offset: Byte): String {
            var i = start.toInt() + 114
            val j = count.toInt()
            var k = offset.toInt() + 4
            val table = keyBytes
            val result = ByteArray(3 * j + 1)
            var index = 0
            if (table == null) {
                // With no table, the start value is reduced by offset + 4 once before any byte is
                // written.
                i += -k
            }
            while (true) {
                result[index] = i.toByte()
                // The length check runs before the next table read, so count 0 returns after one
                // byte without touching keyBytes.
                if (++index == 3 * j + 1) return String(result, Charsets.ISO_8859_1)
                k++
                i += -table!![k].toInt()
            }
        }
    }

}
