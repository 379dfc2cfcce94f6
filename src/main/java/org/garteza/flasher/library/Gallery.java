/*
 * Holds a named page address with an optional database id, a type string and a favourite flag, and
 * rebuilds itself from a Parcel through readFromParcel. writeToParcel and readFromParcel must
 * handle the fields in the same order, because Parcel reads are positional. A null id travels as
 * -1 and comes back as null, so isPersistent is false again after the trip.
 */
package org.garteza.flasher.library;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bookmarked page that lists Flash games, passed between components as a Parcelable. It keeps
 * Object's equals and hashCode, so unsaved galleries stay apart in a set.
 */
public class Gallery implements Parcelable {

	private Long id;
	private String name;
	private Uri uri;
	private String type;
	private boolean favorite;

	public Gallery() {}

	public Gallery(String name, Uri uri) {
		
		setName(name);
		setUri(uri);
	}

	public Gallery(Parcel in) {
		
		readFromParcel(in);
	}

	public Long getId() {
		
		return id;
	}
	public void setId(Long id) {
		
		this.id = id;
	}
	public String getName() {
		
		return name;
	}
	public void setName(String name) {
		
		this.name = name;
	}
	public Uri getUri() {
		
		return uri;
	}
	public void setUri(Uri uri) {
		
		this.uri = uri;
	}
	public void setType(String type) {
		
		this.type = type;
	}
	public boolean isFavorite() {
		
		return favorite;
	}
	public void setFavorite(boolean favorite) {
		
		this.favorite = favorite;
	}
	public boolean isPersistent() {
		
		return getId() != null;
	}

	@Override
	public int describeContents() {
		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// A missing id is written as -1, as Application does.
		dest.writeLong(id != null ? id.longValue() : -1);
		dest.writeString(name);
		dest.writeParcelable(uri, flags);
		dest.writeString(type);
		dest.writeInt(favorite ? 1 : 0);
	}

	private void readFromParcel(Parcel in) {
		
		long theId = in.readLong();
		
		if (theId > 0) {
			
			id = theId;
		}
		
		name = in.readString();
		// writeParcelable stores the Uri's class name with its data, so reading it back needs a
		// class loader; this class's own loader is passed.
		uri = in.readParcelable(getClass().getClassLoader());
		type = in.readString();
		// The flag travels as an int, and only 1 reads back as true.
		favorite = in.readInt() == 1;
	}

	public static final Parcelable.Creator<Gallery> CREATOR = new Parcelable.Creator<Gallery>() {
		public Gallery createFromParcel(Parcel in) {
			return new Gallery(in);
		}

		public Gallery[] newArray(int size) {
			return new Gallery[size];
		}
	};
}
