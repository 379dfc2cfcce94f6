/*
 * Holds named string display parameters for an embedded application, one EmbeddingConfigParam per
 * key in a map, so setting a key twice replaces its value rather than adding a second one. Typed
 * accessors for width, height and three boolean flags read and write through that same map. The
 * boolean getters supply a default when a key was never set. The map travels through a Parcel as
 * an array of params and is rebuilt by key on the way back.
 */
package org.garteza.flasher.library;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class EmbeddingConfig implements Parcelable {
	
	/**
	 * Keyed by each param's own key; getParams exposes the map's live values view, in no fixed
	 * order.
	 */
	private Map<String, EmbeddingConfigParam> params = new HashMap<String, EmbeddingConfigParam>();
	
	public static final String KEY_HEIGHT = "height";
	public static final String KEY_WIDTH = "width";
	public static final String KEY_ALLOWFULLSCREEN = "allowFullScreen";
	public static final String KEY_FULLSCREENONSELECTION = "fullScreenOnSelection";
	public static final String KEY_MENU = "menu";
	
	public EmbeddingConfig() {}

	public EmbeddingConfig(Parcel in) {
		
		readFromParcel(in);
	}
	
	public void addParam(EmbeddingConfigParam param) {
		
		params.put(param.getKey(), param);
	}
	
	public Collection<EmbeddingConfigParam> getParams() {
		
		return params.values();
	}
	
	public String getParamValue(String key) {
		
		String result = null;
		
		EmbeddingConfigParam param = params.get(key);
		
		if (param != null) {
			
			result = param.getValue();
		}
		
		return result;
	}
	
	/**
	 * Creates the param when the key is absent, then sets the value in either case.
	 */
	public void setParamValue(String key, String value) {
		
		EmbeddingConfigParam param = params.get(key);
		
		if (param == null) {
			
			param = new EmbeddingConfigParam(key, value);
			params.put(key, param);
		}
		
		param.setValue(value);
	}
	
	// config params with defaults
	
	public String getWidth() {
		
		return getParamValue(KEY_WIDTH);
	}
		
	public void setWidth(String width) {
		
		setParamValue(KEY_WIDTH, width);
	}
	
	public String getHeight() {
		
		return getParamValue(KEY_HEIGHT);
	}
		
	public void setHeight(String height) {
		
		setParamValue(KEY_HEIGHT, height);
	}
	
	/**
	 * An unset key defaults to true; a stored value gives true only for the text true in any
	 * letter case, so any other text reads as false.
	 */
	public Boolean isAllowFullScreen() {
		
		Boolean result;
		
		String value = getParamValue(KEY_ALLOWFULLSCREEN);
		
		if (value != null) {
			
			result = Boolean.valueOf(value);
		}
		else {
			
			result = Boolean.valueOf(true);
		}
		
		return result;
	}
			
	public void setAllowFullScreen(Boolean allowFullScreen) {
		
		setParamValue(KEY_ALLOWFULLSCREEN, Boolean.toString(allowFullScreen));
	}

	public Boolean isFullScreenOnSelection() {
		
		Boolean result;
		
		String value = getParamValue(KEY_FULLSCREENONSELECTION);
		
		if (value != null) {
			
			result = Boolean.valueOf(value);
		}
		else {
			
			result = Boolean.valueOf(true);
		}
		
		return result;
	}
	
	public void setFullScreenOnSelection(Boolean fullscreenOnSelection) {
		
		setParamValue(KEY_FULLSCREENONSELECTION, Boolean.toString(fullscreenOnSelection));
	}

	/**
	 * Unlike the other two flags, an unset menu defaults to false.
	 */
	public Boolean isMenu() {
		
		Boolean result;
		
		String value = getParamValue(KEY_MENU);
		
		if (value != null) {
			
			result = Boolean.valueOf(value);
		}
		else {
			
			result = Boolean.valueOf(false);
		}
		
		return result;
	}

	public void setMenu(Boolean menu) {
		
		setParamValue(KEY_MENU, Boolean.toString(menu));
	}

	@Override
	public int hashCode() {
		
		final int prime = 31;
		int result = 1;
		// Hash and equality follow the map, so two configs match when every key maps to an equal
		// EmbeddingConfigParam.
		result = prime * result + ((params == null) ? 0 : params.hashCode());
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
		EmbeddingConfig other = (EmbeddingConfig) obj;
		if (params == null) {
			if (other.params != null)
				return false;
		} else if (!params.equals(other.params))
			return false;
		return true;
	}
	
	@Override
	public int describeContents() {
		
		// No file descriptors travel with a config.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// HashMap iteration order decides the array order; readFromParcel does not depend on it,
		// because it re-keys each param.
		dest.writeParcelableArray(params.values().toArray(new EmbeddingConfigParam[0]), flags);
	}

	private void readFromParcel(Parcel in) {
		
		Parcelable[] ps = in.readParcelableArray(getClass().getClassLoader());
		
		// If a key appears twice, the later param replaces the earlier one.
		for (Parcelable p : ps) {
			
			params.put(((EmbeddingConfigParam)p).getKey(), (EmbeddingConfigParam)p);
		}
	}

	public static final Parcelable.Creator<EmbeddingConfig> CREATOR = new Parcelable.Creator<EmbeddingConfig>() {
		public EmbeddingConfig createFromParcel(Parcel in) {
			return new EmbeddingConfig(in);
		}
	
		public EmbeddingConfig[] newArray(int size) {
			return new EmbeddingConfig[size];
		}
	};
}
