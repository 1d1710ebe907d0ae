package com.zenmebex.internal

/**
 * Makes data containers of captured bytes (CreateContainerLambda): its [processor] turns the bytes into
 * the container's data, kept under the new container's id; the container carries the times at which
 * media were added ([getMeta]) and the ids of the captured media.
 */
class ContainerRepository(private val processor: Processor) {
    /** Turns captured bytes into a container's data; null when they hold none. */
    fun interface Processor {
        fun process(bytes: ByteArray): ByteArray?
    }

    private val mediaAddTimeMs = LinkedHashMap<String, List<Long>>()
    private val capturedMediaIds = ArrayList<String>()

    fun getMeta(): Map<String, List<Long>> = mediaAddTimeMs

    companion object {
        @JvmStatic
        fun getProcessor(repository: ContainerRepository): Processor = repository.processor

        @JvmStatic
        fun getEntries(repository: ContainerRepository): List<String> = repository.capturedMediaIds

        /** Routing of the obfuscated accessors: part of the hidden-string machinery, not rebuilt. */
        @JvmStatic
        fun dispatch(keyA: Int, keyB: Int, keyC: Int, route: Int, args: Array<Any?>, keyD: Int, routeHigh: Int): Any? =
            throw HiddenStringsNotDecoded()
    }
}
