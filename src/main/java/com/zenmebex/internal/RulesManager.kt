/*
 * Keeps liveness rules as JSON files in a private app directory. It fills that directory by
 * unpacking a bundled encrypted zip from the assets, or a Base64 zip from an update, and it parses
 * the rules of an action with Gson. loadActionRules checks hasActionRules and parses with
 * parseActionRules. If parsing fails, it logs the error, unpacks the asset archive again and
 * parses once more. Every file name, regex and log text comes from the decoders (decodeTea,
 * decodeKeystream, decodeBytes, decodeTableString), which read tables and keys that the init block
 * sets first. route sends a call either to readRulesVersion or to initStreamKey.
 */
package com.zenmebex.internal

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.Base64
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zenmebex.liveness.sdk.core.LivenessSdk
import com.zenmebex.liveness.sdk.core.model.OzAction
import com.zenmebex.liveness.sdk.customization.ABFlags
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.lang.reflect.Method
import java.lang.reflect.Type
import java.util.zip.ZipInputStream
import camera.pigeon.CollectionJoiner
import seed.source.values.SeedSource

/**
 * Keeps the liveness rules in app storage: unpacks the bundled encrypted archive
 * and reads the rules of an action from the unpacked files.
 */
object RulesManager {
    /**
     * Byte source for decodeTableString; initByteTable assigns it.
     */
    private var tableA: ByteArray? = null
    private var tableAKey = 0
    /**
     * Byte source for decodeName; initNameTable assigns it.
     */
    private var nameTable: ByteArray? = null
    private var nameTableKey = 0
    /**
     * keyA, keyB and keyC are each XORed with the same constant and then applied to every output
     * char of decodeKeystream; initCipherKeys assigns them.
     */
    private var keyC = '\u0000'
    private var byteTableKey = 0
    private var keyA = 0L
    private var keyB = 0
    /**
     * 64-bit base key that decryptStream splits into two 32-bit halves; initStreamKey assigns it.
     */
    private var streamKey = 0L
    /**
     * teaKeyA to teaKeyD are the round keys of decodeTea; initCipherKeys assigns them.
     */
    private var teaKeyB = '\u0000'
    /**
     * Byte source for decodeBytes; despite the name of initByteTable, initStringTable is the
     * function that assigns it.
     */
    private var byteTable: ByteArray? = null
    private var teaKeyA = '\u0000'
    private var teaKeyC = '\u0000'
    private var teaKeyD = '\u0000'
    /**
     * Each counter is rewritten modulo 128 as methods run, so its value stays in 0..127.
     */
    private var decodeCounterA = 0
    private var decodeCounterB = 0
    private var initCounterA = 0
    private var initCounterB = 0
    private var flowCounterA = 0
    private var flowCounterB = 0

    /**
     * Each label is decoded and interned once, while the object initializes.
     */
    private val teaLabel: String
    private val keystreamLabel: String
    private val shortTeaLabel: String
    private val tableLabel: String
    private val maskedTableLabel: String
    private val frictionKeystreamLabel: String

    /**
     * Order matters here. The tables and cipher keys are assigned before route runs and before the
     * labels are decoded, because the decoders read them.
     */
    init {
        initNameTable()
        decodeCounterA = 0
        decodeCounterB = 1
        initByteTable()
        initCounterA = 0
        initCounterB = 1
        flowCounterA = 0
        flowCounterB = 1
        initStringTable()
        initCipherKeys()
        val emptyArgs = arrayOf<Any?>()
        val first = SeedSource.next()
        val second = SeedSource.next()
        val third = SeedSource.next()
        // Makes the same call as resetStreamKey. When route chooses initStreamKey, streamKey is
        // set before any decryptStream runs.
        route(SeedSource.next(), third, first, emptyArgs, 694762047, -694762046, second)
        teaLabel = decodeTea("", 64 - View.resolveSize(0, 0)).intern()
        keystreamLabel = decodeKeystream(
            TextUtils.getOffsetAfter("", 0).toChar(), "", "", "",
            1544863570 - TextUtils.lastIndexOf("", '0')
        ).intern()
        shortTeaLabel = decodeTea("", 11 - KeyEvent.getModifierMetaStateMask().toByte()).intern()
        val table = tableA
        // The byte at index 11 of tableA serves both as length and as seed, and that value plus
        // one serves as shift.
        val entry = table!![11]
        tableLabel = decodeTableString(entry, (entry + 1).toByte(), entry)
        val masked = (tableAKey and 5).toByte()
        val shift = table[11]
        maskedTableLabel = decodeTableString(masked, shift, shift)
        val friction = ViewConfiguration.getScrollFriction()
        val frictionSeed = ((if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) - 1).toChar()
        frictionKeystreamLabel = decodeKeystream(frictionSeed, "", "", "", Color.green(0)).intern()
        val step = initCounterA + 1
        initCounterB = step % 128
        if (step % 2 == 0) {
            84 / 0
        }
    }

