/*
 * Robolectric tests of shared app helpers: a versioned parcel written and re-read by field number,
 * colors and drawables loaded from resources, the SharedState singleton, and IterableHashMap's
 * equality, printing and iterator registration. Each test builds its own objects, except
 * SharedState, which hands back one instance on every call. The small classes at the end give
 * ParcelCodec one type that has a matching Parcelizer class and one that has none.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;

import androidx.versionedparcelable.VersionedParcelable;

import com.sparkitcs.debit.R;

import java.util.Iterator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.ColorResources;
import app.state.SharedState;
import parcel.versioned.ParcelCodec;
import parcel.versioned.ParcelImpl;
import util.map.IterableHashMap;

@RunWith(RobolectricTestRunner.class)
public class AppLibraryTest {

    @Test
    public void parcelFieldsAreFoundAgainBySeekField() throws Exception {
        Parcel parcel = Parcel.obtain();
        ParcelImpl writer = new ParcelImpl(parcel);
        // Field 1 holds the nested writer's content, so field 7 lives inside it rather than at the
        // top level.
        writer.beginField(1);
        ParcelImpl nestedWriter = writer.createSubWriter();
        nestedWriter.beginField(7);
        nestedWriter.writeString("nested");
        // Ends the nested field 7 before the outer writer starts field 2.
        nestedWriter.closeField();
        writer.beginField(2);
        writer.writeByteArray(new byte[]{0x12, 0x34});
        writer.beginField(3);
        writer.writeByteArray(null);
        // Field 3 holds both a null array and an int, read back in the same order below.
        writer.writeInt(1250);
        writer.closeField();

        // Rewinds so the reader starts at the first field written.
        parcel.setDataPosition(0);
        ParcelImpl reader = new ParcelImpl(parcel);
        assertTrue(reader.seekField(1));
        // A sub-reader over field 1's content, the counterpart of createSubWriter on the writing
        // side.
        ParcelImpl nested = reader.createSubWriter();
        assertTrue(nested.seekField(7));
        assertEquals("nested", nested.readString());
        // The nested reader sees only fields inside field 1, so the outer field 2 is not found.
        assertFalse(nested.seekField(2));
        assertTrue(reader.seekField(3));
        // A null array round-trips as null rather than as an empty array.
        assertNull(reader.readByteArray());
        assertEquals(1250, reader.readInt());
        assertFalse(reader.seekField(9));

        // A fresh reader over the whole data, offset 0 to dataSize, finds field 2 even though the
        // first reader has already passed it.
        ParcelImpl again = new ParcelImpl(parcel, 0, parcel.dataSize(), "");
        assertTrue(again.seekField(2));
        assertArrayEquals(new byte[]{0x12, 0x34}, again.readByteArray());
        parcel.recycle();

        // The lookup pairs Receipt with ReceiptParcelizer by name, and Unknown, which has no
        // UnknownParcelizer, throws ClassNotFoundException.
        assertSame(ReceiptParcelizer.class, ParcelCodec.getParcelizerClass(Receipt.class));
        assertThrows(ClassNotFoundException.class, () -> ParcelCodec.getParcelizerClass(Unknown.class));
    }

    @Test
    public void colorsAndDrawablesLoadFromResources() {
        Context context = RuntimeEnvironment.getApplication();

        ColorStateList text = ColorResources.loadColorStateList(context, R.color.abc_primary_text_material_light);

        assertTrue(text.isStateful());
        // A negative state_enabled means disabled, and the disabled color must differ from the
        // default color.
        assertNotEquals(text.getDefaultColor(), text.getColorForState(new int[]{-android.R.attr.state_enabled}, 0));
        assertTrue(ColorResources.loadDrawable(context, R.drawable.border_frame) instanceof GradientDrawable);
    }

    @Test
    public void sharedStateIsOneInstanceWithItsStore() {
        SharedState state = SharedState.getInstance();

        assertSame(state, SharedState.getInstance());
        assertTrue(state.store != null);
    }

    @Test
    public void iterableMapComparesPrintsAndRegistersIterators() {
        IterableHashMap<String, Integer> map = new IterableHashMap<>();
        IterableHashMap<String, Integer> other = new IterableHashMap<>();

        Iterator<?> iterator = map.iterator();
        // Calling iterator() registers the iterator in the map's iterators table.
        assertTrue(map.iterators.containsKey(iterator));
        assertEquals("[]", map.toString());
        assertEquals(0, map.hashCode());
        assertTrue(map.equals(other) && map.equals(map));
        // equals compares the size field, so setting it on one map makes two otherwise empty maps
        // unequal.
        other.size = 1;
        assertFalse(map.equals(other));
        assertFalse(map.equals("[]"));
    }
}

/**
 * VersionedParcelable whose companion ReceiptParcelizer exists, for the codec lookup.
 */
class Receipt implements VersionedParcelable {
}

class ReceiptParcelizer {
}

/**
 * VersionedParcelable with no Parcelizer class, so the lookup throws.
 */
class Unknown implements VersionedParcelable {
}
