/*
 * Download lifecycle states; STOPPED, FAILED and COMPLETED count as final and end a download's
 * notification.
 */
package org.garteza.flasher.downloader.service;

public enum DownloadStatus {
    NOT_STARTED, IN_PROGRESS, STOPPED, FAILED, COMPLETED;

    public boolean isFinalState() {
        return this != NOT_STARTED && this != IN_PROGRESS;
    }
}
