package com.zenmebex.internal

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class JsonOptionTypeAdapter : TypeAdapter<JsonOption?>() {

    override fun write(writer: JsonWriter, value: JsonOption?) {
    }

    override fun read(reader: JsonReader?): JsonOption? {
        val provisionValue = reader?.nextString()
        for (options in JsonOption.values()) {
            if (options.jsonValue() == provisionValue) return options
        }
        return null
    }
}
