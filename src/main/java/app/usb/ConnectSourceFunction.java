/*
 * Maps a launched audio stream to the result of a supplied function, after storing the stream in
 * one of the router's two stream slots. Id 0 writes the secondary slot and any other id writes the
 * primary one. SourceChainFunction builds it as the middle step of each source chain.
 */
package app.usb;

import stream.AudioStream;

public final class ConnectSourceFunction implements w7.f_2 {
   public final int id;
   public final AudioRouter router;
   public final w7.f_2 sourceSupplier;

   public ConnectSourceFunction(AudioRouter router, w7.f_2 sourceSupplier, int id) {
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
            AudioStream stream = (AudioStream) value;
            // The stream reaches the router's slot before the supplied function runs on it, so
            // both see the same launched stream.
            router.secondaryStream.e(stream);
            return sourceSupplier.a(stream);
         }
         default: {
            AudioRouter router = this.router;
            w7.f_2 sourceSupplier = this.sourceSupplier;
            AudioStream stream = (AudioStream) value;
            router.primaryStream.e(stream);
            return sourceSupplier.a(stream);
         }
      }
   }
}
