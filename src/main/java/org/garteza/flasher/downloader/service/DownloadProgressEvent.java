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

    public int getTotalSize() {
        return totalSize;
    }

    public String getSourceUri() {
        return sourceUri;
    }

    public int getPercentage() {
        return totalSize == 0 ? 0 : (downloadedSize * 100) / totalSize;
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
        return "[" + getDownloadedSize() + "/" + getTotalSize() + "] " + getSourceUri();
    }
}
