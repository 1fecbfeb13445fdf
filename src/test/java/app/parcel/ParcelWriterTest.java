/*
 * Writes keyed blocks into one Parcel, rewinds it, and reads them back through a second
 * ParcelWriter, so one class serves both ways. The cases pin three rules: seekToKey only moves
 * forward, a child sees just the blocks nested in the current one, and a key may follow a larger
 * one.
 */
package app.parcel;

import static org.junit.Assert.*;

import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelWriterTest {
    private static ParcelWriter reader(Parcel p) {
        // Writing leaves the position at the end, so reading must start from zero.
        p.setDataPosition(0);
        return new ParcelWriter(p);
    }

    @Test
    public void blocksAreFoundByKeyAndReadBack() {
        Parcel p = Parcel.obtain();
        ParcelWriter w = new ParcelWriter(p);
        w.startBlock(1); w.writeInt(42); w.writeString("s");
        w.startBlock(2); w.writeBoolean(true); w.writeByteArray(new byte[] {1, 2, 3});
        // Written between blocks 2 and 4, the child nests inside block 2.
        ParcelCodec child = w.createChild();
        child.startBlock(3); child.writeString("inner"); child.patchBlockSize();
        // A null array written here comes back as null, not as an empty array.
        w.startBlock(4); w.writeByteArray(null); w.writeInt(9);
        w.patchBlockSize();

        ParcelWriter r = reader(p);
        assertTrue(r.seekToKey(1));
        assertEquals(42, r.readInt());
        assertEquals("s", r.readString());
        assertTrue(r.seekToKey(2));
        assertTrue(r.readBoolean());
        assertArrayEquals(new byte[] {1, 2, 3}, r.readByteArray());
        ParcelCodec in = r.createChild();
        assertTrue(in.seekToKey(3));
        assertEquals("inner", in.readString());
        assertFalse(in.seekToKey(4)); // the child stops at the end of block 2
        assertFalse(r.seekToKey(3)); // 3 exists only nested
        assertTrue(r.seekToKey(4));
        assertNull(r.readByteArray());
        assertEquals(9, r.readInt());
        p.recycle();
    }

    @Test
    public void keysCompareAsDecimalText() {
        Parcel p = Parcel.obtain();
        ParcelWriter w = new ParcelWriter(p);
        w.startBlock(10); w.writeInt(10);
        // 9 after 10 shows blocks are found in written order, not numeric order.
        w.startBlock(9); w.writeInt(9);
        w.patchBlockSize();

        ParcelWriter r = reader(p);
        assertTrue(r.seekToKey(10));
        assertEquals(10, r.readInt());
        assertTrue(r.seekToKey(9));
        assertEquals(9, r.readInt());
        assertFalse(r.seekToKey(10)); // already passed
        p.recycle();
    }
}
