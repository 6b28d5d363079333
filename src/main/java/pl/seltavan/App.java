/*
 * Runs once per process start and prepares shared state before any screen uses it. It writes
 * default preferences on first launch, rewrites legacy preference keys, switches crash reporting
 * to match the analytics setting, then builds the config database only if
 * ConfigDatabase.dbInstance is unset. The database is created from a class loaded by name and
 * published only after every type converter check passes. Finally it registers one s_2 instance in
 * the static s_2.o and appends a CrashlyticsTree to the shared list la.a_2.a, rebuilding the array
 * la.a_2.b.
 */
package pl.seltavan;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import androidx.preference.PreferenceManager;

import app.camera.settings.AppPreferences;

import app.diagnostics.CrashlyticsHelper;
import app.diagnostics.CrashlyticsTree;

import app.transport.f_2;
import app.transport.h_2;
import app.transport.q_2;
import app.transport.w_2;

import f1.c_2;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;

import app.arch.executor.a_2;

import pl.seltavan.config.ConfigDatabase;

import w6.a0_2;
import w6.i_2;
import w6.n_2;
import w6.r_2;
import w6.s_2;
import w6.u_2;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The default preferences file name is used so the inflated defaults land in the file that
        // the default SharedPreferences read.
        String defaultPrefsName = PreferenceManager.getDefaultSharedPreferencesName(this);
        SharedPreferences defaultValueSp = getSharedPreferences("_has_set_default_values", Context.MODE_PRIVATE);

        // The flag lives in its own file; once it is true, later launches skip inflating the
        // defaults, so values the user changed are not touched again.
        if (!defaultValueSp.getBoolean("_has_set_default_values", false)) {
            // write the default preference values once
            PreferenceManager preferenceManager = new PreferenceManager(this);
            preferenceManager.setSharedPreferencesName(defaultPrefsName);
            preferenceManager.setSharedPreferencesMode(Context.MODE_PRIVATE);
            preferenceManager.inflateFromResource(this, R.xml.preferences, null);
            // The flag is written only after inflating finishes without throwing.
            defaultValueSp.edit().putBoolean("_has_set_default_values", true).apply();
        }
        AppPreferences appPrefs = new AppPreferences(this);
        // The VR key is checked first and the fullscreen key only when the VR key is absent; a
        // true value becomes a pref_attach_action string and the old key is removed, while a false
        // one is kept and checked again on every launch.
        if(appPrefs.prefs.contains("pref_autostart_vr")) {
            if(appPrefs.prefs.getBoolean("pref_autostart_vr", false)) {
                appPrefs.prefs.edit()
                        .putString("pref_attach_action", "start_vr").remove("pref_autostart_vr").apply();
            }
        }
        else if(appPrefs.prefs.contains("pref_start_fullscreen")) {
            if(appPrefs.prefs.getBoolean("pref_start_fullscreen", false)) {
                appPrefs.prefs.edit()
                        .putString("pref_attach_action", "start_fullscreen").remove("pref_start_fullscreen").apply();
            }
        }
        if(appPrefs.prefs.contains("pref_storage_path")) {
            SharedPreferences.Editor editor = appPrefs.prefs.edit();
            // The old path is copied into pref_volume_path only from API 24 on, but the relative
            // photo and video paths are reset and the old key removed on every API level.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                editor.putString("pref_volume_path", appPrefs.prefs.getString("pref_storage_path", null));
            }
            editor.putString("pref_relative_photo_path", Environment.DIRECTORY_PICTURES + "/nExt Camera")
                    .putString("pref_relative_video_path", Environment.DIRECTORY_MOVIES + "/nExt Camera")
                    .remove("pref_storage_path")
                    .apply();
        }
        // A fresh AppPreferences is read here, after the key migrations above have been applied.
        if (new AppPreferences(this).isAnalyticsEnabled()) {
            CrashlyticsHelper.enableCrashReporting();
        } else {
            CrashlyticsHelper.disableCrashReporting();
        }

        // Skipped when the static instance is already set, so the database is built at most once
        // per process.
        if (ConfigDatabase.dbInstance == null) {
            q_2.b_2 migrationContainer = new q_2.b_2();
            Executor ioExecutor = a_2.c;
            c_2 openHelperFactory = new c_2();
            // "activity" is the value of Context.ACTIVITY_SERVICE.
            ActivityManager activityManager = (ActivityManager) getSystemService("activity");
            // 2: low-RAM device or no activity manager, 3: write-ahead logging
            int journalMode = activityManager == null || activityManager.isLowRamDevice() ? 2 : 3;
            h_2 configuration = new h_2(this, "config.db", openHelperFactory, migrationContainer, null, false,
                    journalMode, ioExecutor, ioExecutor, false, false, true, null, null, null, null, null);

            // load the generated database implementation by name
            String packageName = ConfigDatabase.class.getPackage().getName();
            String canonicalName = ConfigDatabase.class.getCanonicalName();
            // Example: "pl.seltavan.config.ConfigDatabase" in package "pl.seltavan.config"
            // gives "ConfigDatabase_Impl". A dot left by a nested class becomes an underscore.
            String implName = (!packageName.isEmpty() ? canonicalName.substring(packageName.length() + 1) : canonicalName)
                    .replace('.', '_') + "_Impl";
            Object instance;
            try {
                // With an empty package the bare implName is loaded; otherwise it is prefixed with
                // the package, and the class is initialized and built through its no-argument
                // constructor.
                instance = Class.forName(packageName.isEmpty() ? implName : packageName + "." + implName, true,
                        ConfigDatabase.class.getClassLoader()).newInstance();
            } catch (ClassNotFoundException e) {
                // Each reflection failure is turned into a RuntimeException, so startup stops
                // instead of going on without a database.
                throw new RuntimeException("cannot find implementation for " + ConfigDatabase.class.getCanonicalName()
                        + ". " + implName + " does not exist");
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Cannot access the constructor" + ConfigDatabase.class.getCanonicalName());
            } catch (InstantiationException e) {
                throw new RuntimeException("Failed to create an instance of " + ConfigDatabase.class.getCanonicalName());
            }

            q_2 database = (q_2) instance;
            // The helper returned by database.d(configuration) is stored in the field database.d,
            // which the following steps read.
            e1.c_2 openHelper = database.d = database.d(configuration);
            w_2 copyOpenHelper = database.l(w_2.class, openHelper);
            // Only when l returns an object for w_2 does that object receive the configuration.
            if (copyOpenHelper != null) {
                copyOpenHelper.g = configuration;
            }
            if ((f_2) database.l(f_2.class, database.d) != null) {
                // this helper type always ends in a NullPointerException
                Objects.requireNonNull(database.e);
                throw null;
            }
            // Journal mode 3 sets the write-ahead flag both on the helper and in database.g.
            boolean writeAheadLogging = journalMode == 3;
            database.d.setWriteAheadLoggingEnabled(writeAheadLogging);
            database.h = null;
            Executor executor = database.b = ioExecutor;
            database.c = new b1.y_2(executor);
            database.f = false;
            database.g = writeAheadLogging;

            // every required type converter must be provided, and every provided one must be required
            Map<Class<?>, List<Class<?>>> requiredConverters = database.e();
            BitSet usedConverters = new BitSet();
            for (Map.Entry<Class<?>, List<Class<?>>> entry : requiredConverters.entrySet()) {
                Class<?> daoClass = entry.getKey();
                for (Class<?> converterClass : entry.getValue()) {
                    // Converters are scanned from last to first, so when two provided instances
                    // fit one required class, the later one wins; for example, with two matching
                    // entries at indexes 0 and 1, index 1 is marked.
                    int index = configuration.e.size() - 1;
                    while (true) {
                        if (index < 0) {
                            index = -1;
                            break;
                        }
                        if (converterClass.isAssignableFrom(configuration.e.get(index).getClass())) {
                            usedConverters.set(index);
                            break;
                        }
                        index--;
                    }
                    // Reaching -1 means no provided converter fits, and the error names the class
                    // that required it.
                    if (index < 0) {
                        throw new IllegalArgumentException("A required type converter (" + converterClass + ") for "
                                + daoClass.getCanonicalName() + " is missing in the database configuration.");
                    }
                    // The chosen instance is stored in database.m under the required class.
                    database.m.put(converterClass, configuration.e.get(index));
                }
            }
            // Any provided converter that no required class matched is rejected; with no provided
            // and no required converters both loops do nothing.
            for (int index = configuration.e.size() - 1; index >= 0; index--) {
                if (!usedConverters.get(index)) {
                    Object converter = configuration.e.get(index);
                    throw new IllegalArgumentException("Unexpected type converter " + converter
                            + ". Annotate TypeConverter class with @ProvidedTypeConverter annotation or remove this converter from the builder.");
                }
            }
            // Published only after every check has passed, so an exception above leaves dbInstance
            // null.
            ConfigDatabase.dbInstance = (ConfigDatabase) database;
        }

        Context applicationContext = getApplicationContext();
        r_2 downloader = new r_2(applicationContext);
        n_2 cache = new n_2(applicationContext);
        u_2 executorService = new u_2();
        s_2.e_2 transformer = s_2.e_2.a;
        // The stats object and the dispatcher share the same cache instance.
        a0_2 stats = new a0_2(cache);
        i_2 dispatcher = new i_2(applicationContext, executorService, s_2.n, downloader, cache, stats);
        s_2 singleton = new s_2(applicationContext, dispatcher, cache, null, transformer, null, stats, null, false, false);
        // Locking on s_2.class makes the check and the store one step, so a second registration in
        // this process throws instead of replacing s_2.o.
        synchronized (s_2.class) {
            if (s_2.o != null) {
                throw new IllegalStateException("Singleton instance already exists.");
            }
            s_2.o = singleton;
        }

        CrashlyticsTree crashlyticsTree = new CrashlyticsTree();
        // The tree is refused only when it is the same object as la.a_2.c.
        if (crashlyticsTree == la.a_2.c) {
            throw new IllegalArgumentException("Cannot plant Timber into itself.");
        }
        List trees = la.a_2.a;
        // The list is changed and the array rebuilt under the same lock, so la.a_2.b always holds
        // every tree added so far.
        synchronized (trees) {
            ((ArrayList) trees).add(crashlyticsTree);
            // The array is sized to the list, so toArray fills it in place.
            la.a_2.b_2[] treeArray = new la.a_2.b_2[((ArrayList) trees).size()];
            la.a_2.b = (la.a_2.b_2[]) ((ArrayList) trees).toArray(treeArray);
        }
    }

}
