package app.camera.settings

data class AspectRatioEntity(val aspectRatio: AspectRatio, val editable: Boolean) {
    /**
     * Declared outside the constructor, so index is left out of equals and hashCode.
     */
    var index: Int? = null
}
