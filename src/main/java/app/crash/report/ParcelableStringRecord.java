/*
 * Parcelable holder of fourteen strings, each written under the id equal to its field number, 1 to
 * 14, between beginHeader and finishHeader.
 */
package app.crash.report;

import android.os.Parcel;
import android.os.Parcelable;

import parcelio.ParcelWriter;

public final class ParcelableStringRecord extends parcel.BaseParcelable {

    /**
     * CREATOR is the reading side; it must read the same fourteen ids in the same types.
     */
    public static final Parcelable.Creator<ParcelableStringRecord> CREATOR = new ParcelCreator(19);
    /**
     * No field is checked, and how a null is written is left to ParcelWriter.writeString.
     */
    public final String field1;
    public final String field2;
    public final String field3;
    public final String field4;
    public final String field5;
    public final String field6;
    public final String field7;
    public final String field8;
    public final String field9;
    public final String field10;
    public final String field11;
    public final String field12;
    public final String field13;
    public final String field14;

    /**
     * Arguments map one to one onto field1 to field14, so swapping two arguments silently swaps
     * which id each value is written under.
     */
    public ParcelableStringRecord(String field1, String field2, String field3, String field4, String field5, String field6, String field7, String field8, String field9, String field10, String field11, String field12, String field13, String field14) {
        this.field1 = field1;
        this.field2 = field2;
        this.field3 = field3;
        this.field4 = field4;
        this.field5 = field5;
        this.field6 = field6;
        this.field7 = field7;
        this.field8 = field8;
        this.field9 = field9;
        this.field10 = field10;
        this.field11 = field11;
        this.field12 = field12;
        this.field13 = field13;
        this.field14 = field14;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // This start value must reach finishHeader after the last write, so new writes go before
        // that call.
        int start = ParcelWriter.beginHeader(parcel, 20293);
        // Ids follow field numbers, so a fifteenth field would take id 15 and need a matching read
        // in CREATOR.
        ParcelWriter.writeString(parcel, 1, this.field1);
        ParcelWriter.writeString(parcel, 2, this.field2);
        ParcelWriter.writeString(parcel, 3, this.field3);
        ParcelWriter.writeString(parcel, 4, this.field4);
        ParcelWriter.writeString(parcel, 5, this.field5);
        ParcelWriter.writeString(parcel, 6, this.field6);
        ParcelWriter.writeString(parcel, 7, this.field7);
        ParcelWriter.writeString(parcel, 8, this.field8);
        ParcelWriter.writeString(parcel, 9, this.field9);
        ParcelWriter.writeString(parcel, 10, this.field10);
        ParcelWriter.writeString(parcel, 11, this.field11);
        ParcelWriter.writeString(parcel, 12, this.field12);
        ParcelWriter.writeString(parcel, 13, this.field13);
        ParcelWriter.writeString(parcel, 14, this.field14);
        ParcelWriter.finishHeader(parcel, start);
    }
}
