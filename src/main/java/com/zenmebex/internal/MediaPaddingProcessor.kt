package com.zenmebex.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.Size
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.core.LivenessSdk
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.lang.reflect.Method
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.UUID
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.withContext
import tasks.IndexedTask

class MediaPaddingProcessor private constructor(
    private val logger: EventJournalUploader,
    private val dispatchers: DispatcherProvider
) {

    constructor() : this(LivenessSdk.journal, DispatcherProvider())

    class ProcessingException : Exception()

    companion object {
        private var methodData: ByteArray? = byteArrayOf()
        private var methodSeed = 237
        private var stringData: ByteArray? = byteArrayOf()
        private val nameSeed = 37
        private val secondMixKey = '\u6776'
        private val secondRoundKey = '\u11c0'
        private val firstMixKey = '\u0f6b'
        private val firstRoundKey = '\u372e'
        private val keySeed = 2524668523663323373L
        private val keyShift: Byte = -16
        private val assetKey = byteArrayOf()

        // Decodes a name from stringData, starting at offset + 4.
        private fun decodeName(offset: Short, length: Byte, seed: Short): String {
            var value = seed + 97
            val data = stringData
            val size = length + 4
            var index = offset + 4
            val out = ByteArray(size)
            var position = 0
            if (data == null) {
                value = value + index - 1
                index++
            }
            while (true) {
                val next = position + 1
                out[position] = value.toByte()
                if (next == size) {
                    return String(out, Charsets.ISO_8859_1)
                }
                val delta = data!![index]
                index++
                value = value + delta - 1
                position = next
            }
        }

        // Decodes a method name from methodData.
        private fun decodeMethodName(first: Byte, second: Short, third: Short): String {
            var value = third + 119
            var index = 4 - first * 3
            val scaled = second * 4
            val data = methodData
            val out = ByteArray(1 - scaled)
            val last = 0 - scaled
            var position = -1
            if (data == null) {
                value -= index
                index++
            }
            while (true) {
                position++
                out[position] = value.toByte()
                if (position == last) {
                    return String(out, Charsets.ISO_8859_1)
                }
                val delta = data!![index]
                index++
                value -= delta
            }
        }

        // Block cipher over pairs of chars; the round functions are looked up reflectively.
        private fun decryptString(encrypted: String, length: Int): String {
            val input = encrypted.toCharArray()
            val state = CipherState()
            val output = CharArray(input.size)
            state.index = 0
            val block = CharArray(2)
            while (state.index < input.size) {
                try {
                    block[0] = input[state.index]
                    block[1] = input[state.index + 1]
                    var sum = 58224
                    for (round in 0 until 16) {
                        val right = block[1]
                        val left = block[0]
                        val leftMix = (left.code + sum) xor
                            ((left.code shl 4) + (firstMixKey.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                        val leftShifted = left.code ushr 5
                        var firstMethod = MethodCache.get(1588842985)
                        if (firstMethod == null) {
                            val lookupOffset = 1600 - TextUtils.lastIndexOf("", '0', 0)
                            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val nameLength = zoomTimeout.compareTo(0L) + 43
                            val zeroLength = PointF.length(0.0f, 0.0f)
                            val lookupChar = zeroLength.compareTo(0.0f).toChar()
                            val nameKey = (methodData!![2] + 1).toByte()
                            firstMethod = MethodCache.load(
                                lookupOffset,
                                nameLength,
                                lookupChar,
                                -1267563053,
                                false,
                                decodeMethodName(nameKey, nameKey.toShort(), nameKey.toShort()),
                                arrayOf<Class<*>>(Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            )
                        }
                        val newRight = (firstMethod as Method).invoke(
                            null, right.code, leftMix, leftShifted, firstRoundKey.code
                        ) as Char
                        block[1] = newRight
                        val currentLeft = block[0]
                        val rightMix = (newRight.code + sum) xor
                            ((newRight.code shl 4) + (secondMixKey.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                        val rightShifted = newRight.code ushr 5
                        var secondMethod = MethodCache.get(1588842985)
                        if (secondMethod == null) {
                            val lookupOffset = Color.rgb(0, 0, 0) + 16778817
                            val nameLength = 43 - ImageFormat.getBitsPerPixel(0)
                            val lookupChar = KeyEvent.normalizeMetaState(0).toChar()
                            val nameKey = (methodData!![2] + 1).toByte()
                            secondMethod = MethodCache.load(
                                lookupOffset,
                                nameLength,
                                lookupChar,
                                -1267563053,
                                false,
                                decodeMethodName(nameKey, nameKey.toShort(), nameKey.toShort()),
                                arrayOf<Class<*>>(Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            )
                        }
                        block[0] = (secondMethod as Method).invoke(
                            null, currentLeft.code, rightMix, rightShifted, secondRoundKey.code
                        ) as Char
                        sum -= 40503
                    }
                    output[state.index] = block[0]
                    output[state.index + 1] = block[1]
                    var advanceMethod = MethodCache.get(606158476)
                    if (advanceMethod == null) {
                        val lookupOffset = 4374 - SystemClock.elapsedRealtime().compareTo(0L)
                        val nameLength = Drawable.resolveOpacity(0, 0) + 45
                        val lookupChar = (SystemClock.elapsedRealtimeNanos().compareTo(0L) + 29074).toChar()
                        val nameKey = methodData!![2]
                        val shiftedKey = (nameKey + 1).toByte()
                        advanceMethod = MethodCache.load(
                            lookupOffset,
                            nameLength,
                            lookupChar,
                            -824153418,
                            false,
                            decodeMethodName(shiftedKey, shiftedKey.toShort(), (-nameKey).toByte().toShort()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (advanceMethod as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(output, 0, length)
        }

        private fun padImage(context: Context, payload: MediaSource): MediaSource {
            val name = UUID.randomUUID().toString()
            val bitmap = BitmapFactory.decodeFile(payload.filePath)
            val file = MediaFiles.saveBitmap(context, addPadding(bitmap), name)
            return MediaSource.fromFile(file)
        }

        private fun padZip(context: Context, payload: MediaSource): MediaSource {
            val name = UUID.randomUUID().toString() +
                decryptString("", 5 - SystemClock.currentThreadTimeMillis().compareTo(-1L))
            val buffer = ByteArrayOutputStream()
            ZipOutputStream(buffer).use { zipOutput ->
                ZipInputStream(payload.openInputStream()).use { zipInput ->
                    for (entry in generateSequence { zipInput.nextEntry }) {
                        val bytes = zipInput.readBytes()
                        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                            .copy(Bitmap.Config.ARGB_8888, true)
                        val padded = addPadding(bitmap)
                        ByteArrayOutputStream().use { jpeg ->
                            padded.compress(Bitmap.CompressFormat.JPEG, 100, jpeg)
                            zipOutput.putNextEntry(ZipEntry(entry.name))
                            zipOutput.write(jpeg.toByteArray())
                            zipOutput.closeEntry()
                        }
                    }
                }
            }
            val bytes = buffer.toByteArray()
            return when (payload.storage) {
                MediaSource.Storage.MEMORY -> MediaSource.fromBytes(name, bytes)
                MediaSource.Storage.FILE -> {
                    val file = MediaFiles.initFile(context, name)
                    file.deleteOnExit()
                    FileOutputStream(file).use { it.write(bytes) }
                    MediaSource.fromFile(file)
                }
            }
        }

        // True when the red, green and blue channels are all near black.
        private fun isDark(pixel: Int): Boolean {
            return ((pixel shr 16) and 0xff) <= 10 && ((pixel shr 8) and 0xff) <= 10 && (pixel and 0xff) <= 10
        }

        // Expects dark bars at both side edges and a landscape frame.
        private fun verifyPadding(bitmap: Bitmap?) {
            if (bitmap == null) {
                throw IllegalStateException(decryptString("", 14 - Color.blue(0)).intern())
            }
            val leftPixel = bitmap.getPixel(0, bitmap.height / 2)
            val rightPixel = bitmap.getPixel(bitmap.width - 1, bitmap.height / 2)
            if (!isDark(leftPixel)) {
                onCheckFailed()
                return
            }
            if (!isDark(rightPixel) || bitmap.width <= bitmap.height) {
                onCheckFailed()
            }
        }

        private fun onCheckFailed() {
            Executors.newSingleThreadExecutor().execute(IndexedTask(2))
        }

        // Draws the bitmap centred on a wider canvas with black bars on both sides.
        private fun addPadding(bitmap: Bitmap): Bitmap {
            val height = bitmap.height
            val width = bitmap.width
            val isLandscape = width > height
            val paddedWidth = if (isLandscape) bitmap.width + 20 else bitmap.height + 2
            val padded = Bitmap.createBitmap(paddedWidth, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(padded)
            val paint = Paint()
            paint.color = Color.BLACK
            val side = (paddedWidth - width) / 2
            val left = side.toFloat()
            val bottom = height.toFloat()
            canvas.drawRect(0.0f, 0.0f, left, bottom, paint)
            canvas.drawRect((paddedWidth - side).toFloat(), 0.0f, paddedWidth.toFloat(), bottom, paint)
            canvas.drawBitmap(bitmap, left, 0.0f, null)
            verifyPadding(padded)
            return padded
        }

        // Checks the first and last frames of the processed video.
        internal fun verifyVideo(source: File, result: File) {
            if (source.length() == result.length()) {
                onCheckFailed()
            }
            val retriever = MediaMetadataRetriever()
            val lastFrame = try {
                retriever.setDataSource(result.absolutePath)
                val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                val durationMs = if (duration != null) duration.toLong() else 0L
                verifyPadding(retriever.getFrameAtTime(0L))
                retriever.getFrameAtTime(durationMs * 1000)
            } finally {
                retriever.release()
            }
            verifyPadding(lastFrame)
        }

        internal fun createBlankImage(context: Context, width: Int, height: Int): Uri {
            val file = MediaFiles.initFile(
                context,
                UUID.randomUUID().toString() + decryptString("", 3 - TextUtils.indexOf("", '0'))
            )
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, FileOutputStream(file))
            return Uri.fromFile(file)
        }

        internal fun throwProcessingError(): Nothing = throw ProcessingException()
    }

    suspend fun process(context: Context, payload: MediaSource, size: Size): MediaSource {
        val originalName = payload.originalName
        val result = runCatching {
            val path = payload.path
            if (path.endsWith(
                    decryptString("", ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 3).intern()
                )
            ) {
                padZip(context, payload)
            } else if (path.endsWith(decryptString("", 3 - (Process.myTid() shr 22)).intern())) {
                padImage(context, payload)
            } else {
                processVideo(context, payload, size)
            }
        }
        val processed = result.getOrDefault(copyAsset(context))
        payload.release()
        return renameToOriginalName(processed, originalName)
    }

    internal fun renameToOriginalName(
        payload: MediaSource,
        name: String,
        useFilesApi: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    ): MediaSource {
        if (payload.storage == MediaSource.Storage.FILE) {
            val file = File(payload.path)
            if (file.name != name) {
                val target = File(file.parentFile, name)
                val renamed = runCatching {
                    if (useFilesApi) {
                        Files.move(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
                    } else {
                        if (target.exists()) {
                            target.delete()
                        }
                        if (!file.renameTo(target)) {
                            throw IllegalStateException(
                                decryptString("", (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 28).intern() +
                                    file.absolutePath
                            )
                        }
                    }
                    target
                }
                if (renamed.exceptionOrNull() == null) {
                    return MediaSource.fromFile(renamed.getOrThrow())
                }
                logger.logError(
                    decryptString("", TextUtils.getOffsetAfter("", 0) + 36).intern() + file.absolutePath
                )
                return payload
            }
        }
        return payload
    }

    private suspend fun processVideo(context: Context, payload: MediaSource, size: Size): MediaSource =
        withContext(dispatchers.io()) {
            performProcessing(payload, context, size)
        }

    private fun copyAsset(context: Context): MediaSource {
        val file = MediaFiles.initFile(
            context,
            UUID.randomUUID().toString() + decryptString("", TextUtils.indexOf("", '0', 0, 0) + 5)
        )
        FileOutputStream(file).use { output ->
            val assets = context.assets
            val data = stringData!!
            val assetName = decodeName(data[27].toShort(), data[2], data[20].toShort())
            val assetStream = try {
                val managerClass = Class.forName(
                    decodeName(data[13].toShort(), (data[13].toInt() shl 1).toByte(), data[27].toShort())
                )
                val methodName = decodeName((nameSeed or 8).toByte().toShort(), data[27], data[13].toShort())
                managerClass.getMethod(methodName, String::class.java).invoke(assets, assetName) as InputStream
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val decrypted = decryptStream(
                assetStream,
                assetKey,
                -2028019336 - ExpandableListView.getPackedPositionType(0L),
                4 - Drawable.resolveOpacity(0, 0)
            )
            decrypted.copyTo(output)
        }
        return MediaSource.fromFile(file)
    }

    private fun decryptStream(stream: InputStream, key: ByteArray, tableId: Int, mode: Int): InputStream {
        val keyCopy = ByteArray(key.size)
        System.arraycopy(key, 0, keyCopy, 0, key.size)
        ByteCipher.decode(keyCopy, keyShift, keySeed)
        val tables = KeyTables.forId(tableId)
        return StreamWrapper(DecryptingInputStream(stream, tables.key, tables.tweak, keyCopy, tables.rounds, mode), 0)
    }

    internal fun logJournalEntry(skipWritingKey: Boolean) {
        logger.logJournal(
            JournalEvent.Key.MEDIA_PROCESSING,
            JournalEvent.Data(skipWritingKey = skipWritingKey),
            isMandatory = false
        )
    }
}
