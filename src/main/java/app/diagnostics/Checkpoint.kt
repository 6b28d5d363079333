/*
 * Holds a timestamp and a no-argument callback, plus a mutable last-access time that starts at
 * zero.
 */
package app.diagnostics

private typealias Provider = () -> Unit

class Checkpoint(val timestamp: Long, val provider: Provider) {
    var lastAccess: Long = 0L
}
