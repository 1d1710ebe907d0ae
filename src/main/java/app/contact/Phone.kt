/*
 * Immutable phone entry: raw and normalized number, label, custom label, primary flag.
 */
package app.contact

data class Phone(
    val number: String,
    val normalizedNumber: String,
    val label: String,
    val customLabel: String,
    val isPrimary: Boolean
) {
    companion object
}
