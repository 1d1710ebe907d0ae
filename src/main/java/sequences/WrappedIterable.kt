package sequences

// Iterates either a wrapped sequence (kind 0) or a wrapped array (any other kind).
class WrappedIterable(@JvmField val target: Any?, @JvmField val kind: Int) : Iterable<Any?> {
    override fun iterator(): Iterator<Any?> {
        return when (kind) {
            // Any kind other than 0 requires target to be an ArrayWrapper holding an object array.
            0 -> (target as Sequence<*>).iterator()
            else -> WrappingIterator(((target as ArrayWrapper).array as Array<*>).iterator())
        }
    }
}
