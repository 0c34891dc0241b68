/*
 * Stand-in for a Google Play services SafeParcelable element (play-services-base telemetry
 * internals): the items of the list that ResponseCreator reads as field 2.
 */
package service.client;

import android.os.Parcel;
import android.os.Parcelable;

public final class GroupSection implements Parcelable {
    public final int key;

    public GroupSection(int key) {
        this.key = key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(key);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new GroupSection(parcel.readInt());
        }

        @Override
        public Object[] newArray(int size) {
            return new GroupSection[size];
        }
    };
}
