/*
 * Stand-ins for media3-transformer's export description (androidx.media3:media3-transformer is not served
 * by Maven Central): a composition of sequences of edited media items, each a media item with its effects.
 * Only the members that this project calls.
 */
package androidx.media3.transformer

import androidx.media3.common.Effect
import androidx.media3.common.MediaItem
import androidx.media3.common.audio.AudioProcessor

class Effects(val audioProcessors: List<AudioProcessor>, val videoEffects: List<Effect>) {
    companion object {
        @JvmField
        val EMPTY = Effects(emptyList(), emptyList())
    }
}

class EditedMediaItem private constructor(
    val mediaItem: MediaItem,
    val removeAudio: Boolean,
    val removeVideo: Boolean,
    val durationUs: Long,
    val frameRate: Int,
    val effects: Effects,
) {
    class Builder(private val mediaItem: MediaItem) {
        private var removeAudio = false
        private var removeVideo = false
        private var durationUs = -9223372036854775807L
        private var frameRate = -2147483647
        private var effects = Effects.EMPTY

        fun setRemoveAudio(removeAudio: Boolean) = apply { this.removeAudio = removeAudio }
        fun setRemoveVideo(removeVideo: Boolean) = apply { this.removeVideo = removeVideo }
        fun setDurationUs(durationUs: Long) = apply { this.durationUs = durationUs }
        fun setFrameRate(frameRate: Int) = apply { this.frameRate = frameRate }
        fun setEffects(effects: Effects) = apply { this.effects = effects }
        /**
         * This stub builds an item with both removeAudio and removeVideo set, unlike media3, whose
         * EditedMediaItem throws when audio and video are both removed.
         */
        fun build() = EditedMediaItem(mediaItem, removeAudio, removeVideo, durationUs, frameRate, effects)
    }
}

class EditedMediaItemSequence private constructor(val editedMediaItems: List<EditedMediaItem>) {
    class Builder {
        private val items = mutableListOf<EditedMediaItem>()

        fun addItem(item: EditedMediaItem) = apply { items.add(item) }
        fun addItems(vararg items: EditedMediaItem) = apply { this.items.addAll(items) }
        fun build() = EditedMediaItemSequence(items.toList())
    }
}

class Composition private constructor(val sequences: List<EditedMediaItemSequence>) {
    class Builder(private vararg val sequences: EditedMediaItemSequence) {
        /**
         * An empty sequence list builds a Composition here, unlike media3, whose
         * Composition.Builder throws on it.
         */
        fun build() = Composition(sequences.toList())
    }
}
