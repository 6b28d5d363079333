/*
 * For each URI in list order, builds an ImportLutContinuation from the fragment's media saver,
 * that URI and null, and hands it with f0_2.b to v7_2.s; an empty list does nothing.
 */
package app.binding

import a3.v7_2
import android.net.Uri
import app.lut.ImportLutContinuation
import n9.f0_2
import pl.seltavan.OverlayFragment

suspend fun importLutFiles(uris: List<Uri>, fragment: OverlayFragment) {
    for (uri in uris) {
        val mediaSaver = fragment.lazyMediaSaver.value

        val importLutContinuation = ImportLutContinuation(
            mediaSaver,
            uri,
            null
        )

        v7_2.s(f0_2.b, importLutContinuation)
    }
}
