/*
 * Immutable website entry: a URL with a label and a custom label.
 */
package app.contact

data class Website(
    val url: String,
    val label: String,
    val customLabel: String
) {
    companion object
}
