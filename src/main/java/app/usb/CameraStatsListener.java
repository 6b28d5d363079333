/*
 * Callback reporting the video mode a camera runs in: frame size, format, interval and rate.
 */
package app.usb;

public interface CameraStatsListener {
   void onVideoMode(int width, int height, int format, int frameInterval, double fps);
}
