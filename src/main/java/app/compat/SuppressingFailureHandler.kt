package app.compat

import app.platform.FailureHandler

/**
 * A compatibility implementation of [FailureHandler] based on [Throwable.addSuppressed].
 */
open class SuppressingFailureHandler : FailureHandler()
{
  /**
   * Calls [Throwable.addSuppressed] unless the SDK level is known to be below 19.
   */
  override fun addSuppressed(cause: Throwable, exception: Throwable)
  {
    // Throwable.addSuppressed exists from API 19. A known lower level falls back to the base
    // handler. An unknown level (null) assumes the method exists.
    SdkVersion.sdkInt.let { sdkInt ->
      if(sdkInt != null && sdkInt < 19)
        super.addSuppressed(cause, exception)
      else
        cause.addSuppressed(exception)
    }
  }

  object SdkVersion
  {
    // Android SDK level read reflectively; null when unavailable or not positive.
    @JvmField
    val sdkInt: Int? =
      try
      {
        // Read by reflection so this also works where android.os.Build is absent; any failure
        // yields null.
        Class.forName(
          "android.os.Build\$VERSION").getField("SDK_INT").get(null)
          .let { version ->
            (version as? Int)?.takeIf { it > 0 }
          }
      }
      catch(e: Throwable) { null }
  }
}
