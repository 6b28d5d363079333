/*
 * Handles MediaRecorder info events for a DvrRecorder in one of two modes. Mode 0 rolls recording
 * across numbered files: near the size limit it creates and queues the next file. Once the
 * recorder has switched, mode 0 closes and scans the old file and makes the queued one current.
 * Any other mode restarts recording when the duration limit is reached. In both modes an
 * IOException is reported to the camera session, which is then stopped.
 */
package app.camera;

import android.media.MediaRecorder;

import java.io.IOException;

import app.videostream.CaptureResultHandler;
import pl.seltavan.usb.UsbService;

public final class RecorderInfoListener implements MediaRecorder.OnInfoListener {
    public final int mode;
    public final DvrRecorder session;

    @Override // android.media.MediaRecorder.OnInfoListener
    public final void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        switch (mode) {
            case 0: {
                // Segmented recording: 802 = MAX_FILESIZE_APPROACHING, 803 = NEXT_OUTPUT_FILE_STARTED
                DvrRecorder dvrRecorder = this.session;
                if (what != 802) {
                    if (what != 803) {
                        la.a_2.c.d(("info: what " + what + ", extra: " + extra), new Object[0]);
                    } else {
                        la.a_2.c.d(v3.f_2.k("info: what NEXT_OUTPUT_FILE_STARTED, extra: ", extra), new Object[0]);
                        // Queued targets enter history only after the switch, so the history size
                        // used to name the next file grows once per completed switch.
                        dvrRecorder.fileHistory.addAll(dvrRecorder.pendingTargets);
                        dvrRecorder.pendingTargets.clear();
                        RecordingOutput recordingOutput = dvrRecorder.currentFile;
                        if (recordingOutput != null) {
                            recordingOutput.close();
                        }
                        RecordingOutput file = dvrRecorder.currentFile;
                        if (file != null) {
                            file.scanMedia();
                        }
                        // The output opened on the 802 event becomes current, and previousFile
                        // stays null until the next 802.
                        dvrRecorder.currentFile = dvrRecorder.previousFile;
                        dvrRecorder.previousFile = null;
                    }
                } else {
                    la.a_2.c.d(v3.f_2.k("info: what MAX_FILESIZE_APPROACHING, extra: ", extra), new Object[0]);
                    try {
                        // Name is filename, underscore, history count, extension; e.g. filename
                        // "rec", two finished files and extension ".mp4" give "rec_2.mp4".
                        MediaFile create = MediaFile.create(dvrRecorder.context, dvrRecorder.storage, dvrRecorder.filename + "_" + dvrRecorder.fileHistory.size() + dvrRecorder.config.extension, 3);
                        dvrRecorder.pendingTargets.add(create);
                        RecordingOutput file2 = create.openOutput();
                        // The recorder switches to this descriptor when the current file reaches
                        // its size limit, then reports 803.
                        mediaRecorder.setNextOutputFile(file2.fileDescriptor());
                        dvrRecorder.previousFile = file2;
                    } catch (IOException e2) {
                        la.a_2.d(e2);
                        // This cast assumes the recorder's eventListener is a
                        // CaptureResultHandler; any other listener type throws ClassCastException
                        // here.
                        UsbService.CameraSession cameraSession = ((CaptureResultHandler) dvrRecorder.eventListener).session;
                        cameraSession.reportError(e2);
                        cameraSession.stop();
                    }
                }
                return;
            }
            default: {
                DvrRecorder dvrRecorder = this.session;
                la.a_2.c.d(("info: what " + what + ", extra: " + extra), new Object[0]);
                // 801 = MAX_DURATION_REACHED
                if (what == 801) {
                    try {
                        dvrRecorder.restart2();
                    } catch (IOException e) {
                        la.a_2.d(e);
                        UsbService.CameraSession cameraSession = ((CaptureResultHandler) dvrRecorder.eventListener).session;
                        cameraSession.reportError(e);
                        cameraSession.stop();
                    }
                }
                return;
            }
        }
    }

    public RecorderInfoListener(DvrRecorder session, int mode) {
        this.mode = mode;
        this.session = session;
    }
}
