/*
 * Callback that receives each progress snapshot a download task sends out.
 */
package org.garteza.flasher.downloader.service;

public interface DownloadProgressListener {

    void onProgressUpdate(DownloadProgressEvent event);

}