    /**
     * Registers deserializeRule for Rule, so every Rule nested in ActionRules can pull its body
     * from a separate file in the same directory. The file name is rulesFileName plus a decoded
     * suffix. A missing file or malformed JSON throws, and loadActionRules relies on that failure
     * to unpack again.
     */
    private fun parseActionRules(context: Context, action: OzAction): ActionRules {
        val builder = GsonBuilder()
        builder.registerTypeAdapter(
            Rule::class.java,
            JsonDeserializer<Rule?> { json, type, jsonContext ->
                deserializeRule(context, json, type, jsonContext)
            }
        )
        val gson = builder.create()
        val directory = rulesDir(context)
        val fileName = action.rulesFileName + decodeTea("", 5 - KeyEvent.normalizeMetaState(0))
        val rules: ActionRules = gson.fromJson(File(directory, fileName).readText(), ActionRules::class.java)
        flowCounterB = (flowCounterA + 49) % 128
        return rules
    }

    // Decodes a string from the byte table; every byte becomes one char.
    private fun decodeBytes(offset: Int, half: Short, seed: Byte): String {
        // The output has half*2+4 bytes. With a table, the first byte is 112 - seed. Each later
        // byte is the previous one minus the next table byte, plus 3, with reads starting at index
        // offset+4. Example: half 0 gives 4 bytes, built from table[offset+4] to table[offset+6].
        var value = offset + 4
        var current = 112 - seed
        val table = byteTable
        val out = ByteArray(half * 2 + 4)
        val last = half * 2 + 3
        var position = 0
        var cursor = value
        if (table != null) {
            out[0] = current.toByte()
            position = 1
            // Returns early only when last is 0, which cannot happen here because last is at least
            // 3 for any half of 0 or more.
            if (0 == last) {
                return String(out, Charsets.ISO_8859_1)
            }
            cursor = value
            value = table[value].toInt()
        }
        while (true) {
            cursor++
            current = current - value + 3
            val index = position
            out[index] = current.toByte()
            position = index + 1
            if (index == last) {
                break
            }
            value = table!![cursor].toInt()
        }
        return String(out, Charsets.ISO_8859_1)
    }

