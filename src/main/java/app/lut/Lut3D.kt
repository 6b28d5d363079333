package app.lut

/**
 * Three-dimensional table holding three values per cell of a size x size x size cube.
 */
class Lut3D(val size: Int) {

    /**
     * A size of 33 gives 33*33*33 = 35937 cells, times 3 = 107811 floats.
     */
    val valueCount = (size * 3) * size * size

    val table = FloatArray(valueCount)
}
