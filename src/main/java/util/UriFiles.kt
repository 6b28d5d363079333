package util

import android.net.Uri
import androidx.core.net.toFile

/**
 * The file a `file:` Uri points at.
 */
fun Uri.toIOFile() = toFile()
