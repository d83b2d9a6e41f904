/*
 * Rebuilds a ReaderModel from a safe-parcel payload. It reads field-tagged entries up to the
 * object's end position, keeps fields 1 to 3, skips any other id, and then checks that reading
 * stopped exactly at the end.
 */
package app.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

final public class DataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // These defaults stay in place for any field missing from the parcel, so an empty payload
        // yields false, 0 and 0.
        boolean enabled = false;
        long timeoutD = 0L;
        long timeoutL = 0L;
        // userId holds the end offset returned by validateObjectHeader, not an identifier, and the
        // loop reads headers until the parcel position reaches it.
        int userId = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < userId) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    enabled = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 2:
                    timeoutL = SafeParcelReader.readLong(parcel, header);
                    break;
                case 3:
                    timeoutD = SafeParcelReader.readLong(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, userId);
        // Field 3 is passed before field 2, so the constructor's argument order is not the
        // field-id order.
        return new ReaderModel(enabled, timeoutD, timeoutL);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ReaderModel[size];
    }
}
