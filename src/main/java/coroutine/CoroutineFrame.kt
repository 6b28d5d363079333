package coroutine

/// A frame in a chain of coroutine calls
internal interface CoroutineFrame {
    /// Returns the frame of the caller
    fun getCallerFrame(): CoroutineFrame?
}
