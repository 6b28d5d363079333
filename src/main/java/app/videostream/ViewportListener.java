/*
 * Callback receiving a new viewport rectangle and its rotation in degrees.
 */
package app.videostream;

public interface ViewportListener {

    void onViewportChanged(int x, int y, int width, int height, double rotationDegrees);

}
