/*
 * Wraps an Android Parcel for ParcelCodec and stores keyed blocks, each laid out as a size int, a
 * key int, then the payload. Writing a block means calling startBlock, writing the payload, and
 * calling patchBlockSize; startBlock also patches the block opened before it. seekToKey reads the
 * headers forward from readOffset up to endPosition. createChild gives a nested codec that shares
 * the parcel and method caches, with a deeper indent.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

public class ParcelWriter extends ParcelCodec {

	public final Parcel parcel;
	public final int startPosition;
	public final int endPosition;
	public final String indent;

	/**
	 * Maps each block key to the parcel offset of that block's size slot.
	 */
	public final SparseIntArray positions = new SparseIntArray();
	/**
	 * A value of -1 means no block is open, so patchBlockSize does nothing.
	 */
	public int currentMarker = -1;
	public int readOffset = 0;
	/**
	 * A value of -1 means no block header has been read yet.
	 */
	public int nextKey = -1;

	@Override
	public void startBlock(int key) {
		patchBlockSize();
		currentMarker = key;
		positions.put(key, parcel.dataPosition());
		parcel.writeInt(0); // Leave room for the size.
		parcel.writeInt(key);
	}

	public ParcelWriter(Parcel parcel) {
		this(parcel, parcel.dataPosition(), parcel.dataSize(), "",
				new ArrayMap<String, Method>(), new ArrayMap<String, Method>(), new ArrayMap<>());
	}

	public ParcelWriter(Parcel parcel, int startPosition, int endPosition, String indent, ArrayMap<String, Method> readCache, ArrayMap<String, Method> writeCache, ArrayMap<String, Class> classCache) {
		super(readCache, writeCache, classCache);
		this.parcel = parcel;
		this.startPosition = startPosition;
		this.endPosition = endPosition;
		this.readOffset = startPosition;
		this.indent = indent;
	}

	@Override
    public ParcelCodec createChild() {
		// The child reads up to the parent's endPosition if the parent has not moved its
		// readOffset, and otherwise up to the parent's current readOffset.
		return new ParcelWriter(parcel, parcel.dataPosition(),
				readOffset == startPosition ? endPosition : readOffset, indent + "  ", readMethods, writeMethods, classCache);
    }

	@Override
    public boolean readBoolean() {
		return parcel.readInt() != 0;
    }

	@Override
    public byte[] readByteArray() {
		int length = parcel.readInt();
		// A length of -1 is what writeByteArray writes for null.
		if (length < 0) return null;
		byte[] bytes = new byte[length];
		parcel.readByteArray(bytes);
		return bytes;
    }

	@Override
    public CharSequence readCharSequence() {
		return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
    }

	@Override
    public boolean seekToKey(int key) {
		// Blocks are stored as [size, key, payload]; skip them until the key is reached or passed.
		while (readOffset < endPosition) {
			int marker = nextKey;
			if (marker == key) return true;
			// Keys are compared as decimal strings, not as numbers. For example, with marker 10
			// and key 9, "10" sorts before "9", so the loop keeps scanning.
			int compare = String.valueOf(marker).compareTo(String.valueOf(key));
    if (compare > 0)
				break;
			parcel.setDataPosition(readOffset);
			int blockSize = parcel.readInt();
			nextKey = parcel.readInt();
			// The block size counts from the size slot, so adding it moves readOffset to the next
			// block's header.
			readOffset += blockSize;
		}
		return nextKey == key;
    }

	@Override
    public int readInt() {
		return parcel.readInt();
    }

	@Override
    public <T extends Parcelable> T readParcelable() {
		return parcel.readParcelable(ParcelWriter.class.getClassLoader());
    }

	@Override
    public String readString() {
		return parcel.readString();
    }

	@Override
    public void writeBoolean(boolean value) {
		int i = value ? 1 : 0;
		parcel.writeInt(i);
    }

	@Override
    public void writeByteArray(byte[] value) {
		if (value != null) {
			parcel.writeInt(value.length);
			parcel.writeByteArray(value);
		} else {
			parcel.writeInt(-1);
		}
    }

	@Override
    public void writeCharSequence(CharSequence value) {
		TextUtils.writeToParcel(value, parcel, /* flags */0);
    }

	@Override
    public void writeInt(int value) {
		parcel.writeInt(value);
    }

	@Override
    public void writeParcelable(Parcelable value) {
		parcel.writeParcelable(value, /* flags */0);
    }

	@Override
    public void writeString(String value) {
		parcel.writeString(value);
    }

	@Override
    public void patchBlockSize() {
		int marker = currentMarker;
		if (marker >= 0) {
			// SparseIntArray.get returns 0 for an absent key.
			int startPosition = positions.get(marker);
			int endPosition = parcel.dataPosition();
			parcel.setDataPosition(startPosition);
			// The size includes the 8 header bytes; for example, a 4-byte payload stores 12.
			parcel.writeInt(endPosition - startPosition);
			parcel.setDataPosition(endPosition);
		}
    }
}
