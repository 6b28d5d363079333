package app.capture

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.provider.MediaStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.media.MediaStoreStandIn

@RunWith(RobolectricTestRunner::class)
class MediaStoreUtilsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun capture(name: String, mediaType: Int) =
        OutputTarget.create(app, StoragePath(MediaStoreStandIn.install(app), "DCIM/NextCamera"), name, mediaType)
            .apply { open().use { it.publish() } }

    /** J11 (capture part): the newest capture opens in the gallery with the media-types VIEW. */
    @Test
    fun j11_latestCaptureOpensInTheGallery() {
        capture("NextCamera_1.jpg", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
        Thread.sleep(1000) // DATE_ADDED counts seconds
        val video = capture("NextCamera_2.mp4", MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)

        // The video was added at least a second after the photo, so it must be returned as the
        // latest.
        val latest = MediaStoreUtils.findLatestUri(app)!!
        assertEquals(video.uri, latest)
        val intent = MediaStoreUtils.openInGallery(activity, latest).get()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("vnd.android.cursor.dir/video", started.type)
        assertEquals(3, started.getIntExtra("mediaTypes", 0))
        // The Optional returned by openInGallery holds the same intent that was started.
        assertEquals(intent, started)
    }

    @Test
    fun noCaptureAndNoGallery() {
        MediaStoreStandIn.install(app)
        assertNull(MediaStoreUtils.findLatestUri(app))

        val photo = capture("NextCamera_1.jpg", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
        // checkActivities(true) makes starting an unresolved intent fail. With no gallery
        // installed, openInGallery therefore returns an empty Optional.
        shadowOf(app).checkActivities(true)
        assertFalse(MediaStoreUtils.openInGallery(activity, photo.uri).isPresent)

        // a viewer that only reviews: the second intent is taken
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName("viewer", "Review"))
        // The filter needs the DEFAULT category and the content scheme so that an implicit intent
        // on a content URI resolves to it.
        shadowOf(app.packageManager).addIntentFilterForActivity(ComponentName("viewer", "Review"),
            IntentFilter("com.android.camera.action.REVIEW").apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("content") })
        assertEquals("com.android.camera.action.REVIEW", MediaStoreUtils.openInGallery(activity, photo.uri).get().action)
    }
}
