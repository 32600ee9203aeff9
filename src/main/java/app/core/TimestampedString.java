/*
 * Parcelable record of a name, a timestamp and a count. writeToParcel writes them as numbered
 * fields inside one block, and the CREATOR field supplies a TimestampedStringCreator for
 * rebuilding instances.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

public final class TimestampedString extends ParcelableBase {
    public static final Parcelable.Creator<TimestampedString> CREATOR = new TimestampedStringCreator();

    public final String name;
    public final long timestamp;
    public final int count;

    public TimestampedString(String name, long timestamp, int count) {
        this.name = name;
        this.timestamp = timestamp;
        this.count = count;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // begin returns a position that finish needs to close the block, so the three writes must
        // sit between them. The ids 1, 2 and 3 tag each value inside that block.
        int pos = ParcelWriter.begin(out);
        ParcelWriter.writeString(out, 1, name, false);
        ParcelWriter.writeLong(out, 2, timestamp);
        ParcelWriter.writeInt(out, 3, count);
        ParcelWriter.finish(out, pos);
    }
}
