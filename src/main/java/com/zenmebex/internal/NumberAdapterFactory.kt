/*
 * Gson factory that wraps the normal adapter for Number types in NumberAdapter, which reads
 * through unchanged but writes NaN or infinite Double and Float values as JSON null instead of
 * handing them to the delegate. For any other type create returns null, so Gson tries its other
 * factories.
 */
package com.zenmebex.internal

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

internal class NumberAdapterFactory : TypeAdapterFactory {

    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {

        // getDelegateAdapter skips this factory when searching, which keeps NumberAdapter from
        // wrapping itself over and over.
        return if (Number::class.java.isAssignableFrom(type.rawType)) NumberAdapter(
            gson.getDelegateAdapter(
                this,
                type
            )
        ) as TypeAdapter<T> else null

    }

    // Writes NaN and infinite Double/Float values as JSON null
    internal class NumberAdapter(adapter: TypeAdapter<*>) : TypeAdapter<Any?>() {
        private val delegate: TypeAdapter<Any?> = adapter as TypeAdapter<Any?>

        override fun read(reader: JsonReader): Any? {
            return delegate.read(reader)
        }

        override fun write(writer: JsonWriter, value: Any?) {

            if (value is Number){
                if (value is Double){
                    if (value.toDouble().isNaN() || value.toDouble().isInfinite()){
                        writer.nullValue()
                        return
                    }
                }else if (value is Float){
                    if (value.toFloat().isNaN()||value.toFloat().isInfinite()){
                        writer.nullValue()
                        return
                    }
                }
            }
            // Reached for null, finite numbers and every other value, so 1.5 is written by the
            // delegate as usual.
            delegate.write(writer,value)

        }

    }
}
