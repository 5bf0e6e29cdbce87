/*
 * Parcelable bundle of a header, title, subtitle, entry, tag and extra arrays, and string labels.
 * writeToParcel opens a header, writes each field under a fixed id from 1 to 7, then closes the
 * header with the position it was given.
 */
package app.crash.report;

import android.os.Parcel;
import android.os.Parcelable;

import parcelio.ParcelWriter;

public final class ParcelableBundleList extends parcel.BaseParcelable {

    /**
     * CREATOR is the reading side, so the ids and types written below must stay in step with it.
     */
    public static final Parcelable.Creator<ParcelableBundleList> CREATOR = new ParcelCreator(18);
    public final HeaderInfo header;
    public final EntryInfo[] entries;
    public final ExtraInfo[] extras;
    public final String[] labels;
    public final String subtitle;
    public final TagInfo[] tags;
    public final String title;

    /**
     * Argument order is header, title, subtitle, entries, tags, labels, extras, the same as write
     * ids 1 to 7.
     */
    public ParcelableBundleList(HeaderInfo header, String title, String subtitle, EntryInfo[] entries, TagInfo[] tags, String[] labels, ExtraInfo[] extras) {
        this.header = header;
        this.title = title;
        this.subtitle = subtitle;
        this.entries = entries;
        this.tags = tags;
        this.labels = labels;
        this.extras = extras;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // finishHeader needs this start value, so every field write must fall between the two
        // calls.
        int start = ParcelWriter.beginHeader(parcel, 20293);
        // Each id must stay unique and match what CREATOR reads; renumbering one breaks reading.
        ParcelWriter.writeParcelable(parcel, 1, this.header, flags);
        ParcelWriter.writeString(parcel, 2, this.title);
        ParcelWriter.writeString(parcel, 3, this.subtitle);
        // Parcelable arrays carry the caller's flags, while the labels string array takes no
        // flags.
        ParcelWriter.writeParcelableArray(parcel, 4, this.entries, flags);
        ParcelWriter.writeParcelableArray(parcel, 5, this.tags, flags);
        ParcelWriter.writeStringArray(parcel, 6, this.labels);
        ParcelWriter.writeParcelableArray(parcel, 7, this.extras, flags);
        ParcelWriter.finishHeader(parcel, start);
    }
}
