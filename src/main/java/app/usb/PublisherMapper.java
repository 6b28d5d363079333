/*
 * Transformer that wraps an upstream u7.i_2 in an e8.s_2 together with the router's scheduler.
 * Both id values build the identical wrapper, so the id only tells instances apart.
 */
package app.usb;

public final class PublisherMapper implements u7.m_2 {
   public final int id;
   public final AudioRouter router;

   public PublisherMapper(AudioRouter router, int id) {
      this.id = id;
      this.router = router;
   }

   @Override
   public final u7.l_2 a(u7.i_2 upstream) {
      switch (this.id) {
         case 0: {
            AudioRouter router = this.router;
            return new e8.s_2<>(upstream, router.getScheduler());
         }
         default: {
            AudioRouter router = this.router;
            return new e8.s_2<>(upstream, router.getScheduler());
         }
      }
   }
}
