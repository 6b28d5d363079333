package app.gl

/** An EGL call failed; ErrorMessages shows it as an OpenGL error. */
class EGLException(message: String?) : RuntimeException(message)
