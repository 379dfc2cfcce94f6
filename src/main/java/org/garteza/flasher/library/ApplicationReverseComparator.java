/*
 * Wraps another Application comparator and reverses its order by swapping the two arguments before
 * delegating.
 */
package org.garteza.flasher.library;

import java.util.Comparator;

public class ApplicationReverseComparator implements Comparator<Application> {

	private Comparator<Application> comparator;

	public ApplicationReverseComparator(Comparator<Application> comparator) {
		this.comparator = comparator;
	}
	
	@Override
	public int compare(Application flash1, Application flash2) {
		
		return comparator.compare(flash2, flash1);
	}
}
