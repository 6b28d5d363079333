/*
 * Action that, when run, calls release on the router's audio engine, the same call
 * SourceReleaseTask makes.
 */
package app.usb;

public final class SourceStopTask implements w7.a_2 {
   public final AudioRouter router;

   public SourceStopTask(AudioRouter router) {
      this.router = router;
   }

   @Override
   public final void run() {
      AudioRouter router = this.router;
      router.audioEngine.release();
   }
}
