/*
 * Supplies the error_code parameter for an analytics event about a failed in-app update install.
 * It turns the Play Core error code into the name of its constant. Because the class is itself a
 * (ParametersBuilder) -> Unit, an instance can be passed wherever a parameter block is expected.
 */
package app.analytics

import com.google.android.play.core.install.InstallException
import com.google.android.play.core.install.model.InstallErrorCode
import com.google.firebase.analytics.ktx.ParametersBuilder

class InstallErrorLogger(private val error: InstallException) : (ParametersBuilder) -> Unit {
    override fun invoke(it: ParametersBuilder) {
        val errorCode = when (val code = error.getErrorCode()) {
            InstallErrorCode.ERROR_INTERNAL_ERROR -> "ERROR_INTERNAL_ERROR"
            InstallErrorCode.ERROR_APP_NOT_OWNED -> "ERROR_APP_NOT_OWNED"
            InstallErrorCode.ERROR_PLAY_STORE_NOT_FOUND -> "ERROR_PLAY_STORE_NOT_FOUND"
            InstallErrorCode.ERROR_DOWNLOAD_NOT_PRESENT -> "ERROR_DOWNLOAD_NOT_PRESENT"
            InstallErrorCode.ERROR_INSTALL_NOT_ALLOWED -> "ERROR_INSTALL_NOT_ALLOWED"
            InstallErrorCode.ERROR_INSTALL_UNAVAILABLE -> "ERROR_INSTALL_UNAVAILABLE"
            InstallErrorCode.ERROR_INVALID_REQUEST -> "ERROR_INVALID_REQUEST"
            InstallErrorCode.ERROR_API_NOT_AVAILABLE -> "ERROR_API_NOT_AVAILABLE"
            InstallErrorCode.ERROR_UNKNOWN -> "ERROR_UNKNOWN"
            else -> code.toString()
        }
        it.param("error_code", errorCode)
    }

}
