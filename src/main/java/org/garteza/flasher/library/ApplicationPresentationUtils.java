/*
 * Turns an application's local file into display text for its size, or into a string resource id
 * saying why no size can be shown.
 */
package org.garteza.flasher.library;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

import org.garteza.flasher.R;

public class ApplicationPresentationUtils {

	/**
	 * Returns either a formatted String or an Integer from R.string, so callers must check the
	 * type before using it.
	 */
	public static Object getSizeText(Application flash) {
		
		Object result;
		
		Uri fileUri = flash.getLocalFileUri();
		
		if (fileUri != null) {

			String state = Environment.getExternalStorageState();

			if (!state.equals(Environment.MEDIA_MOUNTED) &&
					!state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
				result = R.string.sd_card_not_accessible;
			}
			else {
				File localFile = new File(fileUri.getPath());
				
				if (localFile.exists()) {
					
					Long fileSize = localFile.length();
					result = formatSizeText(fileSize);
				}
				else {
					
					result = R.string.file_not_found;
				}
			}
		}
		else {
			
			result = R.string.file_not_downloaded;
		}
		
		return result;
	}

	/**
	 * Thresholds are 1000 but divisors are 1024: 1500 bytes becomes 1.46484375 and prints as
	 * 1.46kB, while 999 stays 999B. Separators follow the default locale.
	 */
	protected static String formatSizeText(Long fileSize) {
		
		DecimalFormat formatter = (DecimalFormat) DecimalFormat.getNumberInstance();
		String pattern = "####.##B";
		double size = fileSize.doubleValue();
		
		if (size >= 1000) {
			
			size = size / 1024;
			pattern = "####.##kB";
		}
		
		if (size >= 1000) {
			
			size = size / 1024;
			pattern = "####.##MB";
		}
		
		formatter.applyPattern(pattern);
		
		return formatter.format(size);
	}
}
