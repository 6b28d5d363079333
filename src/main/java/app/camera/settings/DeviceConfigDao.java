/*
 * Declares the storage operations for per-device settings and for the stored aspect ratio entries;
 * settings are keyed by vendor and product id. DeviceConfigDaoImpl answers them from the database,
 * and its observeConfig and configSink are built through ConfigDaoSupport.
 */
package app.camera.settings;

import androidx.annotation.NonNull;

import java.util.List;

public interface DeviceConfigDao {
    @NonNull
    e7.p_2<DeviceConfig> findConfig(int vendorId, int productId);

    e7.j_2<DeviceConfig> queryConfig(int vendorId, int productId);

    @NonNull
    e7.p_2<List<AspectRatioEntity>> getAllAspectRatios();

    @NonNull
    e7.p_2<Boolean> existsForAspectRatio(AspectRatio aspectRatio);

    void insert(@NonNull DeviceConfig config);

    e7.a_2 insertAspectRatio(@NonNull AspectRatioEntity aspectRatio);

    e7.a_2 deleteAspectRatio(@NonNull AspectRatioEntity aspectRatio);

    @NonNull
    e7.r_2<DeviceConfig> configSink();

    @NonNull
    e7.j_2<DeviceConfig> observeConfig(int vendorId, int productId);
}
