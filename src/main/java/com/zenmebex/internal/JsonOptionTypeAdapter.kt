package com.zenmebex.internal

import com.google.gson.TypeAdapter

class JsonOptionTypeAdapter : TypeAdapter<JsonOption?>() {

    override fun write(writer: c5.c_2, value: JsonOption?) {
    }

    override fun read(reader: c5.b_2?): JsonOption? {
        val provisionValue = reader?.W()
        for (options in JsonOption.values()) {
            if (options.jsonValue() == provisionValue) return options
        }
        return null
    }
}
