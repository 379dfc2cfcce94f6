/*
 * Orders applications by title in case-sensitive natural String order.
 */
package org.garteza.flasher.library;

import java.util.Comparator;

public class ApplicationTitleComparator implements Comparator<Application> {

	@Override
	public int compare(Application flash1, Application flash2) {
	
		return flash1.getTitle().compareTo(flash2.getTitle());
	}
}
