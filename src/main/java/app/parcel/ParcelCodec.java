/*
 * Declares a codec that works in keyed blocks. Writing opens a block under an int key and adds
 * typed values to it. Reading seeks forward to a key and takes the values back in the order they
 * were written, and a child codec handles the blocks nested inside the current one.
 */
package app.parcel;

import android.os.Parcelable;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * Base of the keyed-block Parcel codecs. The three caches are shared with every child codec.
 */
public abstract class ParcelCodec {

	public final ArrayMap<String, Method> readMethods;
	public final ArrayMap<String, Method> writeMethods;
	public final ArrayMap<String, Class> classCache;

	/**
	 * The maps are stored as given, not copied, so every codec built from the same maps shares
	 * their entries.
	 */
	public ParcelCodec(ArrayMap<String, Method> readCache, ArrayMap<String, Method> writeCache, ArrayMap<String, Class> classCache) {
		this.readMethods = readCache;
		this.writeMethods = writeCache;
		this.classCache = classCache;
	}

	public abstract void startBlock(int key);

	public abstract ParcelCodec createChild();

	public abstract boolean readBoolean();

	public abstract byte[] readByteArray();

	public abstract CharSequence readCharSequence();

	public abstract boolean seekToKey(int key);

	public abstract int readInt();

	public abstract <T extends Parcelable> T readParcelable();

	public abstract String readString();

	public abstract void writeBoolean(boolean value);

	public abstract void writeByteArray(byte[] value);

	public abstract void writeCharSequence(CharSequence value);

	public abstract void writeInt(int value);

	public abstract void writeParcelable(Parcelable value);

	public abstract void writeString(String value);

	public abstract void patchBlockSize();
}
