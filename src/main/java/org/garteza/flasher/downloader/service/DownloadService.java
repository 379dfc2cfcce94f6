/*
 * Android service that starts one background thread per requested source and mirrors each
 * download's progress in a status-bar notification. onStartCommand reads the source and target
 * from the intent extras and skips sources already in runningDownloads. It then posts an ongoing
 * notification keyed by the source's hash and hands a DownloadTask a listener that redraws that
 * notification. When the task reports a final status, the listener swaps in a completion
 * notification, drops the task from the map and stops the service once none remain. Bound clients
 * reach the instance through LocalBinder to attach more listeners to a running task.
 */
package org.garteza.flasher.downloader.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.garteza.flasher.R;
import org.garteza.flasher.downloader.task.DownloadTask;

public class DownloadService extends Service {

    /**
     * Extras keys that onStartCommand reads; the starting intent must carry both.
     */
    public static final String SOURCE_URI = "source";

    public static final String TARGET_URI = "target";

    private static final String TAG = "DownloadService";

    private final IBinder mBinder = new LocalBinder();

    private NotificationManager notificationManager;

    /**
     * Tasks keyed by source URI, added when a download starts and removed by its listener on a
     * final status; an empty map makes the service stop itself.
     */
    private Map<String, DownloadTask> runningDownloads = new HashMap<String, DownloadTask>();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Binder for in-process clients: getService returns this same instance, so callers invoke its
     * methods directly.
     */
    public class LocalBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * Show a notification while this service is running.
     */

    @SuppressWarnings("deprecation")
    private Notification showNotification(int id, String title, String targetUri) {

        // Tapping the ongoing notification broadcasts this action rather than opening an activity.
        Intent downloadListIntent = new Intent("android.intent.action.DOWNLOAD_LIST");

        Notification notification = new Notification(android.R.drawable.stat_sys_download, String.format(
                getString(R.string.notification_download), title), System.currentTimeMillis());
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        notification.contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.download_progress);
        notification.contentView.setImageViewResource(R.id.appIcon, android.R.drawable.stat_sys_download);
        notification.contentView.setTextViewText(R.id.title, title);
        // The bar starts at 0 of 100; the listener later rescales it to the real byte counts.
        notification.contentView.setProgressBar(R.id.progress_bar, 100, 0, false);

        notification.contentIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, downloadListIntent, 0);

        notificationManager.notify(id, notification);

        return notification;
    }

    /**
     * Show a notification after downloading has been done
     */

    @SuppressWarnings("deprecation")
    private Notification showCompletedNotification(int id, String title, String targetUri, DownloadProgressEvent event) {
        Notification notification;
        String notificationText = null;

        PendingIntent contentIntent = null;

        Intent notificationIntent = null;

        // Only COMPLETED opens the downloaded file itself, as Flash content via ACTION_VIEW;
        // stopped and failed downloads point to the download list, and other statuses leave the
        // text and intent null.
        switch (event.getDownloadStatus()) {
        case COMPLETED:
            notificationText = getString(R.string.notification_download_complete);
            notificationIntent = new Intent(Intent.ACTION_VIEW);

            notificationIntent.setDataAndType(Uri.parse(targetUri), "application/x-shockwave-flash");
            contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
            break;
        case STOPPED:
            notificationText = getString(R.string.notification_download_stopped);
            notificationIntent = new Intent("android.intent.action.DOWNLOAD_LIST");
            break;
        case FAILED:
            notificationText = getString(R.string.notification_download_failed);
            notificationIntent = new Intent("android.intent.action.DOWNLOAD_LIST");
            break;
        default:
            break;
        }

        notification = new Notification();
        notification.icon = android.R.drawable.stat_sys_download_done;
        notification.setLatestEventInfo(getApplicationContext(), title, notificationText,
                PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntent, 0));
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.when = new Date().getTime();
        if (contentIntent != null) {
            notification.contentIntent = contentIntent;
        }

        notificationManager.notify(id, notification);

        return notification;

    }

    /**
     * Executed each time after startService() call
     */

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Bundle extras = intent.getExtras();
        String sourceUri = extras.getString(SOURCE_URI);
        String targetUri = extras.getString(TARGET_URI);
        String fileName = Uri.parse(sourceUri).getLastPathSegment();
        // The source's hash code is the notification id, so the ongoing and completed
        // notifications for one source share a slot and the second replaces the first.
        final int id = sourceUri.hashCode();
        // A source already on its way is not fetched a second time into the same file.
        if (runningDownloads.containsKey(sourceUri)) {
            return Service.START_NOT_STICKY;
        }

        final Notification notification = showNotification(id, fileName, targetUri);

        DownloadTask downloadTask = new DownloadTask(sourceUri, targetUri, new DownloadProgressListener() {
            @Override
            public void onProgressUpdate(DownloadProgressEvent event) {
                // Runs on the download thread each time the task notifies; the bar is scaled to
                // bytes, e.g. 5120 of 10240 fills half of it.
                notification.contentView.setProgressBar(R.id.progress_bar, event.getTotalSize(), event.getDownloadedSize(), false);
                notification.contentView.setTextViewText(R.id.progress_text, getDownloadingText(event.getTotalSize(), event.getDownloadedSize()));
                // Flags and icon are switched to the finished look before the notify below, so the
                // last redraw already shows it.
                if (event.getDownloadStatus().isFinalState()) {
                    updateCompletedNotification(notification);
                }

                notificationManager.notify(id, notification);

                if (event.getDownloadStatus().isFinalState()) {
                    // The ongoing notification is cancelled and a new completion notification is
                    // posted under the same id.
                    notificationManager.cancel(id);
                    showCompletedNotification(id, fileName, targetUri, event);
                    runningDownloads.remove(sourceUri);
                    if (runningDownloads.isEmpty()) {
                        stopSelf();
                    }
                }
            }

            private void updateCompletedNotification(Notification n) {
                // XOR toggles the ongoing flag, which showNotification set, so here it clears it.
                notification.flags ^= Notification.FLAG_ONGOING_EVENT;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.icon = android.R.drawable.stat_sys_download_done;
                notification.contentView.setImageViewResource(R.id.appIcon, android.R.drawable.stat_sys_download_done);
            }

        }, Toast.makeText(getApplicationContext(), String.format(getString(R.string.notification_download_finished_toast), fileName), Toast.LENGTH_LONG));
        // Registered before the thread starts, so a fast finish can still find and remove its own
        // entry.
        runningDownloads.put(sourceUri, downloadTask);

        Thread downloadThread = new Thread(downloadTask);
        downloadThread.start();

        // Asks the system to restart the service with the same intent if the process is killed
        // mid-download.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Attaches a listener to a running task, which sends it a current snapshot at once; URIs with
     * no running task are ignored.
     */
    public void registerDownloadListener(String uri, DownloadProgressListener listener) {
        if (runningDownloads.containsKey(uri)) {
            DownloadTask task = runningDownloads.get(uri);
            task.registerListener(listener);
        }
    }

    private String getDownloadingText(long totalValue, long currentValue) {
        long percentage = 0;

        if (totalValue <= 0) {
            return "";
        } else {
            // Whole percent by integer division, e.g. 2047 of 4096 bytes gives 49%; a zero or
            // negative total gives no text at all.
            percentage = (currentValue * 100) / totalValue;
            return percentage + "%";
        }
    }

}
