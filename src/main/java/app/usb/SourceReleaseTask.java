/*
 * Action that, when run, releases the router's whole audio engine rather than a single source.
 */
package app.usb;

public final class SourceReleaseTask implements w7.a_2 {
   public final AudioRouter router;

   public SourceReleaseTask(AudioRouter router) {
      this.router = router;
   }

   @Override
   public final void run() {
      AudioRouter router = this.router;
      router.audioEngine.release();
   }
}
