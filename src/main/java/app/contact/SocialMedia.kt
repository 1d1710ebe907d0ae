/*
 * Immutable social media account: user name with a label and custom label.
 */
package app.contact

data class SocialMedia(
    val userName: String,
    val label: String,
    val customLabel: String
) {
    companion object
}
