/*
 * Holds a fixed key and value and parcels them as numbered fields 1 and 2, with CREATOR as the
 * unparcelling factory.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A pair of strings that can be written to a parcel.
 *
 */
public final class StringPair extends ParcelableBase {

    public static final Parcelable.Creator<StringPair> CREATOR = new StringPairCreator();
    public final String key;
    public final String value;

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int beginHeader = ParcelWriter.beginHeader(parcel);
        ParcelWriter.writeString(parcel, 1, key, false);
        ParcelWriter.writeString(parcel, 2, value, false);
        // Closes the header opened by beginHeader using its returned position, so every field
        // write must sit between these two calls.
        ParcelWriter.finishHeader(parcel, beginHeader);
    }
}
