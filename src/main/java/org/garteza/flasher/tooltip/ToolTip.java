/*
 * Mutable record for one tip. `content` holds a string-resource name, not display text. The
 * `active`, `disposable` and `visits` fields drive which tip is shown and whether it can be shown
 * again. A tip counts as persistent once it has an id.
 */
package org.garteza.flasher.tooltip;

public class ToolTip {

    private String content;
    /**
     * Stays null until the repository assigns one; isPersistent keys off this.
     */
    private Long id;
    private String screenId;
    private boolean disposable;
    private boolean active;
    /**
     * Raised by one each time the user moves past or dismisses the tip, then written back so the
     * ordering reflects it.
     */
    private int visits;

    public ToolTip(Long id, String content, String screenId, boolean disposable, boolean active, int visits) {
        this.id = id;
        this.content = content;
        this.screenId = screenId;
        this.disposable = disposable;
        this.active = active;
        this.visits = visits;
    }

    public ToolTip() {
    }

    public int getVisits() {
        return visits;
    }

    public Long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getScreenId() {
        return screenId;
    }

    public boolean isDisposable() {
        return disposable;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void incrementVisits() {
        visits++;
    }

    /**
     * Presumably lets the repository choose between insert and update.
     */
    public boolean isPersistent() {
        return getId() != null;
    }

    /**
     * The primitive overload lets a database row id be passed without boxing; the boxed overload
     * also accepts null, which makes the tip non-persistent again.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setScreenId(String screenId) {
        this.screenId = screenId;
    }

    public void setDisposable(boolean disposable) {
        this.disposable = disposable;
    }

    public void setVisits(int visits) {
        this.visits = visits;
    }
}
