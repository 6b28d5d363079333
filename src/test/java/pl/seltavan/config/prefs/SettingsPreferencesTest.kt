/*
 * Each test opens one preference's dialog or choice handler from a SettingsHost, makes a choice,
 * and checks both the stored value in the default shared preferences and what AppSettings derives
 * from it. JUnit creates a new instance for each test, so the host and prefs fields are fresh
 * every time. The storage tests register volumes on ShadowStorageManager before opening the
 * dialog.
 */
package pl.seltavan.config.prefs

import android.content.DialogInterface
import android.os.Environment
import android.os.UserHandle
import android.widget.CheckBox
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ListPopupWindow
import androidx.preference.PreferenceManager
import app.camera.settings.AppSettings
import app.prefdialog.BaseChoiceClickListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowStorageManager
import org.robolectric.shadows.StorageVolumeBuilder
import pl.seltavan.R
import java.nio.file.Files
import stubs.media.PhoneEncoders

@RunWith(RobolectricTestRunner::class)
class SettingsPreferencesTest {
    private val host = SettingsHost.start()
    private val context = host.requireContext()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    // J33: with "automatic" unticked, the slider's Mbps within the encoder's range is stored in bps.
    @Test
    fun bitrateDialogStoresTheChosenMbps() {
        PhoneEncoders.install()

        // open passes the key as argument and the host as target, shows the dialog and idles the
        // looper.
        val dialog = host.open(BitratePreference.BitrateDialog(), "pref_video_bitrate").dialog as AlertDialog
        // The slider's value counts only with automatic unticked.
        dialog.findViewById<CheckBox>(R.id.auto_bitrate)!!.isChecked = false
        val seekBar = dialog.findViewById<SeekBar>(R.id.bitrate_seek)!!
        // With the encoder range PhoneEncoders installs, progress 11 is expected to store 12 Mbps,
        // i.e. 12 × 1,000,000 = 12,000,000 bps, as asserted below.
        seekBar.progress = 11
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(12_000_000, prefs.getInt("pref_video_bitrate", -1))
        assertEquals("12 Mbps", host.findPreference<BitratePreference>("pref_video_bitrate")!!.summary)
    }

    // J32: a volume picked in the storage dialog becomes where photos and videos are saved.
    @Test
    fun storageDialogSetsTheVolumeThatCaptureUses() {
        val sdCard = Files.createTempDirectory("sdcard").toFile()
        ShadowStorageManager().addStorageVolume(StorageVolumeBuilder("sd", sdCard, "SD card",
            UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).setIsRemovable(true).build())

        val dialog = host.open(StorageChooserPreference.StorageChooserDialogFragment(), "pref_volume_path").dialog as AlertDialog
        // Row 1 is taken to be the SD card; the dialog's own list view gets the click, with no row
        // view.
        dialog.listView.performItemClick(null, 1, 1)
        ShadowLooper.idleMainLooper()

        assertEquals(sdCard.path, prefs.getString("pref_volume_path", null))
        // Argument 2 is the videos' location, matching getRelativePath(2) in the folder test.
        assertEquals(sdCard, AppSettings(context).getStorageLocation(2).volume)
    }

    // J32: with an unmounted volume listed before it, the SD card's row still picks the SD card.
    @Test
    fun storageDialogPicksTheRowShownPastAnUnmountedVolume() {
        val usbDrive = Files.createTempDirectory("usb").toFile()
        val sdCard = Files.createTempDirectory("sdcard").toFile()
        ShadowStorageManager().addStorageVolume(StorageVolumeBuilder("usb", usbDrive, "USB drive",
            UserHandle.getUserHandleForUid(0), Environment.MEDIA_UNMOUNTED).setIsRemovable(true).build())
        ShadowStorageManager().addStorageVolume(StorageVolumeBuilder("sd", sdCard, "SD card",
            UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).setIsRemovable(true).build())

        val dialog = host.open(StorageChooserPreference.StorageChooserDialogFragment(), "pref_volume_path").dialog as AlertDialog
        // Only two rows are listed although the unmounted USB drive is registered, so it is left
        // out and row 1 still maps to the SD card.
        assertEquals(2, dialog.listView.adapter.count)
        dialog.listView.performItemClick(null, 1, 1)
        ShadowLooper.idleMainLooper()

        assertEquals(sdCard.path, prefs.getString("pref_volume_path", null))
    }

    // J32: the folder choice outside DCIM splits photos (Pictures) from videos (Movies).
    @Test
    fun folderChoiceSetsPhotoAndVideoFolders() {
        val preference = host.findPreference<RelativePathPreference>("pref_relative_photo_path")!!
        // Calls the popup's item handler directly with position 1, without showing the popup.
        BaseChoiceClickListener(preference, ListPopupWindow(context)).onItemClick(null, null, 1, 1)

        val settings = AppSettings(context)
        // Index 1 gives the photo folder and index 2 the video folder; both end in the same "nExt
        // Camera" subfolder.
        assertEquals(Environment.DIRECTORY_PICTURES + "/nExt Camera", settings.getRelativePath(1))
        assertEquals(Environment.DIRECTORY_MOVIES + "/nExt Camera", settings.getRelativePath(2))
    }
}
