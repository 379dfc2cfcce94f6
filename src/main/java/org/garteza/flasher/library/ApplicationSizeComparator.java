/*
 * Orders applications by local file size in bytes, with absent or unreachable files counting as 0.
 */
package org.garteza.flasher.library;

import java.util.Comparator;

public class ApplicationSizeComparator implements Comparator<Application> {

	@Override
	public int compare(Application flash1, Application flash2) {
		
		return flash1.getSize().compareTo(flash2.getSize());
	}
}
