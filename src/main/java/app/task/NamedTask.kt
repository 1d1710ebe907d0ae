/*
 * Base for named tasks that print as their name, with startTime starting at -1.
 */
package app.task

import okhttp3.internal.concurrent.TaskQueue

abstract class NamedTask(val name: String, val enabled: Boolean) {
    var startTime = -1L
    abstract fun getDuration(): Long
    override fun toString(): String {
        return name
    }

    var owner: TaskQueue? = null
}
