/*
 * Tests for push handling. Each message is delivered the way the platform would deliver it: the
 * service registered for the messaging-event action is looked up from the manifest and started
 * with the message as intent extras. Posted notifications are then read through the notification
 * manager's shadow. The tests cover the badge count, the channel, the title, the text, the tap
 * target, the fallback to notification_* keys, and an optional picture.
 */
package com.pelderio.desapandean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class PushTest extends BackendTest {

    /** Delivers a message as the push service does: to the service the manifest declares for it. */
    @SuppressWarnings("unchecked")
    static void deliver(String... extras) throws Exception {
        // Limiting the intent to the app's own package means only a service of this app can
        // resolve.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context().getPackageName());
        // Gives the class name of the service the manifest declares for this action.
        String service = context().getPackageManager().resolveService(event, 0).serviceInfo.name;
        // Extras come as key, value pairs; an odd count makes extras[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            event.putExtra(extras[i], extras[i + 1]);
        }
        // Class.forName yields Class<?>, hence the unchecked cast. startCommand(0, 1) runs
        // onStartCommand with flags 0 and start id 1.
        Robolectric.buildService((Class<Service>) Class.forName(service), event).create().startCommand(0, 1);
        // Lets work the service posted to the main looper finish before assertions.
        idle();
    }

    static NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static List<Notification> posted() {
        return shadowOf(notifications()).getAllNotifications();
    }

    static void clear() {
        notifications().cancelAll();
    }

    @Test
    public void messageSetsTheBadgeAndPostsANotification() throws Exception {
        saveBudi();
        FragmentActivity home = launch();
        // "total" supplies the badge count shown on the home screen.
        deliver("title", "Pengajuan diterima", "body", "Surat anda sudah selesai", "total", "5");
        assertEquals("5", text(home, R.id.txtNotif));
        Notification notification = posted().get(0);
        assertEquals("default_channel", notification.getChannelId());
        assertEquals("Pengajuan diterima", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Surat anda sudah selesai", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens the home activity.
        assertEquals(FragmentActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void notificationPartFillsWhatTheDataLacks() throws Exception {
        // With only notification_* keys, they supply both title and text.
        deliver("notification_title", "Info desa", "notification_body", "Kerja bakti Minggu");
        assertEquals("Info desa", posted().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Kerja bakti Minggu", posted().get(0).extras.getString(Notification.EXTRA_TEXT));
        clear();
        // A data "title" takes precedence over notification_title, while the text still falls back
        // to notification_body.
        deliver("notification_title", "Info desa", "notification_body", "Kerja bakti Minggu", "title", "Dari data");
        assertEquals("Dari data", posted().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Kerja bakti Minggu", posted().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void imageIsAttachedWhenItLoads() throws Exception {
        deliver("title", "Berita", "image", backend.baseUrl() + "uploads/budi.png");
        // The image is fetched before posting, so the test waits for the notification.
        waitUntil(() -> posted().size() == 1);
        assertTrue(posted().get(0).extras.containsKey(Notification.EXTRA_PICTURE));
        clear();
        // A missing image still posts the notification, only without EXTRA_PICTURE.
        deliver("title", "Berita", "image", backend.baseUrl() + "uploads/hilang.png");
        waitUntil(() -> posted().size() == 1);
        assertFalse(posted().get(0).extras.containsKey(Notification.EXTRA_PICTURE));
    }
}
