/*
 * Turns a JSON object keyed by camera id into a map of LogControlConfig values, using one Gson
 * created lazily on first use.
 */
package app.camera.settings

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import timber.log.Timber

/**
 * Parses the per-camera log control configurations from their JSON form.
 */
object CameraLogRepository {

    val gsonHolder: Lazy<Gson> = lazy { Gson() }

    /**
     * Entries keep their JSON order through the LinkedHashMap; a syntax error is logged and
     * whatever was parsed before it is returned, and input that parses to null gives an empty map.
     */
    fun loadConfigs(jsonString: String?): Map<String, LogControlConfig> {
        val configMap: MutableMap<String, LogControlConfig> = LinkedHashMap()
        try {
            val jsonObject = gsonHolder.value.fromJson(jsonString, JsonObject::class.java)
            if (jsonObject != null) {
                for ((camId, jsonElement) in jsonObject.entrySet()) {
                    configMap[camId] = gsonHolder.value.fromJson(jsonElement, LogControlConfig::class.java)
                }
            }
        } catch (e: JsonSyntaxException) {
            Timber.e(e)
        }
        return configMap
    }

    class LogControlConfig {

        /**
         * Any two instances are equal, which agrees with the constant hash code.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            return other is LogControlConfig
        }

        override fun hashCode(): Int = 0

        override fun toString(): String = "LogControlConfig(validate=null)"
    }
}
