/*
 * Sorts tips in ascending order of visit count, so the least-seen tip comes first.
 */
package org.garteza.flasher.tooltip;

import java.util.Comparator;

public class TipVisitComparator implements Comparator<ToolTip> {

    @Override
    public int compare(ToolTip object1, ToolTip object2) {
        return object1.getVisits() - object2.getVisits();
    }
}
