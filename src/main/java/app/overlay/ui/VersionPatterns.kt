/*
 * Compiles a regex matching four word characters then two dot-separated numbers.
 */
package app.overlay.ui

import java.util.regex.Pattern

object VersionPatterns {
    private val pattern = Pattern.compile("^(\\w)\\w(\\w{2})\\.\\d+\\.\\d+")
}
