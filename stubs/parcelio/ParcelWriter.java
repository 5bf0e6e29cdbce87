// Stand-in for Play services' safe-parcel writer: a block holds fields, each written after its
// id; the block's length is filled in when it is finished.
package parcelio;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelWriter {
    private ParcelWriter() {}

    /** Writes the block header and returns the position finishHeader needs. */
    public static int beginHeader(Parcel parcel, int id) {
        parcel.writeInt(id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    public static void finishHeader(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    public static void writeString(Parcel parcel, int id, String value) {
        parcel.writeInt(id);
        parcel.writeString(value);
    }

    public static void writeStringArray(Parcel parcel, int id, String[] value) {
        parcel.writeInt(id);
        parcel.writeStringArray(value);
    }

    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags) {
        parcel.writeInt(id);
        parcel.writeParcelable(value, flags);
    }

    public static <T extends Parcelable> void writeParcelableArray(Parcel parcel, int id, T[] value, int flags) {
        parcel.writeInt(id);
        parcel.writeParcelableArray(value, flags);
    }
}
