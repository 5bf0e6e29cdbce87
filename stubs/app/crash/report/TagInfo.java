// Stand-in for one of ML Kit's barcode parcelables, written inside the Parcelable* records.
package app.crash.report;

public abstract class TagInfo extends parcel.BaseParcelable {
}
