/*
 * Starts one audio source for a config on demand and returns its stream, or EmptyStream when the
 * config is of the wrong type. Id 0 launches the secondary source from a USB audio device. Any
 * other id launches the primary source by numeric device id. Each branch reads its starting volume
 * from preferences, defaulting to 0. SourceChainFunction uses it as the first step of a chain:
 * ConnectSourceFunction consumes the returned stream and SourceLifecycleHandler later stops it.
 */
package app.usb;

import app.capture.AudioConfig;
import app.capture.AudioSourceConfig;
import app.capture.UsbAudioConfig;
import pl.seltavan.jni.AudioDevice;
import pl.seltavan.jni.AudioException;
import pl.seltavan.jni.UACAudioSource;
import stream.EmptyStream;

public final class LaunchSourceSupplier implements w7.h_2 {
   public final int id;
   public final AudioSourceConfig config;
   public final AudioRouter router;

   public LaunchSourceSupplier(AudioSourceConfig config, AudioRouter router, int id) {
      this.id = id;
      this.config = config;
      this.router = router;
   }

   @Override
   public final Object get() throws AudioException {
      switch (this.id) {
         case 0: {
            AudioSourceConfig config = this.config;
            AudioRouter router = this.router;
            Object source;
            // A config that is not a UsbAudioConfig yields an empty stream instead of an error, so
            // the chain still receives a value.
            if (config instanceof UsbAudioConfig) {
               hb.a_2.a_3 logger = hb.a_2.a;
               UsbAudioConfig usbConfig = (UsbAudioConfig) config;
               Object[] args = new Object[]{usbConfig.audioDevice.name};
               logger.j("launch secondary source %s", args);
               AudioDevice device = usbConfig.audioDevice;
               UACAudioSource[] sources = device.sources;
               UACAudioSource firstSource;
               // Only the first source listed by the device is used; a device listing none falls
               // back to EmptyStream below.
               if (sources.length > 0) {
                  firstSource = sources[0];
               } else {
                  firstSource = null;
               }

               if (firstSource == null) {
                  logger.m("no audio source available on this USB Audio Device");
                  source = EmptyStream.INSTANCE;
               } else {
                  // The stored secondary volume, or 0 when none was saved, is passed as the
                  // starting volume together with the device object and its first source.
                  source = router.audioEngine.launchSecondarySource(device, firstSource, router.settings.preferences.getFloat("pref_secondary_audio_volume", 0.0F));
               }
            } else {
               source = EmptyStream.INSTANCE;
            }

            return source;
         }
         default: {
            AudioSourceConfig config = this.config;
            AudioRouter router = this.router;
            Object source;
            // The primary branch accepts only AudioConfig and addresses the device by its numeric
            // id, which is also what gets logged.
            if (config instanceof AudioConfig) {
               hb.a_2.a_3 logger = hb.a_2.a;
               AudioConfig primaryConfig = (AudioConfig) config;
               Object[] args = new Object[]{primaryConfig.audioDevice.getId()};
               logger.j("launch primary source %d", args);
               // The primary volume comes from its own preference key, also defaulting to 0.
               source = router.audioEngine.launchPrimarySource(primaryConfig.audioDevice.getId(), router.settings.preferences.getFloat("pref_primary_audio_volume", 0.0F));
            } else {
               source = EmptyStream.INSTANCE;
            }

            return source;
         }
      }
   }
}
