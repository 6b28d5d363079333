package app.lut

/**
 * One-dimensional table holding three values per entry.
 */
class Lut1D(val size: Int) {

    /**
     * Three floats per entry: a size of 256 gives 768 values.
     */
    val valueCount = size * 3

    val table = FloatArray(size * 3)
}
