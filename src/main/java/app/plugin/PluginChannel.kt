package app.plugin

/** Sends one event map to the Dart side, on the plugin's "events" stream. */
typealias PluginChannel = (Map<String, Any?>) -> Unit
