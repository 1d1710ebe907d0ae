/*
 * Gson adapter that reads a JSON string and returns the ComparisonOperator constant whose value()
 * equals it, or null when none matches.
 */
package com.zenmebex.internal

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

internal class ComparisonOperatorAdapter : TypeAdapter<Any?>() {

    private fun findFrame(reader: JsonReader?): ComparisonOperator? {

        val str = reader?.nextString()
        for (frame in ComparisonOperator.values()) {
            // Matching is exact and case-sensitive, and the first constant in declaration order
            // that matches wins.
            if (frame.value() == str)
                return frame
        }
        return null
    }

    override fun read(reader: JsonReader?): Any? {
        return findFrame(reader)
    }

    override fun write(writer: JsonWriter?, value: Any?) {
        val volumeBar = value as ComparisonOperator?
        return
    }
}
