/*
 * Provides one holder class whose constructors fix a kind from 0 to 6 and decide what data1 to
 * data4 hold. The kinds are a preference string cache (0), a handler bridge (1), a spatializer
 * listener (2), a buffer plus background task (3), a track wrapper (4), a tag writer stack (5) and
 * a location listener removal (6). Each method casts the fields to the types of one shape, so
 * calling it on another kind fails with ClassCastException. data4 is a per-kind flag: loaded,
 * changed, nested-tag, track-requested or unregister.
 */
package app.service

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import audio.SpatializerConfig
import audio.SpatializerListenerHolder
import audio.StateListener
import bridge.HostBridge
import bridge.HostCallback
import common.Checks
import encoding.TagBuilder
import encoding.TagWriter
import features.Flags
import location.ClientConnection
import location.ClientService
import location.ListenerCallback
import location.LocationClient
import location.ParcelWriter
import location.ResultCallback
import location.ServiceMessage
import location.ServiceRecord
import location.ServiceRequest
import metadata.Buffer
import metadata.Dispatcher
import playback.ReleaseTask
import player.Output
import player.PlayerListener
import player.PlayerMessage
import remote.MethodResult
import remote.PendingOperation
import remote.ResultSink
import system.AudioUtils
import task.TaskResult
import track.TrackFormat
import track.TrackWrapper
import util.Asserts
import util.HandlerFactory
import util.Scheduler
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference

