/*
 * Collects snapshot maps up to a limit, converting each SnapshotValue into a plain value or a
 * list. Once the count reaches the limit, full latches and later snapshots are silently dropped
 * until reset() clears the list and restores the limit of 10.
 */
package com.zenmebex.internal

class SnapshotRecorder {

    private val snapshots = ArrayList<Map<String, Any?>>()
    private var limit = 10

    private var full = false

    /**
     * Returns the backing list itself, so it reflects later additions and reset().
     */
    val pages: List<Map<String, Any?>>
        get() = snapshots

    /**
     * This does not clear full, so raising the limit after it has latched still blocks additions.
     */
    fun setLimit(limit: Int) {
        this.limit = limit
    }

    fun addSnapshot(snapshot: Map<String, SnapshotValue>) {
        if (canAdd()) {
            snapshots.add(snapshot.mapValues { (_, value) ->
                when (value) {
                    is SnapshotValue.ObjectValue -> value.value
                    is SnapshotValue.IntValue -> value.value
                    is SnapshotValue.QuadValue -> listOf(
                        value.first,
                        value.second,
                        value.third,
                        value.fourth,
                    )
                    is SnapshotValue.ArraysValue -> value.arrays.map { it.toList() }
                    else -> throw NoWhenBranchMatchedException()
                }
            })
            if (snapshots.size >= limit) {
                full = true
            }
        }
    }

    fun reset() {
        snapshots.clear()
        limit = 10
        full = false
    }

    private fun canAdd() = !full && snapshots.size < limit
}
