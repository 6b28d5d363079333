package util

/**
 * A byte count in GiB.
 */
fun Long.getGbBytes(): Double = this / (1024.0 * 1024.0 * 1024.0)
