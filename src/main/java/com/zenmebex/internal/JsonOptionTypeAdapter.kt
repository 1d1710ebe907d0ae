/*
 * Gson adapter that reads a JSON string as the first JsonOption whose jsonValue() equals it, or
 * null when none does.
 */
package com.zenmebex.internal

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class JsonOptionTypeAdapter : TypeAdapter<JsonOption?>() {

    override fun write(writer: JsonWriter, value: JsonOption?) {
    }

    override fun read(reader: JsonReader?): JsonOption? {
        // A null reader yields null, which matches only an option whose jsonValue() is null.
        val value = reader?.nextString()
        for (option in JsonOption.values()) {
            if (option.jsonValue() == value) return option
        }
        return null
    }
}
