package valneria.billing

/**
 * Callers still build the message string before it is discarded.
 */
fun log(tag: String, message: String) {
    // No-op: messages are not logged.
}
