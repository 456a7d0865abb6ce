/*
 * Stores values in a Parcel as numbered fields, each preceded by a two-int header holding the
 * field's size in bytes and its number. Writers call beginField before each field, which patches
 * the previous field's size, and must call closeField after the last one. Readers call seekField,
 * then read the values in the order they were written.
 */
package parcel.versioned;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

/**
 * Consumes and Provides typed values from a Parcel.
 */
public final class ParcelImpl extends ParcelCodec {

    public final int offset;
    public final int end;
    public final Parcel parcel;
    public final String prefix;
    /**
     * Read cursor for seekField. It only moves forward, so a field behind it cannot be found
     * again.
     */
    public int position;
    public final SparseIntArray fieldOffsets = new SparseIntArray();
    public int currentField = -1;

    public ParcelImpl(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "");
    }

    public ParcelImpl(Parcel parcel, int start, int end, String prefix) {
        this.parcel = parcel;
        this.offset = start;
        this.end = end;
        this.position = start;
        this.prefix = prefix;
    }

    @Override
    public final byte[] readByteArray() {
        // A length of -1, written for a null array, gives back null; Parcel.readByteArray then
        // reads its own length prefix, so the length appears twice in the data.
        final int length = this.readInt();
        if (length < 0) {
            return null;
        }
        byte[] array = new byte[length];
        parcel.readByteArray(array);
        return array;
    }

    @Override
    public final int readInt() {
        return parcel.readInt();
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T extends Parcelable> T readParcelable() {
        return parcel.readParcelable(ParcelImpl.class.getClassLoader());
    }

    @Override
    public final String readString() {
        return parcel.readString();
    }

    @Override
    public final void beginField(int fieldNumber) {
        closeField();
        currentField = fieldNumber;
        fieldOffsets.put(fieldNumber, parcel.dataPosition());
        // The zero is a placeholder that closeField later overwrites with the real size.
        writeInt(0); // the field size
        writeInt(fieldNumber); // the field number
    }

    @Override
    public final boolean seekField(int fieldNumber) {
        int fieldPosition = -1;

        // Each stored size must be positive for position to advance. A size counts from the start
        // of its header, so adding it jumps to the next header; on a match the parcel is left just
        // past the header, at the field's first value.
        while (position < end) {
            parcel.setDataPosition(position);
            int size = parcel.readInt();
            int field = parcel.readInt();
            position += size;
            if (field == fieldNumber) {
                fieldPosition = parcel.dataPosition();
                break;
            }
        }

        if (fieldPosition == -1) {
            return false;
        }

        parcel.setDataPosition(fieldPosition);
        return true;
    }


    @Override
    public final void writeByteArray(byte[] value) {
        if (value != null) {
            parcel.writeInt(value.length);
            parcel.writeByteArray(value);
        } else {
            parcel.writeInt(-1);
        }
    }

    @Override
    public final void writeInt(int value) {
        parcel.writeInt(value);
    }

    @Override
    public final void writeParcelable(Parcelable value) {
        parcel.writeParcelable(value, 0);
    }

    @Override
    public final void writeString(String value) {
        parcel.writeString(value);
    }

    /**
     * Trailing bit that writes a header value for the current field, setting its size.
     */
    public final void closeField() {
        if (currentField >= 0) {
            int fieldPosition = fieldOffsets.get(currentField);
            int currentPosition = parcel.dataPosition();
            parcel.setDataPosition(fieldPosition);
            // For example, a field whose header starts at 100 and holds one int ends at 112, so
            // its size is 12.
            parcel.writeInt(currentPosition - fieldPosition);
            parcel.setDataPosition(currentPosition);
        }
    }

    /**
     * Allows an exhausted parcel to feed 2nd+ level elements, starting where it left off
     */
    public final ParcelImpl createSubWriter() {
        // The child's end is this.end while no seekField has moved position, and otherwise the
        // position where the seek stopped.
        return new ParcelImpl(
                parcel,
                parcel.dataPosition(),
                this.position == this.offset ? this.end : this.position,
                prefix + "  ");
    }
}
