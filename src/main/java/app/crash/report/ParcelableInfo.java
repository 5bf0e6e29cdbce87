/*
 * Parcelable record of name, version, code, channel and device strings and two nested configs.
 * writeToParcel puts them under ids 1 to 7 between beginHeader and finishHeader.
 */
package app.crash.report;

import android.os.Parcel;
import android.os.Parcelable;

import parcelio.ParcelWriter;

public final class ParcelableInfo extends parcel.BaseParcelable {

    /**
     * CREATOR is the reading side, so ids and types written below must stay in step with it.
     */
    public static final Parcelable.Creator<ParcelableInfo> CREATOR = new ParcelCreator(17);
    public final ConfigInfo primaryConfig;
    public final ConfigInfo secondaryConfig;
    public final String channel;
    public final String code;
    public final String device;
    public final String name;
    public final String version;

    /**
     * Argument order is the five strings in write order, then the primary and secondary configs as
     * ids 6 and 7.
     */
    public ParcelableInfo(String name, String version, String code, String channel, String device, ConfigInfo primaryConfig, ConfigInfo secondaryConfig) {
        this.name = name;
        this.version = version;
        this.code = code;
        this.channel = channel;
        this.device = device;
        this.primaryConfig = primaryConfig;
        this.secondaryConfig = secondaryConfig;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The returned start goes to finishHeader, so every write must come between the two calls.
        int start = ParcelWriter.beginHeader(parcel, 20293);
        // Ids 1 to 5 are strings in constructor order; changing an id or its type breaks the
        // reader.
        ParcelWriter.writeString(parcel, 1, this.name);
        ParcelWriter.writeString(parcel, 2, this.version);
        ParcelWriter.writeString(parcel, 3, this.code);
        ParcelWriter.writeString(parcel, 4, this.channel);
        ParcelWriter.writeString(parcel, 5, this.device);
        // Both configs are written with the caller's flags, so nested writes see the same flags.
        ParcelWriter.writeParcelable(parcel, 6, this.primaryConfig, flags);
        ParcelWriter.writeParcelable(parcel, 7, this.secondaryConfig, flags);
        ParcelWriter.finishHeader(parcel, start);
    }
}
