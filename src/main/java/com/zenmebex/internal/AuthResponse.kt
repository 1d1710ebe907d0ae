/*
 * Maps an authentication payload onto fields named by Gson @SerializedName keys, turns it into an
 * AuthToken, and builds its toString text by joining field values with label segments that are
 * decoded at runtime. AuthResponse.toString calls decodeTexts from the outer companion, and
 * User.toString calls decodeInts and decodeChars from its own companion. Each decoder loops over
 * state objects whose per-step work (mixing, index advance, table-entry transform) is done by
 * helpers fetched through MethodCache.find, loaded with MethodCache.load on a miss, and invoked as
 * static Methods. Both companions fill nameBytes and nameSeed in init, which decodeString reads
 * when building helper names.
 */
package com.zenmebex.internal

import com.google.gson.annotations.SerializedName
import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

data class AuthResponse private constructor(
  @field:SerializedName("user_id") val userId: String?,
  @field:SerializedName("access_token") private val accessToken: String,
  @field:SerializedName("expire_token") private val expireToken: String?,
  @field:SerializedName("expire_date") private val expireDate: Double?,
  @field:SerializedName("user") private val user: User?
) {

  /**
   * expireDate is a Double and is narrowed with toLong, which drops the fraction (for example
   * 1700.9 becomes 1700); a null expireDate stays null in the token.
   */
  fun toAuthToken(): AuthToken = AuthToken(
    accessToken,
    expireToken,
    expireDate?.toLong()
  )

  /**
   * Alternates five decoded segments with userId, accessToken, expireToken, the expireDate text
   * and user. Each segment needs a rotation, a reverse flag, an offset and a length, all computed
   * from platform calls. The result comes back through a one-element out array because decodeTexts
   * returns nothing. A null field is appended as the text "null", because String.plus accepts
   * Any?.
   */
  override fun toString(): String {
    // getJumpTapTimeout shifted right by 16 is 0 for any timeout below 65536, which gives a
    // rotation of 9.
    val rotation0 = (ViewConfiguration.getJumpTapTimeout() shr 16) + 9
    val offset0 = (ViewConfiguration.getTouchSlop() shr 8) + 101
    // makeMeasureSpec(0, 0) packs size 0 with mode 0 and returns 0, so length0 is 20.
    val length0 = 20 - View.MeasureSpec.makeMeasureSpec(0, 0)
    val out0 = arrayOfNulls<Any>(1)
    decodeTexts(rotation0, true, offset0, length0, "", out0)
    val part0 = (out0[0] as String).intern()
    val rotation1 = 7 - TextUtils.indexOf("", "")
    val offset1 = (ViewConfiguration.getTouchSlop() shr 8) + 94
    val length1 = 14 - TextUtils.indexOf("", "", 0, 0)
    val out1 = arrayOfNulls<Any>(1)
    decodeTexts(rotation1, false, offset1, length1, "", out1)
    val part1 = (out1[0] as String).intern()
    val rotation2 = 8 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
    val offset2 = 96 - TextUtils.getCapsMode("", 0, 0)
    val length2 = TextUtils.indexOf("", "", 0, 0) + 14
    val out2 = arrayOfNulls<Any>(1)
    decodeTexts(rotation2, false, offset2, length2, "", out2)
    val part2 = (out2[0] as String).intern()
    val rotation3 = 8 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
    val offset3 = (ViewConfiguration.getEdgeSlop() shr 16) + 93
    val length3 = 13 - TextUtils.getTrimmedLength("")
    val out3 = arrayOfNulls<Any>(1)
    decodeTexts(rotation3, false, offset3, length3, "", out3)
    val part3 = (out3[0] as String).intern()
    // Double?.toString() yields "null" when expireDate is absent, so concatenation never throws
    // here.
    val expireDateText = expireDate.toString()
    val rotation4 = 1 - (android.os.Process.myPid() shr 22)
    val offset4 = 86 - KeyEvent.keyCodeFromString("")
    val length4 = View.MeasureSpec.getSize(0) + 7
    val out4 = arrayOfNulls<Any>(1)
    decodeTexts(rotation4, true, offset4, length4, "", out4)
    // user is appended through User.toString, so its nested segments appear at the end of this
    // text.
    return part0 + userId + part1 + accessToken + part2 + expireToken + part3 + expireDateText + (out4[0] as String).intern() + user + ""
  }

  /**
   * All nine fields are private and only userId is non-nullable. The nested type has its own
   * companion, and therefore its own decoders and its own nameBytes and nameSeed.
   */
  data class User private constructor(
    @field:SerializedName("user_id") private val userId: String,
    @field:SerializedName("user_type") private val userType: String?,
    @field:SerializedName("first_name") private val firstName: String?,
    @field:SerializedName("last_name") private val lastName: String?,
    @field:SerializedName("middle_name") private val middleName: String?,
    @field:SerializedName("email") private val email: String?,
    @field:SerializedName("company_id") private val companyId: String?,
    @field:SerializedName("is_admin") private val isAdmin: Boolean?,
    @field:SerializedName("is_service") private val isService: Boolean?
  ) {

    /**
     * Uses decodeInts for segments 0, 2, 3, 4 and 6 and decodeChars for 1, 5, 7 and 8. Each
     * segment goes through its own out array, and the segments are interleaved with the nine field
     * values in declaration order.
     */
    override fun toString(): String {
      val blocks0 = intArrayOf()
      val length0 = 12 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
      val out0 = arrayOfNulls<Any>(1)
      decodeInts(blocks0, length0, out0)
      val part0 = (out0[0] as String).intern()
      val offset1 = 127 - Color.alpha(0)
      val out1 = arrayOfNulls<Any>(1)
      decodeChars(null, offset1, null, "", out1)
      val part1 = (out1[0] as String).intern()
      val blocks2 = intArrayOf()
      val length2 = 12 - ExpandableListView.getPackedPositionGroup(0L)
      val out2 = arrayOfNulls<Any>(1)
      decodeInts(blocks2, length2, out2)
      val part2 = (out2[0] as String).intern()
      val blocks3 = intArrayOf()
      val nanos = SystemClock.elapsedRealtimeNanos()
      // elapsedRealtimeNanos counts from boot and is positive on a running device, so the sign
      // term is 1 and length3 is 11.
      val length3 = 12 - (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1)
      val out3 = arrayOfNulls<Any>(1)
      decodeInts(blocks3, length3, out3)
      val part3 = (out3[0] as String).intern()
      val blocks4 = intArrayOf()
      val elapsed = SystemClock.elapsedRealtime()
      // The same sign test on elapsedRealtime gives 1 on a running device, so length4 is 13.
      val length4 = 14 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)
      val out4 = arrayOfNulls<Any>(1)
      decodeInts(blocks4, length4, out4)
      val part4 = (out4[0] as String).intern()
      val offset5 = 127 - View.MeasureSpec.getMode(0)
      val out5 = arrayOfNulls<Any>(1)
      decodeChars(null, offset5, null, "", out5)
      val part5 = (out5[0] as String).intern()
      val blocks6 = intArrayOf()
      val length6 = 11 - android.os.Process.getGidForName("")
      val out6 = arrayOfNulls<Any>(1)
      decodeInts(blocks6, length6, out6)
      val part6 = (out6[0] as String).intern()
      val offset7 = 127 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
      val out7 = arrayOfNulls<Any>(1)
      decodeChars(null, offset7, null, "", out7)
      val part7 = (out7[0] as String).intern()
      // isAdmin is nullable; Boolean?.toString() gives "null" for an absent value.
      val isAdminText = isAdmin.toString()
      val offset8 = TextUtils.lastIndexOf("", '0', 0, 0) + 128
      val out8 = arrayOfNulls<Any>(1)
      decodeChars(null, offset8, null, "", out8)
      return part0 + userId + part1 + userType + part2 + firstName + part3 + lastName + part4 + middleName + part5 + email + part6 + companyId + part7 + isAdminText + (out8[0] as String).intern() + isService + ""
    }

    /**
     * Kotlin runs companion initializers and init blocks in source order. The init block therefore
     * runs after nameBytes and nameSeed get their defaults and before keyInts, keyChars, charKey
     * and the flags are set. Moving it above the two declarations would let their defaults
     * overwrite what initNameTable stores.
     */
    companion object {
      private var nameBytes: ByteArray? = null
      private var nameSeed: Int = 0

      init {
        initNameTable()
      }

      /**
       * Key table for decodeInts. Each call maps every entry through a helper into a fresh array
       * and never writes back here. The rounds read subkeys 0..15 and the final step reads 16 and
       * 17, so any block needs at least 18 entries.
       */
      private var keyInts: IntArray? = intArrayOf()
      /**
       * Lookup table for decodeChars. Like keyInts, it is mapped entry by entry through a helper
       * on every call.
       */
      private var keyChars: CharArray? = charArrayOf()
      /**
       * Seed that decodeChars passes through a helper to obtain the delta subtracted from every
       * looked-up char.
       */
      private var charKey: Int = 1898751313
      /**
       * Together with decodeFromBytes, this picks the input source in decodeChars. Bytes are
       * checked first, then chars, then the int array.
       */
      private var decodeFromChars: Boolean = true
      private var decodeFromBytes: Boolean = true

      // Block-cipher string decoding; the round and step helpers are resolved reflectively.
      private fun decodeInts(blocks: IntArray, length: Int, out: Array<Any?>) {
        // BlockState carries index, left and right. It is passed as an argument to the round and
        // advance helpers, so they can read and update the same state this loop uses.
        val state = BlockState()
        val block = CharArray(4)
        // Every pair of ints yields four 16-bit chars, so blocks.size * 2 chars cover the whole
        // input.
        val result = CharArray(blocks.size * 2)
        val intType = Int::class.javaPrimitiveType!!
        var keys = keyInts
        if (keys != null) {
          val count = keys.size
          val decoded = IntArray(count)
          for (k in 0 until count) {
            val key = keys[k]
            val value = try {
              val args = arrayOf<Any?>(key)
              // Looks up the key-transform helper by its numeric key. On a miss, the load
              // arguments are built from platform calls plus a name from decodeString, with a
              // single primitive int parameter type. The helper is invoked statically with a null
              // receiver and cast to Int.
              var method = MethodCache.find(135063419)
              if (method == null) {
                val id = 1799 - View.getDefaultSize(0, 0)
                val size = View.MeasureSpec.makeMeasureSpec(0, 0) + 85
                val tag = ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar()
                val step: Byte = -1
                method = MethodCache.load(id, size, tag, -489835711, false,
                  decodeString(49.toShort(), step.toInt(), (step + 1).toByte()), arrayOf<Class<*>>(intType))
              }
              (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
              // Reflection wraps a helper's exception in InvocationTargetException; rethrowing the
              // cause lets callers see the helper's own exception, or the original one if there is
              // no cause.
              throw e.cause ?: e
            }
            decoded[k] = value
          }
          keys = decoded
        }
        // Only the length of this first transformed copy is used; it sizes subkeys.
        val keyCount = keys!!.size
        val subkeys = IntArray(keyCount)
        var sourceKeys = keyInts
        if (sourceKeys != null) {
          val count = sourceKeys.size
          val decoded = IntArray(count)
          for (k in 0 until count) {
            val key = sourceKeys[k]
            val value = try {
              val args = arrayOf<Any?>(key)
              var method = MethodCache.find(135063419)
              if (method == null) {
                val nanos = SystemClock.elapsedRealtimeNanos()
                // elapsedRealtimeNanos is positive after boot, so id is 1800 - 1 = 1799. A
                // positive scroll friction makes size 86 - 1 = 85. These match the 1799 and 85
                // computed on the first pass.
                val id = 1800 - (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1)
                val friction = ViewConfiguration.getScrollFriction()
                val size = 86 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)
                val tag = View.combineMeasuredStates(0, 0).toChar()
                val step: Byte = -1
                method = MethodCache.load(id, size, tag, -489835711, false,
                  decodeString(49.toShort(), step.toInt(), (step + 1).toByte()), arrayOf<Class<*>>(intType))
              }
              (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
            decoded[k] = value
          }
          sourceKeys = decoded
        }
        // The second transformed copy supplies the actual subkey values. Copying keeps subkeys
        // separate from keyInts, because permuteKeys mutates it in place.
        System.arraycopy(sourceKeys, 0, subkeys, 0, keyCount)
        state.index = 0
        // state.index is not changed by the local index++ below. The loop ends only because the
        // advance helper at the bottom updates state.index.
        while (state.index < blocks.size) {
          var index = state.index
          // Splits two ints into four chars: the high and low halves of blocks[index], then of
          // blocks[index + 1]. For example, 0x00410042 gives chars 0x41 and 0x42.
          val high = blocks[index]
          val c1 = (high shr 16).toChar()
          block[0] = c1
          val c2 = high.toChar()
          block[1] = c2
          val c3 = (blocks[index + 1] shr 16).toChar()
          block[2] = c3
          index++
          val c4 = blocks[index].toChar()
          block[3] = c4
          // Rebuilds the two 32-bit halves from the chars. The chars hold 16 bits each, so left
          // equals the original int.
          state.left = (c1.code shl 16) + c2.code
          state.right = (c3.code shl 16) + c4.code
          // Subkeys are permuted before the rounds and again after them, and the array carries
          // over to the next block, so each block sees a different key order.
          BlockState.permuteKeys(subkeys)
          // Sixteen rounds. Each XORs left with a subkey, mixes it, lets the helper combine the
          // mix with the state into a new value, then moves right into left and the new value into
          // right.
          for (round in 0 until 16) {
            state.left = state.left xor subkeys[round]
            val mixed = BlockState.mix(state.left)
            val value = try {
              val args = arrayOfNulls<Any>(4)
              args[3] = state
              args[2] = state
              args[1] = mixed
              args[0] = state
              var method = MethodCache.find(-1001374723)
              if (method == null) {
                val id = TextUtils.indexOf("", '0', 0) + 2471
                val size = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 43
                val tag = TextUtils.getOffsetAfter("", 0).toChar()
                val step: Byte = -1
                method = MethodCache.load(id, size, tag, 781283271, false,
                  decodeString(48.toShort(), step.toInt(), (step + 1).toByte()),
                  arrayOf<Class<*>>(Any::class.java, intType, Any::class.java, Any::class.java))
              }
              (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
            state.left = state.right
            state.right = value
          }
          // Swaps the halves to undo the last round's swap, then XORs in subkeys 16 and 17 before
          // splitting the result back into chars.
          val left = state.left
          val right = state.right
          state.left = right
          state.right = left
          val finalRight = left xor subkeys[16]
          state.right = finalRight
          val finalLeft = right xor subkeys[17]
          state.left = finalLeft
          // ushr gives the upper 16 bits without sign extension, and toChar keeps only the low 16
          // bits.
          block[0] = (finalLeft ushr 16).toChar()
          block[1] = finalLeft.toChar()
          block[2] = (finalRight ushr 16).toChar()
          block[3] = finalRight.toChar()
          BlockState.permuteKeys(subkeys)
          // The four writes at position * 2 stay inside result only if state.index points at the
          // first int of a pair, at most blocks.size - 2.
          val position = state.index
          result[position * 2] = block[0]
          result[position * 2 + 1] = block[1]
          result[position * 2 + 2] = block[2]
          result[position * 2 + 3] = block[3]
          // Advances the block index.
          try {
            val args = arrayOfNulls<Any>(2)
            args[1] = state
            args[0] = state
            var method = MethodCache.find(-2063145078)
            if (method == null) {
              val id = (ViewConfiguration.getJumpTapTimeout() shr 16) + 1523
              val size = 40 - TextUtils.indexOf("", '0', 0)
              val time = SystemClock.currentThreadTimeMillis()
              val tag = (35847 - (if (time < -1L) -1 else if (time == -1L) 0 else 1)).toChar()
              val step: Byte = -1
              method = MethodCache.load(id, size, tag, 1875358640, false,
                decodeString(46.toShort(), step.toInt(), (step + 1).toByte()),
                arrayOf<Class<*>>(Any::class.java, Any::class.java))
            }
            (method as Method).invoke(null, *args)
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        }
        // Keeps only the first length chars; result may hold more than the text needs.
        out[0] = String(result, 0, length)
      }

      // Table-lookup string decoding from bytes, chars or ints, read back to front.
      private fun decodeChars(ints: IntArray?, offset: Int, text: String?, encoded: String?, out: Array<Any?>) {
        // Each input is converted only when supplied. The branch that runs then forces its own
        // source with !!, so the chosen source must not be null.
        val bytes = encoded?.toByteArray(charset(""))
        val chars = text?.toCharArray()
        // IndexState holds index and length. The advance helper receives it, so both loops depend
        // on that helper to move index forward.
        val state = IndexState()
        val intType = Int::class.javaPrimitiveType!!
        var table = keyChars
        if (table != null) {
          val count = table.size
          val decoded = CharArray(count)
          for (k in 0 until count) {
            val entry = table[k]
            val value = try {
              val args = arrayOf<Any?>(entry.code)
              var method = MethodCache.find(-1689325443)
              if (method == null) {
                val id = 4372 - android.os.Process.getGidForName("")
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                val size = 45 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                val tag = (android.os.Process.getGidForName("") + 29076).toChar()
                val base: Byte = 0
                val step = (base - 1).toByte()
                method = MethodCache.load(id, size, tag, 1905239111, false,
                  decodeString(base.toShort(), step.toInt(), (step + 1).toByte()), arrayOf<Class<*>>(intType))
              }
              (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
            decoded[k] = value
          }
          table = decoded
        }
        // The same delta is subtracted from every output char in all three paths.
        val seed = charKey
        val delta = try {
          val args = arrayOf<Any?>(seed)
          var method = MethodCache.find(-1695856741)
          if (method == null) {
            val position = ExpandableListView.getPackedPositionForChild(0, 0)
            val id = (if (position < 0L) -1 else if (position == 0L) 0 else 1) + 2075
            val size = TextUtils.getOffsetBefore("", 0) + 88
            val tag = (TextUtils.indexOf("", "", 0) + 64399).toChar()
            val base: Byte = 2
            val step = (base - 3).toByte()
            method = MethodCache.load(id, size, tag, 1881805729, false,
              decodeString(base.toShort(), step.toInt(), (step + 1).toByte()), arrayOf<Class<*>>(intType))
          }
          (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
        // Byte path: result[i] = table[bytes[length - 1 - i] + offset] - delta, so the output is
        // reversed. With bytes [3, 5] and offset 10, result[0] uses table[15] and result[1] uses
        // table[13]. Bytes are signed, so offset must keep each index non-negative.
        if (decodeFromBytes) {
          state.length = bytes!!.size
          val result = CharArray(state.length)
          state.index = 0
          while (state.index < state.length) {
            val index = state.index
            val last = state.length - 1
            // Subtracting delta can go below zero, and toChar wraps the value into 0..65535.
            result[index] = (table!![bytes[last - index] + offset].code - delta).toChar()
            // Advances the read index.
            try {
              val args = arrayOfNulls<Any>(2)
              args[1] = state
              args[0] = state
              var method = MethodCache.find(13928228)
              if (method == null) {
                val id = MotionEvent.axisFromString("") + 3189
                val size = (ViewConfiguration.getEdgeSlop() shr 16) + 44
                val complex = TypedValue.complexToFloat(0)
                val tag = (9568 - (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1)).toChar()
                // base is the low two bits of nameSeed, so 77 gives 1 and step becomes -1.
                val base = (nameSeed and 3).toByte()
                val step = (-base).toByte()
                method = MethodCache.load(id, size, tag, -367668450, false,
                  decodeString(base.toShort(), step.toInt(), (step + 1).toByte()),
                  arrayOf<Class<*>>(Any::class.java, Any::class.java))
              }
              (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
          }
          out[0] = String(result)
          // Each path returns at once, so only one input source is decoded per call.
          return
        }
        // The char path subtracts offset from the char code instead of adding it, and also reads
        // the input back to front.
        if (decodeFromChars) {
          state.length = chars!!.size
          val result = CharArray(state.length)
          state.index = 0
          while (state.index < state.length) {
            val index = state.index
            val last = state.length - 1
            result[index] = (table!![chars[last - index].code - offset].code - delta).toChar()
            // Advances the read index.
            try {
              val args = arrayOfNulls<Any>(2)
              args[1] = state
              args[0] = state
              var method = MethodCache.find(13928228)
              if (method == null) {
                val group = ExpandableListView.getPackedPositionForGroup(0)
                val id = (if (group < 0L) -1 else if (group == 0L) 0 else 1) + 3188
                val size = TextUtils.indexOf("", '0', 0, 0) + 45
                val uptime = SystemClock.uptimeMillis()
                val tag = ((if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 9567).toChar()
                val base = (nameSeed and 3).toByte()
                val step = (-base).toByte()
                method = MethodCache.load(id, size, tag, -367668450, false,
                  decodeString(base.toShort(), step.toInt(), (step + 1).toByte()),
                  arrayOf<Class<*>>(Any::class.java, Any::class.java))
              }
              (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
          }
          out[0] = String(result)
          return
        }
        // The int path advances state.index inline instead of through the helper, but uses the
        // same indexing as the char path.
        state.length = ints!!.size
        val result = CharArray(state.length)
        state.index = 0
        while (state.index < state.length) {
          var index = state.index
          val last = state.length - 1
          result[index] = (table!![ints[last - index] - offset].code - delta).toChar()
          index++
          state.index = index
        }
        out[0] = String(result)
      }

      /**
       * Builds length = third * 4 + 1 chars. The first byte is 116 - first, and each later byte
       * adds nameBytes[position], starting at position second + 5. With third equal to 0 the
       * length is 1 and the table is never read.
       */
      private fun decodeString(first: Short, second: Int, third: Byte): String {
        val length = third * 4 + 1
        var value = 116 - first
        val table = nameBytes
        var position = second + 4
        val bytes = ByteArray(length)
        if (table == null) {
          value += length
        }
        var index = 0
        while (true) {
          val next = index + 1
          bytes[index] = value.toByte()
          position++
          if (next == length) {
            // Each byte becomes one char with a zero high byte.
            return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
          }
          // Byte arithmetic wraps; the masking on return turns a stored -56 back into char code
          // 200.
          value += table!![position]
          index = next
        }
      }

      /**
       * Public and static, so it can be called again. Each call resets the table and seed to the
       * same values used by the companion's init.
       */
      @JvmStatic
      fun initNameTable() {
        nameBytes = byteArrayOf()
        nameSeed = 77
      }
    }
  }

  /**
   * Its init runs after nameBytes and nameSeed get their defaults, for the same ordering reason as
   * in User's companion.
   */
  companion object {
    private var nameBytes: ByteArray? = null
    private var nameSeed: Int = 0

    init {
      initNameTable()
    }

    /**
     * Passed to the char-transform helper alongside each shifted code.
     */
    private var charKey: Int = 1255640621

    // Shift-based string decoding with optional rotation and reversal; helpers are resolved reflectively.
    private fun decodeTexts(rotation: Int, reverse: Boolean, offset: Int, length: Int, data: String?, out: Array<Any?>) {
      // The loop reads source[index] for every index below length, so data must supply at least
      // length chars.
      val source = data?.toCharArray()
      // CharShiftState carries index, current and rotation. The advance helper receives it and is
      // what moves index forward.
      val state = CharShiftState()
      var result = CharArray(length)
      state.index = 0
      while (state.index < length) {
        val index = state.index
        state.current = source!![index]
        // Adds offset to the char code and wraps to 16 bits; offset 100 with code 5 gives 105.
        val shifted = (offset + state.current.code).toChar()
        result[index] = shifted
        val key = charKey
        // The helper maps the shifted code and charKey to the final char, which overwrites the
        // shifted value at the same index.
        val decoded = try {
          val args = arrayOfNulls<Any>(2)
          args[1] = key
          args[0] = shifted.code
          var method = MethodCache.find(2116983379)
          if (method == null) {
            val id = ExpandableListView.getPackedPositionType(0L) + 5326
            val time = SystemClock.currentThreadTimeMillis()
            val size = (if (time < -1L) -1 else if (time == -1L) 0 else 1) + 42
            val tag = (TextUtils.indexOf("", '0', 0) + 29030).toChar()
            val base: Byte = 0
            val step = (base - 1).toByte()
            val name = decodeString(base.toShort(), step.toShort(), (-step).toByte())
            val intType = Int::class.javaPrimitiveType!!
            method = MethodCache.load(id, size, tag, -1796223383, false, name, arrayOf<Class<*>>(intType, intType))
          }
          (method as Method).invoke(null, *args) as Char
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
        result[index] = decoded
        // Advances the read index.
        try {
          val args = arrayOfNulls<Any>(2)
          args[1] = state
          args[0] = state
          var method = MethodCache.find(97372616)
          if (method == null) {
            val id = View.MeasureSpec.getMode(0) + 1219
            val size = 56 - (android.os.Process.myTid() shr 22)
            val position = ExpandableListView.getPackedPositionForChild(0, 0)
            val tag = ((if (position < 0L) -1 else if (position == 0L) 0 else 1) + 1).toChar()
            val base: Byte = 0
            val step = (base - 1).toByte()
            method = MethodCache.load(id, size, tag, -284385806, false,
              decodeString(base.toShort(), step.toShort(), (step + 1).toByte()),
              arrayOf<Class<*>>(Any::class.java, Any::class.java))
          }
          (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
      }
      // Rotates left by rotation: chars from rotation onward move to the front and the first
      // rotation chars move to the end. "abcde" rotated by 2 becomes "cdeab". A zero or negative
      // rotation skips this, and rotation must not exceed length.
      if (rotation > 0) {
        state.rotation = rotation
        val copy = CharArray(length)
        System.arraycopy(result, 0, copy, 0, length)
        System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
        System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
      }
      // Reversal runs after rotation, so the order matters: "cdeab" becomes "baedc", which differs
      // from rotating "edcba".
      if (reverse) {
        val reversed = CharArray(length)
        state.index = 0
        while (state.index < length) {
          val index = state.index
          reversed[index] = result[length - index - 1]
          // Advances the read index.
          try {
            val args = arrayOfNulls<Any>(2)
            args[1] = state
            args[0] = state
            var method = MethodCache.find(97372616)
            if (method == null) {
              val id = 1219 - TextUtils.getOffsetBefore("", 0)
              val size = KeyEvent.keyCodeFromString("") + 56
              val minVolume = AudioTrack.getMinVolume()
              val tag = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()
              val base: Byte = 0
              val step = (base - 1).toByte()
              method = MethodCache.load(id, size, tag, -284385806, false,
                decodeString(base.toShort(), step.toShort(), (step + 1).toByte()),
                arrayOf<Class<*>>(Any::class.java, Any::class.java))
            }
            (method as Method).invoke(null, *args)
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        }
        result = reversed
      }
      out[0] = String(result)
    }

    /**
     * Length is 1 - first * 2, so first = 0 gives a single char of 108 - third * 6 and no table
     * read. A negative first gives longer names whose later bytes add nameBytes entries from
     * position second + 5 onward.
     */
    private fun decodeString(first: Short, second: Short, third: Byte): String {
      val table = nameBytes
      var value = 108 - third * 6
      var position = second + 4
      val length = 1 - first * 2
      val bytes = ByteArray(length)
      if (table == null) {
        value = position + length
      }
      var index = 0
      while (true) {
        val next = index + 1
        bytes[index] = value.toByte()
        position++
        if (next == length) {
          // Each byte becomes one char with a zero high byte.
          return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
        }
        value += table!![position]
        index = next
      }
    }

    /**
     * Like User's initializer, this is callable again and restores the same table and seed.
     */
    @JvmStatic
    fun initNameTable() {
      nameBytes = byteArrayOf()
      nameSeed = 59
    }
  }
}
