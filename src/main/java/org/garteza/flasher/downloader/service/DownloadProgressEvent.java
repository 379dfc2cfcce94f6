/*
 * Carries one snapshot of a download to its listeners: the source, bytes fetched so far, expected
 * length, status and an optional message. DownloadTask builds a fresh one each time it notifies,
 * so listeners see values fixed at that moment.
 */
package org.garteza.flasher.downloader.service;

public class DownloadProgressEvent {

    private String sourceUri;

    private int downloadedSize = 0;

    private Integer totalSize;

    private DownloadStatus downloadStatus = DownloadStatus.NOT_STARTED;

    private String statusDescription;

    public DownloadProgressEvent(String sourceUri, int downloadedSize, Integer totalSize, DownloadStatus status, String statusDescription) {
        super();
        this.sourceUri = sourceUri;
        this.downloadedSize = downloadedSize;
        this.totalSize = totalSize;
        this.downloadStatus = status;
        this.statusDescription = statusDescription;
    }

    public int getDownloadedSize() {
        return downloadedSize;
    }

    /**
     * Unboxes totalSize, which the task fills from the connection's content length; that length is
     * -1 when the server sends none.
     */
    public int getTotalSize() {
        return totalSize;
    }

    public String getSourceUri() {
        return sourceUri;
    }

    public int getPercentage() {
        // An unknown length (-1) gives 0. The product is a long, so large files do not overflow.
        return totalSize <= 0 ? 0 : (int) ((downloadedSize * 100L) / totalSize);
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    @Override
    public String toString() {
        // Reads as the two counts in brackets followed by the source, e.g. [2048/10240] and then
        // the URI.
        return "[" + getDownloadedSize() + "/" + getTotalSize() + "] " + getSourceUri();
    }
}
