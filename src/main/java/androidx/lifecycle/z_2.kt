/*
 * Lazily fetches a ViewModel of class b from a ViewModelProvider built from the store supplier c
 * and the factory supplier d. The result is cached in a after the first read.
 */
package androidx.lifecycle

import kotlin.reflect.KClass

class z_2<VM: ViewModel>(
  @JvmField val b: KClass<VM>,
  @JvmField val c: () -> ViewModelStore,
  @JvmField val d: () -> ViewModelProvider.Factory
)
  : Lazy<VM>
{
  @JvmField var a: VM? = null

  override val value: VM
    get()
    {
      val viewModel = this.a

      if(viewModel != null)
        return viewModel

      // The factory is requested before the store, and neither supplier runs again once a holds a
      // value.
      val factory = this.d()
      val store   = this.c()

      return ViewModelProvider(store, factory).get(b.java)
        .also {
          a = it
        }
    }

  override fun isInitialized(): Boolean = this.a != null
}
