package com.zenmebex.internal

// A value of a snapshot that SnapshotRecorder keeps: an object, an int, four numbers, or rows of numbers.
sealed class SnapshotValue {
    class ObjectValue(val value: Any?) : SnapshotValue()
    class IntValue(val value: Int) : SnapshotValue()
    class QuadValue(val first: Float, val second: Float, val third: Float, val fourth: Float) : SnapshotValue()
    class ArraysValue(val arrays: List<FloatArray>) : SnapshotValue()
}
