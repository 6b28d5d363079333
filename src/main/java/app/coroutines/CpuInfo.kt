/*
 * Holds the processor count read once from the Java runtime.
 */
package app.coroutines

internal object CpuInfo {

    @JvmField
    val CPU_COUNT: Int = Runtime.getRuntime().availableProcessors()
}
