package pl.seltavan.visuals

/**
 * Recording modes of the [ShutterButton].
 */
enum class RecMode {
    /**
     * ShutterButton shows record and stop icons only in VIDEO; STILL leaves them unchanged.
     */
    VIDEO,
    STILL
}
