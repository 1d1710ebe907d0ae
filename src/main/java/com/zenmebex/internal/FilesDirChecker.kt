package com.zenmebex.internal

import java.io.File

/** Flags an app files folder that is reached through a link, as when the app runs inside another app's data folder. */
object FilesDirChecker {

    @JvmStatic
    fun check(dir: File): Boolean = dir.canonicalPath != dir.absolutePath
}
