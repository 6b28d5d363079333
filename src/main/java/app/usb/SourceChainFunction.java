/*
 * Maps an audio source config to an e8.x_2 that pairs a launch step, a connect step and a stop
 * step for one source. The supplied function is passed into the connect step and applied to each
 * launched stream. Id 0 builds the primary chain with step ids 1, 1 and 4. Any other id builds the
 * secondary chain with ids 0, 0 and 3.
 */
package app.usb;

import app.capture.AudioSourceConfig;

public final class SourceChainFunction implements w7.f_2 {
   public final int id;
   public final AudioRouter router;
   public final w7.f_2 sourceSupplier;

   public SourceChainFunction(AudioRouter router, w7.f_2 sourceSupplier, int id) {
      this.id = id;
      this.router = router;
      this.sourceSupplier = sourceSupplier;
   }

   @Override
   public final Object a(Object value) {
      switch (this.id) {
         case 0: {
            AudioRouter router = this.router;
            w7.f_2 sourceSupplier = this.sourceSupplier;
            // Handler id 4 falls to the default branch of SourceLifecycleHandler.c, which stops
            // the primary source.
            AudioSourceConfig config = (AudioSourceConfig) value;
            // primary source: launch, publish the stream, stop it when done
            return new e8.x_2<>(new LaunchSourceSupplier(config, router, 1), new ConnectSourceFunction(router, sourceSupplier, 1), new SourceLifecycleHandler(router, 4));
         }
         default: {
            AudioRouter router = this.router;
            w7.f_2 sourceSupplier = this.sourceSupplier;
            // Handler id 3 matches the secondary-stop case, and ids 0 select the USB launch and
            // the secondary slot.
            AudioSourceConfig config = (AudioSourceConfig) value;
            // secondary source: launch, publish the stream, stop it when done
            return new e8.x_2<>(new LaunchSourceSupplier(config, router, 0), new ConnectSourceFunction(router, sourceSupplier, 0), new SourceLifecycleHandler(router, 3));
         }
      }
   }
}
