/*
 * Extends HolderBase, giving each instance its own Slot, created at construction.
 */
package app.holder

class HolderImpl : HolderBase() {
    /**
     * Java code reads this directly as a public final field, without a getter.
     */
    @JvmField
    val slot = Slot()
}
