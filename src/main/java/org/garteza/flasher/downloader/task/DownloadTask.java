/*
 * Runnable that copies one URL into a temporary .part file on external storage and renames it to
 * the target once the copy finishes. run streams the data in chunks and sends a snapshot to every
 * listener after each 30th chunk. It then sets a final status, cleans up and notifies once more.
 * Stopping works through the volatile runnable flag, which the loop checks after each read; a
 * stopped or failed download deletes its partial file. Listeners may join later through
 * registerListener and get the current state at once.
 */
package org.garteza.flasher.downloader.task;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import org.garteza.flasher.downloader.service.DownloadProgressEvent;
import org.garteza.flasher.downloader.service.DownloadProgressListener;
import org.garteza.flasher.downloader.service.DownloadStatus;

public class DownloadTask implements Runnable {

    private static final String TAG = "DownloadTask";

    private DownloadStatus downloadStatus;

    private final String sourceUri;

    private final String destUri;

    public static final String PART_EXT = "part";

    /**
     * Target plus ".part", e.g. a target ending in x.swf is first written as x.swf.part, so a
     * half-written file never sits at the final name.
     */
    private final String destUriPart;

    /**
     * Chunks between progress reports; with full 4096-byte reads that means one report per 122880
     * bytes.
     */
    private final int progressTrigger = 30;

    private int downloadedSize;

    private int totalSize;

    /**
     * Volatile so that a change made through setRunnable from another thread is seen by the read
     * loop.
     */
    private volatile boolean runnable = true;

    private Collection<DownloadProgressListener> listeners = new LinkedList<DownloadProgressListener>();

    private String statusDescription;

    private final Toast finishedMessage;

    public DownloadTask(String sourceUri, String destUri, DownloadProgressListener listener, Toast finishedMessage) {
        super();
        this.sourceUri = sourceUri;
        this.destUri = destUri;
        this.destUriPart = destUri + "." + PART_EXT;
        listeners.add(listener);
        this.finishedMessage = finishedMessage;
        this.downloadStatus = DownloadStatus.NOT_STARTED;
    }

    @Override
    public void run() {

        InputStream input = null;
        OutputStream output = null;
        File destFile = null;

        try {
            // When storage is not mounted, run does nothing at all and no listener hears a final
            // status.
            if (isExternalStorageWriteable()) {

                URL url = new URL(sourceUri);

                long startTime = System.currentTimeMillis();
                Log.i("DownloadTask", "download begining");
                Log.i("DownloadTask", "download from url: " + sourceUri);
                Log.i("DownloadTask", "download to url: " + destUri);

                URLConnection urlConnection = url.openConnection();
                // The parent directory is everything up to the last slash of the target URI, and
                // it is created if missing.
                File destDirectory = new File(Uri.parse(destUri.substring(0, destUri.lastIndexOf("/"))).getPath());
                if (!destDirectory.exists() && destDirectory.mkdirs()) {
                    Log.i("DownloadTask", "Created directory: " + destDirectory.getAbsolutePath());
                }
                destFile = new File(Uri.parse(destUriPart).getPath());
                input = urlConnection.getInputStream();
                output = new FileOutputStream(destFile);

                // -1 when the server sends no length.
                totalSize = urlConnection.getContentLength();
                downloadedSize = 0;

                // available() may be 0 before any data arrives, which would end the loop at once
                byte data[] = new byte[Math.max(input.available(), 4096)];

                int count;
                int notifyCounter = 0;

                // runnable is checked after the read, so a stop request still waits out one
                // blocking read; a read of -1 ends the loop at end of stream.
                while ((count = input.read(data)) > 0 && runnable) {
                    downloadStatus = DownloadStatus.IN_PROGRESS;
                    output.write(data, 0, count);
                    downloadedSize += count;
                    notifyCounter++;
                    if (notifyCounter % progressTrigger == 0) {
                        // An unknown length (-1) is reported all along.
                        if (totalSize < 0 || downloadedSize < totalSize) {
                            notifyListeners();
                        }
                    }
                }

                // The loop can end with runnable still true only at end of stream, so that case
                // counts as complete.
                if (runnable) {
                    finishedMessage.show();
                    downloadStatus = DownloadStatus.COMPLETED;
                    destFile.renameTo(new File(Uri.parse(destUri).getPath()));
                } else {
                    downloadStatus = DownloadStatus.STOPPED;
                    cleanAfterIncompleteDownload(destFile);
                }

                notifyListeners();

            }
        } catch (Exception e) {
            // Any exception, such as a malformed URL or an I/O error, marks the download FAILED
            // and deletes the part file.
            handleDownloadError(e, destFile);

        } finally {
            // The nested finally closes the output even if closing the input throws.
            try {
                try {
                    if (input != null) {
                        input.close();
                    }
                } finally {
                    if (output != null) {
                        output.close();
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "Error: " + e);
            }

        }

    }

    private void cleanAfterIncompleteDownload(File destFile) {
        if (destFile != null && destFile.exists()) {
            destFile.delete();
        }
    }

    private void handleDownloadError(Exception e, File destFile) {
        Log.e(TAG, "Error: " + e);
        downloadStatus = DownloadStatus.FAILED;
        statusDescription = e.getMessage();
        // Listeners hear FAILED with the exception message as statusDescription.
        notifyListeners();
        cleanAfterIncompleteDownload(destFile);
    }

    private void notifyListeners() {
        // Iterates a copy, so a listener registered during a notification does not disturb the
        // loop.
        for (DownloadProgressListener listener : new ArrayList<DownloadProgressListener>(listeners)) {
            notifyListener(listener);
        }
    }

    /* Checks if external storage is available for read and write */
    private boolean isExternalStorageWriteable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public void setRunnable(boolean runnable) {
        this.runnable = runnable;
    }

    /**
     * The snapshot is sent immediately, so a late listener learns the current bytes and status
     * without waiting for the next report.
     */
    public void registerListener(DownloadProgressListener listener) {
        listeners.add(listener);
        notifyListener(listener);
    }

    private void notifyListener(DownloadProgressListener l) {
        l.onProgressUpdate(new DownloadProgressEvent(sourceUri, downloadedSize, totalSize, downloadStatus, statusDescription));
    }

}
