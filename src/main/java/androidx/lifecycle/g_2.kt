/*
 * Abstract CoroutineScope base that declares no members of its own.
 */
package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope

abstract class g_2 : CoroutineScope
