/*
 * IOException carrying a UVC error code and an errno; the two-argument form sets errno to 0. The
 * constants are the negative error codes to compare against getErrorCode. toString prints only the
 * two numbers, so use getMessage when the text matters.
 */
package pl.seltavan.jni;

import androidx.annotation.Keep;

import java.io.IOException;

@Keep
public class UVCException extends IOException {
    public static final int UVC_ERROR_IO = -1;
    public static final int UVC_ERROR_NO_DEVICE = -4;
    public static final int UVC_ERROR_DEVICE_BUSY = -6;
    public static final int UVC_ERROR_NO_MEM = -11;
    public static final int UVC_ERROR_INVALID_DEVICE = -50;
    public static final int UVC_ERROR_OTHER = -99;

    private final int errorCode;
    private final int errno;

    public UVCException(String msg, int errorCode) {
        this(msg, errorCode, 0);
    }

    public UVCException(String msg, int errorCode, int errno) {
        super(msg);
        this.errorCode = errorCode;
        this.errno = errno;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getErrno() {
        return errno;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UVCException{");
        sb.append("errorCode=").append(errorCode);
        sb.append(", errno=").append(errno);
        sb.append('}');
        return sb.toString();
    }
}
