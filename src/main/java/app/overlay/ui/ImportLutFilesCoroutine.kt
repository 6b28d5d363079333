/*
 * Imports LUT URIs in list order, each in its own coroutineScope, so one finishes before the next
 * starts.
 */
package app.overlay.ui

import android.net.Uri
import kotlinx.coroutines.coroutineScope
import lut.LoadLutBlock
import pl.seltavan.OverlayFragment

suspend fun OverlayFragment.importLutFiles(uris: List<Uri>) {
    for (uri in uris)
        coroutineScope(LoadLutBlock(cameraLazy.value, uri))
}
