/*
 * Models one application file: where it is fetched from, the page it came from, its local copy, a
 * title, an optional database id, a favorite flag, a creation time and an EmbeddingConfig of
 * display settings. Identity rests only on the id, so equals and hashCode agree for persisted
 * items and treat all unsaved ones (null id) as equal. Local-file queries hit the file system on
 * each call, so their results follow downloads and deletions. The object crosses Android
 * components as a Parcelable, and writeToParcel and readFromParcel must keep the same field order.
 */
package org.garteza.flasher.library;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

import java.io.File;

public class Application implements Parcelable {
	
	private Uri remoteFileUri;
	private Uri localFileUri;
	private Uri originPageUri;
	private String title;
	private Long id;
	private boolean favorite;
	/**
	 * Starts non-null so callers can set parameters on a new application without creating a config
	 * first.
	 */
	private EmbeddingConfig embeddingConfig = new EmbeddingConfig();
	private Time created;

	public Application() {}

	public Application(Uri remoteFileUri, Uri originPageUri) {
		
		setRemoteFileUri(remoteFileUri);
		setOriginPageUri(originPageUri);
	}

	public Application(Parcel in) {
		
		readFromParcel(in);
	}

	/**
	 * Maps a nullable integer flag to a boolean: only 1 gives true, while null or any other value
	 * gives false.
	 */
	protected boolean getBoolean(Integer bint) {
		
		return bint != null && bint.intValue() == 1;
	}

	public Uri getLocalFileUri() {
		
		return localFileUri;
	}
	public void setLocalFileUri(Uri localFileUri) {
		
		this.localFileUri = localFileUri;
	}
	public Uri getRemoteFileUri() {
		
		return remoteFileUri;
	}
	public void setRemoteFileUri(Uri remoteFileUri) {
		
		this.remoteFileUri = remoteFileUri;
	}
	public Uri getOriginPageUri() {
		
		return originPageUri;
	}
	public void setOriginPageUri(Uri originPageUri) {
		
		this.originPageUri = originPageUri;
	}
	public String getTitle() {
		
		return title;
	}
	public void setTitle(String title) {
		
		this.title = title;
	}
	public void setId(Long id) {
		
		this.id = id;
	}
	public Long getId() {
		
		return id;
	}
	public boolean isFavorite() {
		
		return favorite;
	}
	public void setFavorite(boolean favorite) {
		
		this.favorite = favorite;
	}
	public EmbeddingConfig getEmbeddingConfig() {
		
		return embeddingConfig;
	}
	/**
	 * An application counts as persisted once it has an id; readFromParcel leaves the id null for
	 * any non-positive stored value.
	 */
	public boolean isPersistent() {
		
		return getId() != null;
	}
	/**
	 * Returns the local file's length in bytes, or 0 when there is no local uri, external storage
	 * is neither mounted nor mounted read-only, or the file is missing; the result is never null,
	 * which the size comparator relies on.
	 */
	public Long getSize() {
		
		Long fileSize = 0L;
		
		if (localFileUri != null) {
			
			String state = Environment.getExternalStorageState();

			if (state.equals(Environment.MEDIA_MOUNTED) ||
					state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
				
				File localFile = new File(localFileUri.getPath());
				
				if (localFile.exists()) {
					
					fileSize = localFile.length();
				}
			}
		}
		
		return fileSize;
	}
	/**
	 * Is this '<code>application</code>' offline available?.<br>
	 * The definition of being 'offline available' is to have its file in<br>
	 * the local storage, that is if the <code>localFileUri</code> is != null<br>
	 * and the file really exists.
	 * 
	 * @return '<code>true</code>' if this '<code>application</code>' is off-line available, otherwise '<code>false</code>'. 
	 */
	public boolean isOffline() {
		
		// Unlike getSize, this skips the external storage state check and only asks the file
		// system whether the path exists.
		return getLocalFileUri() != null &&
				new File(getLocalFileUri().getPath()).exists();
	}
	
	public Time getCreated() {
		
		return created;
	}
	
	public void setCreated(Time created) {
		
		this.created = created;
	}

	@Override
	public String toString() {
		
		StringBuffer sb = new StringBuffer();
		sb.append("Application [").append(getId()).append("] <").append(getTitle()).append(">\n");
		sb.append("\tLocal file> ").append(getLocalFileUri()).append("\n");
		sb.append("\tRemote file> ").append(getRemoteFileUri()).append("\n");
		sb.append("\tOrigin page> ").append(getOriginPageUri()).append("\n");
		sb.append("\tFavorite> ").append(isFavorite()).append("\n");
		sb.append("\tCreated> ").append(created != null ? created.format2445() : "unknown").append("\n");
		
		return sb.toString();
	}

	@Override
	public int hashCode() {
		
		final int prime = 31;
		int result = 1;
		// Hashes only the id, to match equals.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Application other = (Application) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public int describeContents() {
		
		// No file descriptors travel with an application.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// -1 marks a missing id or creation time; readFromParcel treats any value at or below 0 as
		// absent.
		dest.writeLong(id != null ? id.longValue() : -1);
		dest.writeString(title);
		// Written as a one-element array, so readFromParcel must read back an array of exactly
		// that length.
		dest.writeBooleanArray(new boolean[]{ favorite });
		dest.writeParcelable(localFileUri, flags);
		dest.writeParcelable(remoteFileUri, flags);
		dest.writeParcelable(originPageUri, flags);
		dest.writeParcelable(embeddingConfig, flags);
		dest.writeLong(created != null ? created.toMillis(true) : -1);
	}

	private void readFromParcel(Parcel in) {
		
		// Reads fields in exactly the order writeToParcel wrote them; reordering either method
		// shifts every later field.
		long theId = in.readLong();
		
		if (theId > 0) {
			
			id = theId;
		}
		
		title = in.readString();
		
		boolean[] bools = new boolean[1];
		in.readBooleanArray(bools);
		favorite = bools[0];
		
		localFileUri = in.readParcelable(getClass().getClassLoader());
		remoteFileUri = in.readParcelable(getClass().getClassLoader());
		originPageUri = in.readParcelable(getClass().getClassLoader());
		embeddingConfig = in.readParcelable(getClass().getClassLoader());
		
		long theCreated = in.readLong();
		
		if (theCreated > 0) {
			// Milliseconds from toMillis(true) are turned back into a Time; a stored -1 or 0
			// leaves created null, which toString prints as unknown.
			created = new Time();
			created.set(theCreated);
		}
	}

	public static final Parcelable.Creator<Application> CREATOR = new Parcelable.Creator<Application>() {
		public Application createFromParcel(Parcel in) {
			return new Application(in);
		}

		public Application[] newArray(int size) {
			return new Application[size];
		}
	};
}