    // Decodes pairs of chars with 16 rounds whose steps are looked up by reflection.
    private fun decodeTea(text: String, length: Int): String {
        // Works on pairs of chars, so it reads source[start+1] for every pair. length must lie
        // between 0 and the source length, because String(result, 0, length) throws outside that
        // range.
        var counter = decodeCounterA
        val step = counter + 125
        decodeCounterB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        counter += 123
        decodeCounterB = counter % 128
        val source = text.toCharArray()
        val state = CipherState()
        val result = CharArray(source.size)
        state.index = 0
        // The same two-char block is reused for every pair; each round overwrites it in place.
        val block = CharArray(2)
        while (true) {
            val start = state.index
            if (start >= source.size) {
                break
            }
            block[0] = source[start]
            block[1] = source[start + 1]
            // sum starts at 58224 and drops by 40503 after each of the 16 rounds; Int arithmetic
            // wraps on overflow.
            var sum = 58224
            repeat(16) {
                val right = block[1]
                val left = block[0]
                // The left half is mixed with sum and with teaKeyA, after the key is XORed with a
                // constant and narrowed to 16 bits by toChar.
                val mixedLeft = (left.code + sum) xor
                    ((left.code shl 4) + (teaKeyA.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                val shiftedLeft = left.code ushr 5
                val roundKeyB = teaKeyB
                val newRight: Char
                try {
                    val args = arrayOf<Any?>(right.code, mixedLeft, shiftedLeft, roundKeyB.code)
                    var method = MethodCache.find(1588842985)
                    if (method == null) {
                        val first = 1600 - ImageFormat.getBitsPerPixel(0)
                        val second = AndroidCharacter.getMirror('0').code - 4
                        val third = Drawable.resolveOpacity(0, 0).toChar()
                        method = MethodCache.resolve(
                            first, second, third, -1267563053, false, decodeName(0, 1, 0),
                            arrayOf<Class<*>>(Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE)
                        )
                    }
                    newRight = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The right half is updated first, and the left update uses that new right value;
                // swapping the two steps gives a different result.
                block[1] = newRight
                val oldLeft = block[0]
                val mixedRight = (newRight.code + sum) xor
                    ((newRight.code shl 4) + (teaKeyC.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                val shiftedRight = newRight.code ushr 5
                val roundKeyD = teaKeyD
                val newLeft: Char
                try {
                    val args = arrayOf<Any?>(oldLeft.code, mixedRight, shiftedRight, roundKeyD.code)
                    var method = MethodCache.find(1588842985)
                    if (method == null) {
                        val first = 1601 - View.resolveSize(0, 0)
                        val second = 44 - Color.argb(0, 0, 0, 0)
                        val third = Color.argb(0, 0, 0, 0).toChar()
                        method = MethodCache.resolve(
                            first, second, third, -1267563053, false, decodeName(0, 1, 0),
                            arrayOf<Class<*>>(Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE)
                        )
                    }
                    newLeft = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                block[0] = newLeft
                sum -= 40503
            }
            val position = state.index
            result[position] = block[0]
            result[position + 1] = block[1]
            // This reflected call advances state.index. The outer loop has no increment of its
            // own, so it ends only through this call.
            try {
                val args = arrayOf<Any?>(state, state)
                var method = MethodCache.find(606158476)
                if (method == null) {
                    val first = TextUtils.indexOf("", '0') + 4374
                    val second = (ViewConfiguration.getScrollBarSize() shr 8) + 45
                    val friction = ViewConfiguration.getScrollFriction()
                    val third = (29076 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)).toChar()
                    method = MethodCache.resolve(
                        first, second, third, -824153418, false, decodeName(0, 0, 0),
                        arrayOf<Class<*>>(Any::class.java, Any::class.java)
                    )
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            decodeCounterA = (decodeCounterB + 101) % 128
        }
        return String(result, 0, length)
    }

    /**
     * Builds three masks from the two selectors and seedC, mixes seedA, seedB and
     * selectorA+selectorB+seedD through CollectionJoiner.mix, and passes everything to
     * OpaqueMath.combine. A result other than 1 returns readRulesVersion(args); a result of 1 runs
     * initStreamKey and returns null. The version calls use selectors whose sum is 0, and the key
     * calls use selectors whose sum is 1.
     */
    @JvmStatic
    fun route(
        seedA: Int,
        seedB: Int,
        seedC: Int,
        args: Array<Any?>,
        selectorA: Int,
        selectorB: Int,
        seedD: Int
    ): Any? {
        val notA = selectorA.inv()
        val notB = selectorB.inv()
        val maskA = (notA or notB or seedC).inv()
        val notC = seedC.inv()
        val maskB = (notA or notC).inv() or (notB or selectorA or seedC).inv()
        val maskC = (seedC or notA).inv() or (notC or notB).inv()
        val mixed = CollectionJoiner.mix(seedA, 533247121, -1255669517 * seedB + (selectorA + selectorB + seedD))
        if (OpaqueMath.combine(
                mixed, 138215424,
                seedA * 656595923 + (seedB * -1196579527 + (seedD * -122328029 +
                    (maskC * 272 + (maskB * 272 + (maskA * 272 +
                        (selectorB * -122328301 + (selectorA * -122328301 - 2132886715))))))),
                -833028096,
                1344208896 * mixed + (-1057882112 * seedA + (760610816 * seedB + (-2100166656 * seedD +
                    (-204618832 * maskC + (maskB * -204618832 + (maskA * -204618832 +
                        (-1895547823 * selectorB + (selectorA * -1895547823 - 858849280))))))))
            ) != 1
        ) {
            // readRulesVersion needs args[0] to be RulesManager and args[1] to be a Context.
            return readRulesVersion(args)
        }
        initStreamKey(args)
        return null
    }

    /**
     * context.getDir creates the private directory if needed and returns it. The name is decoded
     * again on every call, and every other method locates its files through this one.
     */
    private fun rulesDir(context: Context): File {
        flowCounterA = (flowCounterB + 119) % 128
        val seed = (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar()
        val shift = ViewConfiguration.getJumpTapTimeout() shr 16
        val directory = context.getDir(
            decodeKeystream(seed, "", "", "", shift).intern(),
            Context.MODE_PRIVATE
        )
        val step = flowCounterA + 7
        flowCounterB = step % 128
        if (step % 2 == 0) {
            60 / 0
        }
        return directory
    }

    /**
     * Reads the index from a file in the rules directory when one exists. Otherwise it opens an
     * asset through a class and method whose names are decoded from byteTable, and decrypts it.
     * The JSON must be an object; each key maps to a RulesFileInfo, which is null when the value
     * is JSON null.
     */
    fun loadRulesIndex(context: Context): Map<String, RulesFileInfo?> {
        val directory = rulesDir(context)
        val table = byteTable
        val nameOffset = table!![62]
        val nameHalf = table[19]
        val indexName = decodeBytes(nameOffset.toInt(), nameHalf.toShort(), nameOffset)
        val candidate = File(directory, indexName)
        val file: File?
        if (!candidate.exists() && candidate.length() <= 0L) {
            file = null
        } else {
            flowCounterA = (flowCounterB + 123) % 128
            file = candidate
        }
        val bytes: ByteArray
        if (file != null) {
            bytes = FileInputStream(file).use { it.readBytes() }
        } else {
            val assets = context.assets
            val assetOffset = table[62]
            val assetHalf = table[19]
            val assetName = decodeBytes(assetOffset.toInt(), assetHalf.toShort(), assetOffset)
            val stream: InputStream
            try {
                val args = arrayOf<Any?>(assetName)
                val classOffset = table[11]
                val classHalf = table[5]
                // The class name, the method name and the asset name are all decoded from
                // byteTable, and the method is invoked on context.assets with a single String.
                val type = Class.forName(decodeBytes(classOffset.toInt(), classHalf.toShort(), (classHalf + 1).toByte()))
                val methodHalf = table[62]
                val methodName = decodeBytes(48, methodHalf.toShort(), (methodHalf + 1).toByte())
                stream = type.getMethod(methodName, String::class.java).invoke(assets, *args) as InputStream
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Mode, rounds and key seed come from system values shifted right. Here header is an
            // empty array, while loadActionRules passes null.
            bytes = decryptStream(
                stream,
                (ViewConfiguration.getTapTimeout() shr 16) + 2,
                Color.alpha(0) + 8,
                1152790213 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                byteArrayOf()
            ).readBytes()
            flowCounterB = (flowCounterA + 61) % 128
        }

        val gson = Gson()
        val rules = gson.fromJson(String(bytes, Charsets.UTF_8), JsonObject::class.java)
        return rules.keySet().associateWith {
            gson.fromJson(rules.get(it), RulesFileInfo::class.java)
        }
    }

    /**
     * Asks route for the version with the selector pair that sums to 0; the result is null when
     * the version file or its field cannot be read.
     */
    fun getRulesVersion(context: Context): String? {
        val args = arrayOf<Any?>(this, context)
        val first = SeedSource.next()
        val second = SeedSource.next()
        val third = SeedSource.next()
        return route(SeedSource.next(), third, first, args, -556745795, 556745795, second) as String?
    }

    // Decodes a string with a keystream whose state is advanced by reflected methods.
    private fun decodeKeystream(seed: Char, table: String, key: String, data: String, shift: Int): String {
        // Copies key and table into keys and box, then XORs keys[0] with seed and adds shift to
        // box[2]. So key needs at least one char and table at least three.
        val source = data.toCharArray()
        val keyStep = decodeCounterB + 53
        decodeCounterA = keyStep % 128
        val keyChars: CharArray
        if (keyStep % 2 != 0) {
            keyChars = key.toCharArray()
            33 / 0
        } else {
            keyChars = key.toCharArray()
        }
        val tableStep = decodeCounterA + 55
        decodeCounterB = tableStep % 128
        val tableChars: CharArray
        if (tableStep % 2 == 0) {
            tableChars = table.toCharArray()
            89 / 0
        } else {
            tableChars = table.toCharArray()
        }
        val state = CipherState()
        val keyLength = keyChars.size
        val keys = CharArray(keyLength)
        val tableLength = tableChars.size
        val box = CharArray(tableLength)
        System.arraycopy(keyChars, 0, keys, 0, keyLength)
        System.arraycopy(tableChars, 0, box, 0, tableLength)
        keys[0] = (keys[0].code xor seed.code).toChar()
        box[2] = (box[2].code + shift.toChar().code).toChar()
        val dataLength = source.size
        val result = CharArray(dataLength)
        state.position = 0
        // Makes one pass per data char, and the output has the same length as data. Two reflected
        // calls take boxIndex and keyIndex from the state, a third updates the state, and a fourth
        // returns the char stored at box[keyIndex].
        while (state.position < dataLength) {
            val boxIndex: Int
            val keyIndex: Int
            try {
                val args = arrayOf<Any?>(state)
                var method = MethodCache.find(2041468518)
                if (method == null) {
                    val first = 5368 - TextUtils.indexOf("", '0', 0, 0)
                    val second = (ViewConfiguration.getScrollBarSize() shr 8) + 40
                    val nanos = SystemClock.elapsedRealtimeNanos()
                    val third = (5591 - (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1)).toChar()
                    method = MethodCache.resolve(
                        first, second, third, -1821441444, false, decodeName(0, 3, 0),
                        arrayOf<Class<*>>(Any::class.java)
                    )
                }
                boxIndex = (method as Method).invoke(null, *args) as Int
                val nextArgs = arrayOf<Any?>(state)
                var nextMethod = MethodCache.find(292433533)
                if (nextMethod == null) {
                    val first = (ViewConfiguration.getEdgeSlop() shr 16) + 4606
                    val second = 46 - Color.red(0)
                    val third = ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 26522).toChar()
                    nextMethod = MethodCache.resolve(
                        first, second, third, -72385977, false, decodeName(0, 0x37, 0),
                        arrayOf<Class<*>>(Any::class.java)
                    )
                }
                keyIndex = (nextMethod as Method).invoke(null, *nextArgs) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // keys[position % 4] cycles through the first four key chars, so key needs at least
            // four chars once three or more data chars are processed. Each key char is multiplied
            // by 32718.
            val mixedKey = keys[state.position % 4].code * 32718
            val boxChar = box[boxIndex]
            try {
                val args = arrayOf<Any?>(state, mixedKey, boxChar.code)
                var method = MethodCache.find(-913819564)
                if (method == null) {
                    method = MethodCache.resolve(
                        ExpandableListView.getPackedPositionGroup(0L) + 405,
                        42 - View.combineMeasuredStates(0, 0),
                        (17866 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar(), 592014446,
                        false, "", arrayOf<Class<*>>(Any::class.java, Integer.TYPE, Integer.TYPE)
                    )
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val mixedIndexKey = keys[keyIndex].code * 32718
            val boxValue = box[boxIndex]
            val swapped: Char
            try {
                val args = arrayOf<Any?>(mixedIndexKey, boxValue.code)
                var method = MethodCache.find(-140328202)
                if (method == null) {
                    val first = 2470 - ExpandableListView.getPackedPositionGroup(0L)
                    val second = 43 - (ViewConfiguration.getTouchSlop() shr 8)
                    val third = (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar()
                    method = MethodCache.resolve(
                        first, second, third, 493065932, false, decodeName(0, 0x36, 0),
                        arrayOf<Class<*>>(Integer.TYPE, Integer.TYPE)
                    )
                }
                swapped = (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            box[keyIndex] = swapped
            // state.result, set by the reflected calls, replaces the key char at keyIndex and
            // becomes the keystream char for this position.
            keys[keyIndex] = state.result
            val output = keys[keyIndex]
            val position = state.position
            // The output char is the keystream char XOR the data char, further XORed with keyA,
            // keyB and keyC. Each of those is first XORed with the same constant, and the result
            // keeps only its low 16 bits.
            val mixed = (output.code xor source[position].code).toLong() xor
                (keyA xor 0xd2145c7775421472uL.toLong())
            result[position] = ((keyB.toLong() xor 0xd2145c7775421472uL.toLong()).toInt().toLong() xor mixed xor
                (keyC.code.toLong() xor 0xd2145c7775421472uL.toLong()).toInt().toChar().code.toLong()).toInt().toChar()
            // Unlike decodeTea, this loop advances its own position here.
            state.position = position + 1
            decodeCounterA = (decodeCounterB + 79) % 128
        }
        return String(result)
    }

    // Reads a rule, from the file it names when the reference key is present.
    private fun deserializeRule(
        context: Context,
        json: JsonElement,
        type: Type,
        jsonContext: JsonDeserializationContext
    ): Rule? {
        // json must be an object. When the decoded reference key holds a string, the Rule is read
        // from the file with that name plus the suffix. If that file parses to null, the rule is
        // parsed from json itself.
        val rules = json.asJsonObject
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val keyLength = 7 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
        val reference = rules.get(decodeTea("", keyLength).intern())
        if (reference != null) {
            val step = flowCounterA + 57
            flowCounterB = step % 128
            if (step % 2 == 0) {
                reference.asString
                throw NullPointerException()
            }
            val referenceName: String? = reference.asString
            if (referenceName != null) {
                val gson = GsonProvider.gson()
                val directory = rulesDir(context)
                val fileName = referenceName + decodeTea("", 5 - (ViewConfiguration.getEdgeSlop() shr 16))
                // A missing referenced file makes readText throw, and the exception leaves through
                // the Gson call in parseActionRules.
                val text = File(directory, fileName).readText()
                val rule: Rule? = gson.fromJson(text, Rule::class.java)
                if (rule != null) {
                    flowCounterA = (flowCounterB + 15) % 128
                    return rule
                }
            }
        }
        val gson = GsonProvider.gson()
        val rule: Rule? = gson.fromJson(json, Rule::class.java)
        flowCounterA = (flowCounterB + 15) % 128
        return rule
    }

    /**
     * Sets the keys read by decodeTea and decodeKeystream; they must be in place before either
     * decoder runs, and the init block calls this before any label is decoded.
     */
    @JvmStatic
    fun initCipherKeys() {
        keyA = -5343804520369515533L
        keyB = 1967264882
        keyC = '\u1472'
        teaKeyC = '\ub397'
        teaKeyD = '\uc70a'
        teaKeyA = '\u6c18'
        teaKeyB = '\u0337'
    }

    /**
     * When the action rules and all the rule files they reference are present, the rules are
     * parsed. A parse failure is logged, the bundled archive is unpacked again, and parsing is
     * tried once more without catching. When files are missing, the archive is unpacked and then
     * parsed.
     */
    fun loadActionRules(context: Context, action: OzAction): ActionRules {
        if (hasActionRules(context, action)) {
            val rules = runCatching { parseActionRules(context, action) }
            val error = rules.exceptionOrNull()
            if (error != null) {
                val logger = LivenessSdk.journal
                val tagSeed = (Color.rgb(0, 0, 0) + 16785314).toChar()
                val tagShift = TextUtils.indexOf("", "", 0) + 596733445
                val tag = decodeKeystream(tagSeed, "", "", "", tagShift).intern()
                val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
                val prefixSeed = ((if (groupPosition < 0L) -1 else if (groupPosition == 0L) 0 else 1) + 7078).toChar()
                val nextGroupPosition = ExpandableListView.getPackedPositionForGroup(0)
                val prefixShift = if (nextGroupPosition < 0L) -1 else if (nextGroupPosition == 0L) 0 else 1
                // Kotlin string concatenation turns a null error.message into the text null, so
                // the log line always ends in a message.
                val message = decodeKeystream(prefixSeed, "", "", "", prefixShift).intern() + error.message
                val logArgs = arrayOf<Any?>(logger, tag, message)
                val firstKey = DispatchKeys.next()
                val secondKey = DispatchKeys.next()
                CallDispatcher.dispatch(
                    DispatchKeys.next(), -1571076259, secondKey, logArgs, firstKey,
                    DispatchKeys.next(), 1571076261
                )
                val assets = context.assets
                val table = byteTable
                val nameHalf = table!![13]
                val nameSeed = table[62]
                // Called with offset 51, so the archive name is built from table[55] onward.
                val archiveName = decodeBytes(51, nameHalf.toShort(), nameSeed)
                flowCounterA = (flowCounterB + 101) % 128
                val stream: InputStream
                try {
                    val args = arrayOf<Any?>(archiveName)
                    val classOffset = table[11]
                    val classHalf = table[5]
                    val type = Class.forName(decodeBytes(classOffset.toInt(), classHalf.toShort(), (classHalf + 1).toByte()))
                    val methodHalf = table[62]
                    val methodName = decodeBytes(48, methodHalf.toShort(), (methodHalf + 1).toByte())
                    stream = type.getMethod(methodName, String::class.java).invoke(assets, *args) as InputStream
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Unpacking overwrites every matching file with the bundled copy, replacing any
                // file that failed to parse.
                unpackRules(
                    context,
                    decryptStream(
                        stream,
                        Drawable.resolveOpacity(0, 0) + 1,
                        8 - (android.os.Process.myPid() shr 22),
                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 785774712,
                        null
                    ).readBytes()
                )
                val reloaded = parseActionRules(context, action)
                flowCounterB = (flowCounterA + 121) % 128
                return reloaded
            }
            // Reached only when parsing succeeded, so getOrThrow just returns the value.
            return rules.getOrThrow()
        }

        val assets = context.assets
        val table = byteTable
        val nameHalf = table!![13]
        val nameSeed = table[62]
        val archiveName = decodeBytes(51, nameHalf.toShort(), nameSeed)
        val stream: InputStream
        try {
            val args = arrayOf<Any?>(archiveName)
            val classOffset = table[11]
            val classHalf = table[5]
            val type = Class.forName(decodeBytes(classOffset.toInt(), classHalf.toShort(), (classHalf + 1).toByte()))
            val methodHalf = table[62]
            val methodName = decodeBytes(48, methodHalf.toShort(), (methodHalf + 1).toByte())
            stream = type.getMethod(methodName, String::class.java).invoke(assets, *args) as InputStream
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        unpackRules(
            context,
            decryptStream(
                stream,
                1 - KeyEvent.keyCodeFromString(""),
                (ViewConfiguration.getFadingEdgeLength() shr 16) + 8,
                785774711 - TextUtils.lastIndexOf("", '0'),
                null
            ).readBytes()
        )
        return parseActionRules(context, action)
    }

    /**
     * Makes the same route call as the init block, which can set streamKey again.
     */
    @JvmStatic
    fun resetStreamKey() {
        val emptyArgs = arrayOf<Any?>()
        val first = SeedSource.next()
        val second = SeedSource.next()
        val third = SeedSource.next()
        route(SeedSource.next(), third, first, emptyArgs, 694762047, -694762046, second)
    }

    /**
     * Splits streamKey into two halves and XORs each with keySeed. Example: streamKey
     * 0x0000000100000002 with keySeed 3 gives key[0] = 1 xor 3 = 2 and key[1] = 2 xor 3 = 1. A
     * rounds value of 6 or less selects shortBlocks; 8 does not. Decryption happens lazily as the
     * returned stream is read.
     */
    private fun decryptStream(
        source: InputStream,
        mode: Int,
        rounds: Int,
        keySeed: Int,
        header: ByteArray?
    ): InputStream {
        var counter = flowCounterA
        flowCounterB = (counter + 79) % 128
        val key = IntArray(2)
        val baseKey = streamKey
        key[0] = (baseKey ushr 32).toInt() xor keySeed
        key[1] = keySeed xor baseKey.toInt()
        val shortBlocks: Boolean
        if (rounds <= 6) {
            shortBlocks = true
        } else {
            counter += 9
            flowCounterB = counter % 128
            shortBlocks = false
        }
        return StreamWrapper(BlockCipherInputStream(source, key, header, rounds, shortBlocks, mode), 0)
    }

    /**
     * Assigns the fixed base key that decryptStream splits; route reaches this when combine
     * returns 1.
     */
    private fun initStreamKey(args: Array<Any?>): Any? {
        var counter = flowCounterB
        val step = counter + 119
        flowCounterA = step % 128
        val parity = step % 2
        streamKey = 5387946604229081390L
        if (parity != 0) {
            throw NullPointerException()
        }
        counter += 61
        flowCounterA = counter % 128
        return null
    }

    // Writes the matching entries of the archive into the rules directory.
    private fun unpackRules(context: Context, bytes: ByteArray) {
        ZipInputStream(ByteArrayInputStream(bytes)).use { zip ->
            val entries = generateSequence { zip.nextEntry }.filter(RulesEntryFilter)
            for (entry in entries) {
                val directory = rulesDir(context)
                val name = entry.name
                val separator = decodeTea("", KeyEvent.keyCodeFromString("") + 1).intern()
                val file = File(directory, name.substringAfterLast(separator))
                // readBytes reads only up to the end of the current entry, because ZipInputStream
                // reports end of stream at each entry boundary.
                FileOutputStream(file).use { it.write(zip.readBytes()) }
            }
        }
        flowCounterA = (flowCounterB + 125) % 128
    }

    /**
     * Every error inside runCatching, from decoding, validation or unpacking, is logged with its
     * stack trace and returned inside the Result; it is never thrown to the caller.
     */
    fun updateRules(update: ABFlags.RulesUpdate): Result<Unit> {
        val result: Result<Unit> = runCatching {
            val version = update.version
            val context = LivenessSdk.appContext
            val args = arrayOf<Any?>(this, context)
            val first = SeedSource.next()
            val second = SeedSource.next()
            val third = SeedSource.next()
            // The current version comes from route; if that is null, a decoded default is used
            // instead.
            var current = route(SeedSource.next(), third, first, args, -556745795, 556745795, second) as String?
            if (current == null) {
                val seed = (32243 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar()
                val shift = TextUtils.getTrimmedLength("")
                current = decodeKeystream(seed, "", "", "", shift).intern()
            }
            // The String comparison is lexicographic, so for example "9" > "10" holds and would
            // count as newer.
            if (version > current) {
                val step = flowCounterA + 57
                flowCounterB = step % 128
                if (step % 2 == 0) {
                    LivenessSdk.journal
                    throw NullPointerException()
                }
                val logger = LivenessSdk.journal
                if (logger != null) {
                    val tagSeed = (8098 - TextUtils.indexOf("", "")).toChar()
                    val tagShift = Color.alpha(0) + 596733445
                    val tag = decodeKeystream(tagSeed, "", "", "", tagShift).intern()
                    val messageSeed = (797 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar()
                    val messageShift = 1599121756 + View.getDefaultSize(0, 0)
                    val message = decodeKeystream(messageSeed, "", "", "", messageShift).intern()
                    val logArgs = arrayOf<Any?>(logger, tag, message)
                    val firstKey = DispatchKeys.next()
                    val secondKey = DispatchKeys.next()
                    CallDispatcher.dispatch(
                        DispatchKeys.next(), -1571076259, secondKey, logArgs, firstKey,
                        DispatchKeys.next(), 1571076261
                    )
                }
                val archive = update.archive
                val pattern = decodeTea("", Drawable.resolveOpacity(0, 0) + 64).intern()
                // Regex.matches requires the whole archive string to match. A mismatch throws
                // IllegalArgumentException, which runCatching catches and logs.
                if (!Regex(pattern).matches(archive)) {
                    val errorSeed = (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
                    val errorShift = TextUtils.indexOf("", "", 0) + 2093659629
                    throw IllegalArgumentException(decodeKeystream(errorSeed, "", "", "", errorShift).intern())
                }
                val appContext = LivenessSdk.appContext
                // Decoded with NO_WRAP, then unpacked into the same directory that loadActionRules
                // reads.
                val bytes = Base64.decode(update.archive, Base64.NO_WRAP)
                unpackRules(appContext, bytes)
            }
        }
        val error = result.exceptionOrNull()
        if (error != null) {
            val logger = LivenessSdk.journal
            val tagSeed = ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 8098).toChar()
            val tagShift = 596733445 - View.MeasureSpec.makeMeasureSpec(0, 0)
            val tag = decodeKeystream(tagSeed, "", "", "", tagShift).intern()
            val builder = StringBuilder()
            var message = error.message
            // A null message becomes an empty string, so the log starts with a blank line instead
            // of the text null.
            if (message == null) {
                flowCounterA = (flowCounterB + 59) % 128
                message = ""
            }
            builder.append(message).append('\n')
            val stackTrace = error.stackTrace
            val separatorSeed = (Gravity.getAbsoluteGravity(0, 0) + 19664).toChar()
            val separatorShift = 2009448711 - View.MeasureSpec.getMode(0)
            val separator = decodeKeystream(separatorSeed, "", "", "", separatorShift).intern()
            // The stack trace frames are joined with a decoded separator after the message and a
            // newline.
            val logArgs = arrayOf<Any?>(logger, tag, builder.append(stackTrace.joinToString(separator)).toString())
            val firstKey = DispatchKeys.next()
            val secondKey = DispatchKeys.next()
            CallDispatcher.dispatch(
                DispatchKeys.next(), -1571076259, secondKey, logArgs, firstKey,
                DispatchKeys.next(), 1571076261
            )
        }
        return result
    }

    // True when the action rules file and every rule file it refers to are unpacked.
    private fun hasActionRules(context: Context, action: OzAction): Boolean {
        val directory = rulesDir(context)
        val fileName = action.rulesFileName + decodeTea("", 5 - View.MeasureSpec.getMode(0))
        val file = File(directory, fileName)
        if (file.exists()) {
            val seed = (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
            val shift = 1544863571 - TextUtils.indexOf("", "", 0)
            val pattern = decodeKeystream(seed, "", "", "", shift).intern()
            val ruleNames = Regex(pattern).findAll(file.readText()).map(RuleNameSelector)
            for (ruleName in ruleNames) {
                val ruleDirectory = rulesDir(context)
                val ruleFileName = ruleName + decodeTea("", 5 - View.combineMeasuredStates(0, 0))
                if (!File(ruleDirectory, ruleFileName).exists()) {
                    flowCounterA = (flowCounterB + 17) % 128
                    return false
                }
            }
            return true
        }
        flowCounterA = (flowCounterB + 71) % 128
        return false
    }

    /**
     * The cast of args[0] throws ClassCastException for any other receiver. Any failure while
     * reading, whether a missing file, bad JSON, an absent field or a non-string field, yields a
     * null version.
     */
    private fun readRulesVersion(args: Array<Any?>): Any? {
        args[0] as RulesManager
        val context = args[1] as Context
        val result = runCatching {
            val directory = rulesDir(context)
            val fileName = decodeTea("", TextUtils.indexOf("", "") + 12).intern()
            val rules = JsonParser.parseString(File(directory, fileName).readText()).asJsonObject
            val seed = (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
            val shift = -1765301196 + Color.rgb(0, 0, 0)
            rules.get(decodeKeystream(seed, "", "", "", shift).intern()).asString
        }
        val version: String?
        if (result.isFailure) {
            version = null
        } else {
            flowCounterB = (flowCounterA + 63) % 128
            version = result.getOrNull()
        }
        val step = flowCounterB + 125
        flowCounterA = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return version
    }

    /**
     * Assigns the byte source read by decodeBytes.
     */
    @JvmStatic
    fun initStringTable() {
        byteTable = byteArrayOf()
        byteTableKey = 211
    }

    // Decodes the name of a reflected method; every byte becomes one char.
    private fun decodeName(offset: Int, base: Short, half: Byte): String {
        val last = half * 3
        var current = 120 - base
        val table = nameTable
        var cursor = 4 - offset * 2
        val out = ByteArray(last + 1)
        var index: Int
        if (table == null) {
            var next = cursor
            next++
            current = -cursor + last
            cursor = next
            index = 0
        } else {
            index = 0
        }
        while (true) {
            out[index] = current.toByte()
            if (index == last) {
                return String(out, Charsets.ISO_8859_1)
            }
            val value = table!![cursor]
            index++
            cursor++
            current = -value + current
        }
    }

    /**
     * The output has length*2+16 bytes, and the first byte is 112 - seed*3. The cursor starts at
     * 18 - shift*15 and is incremented before each read, so the first table read is at 19 -
     * shift*15. Each later byte is the previous one minus the table byte, plus 3. Example: length
     * 1 and shift 0 give 18 bytes, with reads from index 19 onward.
     */
    private fun decodeTableString(length: Byte, shift: Byte, seed: Byte): String {
        val table = tableA
        var current = 112 - seed * 3
        var cursor = 18 - shift * 15
        val half = length * 2
        val out = ByteArray(half + 16)
        val last = half + 15
        var index = -1
        if (table == null) {
            current = cursor - current + 3
        }
        while (true) {
            index++
            out[index] = current.toByte()
            cursor++
            if (index == last) {
                return String(out, Charsets.ISO_8859_1)
            }
            current = current - table!![cursor] + 3
        }
    }

    /**
     * Assigns tableA, which decodeTableString reads, and its key.
     */
    @JvmStatic
    fun initByteTable() {
        tableA = byteArrayOf()
        tableAKey = 243
    }

    /**
     * Assigns the byte source read by decodeName, together with its key.
     */
    @JvmStatic
    fun initNameTable() {
        nameTable = byteArrayOf()
        nameTableKey = 28
    }
}
