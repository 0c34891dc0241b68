/*
 * Tests that ResponseCreator rebuilds a PlayerEntry from a Parcel in SafeParcel format. Fields are
 * found by id in any order, unknown ids are skipped, reading ends at the object's recorded length,
 * and absent fields keep their defaults.
 */
package service.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ResponseCreatorTest {

    @Test
    public void readsKnownFieldsAndSkipsUnknownOnes() {
        Parcel parcel = Parcel.obtain();
        // finishObjectHeader fills in the length this header reserves, which is how the reader
        // knows where the object ends.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // Id 9 comes first and is unknown to the creator, so it must be skipped by its size
        // without losing fields 2 and 1.
        SafeParcelWriter.writeInt(parcel, 9, 99);
        SafeParcelWriter.writeTypedList(parcel, 2, Arrays.asList(new GroupSection(3), new GroupSection(5)), false);
        SafeParcelWriter.writeInt(parcel, 1, 7);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        // An int after the object checks that the reader leaves the position exactly at the
        // object's end.
        parcel.writeInt(12345);
        parcel.setDataPosition(0);

        PlayerEntry entry = (PlayerEntry) new ResponseCreator().createFromParcel(parcel);
        assertEquals(7, entry.groupId);
        assertEquals(2, entry.groupsAndPlayers.size());
        assertEquals(5, ((GroupSection) entry.groupsAndPlayers.get(1)).key);
        // reading stops at the object's end
        assertEquals(12345, parcel.readInt());
        parcel.recycle();
    }

    @Test
    public void missingFieldsKeepTheirDefaults() {
        Parcel parcel = Parcel.obtain();
        SafeParcelWriter.finishObjectHeader(parcel, SafeParcelWriter.beginObjectHeader(parcel));
        parcel.setDataPosition(0);

        PlayerEntry entry = (PlayerEntry) new ResponseCreator().createFromParcel(parcel);
        assertEquals(0, entry.groupId);
        assertNull(entry.groupsAndPlayers);
        assertEquals(4, new ResponseCreator().newArray(4).length);
        parcel.recycle();
    }
}
