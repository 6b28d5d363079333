package app.lut

/**
 * A color look-up table with its title, an optional 1D table and an optional 3D table.
 */
data class ColorLut(val title: String?, val lut1D: Lut1D?, val lut3D: Lut3D?) {

    class Builder {

        lateinit var title: String
        lateinit var lut1D: Lut1D
        lateinit var lut3D: Lut3D
        /**
         * Each of the three channels defaults to the unit range, 0 to 1.
         */
        var domainMin = floatArrayOf(0f, 0f, 0f)
        var domainMax = floatArrayOf(1f, 1f, 1f)
    }
}
