package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ScopeCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int end = SafeParcelReader.m(in);
        String scopeUri = null;
        int versionCode = 0;
        while (true) {
            int position = in.dataPosition();
            if (position >= end) break;
            int header = in.readInt();
            // The low 16 bits of the header hold the field id
            char fieldId = (char) header;
            if (fieldId != '\u0001') {
                if (fieldId != '\u0002') {
                    SafeParcelReader.l(in, header);
                    continue;
                }
                scopeUri = SafeParcelReader.d(in, header);
                continue;
            }
            versionCode = SafeParcelReader.i(in, header);
        }
        SafeParcelReader.f(in, end);
        return new Scope(versionCode, scopeUri);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Scope[size];
    }
}
