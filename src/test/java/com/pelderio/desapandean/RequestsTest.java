/*
 * Tests for a resident following their requests. After logging in, the resident's main list is
 * checked tab by tab for each status line, and pull-to-refresh is shown to start no new request
 * threads. The resident then opens a request's detail screen, whose form is built into
 * layoutContainer at runtime, and views the requirement picture and the letter. Downloading the
 * letter goes through DownloadManager and shows progress notification 1001, which ends on success
 * or on removal, and back navigation returns to tab "1". Further tests cover an empty tab, a
 * failed fetch, and the detail screen's timeline for pending, head-waiting and rejected requests.
 * The static helpers are shared with ReviewTest.
 */
package com.pelderio.desapandean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class RequestsTest extends BackendTest {

    static void waitForList(Activity activity, int count) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        // Waits until refreshing has stopped and the item count matches; a null adapter counts as
        // 0. For a non-empty list the last row must also be bound, so row() can read any position
        // up to count - 1.
        waitUntil(() -> !swipe.isRefreshing() && (list.getAdapter() == null ? 0 : list.getAdapter().getItemCount()) == count
                && (count == 0 || list.findViewHolderForAdapterPosition(count - 1) != null));
    }

    static View row(Activity activity, int position) {
        // Only works on bound rows; an unbound position gives a null holder and a
        // NullPointerException, so call it after waitForList.
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Opens a resident's detail for request id with tab "0" and waits until the dynamic form has
     * at least one child.
     */
    static MainTampilWargaActivity detail(String id) throws Exception {
        Intent intent = new Intent(context(), MainTampilWargaActivity.class).putExtra("id", id).putExtra("pilih_tombol", "0");
        MainTampilWargaActivity detail = open(intent);
        waitUntil(() -> ((ViewGroup) detail.findViewById(R.id.layoutContainer)).getChildCount() > 0);
        return detail;
    }

    /** The form row whose hint is the key without its number. */
    static TextInputLayout field(Activity activity, String hint) {
        // Only direct children of the container are searched. Null means no row has that hint,
        // which lets callers assert that a field is absent.
        ViewGroup form = activity.findViewById(R.id.layoutContainer);
        for (int i = 0; i < form.getChildCount(); i++) {
            View child = form.getChildAt(i);
            if (child instanceof TextInputLayout && hint.equals(String.valueOf(((TextInputLayout) child).getHint()))) {
                return (TextInputLayout) child;
            }
        }
        return null;
    }

    @Test
    public void residentFollowsRequestsFromLogin() throws Exception {
        LoginActivity login = LoginTest.tokenReady(Robolectric.setupActivity(LoginActivity.class));
        LoginTest.submit(login, "3509011203800001", "budi123");
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // A second LoginActivity is set up, and the activity it starts is taken as MainActivity.
        MainActivity main = next(Robolectric.setupActivity(LoginActivity.class));
        // The default tab holds this resident's two in-progress requests, one per review stage.
        waitForList(main, 2);
        assertEquals("Menunggu verifikasi petugas", text(row(main, 0), R.id.tvStatusSurat));
        assertEquals("Di acc petugas SLAMET RIYADI", text(row(main, 1), R.id.tvStatusSurat));
        assertEquals("Menunggu verifikasi kades", text(row(main, 1), R.id.tvStatusSurat1));

        // The rejected tab shows one request, and the header changes to match.
        main.findViewById(R.id.ln_tolak).performClick();
        waitForList(main, 1);
        assertEquals("Pengajuan Ditolak", text(main, R.id.txtNamaPengajuan));
        assertEquals("Ditolak petugas SLAMET RIYADI", text(row(main, 0), R.id.tvStatusSurat));

        main.findViewById(R.id.ln_selesai).performClick();
        waitForList(main, 1);
        // The count of request-queue threads is taken before refreshing; it must be the same
        // afterwards, so a refresh starts no new threads.
        long threads = volleyThreads();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefresh);
        // The listener is invoked through SwipeRefreshLayout's private mListener field because a
        // swipe gesture is not simulated.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitForList(main, 1);
        assertEquals(threads, volleyThreads());
        assertEquals("Pengajuan Selesai", text(main, R.id.txtNamaPengajuan));
        assertEquals("Di acc kades SRI WAHYUNI", text(row(main, 0), R.id.tvStatusSurat1));

        row(main, 0).performClick();
        MainTampilWargaActivity detail = next(main);
        waitUntil(() -> ((ViewGroup) detail.findViewById(R.id.layoutContainer)).getChildCount() > 0);
        assertEquals("Budi Santoso", field(detail, "nama penduduk").getEditText().getText().toString());
        // The address field exists in the form but is hidden (GONE).
        assertEquals(View.GONE, field(detail, "alamat penduduk").getVisibility());
        // The download button appears because this request is finished.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btdownload).getVisibility());

        detail.findViewById(R.id.btLihat).performClick();
        DetailPersaratan requirement = next(detail);
        // Unlike on the profile screen, the "ktp" extra here is a relative path.
        assertEquals("uploads/ktp_3.png", requirement.getIntent().getStringExtra("ktp"));
        waitUntil(() -> ((ImageView) requirement.findViewById(R.id.zoomImageView)).getDrawable() != null);

        detail.findViewById(R.id.btLihatSurat).performClick();
        webhtml letter = next(detail);
        String link = letter.getIntent().getStringExtra("link");
        assertTrue(link.startsWith("https://admin.village-portal.example/submissions/word/"));
        // The letter screen loads exactly the link it was given.
        assertEquals(link, shadowOf((WebView) letter.findViewById(R.id.webView)).getLastLoadedUrl());

        detail.findViewById(R.id.btdownload).performClick();
        DownloadManager downloads = (DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDownloads = shadowOf(downloads);
        // One tap queues exactly one download.
        assertEquals(1, shadowDownloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowDownloads.getRequest(0));
        assertTrue(request.getUri().toString().startsWith("https://admin.village-portal.example/document/docx/"));
        // The file goes into a surat_pandean folder with a name starting "Surat_".
        assertTrue(request.getDestination().getPath().contains("surat_pandean/Surat_"));
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The progress notification has id 1001, and its channel must already exist.
        assertNotNull(notifications.getNotificationChannel(shadowOf(notifications).getNotification(1001).getChannelId()));
        // Marking the download successful should make the app cancel notification 1001.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        waitUntil(() -> shadowOf(notifications).getNotification(1001) == null);
        // a download removed from the system's list ends the progress notification too
        detail.findViewById(R.id.btdownload).performClick();
        downloads.remove(1);
        waitUntil(() -> shadowOf(notifications).getNotification(1001) == null);

        detail.onBackPressed();
        // Back from the detail reopens the list on tab "1".
        assertEquals("1", shadowOf(detail).getNextStartedActivity().getStringExtra("pilih_tombol"));
    }

    @Test
    public void aTabWithoutRequestsShowsTheEmptyState() throws Exception {
        // This resident has no requests in tab "0".
        saveLogin("3", "ANDI PRATAMA", "3509012010100003", "3509010101010001", "warga", "081234567803");
        MainActivity main = open(new Intent(context(), MainActivity.class).putExtra("pilih_tombol", "0"));
        waitForList(main, 0);
        // An empty tab shows the empty view and keeps the tab menu visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ln_empety).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.liMenu).getVisibility());
    }

    @Test
    public void aFailedFetchShowsTheError() throws Exception {
        saveBudi();
        backend.stop();
        MainActivity main = open(new Intent(context(), MainActivity.class).putExtra("pilih_tombol", "2"));
        // With the backend stopped, the fetch fails and shows this toast.
        waitUntil(() -> "Error fetching data".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ln_empety).getVisibility());
        // Unlike an empty tab, a failed fetch hides the tab menu.
        assertEquals(View.GONE, main.findViewById(R.id.liMenu).getVisibility());
    }

    @Test
    public void detailShowsEachStateOfTheTimeline() throws Exception {
        // Request 1 still awaits the officer, so the head's section and the download stay hidden.
        MainTampilWargaActivity waiting = detail("1");
        assertEquals("Menunggu verifikasi", text(waiting, R.id.tv_alasan_petugas));
        assertEquals(View.GONE, waiting.findViewById(R.id.liKades).getVisibility());
        assertEquals(View.GONE, waiting.findViewById(R.id.btdownload).getVisibility());

        // Request 2 has the officer's acceptance and waits for the head, so the head's section
        // shows.
        MainTampilWargaActivity atHead = detail("2");
        assertEquals("diterima", text(atHead, R.id.tv_alasan_petugas));
        assertEquals("Menunggu verifikasi", text(atHead, R.id.tv_alasan_kades));
        assertEquals(View.VISIBLE, atHead.findViewById(R.id.liKades).getVisibility());

        // Request 4 was rejected by the officer; the reason is shown in place of a status, the
        // head's section stays hidden, and no "status" field is built into the form.
        MainTampilWargaActivity rejected = detail("4");
        assertEquals("*Foto KTP tidak terbaca*", text(rejected, R.id.tv_alasan_petugas));
        assertEquals(View.GONE, rejected.findViewById(R.id.liKades).getVisibility());
        assertEquals(View.GONE, rejected.findViewById(R.id.btdownload).getVisibility());
        assertNull(field(rejected, "status"));
    }
}
