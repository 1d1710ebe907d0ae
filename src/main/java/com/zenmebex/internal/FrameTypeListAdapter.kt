/*
 * Reads a JSON array of strings into a list of LosslessFrameType by matching each string against
 * the enum's value field, and silently drops any string with no match.
 */
package com.zenmebex.internal

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import kotlin.sequences.generateSequence

class FrameTypeListAdapter : TypeAdapter<Any>() {

    override fun write(out: JsonWriter, value: Any?) {
        value as List<*>?
    }

    override fun read(reader: JsonReader): Any {
        // beginArray runs as soon as the sequence is built, but strings are pulled only as toList
        // consumes them, so endArray must come after toList.
        val frames = reader.sequenceOfStrings()
            .mapNotNull { FrameTypeLookup.find(it) }
            .toList()
        reader.endArray()
        return frames
    }

    private object FrameTypeLookup {
        fun find(id: String): LosslessFrameType? {
            // This scans the enum constants in order, and the first one whose value matches wins.
            return LosslessFrameType.values().firstOrNull { it.value == id }
        }
    }

    private fun JsonReader.sequenceOfStrings(): Sequence<String> {
        beginArray()
        return generateSequence {
            // Returning null ends the sequence once the array is exhausted, and an object, array,
            // boolean or null element makes nextString throw.
            if (hasNext()) nextString() else null
        }
    }
}
