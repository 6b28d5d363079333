package util

/**
 * True when every bit of flag is set.
 */
fun Int.hasFlag(flag: Int): Boolean = (this and flag) == flag
