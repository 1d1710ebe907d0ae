package com.zenmebex.internal

import com.google.gson.TypeAdapter

internal class ComparisonOperatorAdapter : TypeAdapter<Any?>() {

    private fun findFrame(reader: c5.b_2?): ComparisonOperator? {

        val str = reader?.W()
        for (frame in ComparisonOperator.values()) {
            if (frame.value() == str)
                return frame
        }
        return null
    }

    override fun read(reader: c5.b_2?): Any? {
        return findFrame(reader)
    }

    override fun write(writer: c5.c_2?, value: Any?) {
        val volumeBar = value as ComparisonOperator?
        return
    }
}
