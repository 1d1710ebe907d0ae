package lifecycle.extras

/**
 * MutableCreationExtras is an implementation of [CreationExtras], which allows to override
 * default extras.
 *
 * @constructor Creates an instance of MutableCreationExtras with the provided initialExtras
 */
public class MutableCreationExtras(
    initialExtras: CreationExtras = Empty
): CreationExtras() {

    init {
        // Entries of initialExtras are added once at construction; a later setExtra with the same
        // key overrides them.
        this.map.putAll(initialExtras.map)
    }

    /**
     * Typesafe way to get the value by extra. The extras must provide `contract` of expected
     * keys and their types.
     *
     * @param key key for the value to get
     * @return saved type-safe value or null if such key is absent
     */
    public fun <T> getExtra(key: Key<T>): T? {
        // The unchecked cast holds only if every value was stored through setExtra with the
        // matching Key<T>.
        @Suppress("UNCHECKED_CAST")
        return this.map[key] as T?
    }

    /**
     * Typesafe way to set the value by extra. The extras must provide `contract` of expected
     * keys and their types.
     *
     * @param key key for saving value
     * @param extra value that will be saved for a given key
     */
    public fun <T> setExtra(key: Key<T>, extra: T) {
        // Replaces any existing value for key, including one taken from initialExtras.
        this.map[key] = extra
    }
}
