/*
 * Rebuilds a PlayerEntry from a SafeParcel. Fields are read in any order until the object's end,
 * with field 1 read as groupId and field 2 read as a list of GroupSection.
 */
package service.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class ResponseCreator implements Parcelable.Creator {
    @Override
	public final Object createFromParcel(Parcel parcel) {
        int     end = SafeParcelReader.validateObjectHeader(parcel);
        // Absent fields keep these defaults, so an object with no fields yields groupId 0 and a
        // null list.
        int     groupId = 0;
        ArrayList    groupsAndPlayers = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    groupId = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    groupsAndPlayers = SafeParcelReader.createTypedList(parcel, header, GroupSection.CREATOR);
                    break;
                default:
                    // Unknown field ids are skipped, so parcels that carry extra fields still
                    // parse.
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new PlayerEntry(groupId, groupsAndPlayers);
    }

    @Override
	public final Object[] newArray(int size) {
        return new PlayerEntry[size];
    }
}
