/*
 * Two modes, VIDEO and STILL, that carry no data beyond their identity.
 */
package app.camera.ui

enum class CaptureMode {
    VIDEO,
    STILL
}
