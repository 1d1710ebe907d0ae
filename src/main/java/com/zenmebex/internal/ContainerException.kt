package com.zenmebex.internal

/** A data container could not be made; [reason] tells why. */
class ContainerException(val reason: Reason) : IllegalStateException(reason.name) {
    enum class Reason { NO_DATA }
}