@Suppress("UNCHECKED_CAST")
class TaggedHolder private constructor(
	val kind: Int,
	var data1: Any?,
	var data2: Any?,
	var data3: Any?,
	var data4: Boolean
): PlayerListener, ResultSink {

	constructor(context: Context, looper: Looper, secondLooper: Looper, callback: HostCallback, handlerFactory: HandlerFactory):
			this(1, null, context.applicationContext, null, false) {
		data1 = handlerFactory.createHandler(looper, null)
		data3 = HostBridge(this, handlerFactory.createHandler(secondLooper, null), callback)
	}

	/**
	 * Builds kind 2. With an audio manager and no disable flag, it stores the spatializer, a flag
	 * for a non-zero immersive audio level, the listener and a handler on the calling thread's
	 * looper; otherwise every field is cleared. That thread must have a looper, or the assert
	 * fails.
	 */
	constructor(context: Context?, config: SpatializerConfig, disabled: Boolean?):
			this(2, null, null, null, false) {
				val manager: AudioManager? = if (context == null) null else AudioUtils.getAudioManager(context)
				if (manager != null && (disabled == null || !disabled)) {
					val spatializer = manager.spatializer
					data2 = spatializer
					data4 = spatializer.immersiveAudioLevel != 0
					val listener = SpatializerListenerHolder(config)
					data1 = listener
					val looper = Looper.myLooper()
					Asserts.checkNotNull(looper)
					val handler = Handler(looper!!)
					data3 = handler
					spatializer.addOnSpatializerStateChangedListener(StateListener(handler, 0), listener)
				} else {
					data2 = null
					data4 = false
					data3 = null
					data1 = null
				}
			}

	constructor(output: PlayerListener, format: TrackFormat): this(4, SparseArray<TrackWrapper>(), output, format, false)

	constructor(root: TagBuilder): this(5, ArrayList<Any?>(), arrayListOf<TagWriter>(root), ArrayList<Any?>(), false)

	/**
	 * The buffer holds 8192 when largeBuffer is set and 1024 otherwise; its mark records unsent
	 * changes.
	 */
	constructor(dispatcher: Dispatcher, largeBuffer: Boolean): this(3, dispatcher, AtomicMarkableReference<Buffer>(Buffer(if (largeBuffer) 8192 else 1024), false), AtomicReference<Any?>(null), largeBuffer)

	constructor(prefs: Prefs, key: String): this(0, prefs, key, null, false) {
		Checks.checkNotEmpty(key)
	}

	constructor(first: ClientConnection, third: MethodResult, second: LocationClient): this(6, first, second, third, true)

	/**
	 * The ReleaseTask is posted at most once per set flag; clearing data4 makes repeated calls
	 * return without posting.
	 */
	fun releaseCallback() {
		if (!data4) {
			return
		}
		val task = ReleaseTask(this, 2)
		val scheduler = data1 as Scheduler
		scheduler.post(task)
		data4 = false
	}

	override fun dispatch(message: PlayerMessage) {
		(data2 as PlayerListener).dispatch(message)
	}

	fun tryRegister(key: String, value: String): Boolean {
		synchronized(this) {
			val pair = data2 as AtomicMarkableReference<Buffer>
			// If update reports no change, nothing is marked or scheduled.
			val changed = pair.reference.update(key, value)
			if (!changed) {
				return false
			}
			pair.set(pair.reference, true)
		}
		val task = ReleaseTask(this, 23)
		val dispatcher = data1 as Dispatcher
		val pending = data3 as AtomicReference<Any?>
		// Only the first caller that installs the task submits it.
		while (true) {
			if (pending.compareAndSet(null, task)) {
				dispatcher.workers.background.submit(task)
				break
			}
			if (pending.get() != null) {
				break
			}
		}
		return true
	}

	/**
	 * This shares the object's lock with the first block of onResult, so a reader never sees a
	 * half-cleared listener.
	 */
	@Synchronized
	fun getListener(): MethodResult {
		val listener = data3 as MethodResult
		return listener
	}

	/**
	 * The list starts with the root writer, so it is never empty outside writeNamed's own push and
	 * pop.
	 */
	fun peekTop(): TagWriter {
		val list = data2 as ArrayList<TagWriter>
		return list.get(list.size - 1)
	}

	/**
	 * The tracks are marked ended only if some non-type-3 track was requested since construction.
	 */
	override fun onFlush() {
		(data2 as PlayerListener).onFlush()
		if (data4) {
			var i = 0
			while (true) {
				val tracks = data1 as SparseArray<TrackWrapper>
				if (i >= tracks.size()) break
				val track = tracks.valueAt(i)
				track.ended = true
				i++
			}
		}
	}

	/**
	 * The value is loaded once and cached, including a null result; later calls return data3
	 * without reading preferences.
	 */
	fun readPrefString(): String? {
		if (!data4) {
			data4 = true
			val prefs = data1 as Prefs
			data3 = prefs.getPreferences().getString(data2 as String, null)
		}
		return data3 as String?
	}

	// Writes a tag whose content is produced by block; bit 32 marks content that holds nested tags.
	fun writeNamed(name: String, flags: Int, tag: Long, block: (TagBuilder) -> Unit) {
		val content = TagBuilder()
		val list = data2 as ArrayList<TagWriter>
		list.add(content)
		data4 = false
		val path = data1 as ArrayList<String>
		path.add(name)
		var constructedBit = 0

		try {
			block.invoke(content)
			if (data4) {
				constructedBit = 32
			}

			data4 = true
		} finally {
			list.removeAt(list.size - 1)
			path.removeAt(path.size - 1)
		}
		val writer = peekTop()
		// Tags below 31 fit in the low five bits of one byte. Larger tags write 31 there and
		// follow it with writeVarLong.
		if (tag < 31L) {
			writer.writeByte(flags or constructedBit or tag.toInt())
		} else {
			writer.writeByte(flags or constructedBit or 31)
			writeVarLong(tag)
		}
		val length = content.length
		// For a length of 300, the leading-zero count is 55, so the byte count is (71-55)/8 = 2.
		// The code writes 0x82, then the values of length shifted by 8 and by 0. A length of 128
		// gives one length byte after 0x81.
		if (length < 128L) {
			writer.writeByte(length.toInt())
		} else {
			var byteCount = (71 - java.lang.Long.numberOfLeadingZeros(length)) / 8
			writer.writeByte(byteCount or 128)
			while (true) {
				--byteCount
				if (byteCount < 0) break
				writer.writeByte((length shr (byteCount * 8)).toInt())
			}
		}
		writer.appendTag(content)
	}

	fun writeString(value: String) {
		val writer = peekTop()
		writer.writeUtf8(value)
	}

	// Seven bits per byte, high bit set on every byte but the last.
	fun writeVarLong(value: Long) {
		val writer = peekTop()
		var shift = ((70 - java.lang.Long.numberOfLeadingZeros(value)) / 7 - 1) * 7
		while (shift >= 0) {
			writer.writeByte((if (shift == 0) 0 else 128) or (value shr shift and 0x7fL).toInt())
			shift -= 7
		}
	}

	/**
	 * The local cache is updated along with the preference, so readPrefString returns the new
	 * value without a reload; apply writes asynchronously.
	 */
	fun writePrefString(value: String) {
		val prefs = data1 as Prefs
		val editor = prefs.getPreferences().edit()
		editor.putString(data2 as String, value)
		editor.apply()
		data3 = value
	}

	/**
	 * Type 3 outputs are wrapped once per index and reused. Any other type is passed straight
	 * through and sets data4, which makes onFlush end the wrapped tracks.
	 */
	override fun getSubTrack(index: Int, type: Int): Output {
		val output = data2 as PlayerListener

		if (type != 3) {
			data4 = true
			return output.getSubTrack(index, type)
		}

		val tracks = data1 as SparseArray<TrackWrapper>
		val existing = tracks.get(index)
		if (existing != null) {
			return existing
		}

		val track = TrackWrapper(output.getSubTrack(index, type), data3 as TrackFormat)
		tracks.put(index, track)
		return track
	}

	override fun onResult(o: Any?, o1: Any?) {
		val client = o as ClientService
		val completion = o1 as TaskResult
		var operation: PendingOperation? = null
		var unregister = false
		// The pending operation is taken and the listener is cleared under the lock, so a second
		// call finds null and completes with false.
		synchronized(this) {
			operation = (data3 as MethodResult).operation as PendingOperation?
			unregister = data4
			val listener = data3 as MethodResult
			listener.argument = null
			listener.operation = null
		}

		val key: PendingOperation = operation ?: run {
			completion.complete(false)
			return
		}

		// The record is removed from the client's records only once. When unregistering, the
		// removal request is sent through the stub, using a different message depending on the
		// feature flag, and completion is left to the callback; without unregistering, completion
		// is true at once.
		synchronized(client.records) {
			val record = client.records.remove(key) as ServiceRecord?
			if (record != null) {
				val listener = record.holder.getListener()
				listener.argument = null
				listener.operation = null
				if (unregister) {
					if (client.hasFeature(Flags.USE_NEW_CALLBACK)) {
						val stub = client.stub
						val identityHashCode = System.identityHashCode(record)
						// 18 is the length of "ILocationCallback@". A hash of 12345 gives a
						// capacity of 23.
						val capacity = identityHashCode.toString().length + 18
						val str = StringBuilder(capacity).append("ILocationCallback@").append(identityHashCode).toString()
						val request = ServiceRequest(2, null, record, null, str)
						val callback = ResultCallback(true, completion)
						val parcel = stub.Q()
						ParcelWriter.writeTo(parcel, request)
						parcel.writeStrongBinder(callback)
						stub.S(parcel, 89)
					} else {
						val stub = client.stub
						val callback = ListenerCallback(completion)
						val message = ServiceMessage(2, null, null, record, null, callback, null)
						val parcel = stub.Q()
						ParcelWriter.writeTo(parcel, message)
						stub.S(parcel, 59)
					}
				} else {
					completion.complete(true)
				}
				return
			}
			completion.complete(false)
		}
	}

	override fun toString(): String {
		val type = kind
		// For kind 5, the result is the current tag path, such as "outer / inner".
		if (type == 5) {
			val path = data1 as ArrayList<*>
			return path.joinToString(" / ")
		}
		return super.toString()
	}
}
