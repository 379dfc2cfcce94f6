/*
 * A titleless dialog-style activity that cycles through a screen's active tips, starting with the
 * least visited. Each tip moved past or dismissed with "do not show again" checked gets one more
 * visit, saved through the manager. A disposable tip is shown once: it is deactivated at once and
 * cannot be paged past. An analytics tracker lives for the whole lifetime of the activity.
 */
package org.garteza.flasher.tooltip.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.Iterator;
import java.util.List;

import org.garteza.flasher.R;
import org.garteza.flasher.settings.GATUtils;
import org.garteza.flasher.tooltip.IToolTipManager;
import org.garteza.flasher.tooltip.ToolTip;
import org.garteza.flasher.tooltip.ToolTipManager;

public class ShowToolTip extends Activity implements View.OnClickListener {

    private static final String TAG = ShowToolTip.class.getSimpleName();

    private Button nextTip;
    private Button dismissButton;
    private String screenId;
    private Iterator<ToolTip> iterator;
    private ToolTip currentTip;
    private List<ToolTip> tips;
    private IToolTipManager toolTipManager;
    private CheckBox doNotShowAgain;
    private WebView content;
    private GoogleAnalyticsTracker tracker;
    /**
     * White text on a grey page; %s receives the resolved string-resource text.
     */
    private String contentTextTemplate = "<html><body bgcolor=\"#555555\" text=\"white\">%s</body></html>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tool_tip);
        getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        tracker = GATUtils.getTracker(this);

        toolTipManager = new ToolTipManager(this);

        nextTip = (Button) findViewById(R.id.next_tip);
        nextTip.setOnClickListener(this);

        dismissButton = (Button) findViewById(R.id.dismiss);
        dismissButton.setOnClickListener(this);

        doNotShowAgain = (CheckBox) findViewById(R.id.do_not_show_again);

        content = (WebView) findViewById(R.id.content);

        // Requires the extras set by ToolTipManager.showTip; without extras, getExtras returns
        // null.
        screenId = getIntent().getExtras().getString(Intent.EXTRA_TEXT);
        // Active tips only, least visited first.
        tips = toolTipManager.getTips(screenId, true);
        iterator = tips.iterator();
        // currentTip is still null, so this first call selects a tip without counting a visit.
        nextTip();
        // A disposable tip is marked inactive and saved right away, so it will not come back on a
        // later query; Next and the checkbox are disabled.
        if (currentTip.isDisposable()) {
            nextTip.setClickable(false);
            nextTip.setEnabled(false);
            doNotShowAgain.setEnabled(false);
            currentTip.setActive(false);
            incrementAndUpdate();
        }
        // With a single tip, Next would only wrap to the same tip and count an extra visit.
        if (tips.size() == 1) {
            nextTip.setClickable(false);
            nextTip.setEnabled(false);
        }
        // The tip's content is a resource name; getTipContent turns it into text before
        // formatting.
        content.loadData(String.format(contentTextTemplate, getTipContent(currentTip.getContent())), "text/html", "utf-8");
        tracker.trackEvent("ShowToolTip", "Start", screenId, 1);
    }

    @Override
    public void onClick(View v) {
        if (v == nextTip) {
            // For sorted visits 0, 1, 3, Next saves the first tip as 1 and then shows the second
            // tip.
            nextTip();
            content.loadData(String.format(contentTextTemplate, getTipContent(currentTip.getContent())), "text/html", "utf-8");
        } else if (v == dismissButton) {

            // Only a checked box counts a visit here and disables every tip of this screen; plain
            // dismissal changes nothing.
            if (doNotShowAgain.isChecked()) {
                incrementAndUpdate();
                toolTipManager.disableTip(currentTip.getScreenId());
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends queued events before the tracker session ends.
        tracker.dispatch();
        tracker.stop();
    }

    private void nextTip() {
        // Counts a visit for the tip being left, but not on the first selection.
        if (currentTip != null) {
            incrementAndUpdate();
        }
        // An empty list leaves currentTip unchanged.
        if (tips.size() != 0) {
            if (iterator.hasNext()) {
                currentTip = iterator.next();
            } else {
                // wrap around to the first tip
                iterator = tips.iterator();
                // A fresh iterator over a non-empty list always has a next element. The tip left
                // has had its visit counted above.
                currentTip = iterator.next();
            }
        }
    }

    /**
     * Increments in memory and saves through the manager, so the stored order matches the next
     * query.
     */
    private void incrementAndUpdate() {
        currentTip.incrementVisits();
        toolTipManager.updateTip(currentTip);
    }

    /**
     * Resolves `tipId` as a string resource in the app package; getIdentifier returns 0 for an
     * unknown name, and getText then fails.
     */
    private String getTipContent(String tipId) {
        return getText(getResources().getIdentifier(tipId, "string", "org.garteza.flasher")).toString();
    }
}
