package app.client;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

final public class DataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        boolean enabled = false;
        long timeoutD = 0L;
        long timeoutL = 0L;
        // The returned value is the end position of this object, and fields are read until it. Id
        // 2 fills timeoutL and id 3 fills timeoutD. Unknown ids are skipped, so extra fields do
        // not break parsing.
        int userId = ParcelReader.readObjectHeader(parcel);
        while (parcel.dataPosition() < userId) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    enabled = ParcelReader.readBoolean(parcel, header);
                    break;
                case 2:
                    timeoutL = ParcelReader.readLong(parcel, header);
                    break;
                case 3:
                    timeoutD = ParcelReader.readLong(parcel, header);
                    break;
                default:
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        // Constructor order is (enabled, timeoutD, timeoutL), not id order.
        ParcelReader.ensureAtEnd(parcel, userId);
        return new ReaderModel(enabled, timeoutD, timeoutL);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ReaderModel[size];
    }
}
