/*
 * Describes one picked media item, with its id, name, content uri, size and duration, and lets it
 * travel between Android components as a Parcelable.
 */
package com.dordavel.channel.plugin.android.model.source.photopicker;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class PhotoItem implements Parcelable {
    public static final Creator<PhotoItem> CREATOR = new Creator<PhotoItem>() {
        @Override
        public PhotoItem createFromParcel(Parcel parcel) {
            return new PhotoItem(parcel);
        }

        @Override
        public PhotoItem[] newArray(int i) {
            return new PhotoItem[i];
        }
    };
    private long id;
    private String name;
    private Uri uri;
    private long size;
    private long duration;

    public PhotoItem(Parcel parcel) {
        // Fields are read in the same order writeToParcel writes them: id, name, uri, size,
        // duration. Changing one order without the other misreads every field after the change.
        this.id = parcel.readLong();
        this.name = parcel.readString();
        this.uri = parcel.readParcelable(Uri.class.getClassLoader());
        this.size = parcel.readLong();
        this.duration = parcel.readLong();
    }

    public PhotoItem(long id, String name, Uri uri, long size, long duration) {
        this.id = id;
        this.name = name;
        this.uri = uri;
        this.size = size;
        this.duration = duration;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Uri getUri() {
        return uri;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeString(name);
        parcel.writeParcelable(uri, i);
        parcel.writeLong(size);
        parcel.writeLong(duration);
    }

    @Override
    public boolean equals(Object obj) {
        // Two items are equal when their ids match, whatever their other fields.
        return obj instanceof PhotoItem && ((PhotoItem) obj).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves; for id 2^32 + 2, the
        // high half 1 XOR the low half 2 gives 3.
        return (int) (id ^ (id >>> 32));
    }
}
