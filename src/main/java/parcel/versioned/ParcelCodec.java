/*
 * Declares the field-oriented read and write operations a parcel codec provides. When writing,
 * beginField marks a numbered field; when reading, seekField finds one.
 */
package parcel.versioned;

import android.os.Parcelable;

import androidx.versionedparcelable.VersionedParcelable;

/**
 * Consumes and produces typed values from a Parcel
 */
public abstract class ParcelCodec {

    /**
     * Gets the parcelizer class for a parcelable type
     */
    public static Class getParcelizerClass(Class<? extends VersionedParcelable> type) throws ClassNotFoundException {
        // For a type com.example.Foo, this loads com.example.FooParcelizer through the type's own
        // class loader without initializing it.
        return Class.forName(String.format("%s.%sParcelizer",
                type.getPackage().getName(),
                type.getSimpleName()),
                false,
                type.getClassLoader());
    }

    public abstract void beginField(int fieldNumber);

    public abstract boolean seekField(int fieldNumber);

    public abstract byte[] readByteArray();

    public abstract int readInt();

    public abstract <T extends Parcelable> T readParcelable();

    public abstract String readString();

    public abstract void writeByteArray(byte[] value);

    public abstract void writeInt(int value);

    public abstract void writeParcelable(Parcelable value);

    public abstract void writeString(String value);
}
