/*
 * Aligns a face in a bitmap to a fixed 112x112 crop and offers a cover-style centre crop.
 * alignFace pads the image into a square of its longer side, scales fixed reference points from
 * 112 space to that square, warps the three given landmarks onto them with an affine Matrix, and
 * then downsamples to 112. Every method updates a set of shared Int counters modulo 128 and tests
 * their parity; they belong to the singleton and no method synchronizes on them. Error text comes
 * from decodeString, which resolves helper methods by reflection through MethodCache with names
 * built from keyBytes, so initKeys and initStatics must run first, and the init block runs them in
 * that order.
 */
package com.zenmebex.internal

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

object FaceAligner {
   /**
    * Read by toJsonUtf8 starting at its computed position; set only by initKeys.
    */
   private var keyBytes: ByteArray? = null
   private var keyIndex: Int = 0
   /**
    * Lookup table indexed by each source code minus offset; decodeString remaps a copy of it per
    * call, so this array itself is never rewritten there.
    */
   private var charTable: CharArray? = null
   /**
    * Together with useByteSource, picks the source in decodeString: bytes when useByteSource is
    * set, otherwise chars when this is set, otherwise the int codes.
    */
   private var useCharSource: Boolean = false
   /**
    * Passed to a reflected method whose Int result is subtracted from every decoded table char.
    */
   private var methodKey: Int = 0
   private var useByteSource: Boolean = false
   /**
    * Counters that are only ever assigned values reduced modulo 128, so they stay within 0 to 127.
    */
   private var stateA: Int = 0
   private var stateB: Int = 0
   private var folderSlot: Int = 0
   private var instantSlot: Int = 0
   private var mediaSlot: Int = 0
   private var containerSlot: Int = 0

   init {
      // initKeys must come before initStatics and before any name building, because toJsonUtf8
      // reads keyBytes.
      initKeys()
      stateA = 0
      stateB = 1
      folderSlot = 0
      instantSlot = 1
      mediaSlot = 0
      containerSlot = 1
      initStatics()
      // instantSlot is 1 here, so next is 94 and folderSlot becomes 94; 94 is even, so the throw
      // below is not reached.
      val next = instantSlot + 93
      folderSlot = next % 128
      if (next % 2 != 0) {
         throw NullPointerException()
      }
   }

