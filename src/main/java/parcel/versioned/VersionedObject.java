package parcel.versioned;

/**
 * A type whose fields ParcelCodec writes and reads through its "Parcelizer" class.
 */
public interface VersionedObject {
}
