/*
 * Rebuilds a BundleWrapper from a parcel by walking its fields up to the end position read from
 * the header. Field 1 is kept as the bundle and every other id is skipped.
 */
package app.core;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class BundleCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        Bundle bundle = null;
        int validateObjectHeader = ParcelReader.readHeader(parcel);
        // If field 1 is absent the wrapper gets a null bundle; if it appears twice, the last one
        // wins.
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = ParcelReader.readFieldHeader(parcel);
            if (ParcelReader.getFieldId(readHeader) != 1) {
                ParcelReader.skipField(parcel, readHeader);
            } else {
                bundle = ParcelReader.readBundle(parcel, readHeader);
            }
        }
        ParcelReader.finishHeader(parcel, validateObjectHeader);
        return new BundleWrapper(bundle);
    }

    @Override
    public final Object[] newArray(int size) {
        return new BundleWrapper[size];
    }
}