   // Decodes a string from a char, int or byte source through the char table; the result goes to out[0].
   private fun decodeString(text: String?, offset: Int, codes: IntArray?, data: String?, out: Array<Any?>) {
      var bytes: ByteArray? = null
      if (data != null) {
         // ISO-8859-1 maps each char to one byte, and codes above 127 become negative Bytes that
         // are later used as signed indexes.
         bytes = data.toByteArray(Charsets.ISO_8859_1)
         stateA = (stateB + 15) % 128
      }
      val chars: CharArray? = text?.toCharArray()
      val state = DecodeState()
      var table = charTable
      if (table != null) {
         val next = stateA + 119
         stateB = next % 128
         val length: Int
         val mapped: CharArray
         if (next % 2 == 0) {
            length = table.size
            mapped = CharArray(length)
         } else {
            length = table.size
            mapped = CharArray(length)
         }
         var pos = 0
         // Each entry goes as its Int code to a reflected static method, and the returned Char
         // fills a fresh array that replaces table only locally.
         while (pos < length) {
            val original = table[pos]
            val charValue = try {
               val args = arrayOf<Any?>(original.code)
               // A cache hit skips resolution; on a miss the method is resolved from values
               // computed at call time plus a one-char name from toJsonUtf8.
               var method = MethodCache.lookup(-1689325443)
               if (method == null) {
                  val id = (ViewConfiguration.getFadingEdgeLength() shr 16) + 4373
                  val size = 45 - Gravity.getAbsoluteGravity(0, 0)
                  val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                  val seed = ((if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 29075).toChar()
                  val zero: Byte = 0
                  method = MethodCache.resolve(id, size, seed, 1905239111, false,
                     toJsonUtf8(zero, zero.toShort(), zero + 2), arrayOf<Class<*>>(Integer.TYPE))
               }
               (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
               // Reflection wraps thrown exceptions in InvocationTargetException, so rethrowing
               // the cause surfaces the helper's own exception.
               throw e.cause ?: e
            }
            mapped[pos] = charValue
            pos++
            stateA = (stateB + 99) % 128
         }
         table = mapped
      }

      val key = methodKey
      val shift = try {
         val args = arrayOf<Any?>(key)
         var method = MethodCache.lookup(-1695856741)
         if (method == null) {
            val id = 2074 - (android.os.Process.myPid() shr 22)
            val size = 88 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
            val seed = (64399 - (ViewConfiguration.getTouchSlop() shr 8)).toChar()
            val zero: Byte = 0
            method = MethodCache.resolve(id, size, seed, 1881805729, false,
               toJsonUtf8(zero, zero.toShort(), zero.toInt()), arrayOf<Class<*>>(Integer.TYPE))
         }
         (method as Method).invoke(null, *args) as Int
      } catch (e: Throwable) {
         throw e.cause ?: e
      }

      // With useByteSource set, both the char and int paths are skipped and control drops to the
      // byte loop further down.
      if (!useByteSource) {
         if (useCharSource) {
            val next = stateB + 85
            stateA = next % 128
            val decoded: CharArray
            if (next % 2 != 0) {
               state.length = chars!!.size
               decoded = CharArray(state.length)
               state.index = 1
            } else {
               state.length = chars!!.size
               decoded = CharArray(state.length)
               state.index = 0
            }
            // The loop advances only through the reflected call that receives state twice, so that
            // call must move state.index forward or the loop never ends.
            while (true) {
               val index = state.index
               var length = state.length
               if (index >= length) {
                  out[0] = String(decoded)
                  return
               }
               // After the decrement, length - index mirrors the position: for three chars, index
               // 0 reads chars[2] and index 2 reads chars[0], reversing the input.
               length--
               decoded[index] = (table!![chars[length - index].code - offset].code - shift).toChar()
               try {
                  val args = arrayOfNulls<Any>(2)
                  args[1] = state
                  args[0] = state
                  var method = MethodCache.lookup(13928228)
                  if (method == null) {
                     val id = 3187 - TextUtils.lastIndexOf("", '0')
                     val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                     val size = 44 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                     val seed = (Gravity.getAbsoluteGravity(0, 0) + 9568).toChar()
                     val zero: Byte = 0
                     method = MethodCache.resolve(id, size, seed, -367668450, false,
                        toJsonUtf8(zero, zero.toShort(), zero + 1), arrayOf<Class<*>>(Any::class.java, Any::class.java))
                  }
                  (method as Method).invoke(null, *args)
               } catch (e: Throwable) {
                  throw e.cause ?: e
               }
            }
         }
         // The int-code path keeps its own counter, copies it into state each pass, and reverses
         // the same way: for codes [a, b, c], decoded[0] comes from c.
         var pos = 0
         state.length = codes!!.size
         val decoded = CharArray(state.length)
         while (true) {
            state.index = pos
            pos = state.index
            var length = state.length
            if (pos >= length) {
               break
            }
            length--
            decoded[pos] = (table!![codes[length - pos] - offset].code - shift).toChar()
            pos++
         }
         out[0] = String(decoded)
         return
      }

      // The byte path is the one initStatics selects by setting useByteSource.
      stateA = (stateB + 89) % 128
      state.length = bytes!!.size
      val decoded = CharArray(state.length)
      state.index = 0
      while (true) {
         val index = state.index
         var length = state.length
         if (index >= length) {
            out[0] = String(decoded)
            return
         }
         val next = stateA + 79
         stateB = next % 128
         if (next % 2 == 0) {
            decoded[index] = (table!![bytes[(length % 0) ushr index].toInt() shl offset].code * shift).toChar()
            try {
               val args = arrayOfNulls<Any>(2)
               args[1] = state
               args[0] = state
               var method = MethodCache.lookup(13928228)
               if (method == null) {
                  val nanos = SystemClock.elapsedRealtimeNanos()
                  val id = (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 3187
                  val size = Color.alpha(0) + 44
                  val seed = (View.MeasureSpec.getMode(0) + 9568).toChar()
                  val zero: Byte = 0
                  method = MethodCache.resolve(id, size, seed, -367668450, false,
                     toJsonUtf8(zero, zero.toShort(), zero + 1), arrayOf<Class<*>>(Any::class.java, Any::class.java))
               }
               (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
               throw e.cause ?: e
            }
         } else {
            // Reads bytes from the end and adds offset to the signed byte: a byte of -1 with
            // offset 127 gives table index 126.
            length--
            decoded[index] = (table!![bytes[length - index] + offset].code - shift).toChar()
            try {
               val args = arrayOfNulls<Any>(2)
               args[1] = state
               args[0] = state
               var method = MethodCache.lookup(13928228)
               if (method == null) {
                  val id = TextUtils.lastIndexOf("", '0') + 3189
                  val size = 44 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                  val seed = ((ViewConfiguration.getWindowTouchSlop() shr 8) + 9568).toChar()
                  val zero: Byte = 0
                  method = MethodCache.resolve(id, size, seed, -367668450, false,
                     toJsonUtf8(zero, zero.toShort(), zero + 1), arrayOf<Class<*>>(Any::class.java, Any::class.java))
               }
               (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
               throw e.cause ?: e
            }
         }
      }
   }

   // Rescales the reference points from a crop of the given size to the given scale.
   private fun scaleLandmarks(points: Array<DoubleArray>, scale: Double, size: Double) {
      // The parity of next sets the starting row, and each visited coordinate is divided by size
      // and then multiplied by scale.
      val next = containerSlot + 33
      mediaSlot = next % 128
      var row = if (next % 2 != 0) 1 else 0
      while (row < 3) {
         for (col in 0 until 2) {
            containerSlot = (mediaSlot + 15) % 128
            val point = points[row]
            // For scale 640 and size 112, x 38.2946 becomes 38.2946 / 112 * 640, about 218.83.
            point[col] = point[col] / size * scale
         }
         row++
      }
      mediaSlot = (containerSlot + 47) % 128
   }

   // Warps the face so that the three given relative points land on the reference points of a 112x112 crop.
   @JvmStatic
   fun alignFace(bitmap: Bitmap, landmarks: Array<DoubleArray>): Bitmap {
      // Landmarks are expected as fractions of width and height, three rows of two values each;
      // warpFace multiplies them by the original size.
      containerSlot = (mediaSlot + 5) % 128

      val w: Int = bitmap.width
      val h: Int = bitmap.height
      // The longer side sets the working square: a 640x480 image gives sz 640.
      val sz: Int = Math.max(w, h)

      val dst: Array<DoubleArray> = arrayOf(
         doubleArrayOf(38.2946, 51.6963),
         doubleArrayOf(73.5318, 51.5014),
         doubleArrayOf(56.0252, 71.7366)
      )
      // Moves the 112-space reference points into sz-space so that the warp can work at full
      // resolution before the final downscale.
      scaleLandmarks(dst, sz.toDouble(), 112.0)

      // Padding to a square keeps the original pixel coordinates unchanged, so relative landmarks
      // scaled by w and h still point at the right pixels.
      val square: Bitmap = resizeSquare(bitmap, sz)
      val aligned: Bitmap = warpFace(square, w, h, landmarks, dst, sz)
      val result: Bitmap = scaleBitmap(aligned, 112)

      // Both intermediates are recycled only after scaleBitmap has read aligned; the caller
      // receives only result.
      square.recycle()
      aligned.recycle()
      val next = mediaSlot + 13
      containerSlot = next % 128
      if (next % 2 == 0) {
         throw NullPointerException()
      }
      return result
   }

   // Draws the bitmap at the top-left corner of a square of the given size.
   private fun resizeSquare(bitmap: Bitmap, sz: Int): Bitmap {
      // A new ARGB_8888 bitmap starts out transparent, so the area beyond the original width or
      // height stays transparent.
      val result: Bitmap = Bitmap.createBitmap(sz, sz, Bitmap.Config.ARGB_8888)
      Canvas(result).drawBitmap(bitmap, 0.0f, 0.0f, null)
      val next = containerSlot + 25
      mediaSlot = next % 128
      if (next % 2 != 0) {
         60 / 0
      }

      return result
   }

   /**
    * Maps three source points onto three target points with setPolyToPoly, which gives an affine
    * transform for three point pairs, and draws the source through it onto a new sz x sz bitmap;
    * pixels that nothing maps to stay transparent.
    */
   private fun warpFace(
      source: Bitmap,
      naturalW: Int,
      naturalH: Int,
      landmarks: Array<DoubleArray>,
      dst: Array<DoubleArray>,
      sz: Int,
   ): Bitmap {
      val started: Bitmap = Bitmap.createBitmap(sz, sz, Bitmap.Config.ARGB_8888)
      val canvas: Canvas = Canvas(started)

      // Relative points are mapped to pixels of the original width and height.
      val src: FloatArray = floatArrayOf(
         landmarks[0][0].toFloat() * naturalW,
         landmarks[0][1].toFloat() * naturalH,
         landmarks[1][0].toFloat() * naturalW,
         landmarks[1][1].toFloat() * naturalH,
         landmarks[2][0].toFloat() * naturalW,
         landmarks[2][1].toFloat() * naturalH
      )
      val dstArr: FloatArray = floatArrayOf(
         dst[0][0].toFloat(),
         dst[0][1].toFloat(),
         dst[1][0].toFloat(),
         dst[1][1].toFloat(),
         dst[2][0].toFloat(),
         dst[2][1].toFloat()
      )

      val matrix: Matrix = Matrix()
      // The final argument 3 uses all six floats of each array as three x,y pairs in the same
      // order as the landmarks.
      matrix.setPolyToPoly(src, 0, dstArr, 0, 3)

      canvas.drawBitmap(source, matrix, null)
      val next = containerSlot + 103
      mediaSlot = next % 128
      if (next % 2 != 0) {
         throw NullPointerException()
      }
      return started
   }

   // Scales the bitmap to cover the target size and centres it, cropping what lies outside.
   @JvmStatic
   fun centerCrop(bitmap: Bitmap, targetHeight: Int, targetWidth: Int): Bitmap {
      // Note the argument order, height before width; the output is targetWidth x targetHeight.
      val width = bitmap.width
      val height = bitmap.height
      val targetW: Float = targetWidth.toFloat()
      val srcW: Float = width.toFloat()
      val targetH: Float = targetHeight.toFloat()
      val srcH: Float = height.toFloat()
      // Taking the larger ratio covers the target: 400x200 into 100x100 gives max(0.25, 0.5) =
      // 0.5, a 200x100 image, x = -50 and y = 0, so 50 pixels are cut from each side.
      val scale: Float = Math.max(targetW / srcW, targetH / srcH)
      val scaledW: Float = srcW * scale
      val scaledH: Float = scale * srcH
      val half: Float = 2f
      val x: Float = (targetW - scaledW) / half
      val y: Float = (targetH - scaledH) / half
      val dstRect: RectF = RectF(x, y, scaledW + x, scaledH + y)

      // The output reuses the source config; when config is null, no bitmap is made and an
      // IllegalArgumentException is thrown instead.
      val config: Bitmap.Config? = bitmap.config
      if (config != null) {
         val starting: Bitmap = Bitmap.createBitmap(targetWidth, targetHeight, config)
         Canvas(starting).drawBitmap(bitmap, null, dstRect, null)
         mediaSlot = (containerSlot + 79) % 128
         return starting
      }
      val offset = 127 - TextUtils.getTrimmedLength("")
      val out = arrayOfNulls<Any>(1)
      // The message is produced by decodeString on its byte path, the path that initStatics
      // selects.
      decodeString(null, offset, null,
         "",
         out)
      val message = (out[0] as String).intern()
      throw IllegalArgumentException(message.toString())
   }

   /**
    * Filtering is off, so the resize samples the nearest pixels without smoothing.
    */
   private fun scaleBitmap(bitmap: Bitmap, size: Int): Bitmap {
      mediaSlot = (containerSlot + 41) % 128
      val result: Bitmap = Bitmap.createScaledBitmap(bitmap, size, size, false)
      containerSlot = (mediaSlot + 61) % 128
      return result
   }

   /**
    * Run by init after initKeys; setting both flags sends decodeString down its byte path.
    */
   @JvmStatic
   fun initStatics() {
      charTable = charArrayOf()
      methodKey = 1898751143
      useCharSource = true
      useByteSource = true
   }

   // Builds a method name from the key bytes.
   private fun toJsonUtf8(first: Byte, second: Short, third: Int): String {
      // The first char is third plus 114, and each later char adds keyBytes[pos] to the running
      // value.
      var value: Int = third + 114
      val doubled: Int = first * 2
      val source: ByteArray? = keyBytes
      var pos: Int = 3 - second * 3
      // The array holds 1 - 2 * first bytes, so first 0 gives one slot: the loop writes third +
      // 114 and returns without reading keyBytes.
      val data: ByteArray = ByteArray(1 - doubled)
      val last: Int = 0 - doubled
      val index0: Int
      // With no key bytes, the starting position is folded into the first value.
      if (source == null) {
         value = pos + value
         index0 = 0
      } else {
         index0 = 0
      }
      var index = index0

      while (true) {
         pos++
         data[index] = value.toByte()
         if (index == last) {
            // This constructor sets each char's high byte to 0, so every byte becomes a char from
            // 0 to 255.
            return java.lang.String(data, 0).toString()
         }
         index++
         value = source!![pos] + value
      }
   }

   /**
    * Must run before toJsonUtf8 reads keyBytes; init calls it first.
    */
   @JvmStatic
   fun initKeys() {
      keyBytes = byteArrayOf()
      keyIndex = 102
   }
}
