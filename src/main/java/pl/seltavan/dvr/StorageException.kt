/*
 * IOException built from a file path and a storage state string, with the message written as the
 * path, then " : state=", then the state.
 */
package pl.seltavan.dvr

import java.io.File
import java.io.IOException

class StorageException: IOException {
    constructor(path: File, state: String)
            : super("${path.toString()} : state=${state}") {
        // read-only mounts get no special handling
        when (state) {
            "mounted_ro" -> {}
        }
    }
}
