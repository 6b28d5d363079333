/*
 * Turns each incoming value into a volume reading for one stream's device. The incoming value is
 * ignored. Both id branches cast the held stream to AudioStreamInfo and ask the router's audio
 * engine to measure that device id. SourceLifecycleHandler maps each timer tick through it.
 */
package app.usb;

import pl.seltavan.jni.AudioStreamInfo;
import stream.AudioStream;

public final class DeviceVolumeFunction implements w7.f_2 {
   public final int id;
   public final AudioRouter router;
   public final AudioStream stream;

   public DeviceVolumeFunction(AudioRouter router, AudioStream stream, int id) {
      this.id = id;
      this.router = router;
      this.stream = stream;
   }

   @Override
   public final Object a(Object value) {
      switch (this.id) {
         case 0: {
            AudioRouter router = this.router;
            AudioStream stream = this.stream;
            // The cast relies on the stream being an AudioStreamInfo, which SourceLifecycleHandler
            // checks before building this function.
            return router.audioEngine.measureDeviceVolume(((AudioStreamInfo) stream).getDeviceId());
         }
         default: {
            AudioRouter router = this.router;
            AudioStream stream = this.stream;
            return router.audioEngine.measureDeviceVolume(((AudioStreamInfo) stream).getDeviceId());
         }
      }
   }
}
