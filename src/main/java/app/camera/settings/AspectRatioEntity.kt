package app.camera.settings

data class AspectRatioEntity(@JvmField val aspectRatio: AspectRatio, @JvmField val editable: Boolean) {
    /**
     * Declared outside the constructor, so id is left out of equals and hashCode.
     */
    @JvmField var id: Int? = null
}
