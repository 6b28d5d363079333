package app.parcel;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import connection.ConnectionInfo;

public final class StatusCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int end = SafeParcelReader.m(in);
        int statusCode = 0;
        int versionCode = 0;
        String statusMessage = null;
        PendingIntent pendingIntent = null;
        ConnectionInfo connectionResult = null;
        while (true) {
            int position = in.dataPosition();
            if (position >= end) break;
            int header = in.readInt();
            // The low 16 bits of the header hold the field id
            char fieldId = (char) header;
            if (fieldId != '\u0001') {
                if (fieldId != '\u0002') {
                    if (fieldId != '\u0003') {
                        if (fieldId != '\u0004') {
                            if (fieldId != '\u03e8') {
                                SafeParcelReader.l(in, header);
                                continue;
                            }
                            versionCode = SafeParcelReader.i(in, header);
                            continue;
                        }
                        connectionResult = SafeParcelReader.c(in, header, ConnectionInfo.CREATOR);
                        continue;
                    }
                    pendingIntent = SafeParcelReader.c(in, header, PendingIntent.CREATOR);
                    continue;
                }
                statusMessage = SafeParcelReader.d(in, header);
                continue;
            }
            statusCode = SafeParcelReader.i(in, header);
        }
        SafeParcelReader.f(in, end);
        return new Status(versionCode, statusCode, statusMessage, pendingIntent, connectionResult);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Status[size];
    }
}
