// Stand-in: the iterator and wrapper pieces of Kotlin's internal sequence classes that
// TransformingSequence and WrappedIterable were built from; written from those two callers.
package sequences

/** Yields the items of the source sequence for which the function answers true (mode 0). */
class FilteringIterator(sequence: TransformingSequence) : Iterator<Any?> {
    private val source = (sequence.source as Sequence<*>).iterator()
    private val predicate = sequence.function
    private var ready = false
    private var nextItem: Any? = null

    override fun hasNext(): Boolean {
        while (!ready && source.hasNext()) {
            val item = source.next()
            if (predicate(item) == true) {
                nextItem = item
                ready = true
            }
        }
        return ready
    }

    override fun next(): Any? {
        if (!hasNext()) throw NoSuchElementException()
        ready = false
        return nextItem.also { nextItem = null }
    }
}

/** Yields the function's value for each item of the source sequence (mode 1). */
class TransformingIterator(sequence: TransformingSequence) : Iterator<Any?> {
    private val source = (sequence.source as Sequence<*>).iterator()
    private val transformer = sequence.function

    override fun hasNext(): Boolean = source.hasNext()

    override fun next(): Any? = transformer(source.next())
}

/** Yields the initial value, then each next value derived from the one before, until null (mode 2). */
class GeneratingIterator(sequence: TransformingSequence) : Iterator<Any?> {
    @Suppress("UNCHECKED_CAST")
    private val getInitialValue = sequence.source as () -> Any?
    private val getNextValue = sequence.function
    // -2: not started, -1: next value still to be computed, 0: done, 1: next value ready.
    private var state = -2
    private var nextItem: Any? = null

    private fun calcNext() {
        nextItem = if (state == -2) getInitialValue() else getNextValue(nextItem)
        state = if (nextItem == null) 0 else 1
    }

    override fun hasNext(): Boolean {
        if (state < 0) calcNext()
        return state == 1
    }

    override fun next(): Any? {
        if (!hasNext()) throw NoSuchElementException()
        state = -1
        return nextItem
    }
}

/** Hands on the items of a wrapped iterator. */
class WrappingIterator(private val source: Iterator<*>) : Iterator<Any?> {
    override fun hasNext(): Boolean = source.hasNext()

    override fun next(): Any? = source.next()
}

/** Holds an array that WrappedIterable iterates. */
class ArrayWrapper(@JvmField val array: Any)
