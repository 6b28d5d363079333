package app.coroutines

/**
 * Marks [value] as removed.
 */
internal class RemovedValue(@JvmField val value: RemovableNode) {
    /**
     * Prints the wrapped node's own text inside Removed[...].
     */
    override fun toString(): String = "Removed[$value]"
}
