package app.license

import android.content.Context
import java.io.File

/**
 * Where a licence comes from: a file path, an asset name, or the licence text itself, tried in
 * that order.
 */
class LicenseSource(val source: String) {

    fun readText(context: Context): String {
        val file = File(source)
        if (file.isFile) return file.readText()
        return runCatching { context.assets.open(source).use { it.reader().readText() } }.getOrDefault(source)
    }
}
