/*
 * Holds one key and value pair with an optional database id, and carries it between Android
 * components as a Parcelable. A null id means the pair has not been stored yet, which isPersistent
 * reports. The Parcel constructor must read the fields in the same order that writeToParcel writes
 * them.
 */
package org.garteza.flasher.library;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One key and value of an application's EmbeddingConfig, stored as a row of embedding_config.
 */
public class EmbeddingConfigParam implements Parcelable {

	private Long id;
	private String key;
	private String value;

	public EmbeddingConfigParam() {}

	public EmbeddingConfigParam(String key, String value) {
		
		setKey(key);
		setValue(value);
	}

	public EmbeddingConfigParam(Parcel in) {
		
		long theId = in.readLong();
		
		// -1 marks a missing id, as in Application.
		if (theId > 0) {
			
			// Only a positive value sets the id, so both 0 and -1 come back as null, and
			// isPersistent then reports false.
			id = theId;
		}
		
		// Parcel reads are positional, so this order must match writeToParcel (id, then key, then
		// value). Changing one side alone would shift every field after it.
		key = in.readString();
		value = in.readString();
	}

	public Long getId() {
		
		return id;
	}
	public void setId(Long id) {
		
		this.id = id;
	}
	public String getKey() {
		
		return key;
	}
	public void setKey(String key) {
		
		this.key = key;
	}
	public String getValue() {
		
		return value;
	}
	public void setValue(String value) {
		
		this.value = value;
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
		
		dest.writeLong(id != null ? id.longValue() : -1);
		dest.writeString(key);
		dest.writeString(value);
	}

	public static final Parcelable.Creator<EmbeddingConfigParam> CREATOR = new Parcelable.Creator<EmbeddingConfigParam>() {
		public EmbeddingConfigParam createFromParcel(Parcel in) {
			return new EmbeddingConfigParam(in);
		}

		public EmbeddingConfigParam[] newArray(int size) {
			return new EmbeddingConfigParam[size];
		}
	};
}
