/*
 * Gathers several router callbacks behind one id. As a function, id 0 maps a stream to a stream of
 * volume readings, and any other id returns the engine's overall volume measurement. As a
 * consumer, id 1 forwards an error to the router's error listener, id 3 stops a secondary source,
 * and every other id stops a primary source. The stop cases act only on AudioStreamInfo streams,
 * which carry a device id.
 */
package app.usb;

import java.util.concurrent.TimeUnit;

import pl.seltavan.jni.AudioStreamInfo;
import stream.AudioStream;

public final class SourceLifecycleHandler implements w7.f_2, w7.e_2 {
   public final int id;
   public final AudioRouter router;

   public SourceLifecycleHandler(AudioRouter router, int id) {
      this.id = id;
      this.router = router;
   }

   @Override
   public final Object a(Object value) {
      switch (this.id) {
         case 0: {
            AudioRouter router = this.router;
            AudioStream stream = (AudioStream) value;
            hb.a_2.a.j("measure volume for %s", stream);
            u7.i_2 volumes;
            // Only streams carrying device info can be measured per device; each tick from
            // u7.i_2.h() is mapped by DeviceVolumeFunction to a fresh reading.
            if (stream instanceof AudioStreamInfo) {
               TimeUnit unit = TimeUnit.MILLISECONDS;
               u7.i_2 ticks = u7.i_2.h();
               volumes = new e8.q_2<>(ticks, new DeviceVolumeFunction(router, stream, 1));
            } else {
               // streams without a device report silence
               volumes = u7.i_2.i(new float[2]);
            }

            return volumes;
         }
         default: {
            AudioRouter router = this.router;
            return router.audioEngine.measureVolume();
         }
      }
   }

   @Override
   public final void c(Object value) {
      switch (this.id) {
         case 1: {
            AudioRouter router = this.router;
            Throwable error = (Throwable) value;
            VideoStreamReader.ErrorHandler errorListener = router.errorListener;
            // The Throwable is passed through unchanged, so the listener sees the original
            // failure.
            errorListener.onError(error);
            return;
         }
         case 3: {
            AudioRouter router = this.router;
            AudioStream stream = (AudioStream) value;
            // Streams that are not AudioStreamInfo have no device id and are skipped without
            // logging.
            if (stream instanceof AudioStreamInfo) {
               hb.a_2.a.j("stop secondary source %s", stream);
               router.audioEngine.stopSource(((AudioStreamInfo) stream).getDeviceId());
            }
            return;
         }
         // The default covers id 4 from SourceChainFunction and also any other unlisted id, such
         // as 0 or 2.
         default: {
            AudioRouter router = this.router;
            AudioStream stream = (AudioStream) value;
            if (stream instanceof AudioStreamInfo) {
               hb.a_2.a.j("stop primary source %s", stream);
               router.audioEngine.stopSource(((AudioStreamInfo) stream).getDeviceId());
            }
            return;
         }
      }
   }
}
