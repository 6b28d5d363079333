package util

/**
 * The switch table of the output types (1 photo, 2 video, as AppSettings.getRelativePath reads
 * them): the ordinal of a type.
 */
object EnumOrdinals {
    @JvmStatic
    fun ordinalOf(type: Int): Int = type - 1
}
