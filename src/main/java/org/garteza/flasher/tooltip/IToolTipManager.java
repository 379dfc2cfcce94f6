/*
 * Contract for storing, ordering and launching tips that are grouped by screen id.
 */
package org.garteza.flasher.tooltip;

import java.util.List;

public interface IToolTipManager {

    void showTip(String screenId);

    List<ToolTip> getTips(String screenId, boolean onlyActive);

    void updateTip(ToolTip toolTip);

    void disableTip(String screenId);
}
