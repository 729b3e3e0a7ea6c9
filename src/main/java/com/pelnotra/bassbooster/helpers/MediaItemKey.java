/*
 * A parcelable key for a media item, made of two ids, an id type and a position. Value equality
 * covers all four fields, so it works as a map or set key. writeToParcel writes the parcel layout,
 * and the Parcel constructor reads it back in the same order; CREATOR calls that constructor.
 */
package com.pelnotra.bassbooster.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnotra.bassbooster.utils.IpodUtils;

public class MediaItemKey implements Parcelable {
    public long primaryId;
    public long secondaryId;
    public IpodUtils.IdType idType;
    public int position;

    public MediaItemKey(long primaryId, long secondaryId, IpodUtils.IdType idType, int position) {
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
        this.idType = idType;
        this.position = position;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof MediaItemKey) {
            MediaItemKey key = (MediaItemKey) object;
            if (null != key) {
                return primaryId == key.primaryId && secondaryId == key.secondaryId && idType == key.idType && position == key.position;
            } else {
                return super.equals(object);
            }

        } else {
            return super.equals(object);
        }
    }

    @Override
    public int hashCode() {
        // Folds each long into an int by XOR of its high and low halves, then combines fields with
        // factor 31. Example: primaryId (1L << 32) | 5 folds to 5 ^ 1 = 4. A null idType adds 0.
        int result = (int) (primaryId ^ (primaryId >>> 32));
        result = 31 * result + (int) (secondaryId ^ (secondaryId >>> 32));
        result = 31 * result + (idType != null ? idType.hashCode() : 0);
        result = 31 * result + position;
        return result;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.primaryId);
        dest.writeLong(this.secondaryId);
        // The type is written as its numeric id, so idType must be non-null here, and getTypeById
        // must map that id back when reading.
        dest.writeInt(this.idType.mId);
        dest.writeInt(this.position);

    }

    /**
     * The read order must match writeToParcel exactly: two longs, then the type id, then position.
     */
    public MediaItemKey(Parcel in) {
        this.primaryId = in.readLong();
        this.secondaryId = in.readLong();
        int readInt = in.readInt();
        this.idType = IpodUtils.IdType.getTypeById(readInt);
        this.position = in.readInt();
    }

    public static final Parcelable.Creator<MediaItemKey> CREATOR = new Parcelable.Creator<MediaItemKey>() {
        @Override
        public MediaItemKey createFromParcel(Parcel in) {
            return new MediaItemKey(in);
        }

        @Override
        public MediaItemKey[] newArray(int size) {
            return new MediaItemKey[size];
        }
    };
}
