/*
 * Sealed base for Handler-backed main dispatchers that also support delays.
 */
package app.coroutines.android

import app.coroutines.MainDispatcher
import kotlinx.coroutines.Delay

sealed class HandlerDispatcher : MainDispatcher(), Delay
