package app.render

import gles.EglCore

/**
 * Owns an EglCore that release frees. Subclasses decide how its context is made current.
 */
abstract class EglHolder(val egl: EglCore) {
    abstract fun makeCurrent()
    open fun release() {
        egl.release()
    }
}
