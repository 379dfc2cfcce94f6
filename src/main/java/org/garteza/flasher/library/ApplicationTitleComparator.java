package org.garteza.flasher.library;

import java.util.Comparator;

public class ApplicationTitleComparator implements Comparator<Application> {

	@Override
	public int compare(Application Application1, Application Application2) {
	
		// Both titles must be non-null. The ordering is case-sensitive, by UTF-16 code unit.
		return Application1.getTitle().compareTo(Application2.getTitle());
	}
}
