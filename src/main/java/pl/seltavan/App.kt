package pl.seltavan

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.preference.e_2
import app.analytics.LoggingTree
import app.analytics.disableCrashReporting
import app.analytics.enableCrashReporting
import app.camera.settings.AppSettings
import app.dispatch.g_2
import app.dispatch.u_2
import app.dispatch.x_2
import app.dispatch.z_2
import f3.j_2
import k1.c_2
import l7.a0_2
import l7.i_2
import l7.n_2
import l7.r_2
import l7.s_2
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import pl.seltavan.config.ConfigDatabase
import java.util.BitSet
import java.util.Collections
import java.util.Objects
import java.util.TreeMap

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Auto migrations below are registered under this key, which is always 0 here.
        val version = 0

        e_2.f(this, R.xml.preferences)
        e_2.f(this, R.xml.audio_preferences)

        val preferences = AppSettings(this)
        // The legacy key is removed once it has been migrated, so this block runs at most once.
        // The volume path is copied only on API 24+.
        if (preferences.prefs.contains("pref_storage_path")) {
            val edit = preferences.prefs.edit()
            if (Build.VERSION.SDK_INT >= 24) {
                edit.putString("pref_volume_path", preferences.prefs.getString("pref_storage_path", null))
            }
            edit.putString("pref_relative_photo_path", Environment.DIRECTORY_PICTURES + "/nExt Camera")
                .putString("pref_relative_video_path", Environment.DIRECTORY_MOVIES + "/nExt Camera")
                .remove("pref_storage_path")
                .apply()
        }

        // Crash reporting is set on every launch, so a change in the analytics setting takes
        // effect at the next start.
        if (AppSettings(this).isAnalyticsEnabled()) {
            enableCrashReporting()
        } else {
            disableCrashReporting()
        }

        // The database is built only when no instance exists yet.
        if (ConfigDatabase.instance == null) {
            val holder = u_2.b_2()

            val ev = l.a_2.h

            val sqliteOpenHelperFactory = c_2()
            val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?

            val builder = g_2(this, "config.db",
                sqliteOpenHelperFactory,
                holder,
                if (manager != null && !manager.isLowRamDevice()) {
                    // Low-RAM devices, or a missing ActivityManager, get 2 instead of 3.
                    // Write-ahead logging is enabled below only when builder.g equals 3.
                    3
                } else {
                    2
                },
                ev, ev,
                false, true)

            // Locate and instantiate the generated database implementation
            val name = ConfigDatabase::class.java.getPackage().name
            val canonicalName = ConfigDatabase::class.java.canonicalName
            // For example, package "pl.seltavan.config" gives "ConfigDatabase_Impl", which is
            // loaded as "pl.seltavan.config.ConfigDatabase_Impl". A nested Outer.Inner would
            // give "Outer_Inner_Impl".
            val implName = (if (name.isNotEmpty()) canonicalName.substring(name.length + 1) else canonicalName).replace('.', '_') + "_Impl"
            val impl: Any = try {
                Class.forName(if (name.isEmpty()) implName else "$name.$implName", true, ConfigDatabase::class.java.classLoader).newInstance()
            } catch (e: ClassNotFoundException) {
                throw RuntimeException("cannot find implementation for " + ConfigDatabase::class.java.canonicalName + ". " + implName + " does not exist")
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot access the constructor" + ConfigDatabase::class.java.canonicalName)
            } catch (e: InstantiationException) {
                throw RuntimeException("Failed to create an instance of " + ConfigDatabase::class.java.canonicalName)
            }

            val database = impl as u_2
            database.d_3 = database.e(builder)
            val requiredAutoMigrationSpecs = database.g()
            val usedSpecs = BitSet()
            // Each required spec is matched against builder.f from the end, so the last matching
            // instance wins. A spec with no match throws.
            for (clazz in requiredAutoMigrationSpecs as Set<Class<*>>) {
                var index = builder.f.size - 1
                while (true) {
                    if (index < 0) {
                        index = -1
                        break
                    }
                    if (clazz.isAssignableFrom(builder.f[index].javaClass)) {
                        usedSpecs.set(index)
                        break
                    }
                    index--
                }

                if (index < 0) {
                    throw IllegalArgumentException("A required auto migration spec (" + clazz.getCanonicalName() +") is missing in the database configuration.")
                }

                database.h.put(clazz, builder.f[index] as g1.a_2)
            }


            // Every provided spec must have been claimed above. Unclaimed extras throw, and an
            // empty builder.f passes.
            for (index in builder.f.size-1 downTo 0) {
                if (!usedSpecs.get(index)) {
                    throw IllegalArgumentException("Unexpected auto migration specs found. Annotate AutoMigrationSpec implementation with @ProvidedAutoMigrationSpec annotation or remove this spec from the builder.")
                }
            }

            val autoMigrations = database.f() as List<g1.b_2>

            for (autoMigration in autoMigrations) {
                if (!Collections.unmodifiableMap(builder.d.a).containsKey(version)) {
                    val container = builder.d
                    for (migration in arrayOf(autoMigration)) {
                        var versionMap: TreeMap<Int, g1.b_2>? = container.a[version]
                        if (versionMap == null) {
                            versionMap = TreeMap()
                            container.a[version] = versionMap
                        }
                        val existing = versionMap[version]
                        if (existing != null) {
                            Log.w("ROOM", "Overriding migration $existing with $migration")
                        }
                        versionMap[version] = migration
                    }
                }
            }

            val databaseWrapper = database.o(x_2::class.java, database.d_3)
            if (databaseWrapper != null) {
                databaseWrapper.g = builder
            }

            if (database.o(f1.e_2::class.java, database.d_3) != null) {
                Objects.requireNonNull(database.e)
                throw NullPointerException()
            }

            database.d_3.setWriteAheadLoggingEnabled(builder.g == 3)

            database.g = null
            database.b = builder.h
            database.c = z_2(builder.i)
            database.f = false

            val requiredTypeConvertersMap = database.h()
            val usedConverters = BitSet()

            // Converters follow the same rules as the specs: the last matching instance is used, a
            // missing one throws, and unused extras throw.
            for (entry in requiredTypeConvertersMap.entries) {
                val requiredConverterClassList = entry.value as List<Class<Any>>
                for (requiredConverterClass in requiredConverterClassList) {
                    var index = builder.e.size - 1
                    while (true) {
                        if (index < 0) {
                            index = -1
                            break
                        }
                        if (requiredConverterClass.isAssignableFrom(builder.e.get(index).javaClass)) {
                            usedConverters.set(index)
                            break
                        }
                        index--
                    }

                    if (index < 0) {
                        throw IllegalArgumentException("A required type converter (" + requiredConverterClass + ") for " + (entry.key as Class<Any>).getCanonicalName() + " is missing in the database configuration.")
                    }

                    database.l.put(requiredConverterClass, builder.e.get(index))
                }
            }

            for (index in builder.e.size-1 downTo 0) {
                if (!usedConverters.get(index)) {
                    val converter = builder.e.get(index)
                    throw IllegalArgumentException("Unexpected type converter " + converter + ". Annotate TypeConverter class with @ProvidedTypeConverter annotation or remove this converter from the builder.")
                }
            }

            // The instance is published only after every check has passed, so any exception above
            // leaves it null.
            ConfigDatabase.instance = database as ConfigDatabase
        }


        val context: Context = applicationContext

        // Build the image loader and register it as the global instance
        val downloader = r_2(context)
        val cache = n_2(context)
        val executorService = l7.u_2()
        val transformer = s_2.e_2.a
        val stats = a0_2(cache)
        val dispatcher = i_2(context, executorService, s_2.n, downloader, cache, stats)
        val imageLoader = s_2(context, dispatcher, cache, transformer, stats)
        // A second assignment throws IllegalStateException, so this must run once per process.
        synchronized(s_2::class.java) {
            if (s_2.o != null) {
                throw IllegalStateException("Singleton instance already exists.")
            }
            s_2.o = imageLoader
        }

        // Register the logging tree
        val tree: hb.a_2.b_2 = LoggingTree()
        val forest = hb.a_2.a
        // The tree array is rebuilt under the same lock as the list, so the two never disagree.
        require(tree !== forest) { "Cannot plant Timber into itself." }
        val trees = hb.a_2.b
        synchronized(trees) {
            trees.add(tree)
            hb.a_2.c = trees.toTypedArray()
        }

        // Both update codes default to 79 until remote values arrive.
        val check: Map<String, Any> = mapOf(
            "UPDATE_CODE_FLEXIBLE" to 79,
            "UPDATE_CODE_IMMEDIATE" to 79
        )

        val remoteConfig = i6.b_2.i()
        val defaults = HashMap<String, String>()

        // Every default is stored as a string. A ByteArray is decoded with the platform default
        // charset.
        for (defaultParam in check) {
            if (defaultParam.value is ByteArray) {
                defaults[defaultParam.key] = String(defaultParam.value as ByteArray)
            } else {
                defaults[defaultParam.key] = defaultParam.value.toString()
            }
        }

        val container: t6.e_2
        try {
            val freeformRolloutsMetadata = JSONArray()
            val personalizationMetadata = JSONObject()
            container = t6.e_2(JSONObject(defaults as Map<*, *>), t6.e_2.f, freeformRolloutsMetadata, personalizationMetadata)
        } catch (e: JSONException) {
            Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", e)
            j_2.e(null)
            return
        }

        remoteConfig.e.c(container).n(f1.a_2.s)
    }
}
