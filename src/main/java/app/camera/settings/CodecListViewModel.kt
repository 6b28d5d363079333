/*
 * Reports which of a fixed set of video and audio MIME types have an encoder on this device, by
 * asking the platform codec list for an encoder that matches a format carrying only the MIME type.
 */
package app.camera.settings

import android.app.Application
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Build

import androidx.lifecycle.AndroidViewModel

import pl.seltavan.config.VideoCodec

class CodecListViewModel(application: Application): AndroidViewModel(application) {

  fun findVideoEncoders(): List<String> {
    val lst = MediaCodecList(MediaCodecList.REGULAR_CODECS)
    return SUPPORTED_VIDEO_CODECS.filter { mime ->
      val fmt = MediaFormat()
      fmt.setString(MediaFormat.KEY_MIME, mime.mimeType)
      // A failed query is logged and counts as unsupported, so one bad codec does not abort the
      // whole list.
      try {
        lst.findEncoderForFormat(fmt) != null
      } catch (ex: Exception) {
        la.a_2.e(ex, "Failed to query Video codec for %s", fmt)
        false
      }
    }.map { codec -> codec.mimeType }
  }

  fun findAudioEncoders(): List<String> {
    val lst = MediaCodecList(MediaCodecList.REGULAR_CODECS)
    return AUDIO_MIME_TYPES.filter {
      val f = MediaFormat()
      f.setString(MediaFormat.KEY_MIME, it)
      // Unlike the video path, an exception here is not caught and leaves the method.
      lst.findEncoderForFormat(f) != null
    }
  }

  companion object {
    /**
     * H265 is offered only from Android N upward.
     */
    val SUPPORTED_VIDEO_CODECS = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)  {
      arrayOf(
        VideoCodec.H264,
        VideoCodec.VP8,
        VideoCodec.H265
      )
    } else {
      arrayOf(
        VideoCodec.H264,
        VideoCodec.VP8
      )
    }
    val AUDIO_MIME_TYPES = arrayOf(
      "audio/mp4a-latm", "audio/vorbis"
    )
  }
}
