/*
 * Gives the tip contract a SQLite repository and orders the results. showTip only checks whether
 * active tips exist for a screen, then launches ShowToolTip with the screen id. The activity
 * queries this manager again, through its own instance, to get the actual list.
 */
package org.garteza.flasher.tooltip;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.List;

import org.garteza.flasher.repos.SQLiteFlasherApplicationsRepo;
import org.garteza.flasher.tooltip.activity.ShowToolTip;

public class ToolTipManager implements IToolTipManager {

    private final Context context;
    private SQLiteFlasherApplicationsRepo appsRepo;

    public ToolTipManager(Context context) {
        this.context = context;
        appsRepo = new SQLiteFlasherApplicationsRepo(context);
    }

    @Override
    public void showTip(String screenId) {
        // The list is used only as an existence check; nothing is launched for a screen with no
        // active tips.
        List<ToolTip> activeTips = getTips(screenId, true);
        if (!activeTips.isEmpty()) {
            Intent intent = new Intent(context, ShowToolTip.class);
            intent.setType("text/plain");
            // The screen id goes in EXTRA_TEXT, which is the key ShowToolTip.onCreate reads.
            intent.putExtra(Intent.EXTRA_TEXT, screenId);
            context.startActivity(intent);
        }
    }

    @Override
    public List<ToolTip> getTips(String screenId, boolean onlyActive) {
        List<ToolTip> tips = appsRepo.getAllTips(screenId, onlyActive);
        // Sorts in place, so a repository order of visit counts 3, 0, 1 becomes 0, 1, 3.
        Collections.sort(tips, new TipVisitComparator());
        return tips;
    }

    @Override
    public void updateTip(ToolTip toolTip) {
        appsRepo.insertOrUpdate(toolTip);
    }

    @Override
    public void disableTip(String screenId) {
        appsRepo.disableTip(screenId);
    }
}
