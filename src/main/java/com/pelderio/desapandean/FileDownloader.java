/*
 * Downloads a Word document from a URL through the system DownloadManager into a surat_pandean
 * folder under the public Documents directory, and mirrors its progress in an app notification.
 * downloadFile names the file from the current time and queues the request. It stores the returned
 * id in downloadId, posts notification 1001 and starts a background thread that polls the download
 * by that id. The thread advances that notification's progress bar. When the download ends or
 * disappears, it posts hideProgressNotification to the handler. fileName, downloadId and
 * notificationBuilder are shared fields, so each new downloadFile call replaces what a running
 * poll thread reads.
 */
package com.pelderio.desapandean;

import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileDownloader {
    private Context context;
    private DownloadManager downloadManager;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private long downloadId;

    private String fileName;

    /**
     * A Handler built without a looper binds to the looper of the constructing thread, so this
     * object must be created on a thread that has one; the final cancel runs there.
     */
    private Handler handler = new Handler();

    public FileDownloader(Context context) {
        this.context = context;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    }

    public void downloadFile(String fileUrl) {
        // The pattern gives year, month, day, an underscore, then hour, minute and second, so two
        // calls within the same second produce the same file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        fileName = "Surat_" + timeStamp + ".docx";

        File directory = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "surat_pandean");
        if (!directory.exists()) {
            directory.mkdirs();
        }

        File file = new File(directory, fileName);
        // On a name clash nothing is queued and no notification is posted, but the fileName field
        // has already been replaced.
        if (file.exists()) {
            Toast.makeText(context, "File sudah diunduh: " + fileName, Toast.LENGTH_SHORT).show();
            return;
        }

        // The destination repeats the folder and name checked above, so the existence check and
        // the download target are the same file; the system's own notification is separate from
        // notification 1001 and stays after completion.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl))
                .setTitle("Mengunduh " + fileName)
                .setDescription("Sedang mengunduh file...")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOCUMENTS, "surat_pandean/" + fileName)
                .setMimeType("application/vnd.openxmlformats-officedocument.wordprocessingml.document");

        // With no download service nothing is queued, downloadId keeps its old value and no
        // polling starts.
        if (downloadManager != null) {
            downloadId = downloadManager.enqueue(request);
            showProgressNotification();
            checkDownloadProgress();
        } else {
            Toast.makeText(context, "DownloadManager tidak tersedia", Toast.LENGTH_SHORT).show();
        }
    }

    private void showProgressNotification() {
        // The bar starts indeterminate until a total size is known; ongoing keeps it from being
        // swiped away, and the builder is kept so updates reuse its title.
        notificationBuilder = new NotificationCompat.Builder(context, "download_channel")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("Mengunduh " + fileName)
                .setProgress(100, 0, true)
                .setOngoing(true);
        // On Android 8 and later a notification posted to an unregistered channel is not shown.
        NotificationChannel channel = new NotificationChannel(
                "download_channel",
                "Unduhan surat",
                NotificationManager.IMPORTANCE_LOW
        );
        notificationManager.createNotificationChannel(channel);
        // The fixed id 1001 is shared by update and cancel, so a second download replaces the
        // first one's notification.
        notificationManager.notify(1001, notificationBuilder.build());
    }

    private void checkDownloadProgress() {
        new Thread(() -> {
            boolean isDownloading = true;
            // Ends on SUCCESSFUL or FAILED, or when the download is no longer in the list (cancelled
            // or removed); pending, running and paused states keep the loop going.
            while (isDownloading) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                // A null cursor is treated like a missing row and ends the loop.
                Cursor cursor = downloadManager.query(query);
                if (cursor != null && cursor.moveToFirst()) {
                    int bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                    // The total is not positive until the size is known; the guard also avoids
                    // division by zero. Example: 512000 of 2048000 bytes gives 51200000 / 2048000
                    // = 25; multiplying by 100L keeps that product in long.
                    if (bytesTotal > 0) {
                        int progress = (int) ((bytesDownloaded * 100L) / bytesTotal);
                        updateProgressNotification(progress);
                    }

                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                        isDownloading = false;
                    }
                } else {
                    isDownloading = false;
                }
                if (cursor != null) cursor.close();
            }
            // The cancel is handed to the handler's thread instead of running on this worker
            // thread.
            handler.post(this::hideProgressNotification);
        }).start();
    }

    private void updateProgressNotification(int progress) {
        // Passing false switches the bar from indeterminate to a determinate percentage.
        notificationBuilder.setProgress(100, progress, false);
        notificationManager.notify(1001, notificationBuilder.build());
    }

    private void hideProgressNotification() {
        notificationManager.cancel(1001);
    }
}
