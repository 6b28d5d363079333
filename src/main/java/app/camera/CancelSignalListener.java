/*
 * Routes a cancel callback to one of two resources picked at construction. The ImageReaderCapture
 * constructor sets mode 0 and the CancellationSignal constructor sets mode 1. cancel() switches on
 * that mode and casts the stored object back to the matching type.
 */
package app.camera;

import android.os.CancellationSignal;

import h7.c_2;
import lut.LutItem;

public final class CancelSignalListener implements c_2 {
    public final int mode;
    public final Object signal;

    @Override // h7.c_2
    public final void cancel() {
        switch (mode) {
            case 0: {
                StillImageCapture capture = (ImageReaderCapture) this.signal;
                la.a_2.c.h("release()", new Object[0]);
                capture.reader.close();
                // The target is discarded only when the capture has not completed, so an already
                // finished capture keeps its target.
                if (!capture.completed) {
                    capture.target.discard();
                }
                return;
            }
            default: {
                CancellationSignal signal = (CancellationSignal) this.signal;
                LutItem lutItem = LutItem.INSTANCE;
                signal.cancel();
                return;
            }
        }
    }

    public CancelSignalListener(CancellationSignal cancellationSignal) {
        this.mode = 1;
        this.signal = cancellationSignal;
    }

    public CancelSignalListener(ImageReaderCapture imageReaderCapture) {
        this.mode = 0;
        this.signal = imageReaderCapture;
    }
}
