/*
 * A Sequence that holds a source and a function, and mode picks its iterator: 0 filters, 1
 * transforms, and any other value generates. The two-argument constructor fixes mode 2 and stores
 * the initial-value supplier as the source.
 */
package sequences

class TransformingSequence : Sequence<Any?> {
    // Selects which iterator this sequence produces.
    @JvmField val mode: Int
    @JvmField val source: Any
    @JvmField val function: (Any?) -> Any?

    constructor(sequence: Sequence<*>, transformer: (Any?) -> Any?, mode: Int) {
        this.mode = mode
        this.source = sequence
        this.function = transformer
    }

    constructor(getInitialValue: () -> Any?, getNextValue: (Any?) -> Any?) {
        this.mode = 2
        this.source = getInitialValue
        this.function = getNextValue
    }

    override fun iterator(): Iterator<Any?> {
        return when (mode) {
            0 -> FilteringIterator(this)
            1 -> TransformingIterator(this)
            else -> GeneratingIterator(this)
        }
    }
}
