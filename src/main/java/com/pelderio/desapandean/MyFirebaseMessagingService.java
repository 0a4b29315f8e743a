/*
 * Receives Firebase Cloud Messaging pushes and merges the title, body, image URL and total from
 * the notification and data payloads. It then does two things in order: it sends an in-process
 * local broadcast with the action NEW_NOTIFICATION so an open screen can update, and it posts a
 * status-bar notification that opens FragmentActivity when tapped. When an image URL is given,
 * posting waits until Glide has loaded the bitmap or failed, so the notification appears
 * asynchronously. No state is kept between messages beyond the class constant.
 */
package com.pelderio.desapandean;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM_Service";

    /**
     * Only logs that a token arrived; the token itself is not logged, stored or passed on here.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token received");
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "Notifikasi diterima!");

        // Fallback texts used when neither payload supplies a title or body; imageUrl and total
        // stay null unless the data payload carries them.
        String title = "Notifikasi";
        String body = "Pesan baru diterima";
        String imageUrl = null;
        String total=null;

        // Ambil data jika notifikasi menggunakan "notification"
        if (message.getNotification() != null) {
            Log.d(TAG, "Notifikasi memiliki bagian notification");
            title = message.getNotification().getTitle() != null ? message.getNotification().getTitle() : title;
            body = message.getNotification().getBody() != null ? message.getNotification().getBody() : body;
        }

        // Ambil data tambahan dari "data"
        Map<String, String> data = message.getData();
        // Data keys are read after the notification part, so they win: a notification title of A
        // and a data title of B yields B. A key that is absent leaves the earlier value untouched.
        if (!data.isEmpty()) {
            Log.d(TAG, "Data tambahan ditemukan dalam notifikasi");
            if (data.containsKey("title")) {
                title = data.get("title");
                Log.d(TAG, "Title: " + title);
            }
            if (data.containsKey("body")) {
                body = data.get("body");
                Log.d(TAG, "Body: " + body);
            }
            if (data.containsKey("image")) {
                imageUrl = data.get("image");
                Log.d(TAG, "Image URL: " + imageUrl);
            }

            if (data.containsKey("total")) {
                total = data.get("total");
                Log.d(TAG, "Total: " + total);
            }
        }

        Log.d(TAG, "Notifikasi diterima dengan data -> Title: " + title + ", Body: " + body + ", Image: " + imageUrl+ ", Total: " + total);

        // Kirim broadcast ke Activity untuk update UI
        sendBroadcastToActivity(title, body,total);

        // Tampilkan notifikasi di status bar
        sendNotification(title, body, imageUrl);
    }

    /**
     * Extras use the keys title, message and total, so the body travels under message, and total
     * is null when the push had no such key. LocalBroadcastManager delivers only to receivers
     * registered inside this app's process.
     */
    private void sendBroadcastToActivity(String title, String body,String total) {
        Log.d(TAG, "Mengirim broadcast ke activity...");
        Intent intent = new Intent("NEW_NOTIFICATION");
        intent.putExtra("title", title);
        intent.putExtra("message", body);
        intent.putExtra("total", total);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendNotification(String title, String messageBody, String imageUrl) {
        Log.d(TAG, "Menampilkan notifikasi di status bar...");

        Intent intent = new Intent(this, FragmentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A random request code from 0 to 9999 usually keeps this PendingIntent apart from ones
        // made for earlier notifications; if a code repeats, FLAG_UPDATE_CURRENT updates the
        // existing one instead of creating another.
        int uniqueRequestCode = new Random().nextInt(10_000);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, uniqueRequestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        String channelId = "default_channel";
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The builder is complete here but not yet posted, because the image branch below may
        // still add a BigPictureStyle before build() is called.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel whose id already exists does not add a second one, so doing this per
        // message is allowed; the id must equal the channelId given to the builder for the
        // notification to use this high importance.
        NotificationChannel channel = new NotificationChannel(
                channelId,
                "Default Channel",
                NotificationManager.IMPORTANCE_HIGH
        );
        notificationManager.createNotificationChannel(channel);

        // A null or empty URL skips Glide and posts at once; otherwise posting happens only from a
        // Glide callback, after this method has already returned.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Log.d(TAG, "Memuat gambar notifikasi dari URL...");

            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(imageUrl)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            Log.d(TAG, "Gambar notifikasi berhasil dimuat");

                            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                                    .bigPicture(bitmap));

                            // Each post draws a fresh random id from 0 to 9999, so successive
                            // pushes usually stack as separate notifications, while an id matching
                            // one still shown replaces it.
                            notificationManager.notify(new Random().nextInt(10_000), notificationBuilder.build());
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            // Show the notification without a picture if the image fails to load
                            notificationManager.notify(new Random().nextInt(10_000), notificationBuilder.build());
                        }

                        // Nothing from the bitmap is kept after it goes into the notification, so
                        // there is nothing to release when Glide clears the target.
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
        } else {
            // No image to load, send the notification directly
            notificationManager.notify(new Random().nextInt(10_000), notificationBuilder.build());
        }
    }
}
