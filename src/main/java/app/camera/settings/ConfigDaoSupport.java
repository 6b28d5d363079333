/*
 * Helpers used by DeviceConfigDaoImpl. observeConfig takes the dao's queryConfig stream for one
 * vendor and product id pair and wraps it in an o7.c_2 stage. createSaveObserver builds a receiver
 * that writes each incoming DeviceConfig through the dao's insert.
 */
package app.camera.settings;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class ConfigDaoSupport {
    @NonNull
    public static e7.j_2<DeviceConfig> observeConfig(@NonNull DeviceConfigDao dao, int vendorId, int productId) {
        e7.j_2<DeviceConfig> configs = dao.queryConfig(vendorId, productId);
        // A dao that returns null here fails at once with NullPointerException, rather than later
        // when the stream is used.
        Objects.requireNonNull(configs);
        h7.e_2 keySelector = j7.a_2.a;
        return new o7.c_2<>(configs, keySelector, j7.b_2.a);
    }

    public static e7.r_2<DeviceConfig> createSaveObserver(@NonNull DeviceConfigDao dao) {
        return new t7.a_2() {
            @Override
            public void a(Throwable error) {
                u7.a_2.c(error);
            }

            @Override
            public void d(Object obj) {
                // Each received value is cast to DeviceConfig, so any other type fails with
                // ClassCastException before insert runs.
                DeviceConfig config = (DeviceConfig) obj;
                dao.insert(config);
            }
        };
    }
}
