/*
 * Tests for officer and village-head review of requests on MainTampilActivity. Each outcome is
 * checked against the record fetched straight from the backend, so the assertions test stored
 * state rather than only the screen. An acceptance passes through the officer and then the head
 * and ends in a finished request. A rejection needs a non-blank reason entered in an AlertDialog.
 * Saving an already verified request shows a refusal, and a finished request hides the verify bar
 * but keeps its papers viewable.
 */
package com.pelderio.desapandean;

import static com.pelderio.desapandean.NewRequestTest.get;
import static com.pelderio.desapandean.RequestsTest.row;
import static com.pelderio.desapandean.RequestsTest.waitForList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReviewTest extends BackendTest {

    /**
     * Opens a review of request id for the given reviewer status on tab "0", and waits until the
     * dynamic form is built.
     */
    static MainTampilActivity review(String id, String status) throws Exception {
        Intent intent = new Intent(context(), MainTampilActivity.class)
                .putExtra("id", id).putExtra("status", status).putExtra("pilih_tombol", "0");
        MainTampilActivity review = open(intent);
        waitUntil(() -> ((ViewGroup) review.findViewById(R.id.layoutContainer)).getChildCount() > 0);
        return review;
    }

    JSONObject stored(String id) throws Exception {
        // Fetches the stored request from the backend as JSON.
        return new JSONObject(get(backend.baseUrl() + "get_detail_pengajuan.php?id=" + id));
    }

    static void closeSuccessDialog() throws InterruptedException {
        // The success dialog is recognised by its close button; waiting for that button skips any
        // other dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnClose) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
    }

    static void reject(MainTampilActivity review, String reason) {
        review.findViewById(R.id.btTolak).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The AlertDialog's custom view sits in appcompat's custom frame; its first child is a
        // layout whose first child is the reason EditText.
        ViewGroup box = (ViewGroup) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        ((EditText) box.getChildAt(0)).setText(reason);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button starts the request, and idle() runs what it posted.
        idle();
    }

    /** Opens the first of the list's two requests, checks who reviews it, and accepts it. */
    static MainTampilActivity acceptFirst(MainActivityKades list, String status) throws Exception {
        waitForList(list, 2);
        row(list, 0).performClick();
        MainTampilActivity review = next(list);
        assertEquals(status, review.getIntent().getStringExtra("status"));
        // The verify bar appears only once the request has loaded and can still be acted on.
        waitUntil(() -> review.findViewById(R.id.liVerif).getVisibility() == View.VISIBLE);
        review.findViewById(R.id.btnSave).performClick();
        closeSuccessDialog();
        return review;
    }

    @Test
    public void officerThenHeadAcceptFromTheApproveButton() throws Exception {
        saveOfficer();
        FragmentActivity home = launch();
        home.findViewById(R.id.btApprove).performClick();
        // Sent to the officer's list, the request's "status" extra is "petugas".
        MainTampilActivity review = acceptFirst(next(home), "petugas");
        // The officer's acceptance is stored as "terima".
        assertEquals("terima", stored("1").getString("status_acc_petugas"));
        // Closing the success dialog returns to the list, which now holds only the other request.
        MainActivityKades list = next(review);
        waitForList(list, 1);
        long threads = volleyThreads();
        list.findViewById(R.id.ln_proses).performClick();
        waitForList(list, 1);
        // Switching to the process tab adds no request threads.
        assertEquals(threads, volleyThreads());

        // Switches the saved session to the head, who sees the same request next.
        saveHead();
        acceptFirst(open(new Intent(context(), MainActivityKades.class).putExtra("pilih_tombol", "0")), "kades");
        // The head's acceptance finishes the request, and the resident's detail then offers the
        // download.
        assertEquals("selesai", stored("1").getString("status"));
        assertEquals(View.VISIBLE, RequestsTest.detail("1").findViewById(R.id.btdownload).getVisibility());
    }

    @Test
    public void rejectingNeedsAReason() throws Exception {
        saveOfficer();
        MainTampilActivity review = review("5", "petugas");
        // A reason of blanks counts as empty, so the request stays "pending".
        reject(review, "  ");
        assertEquals("Alasan tidak boleh kosong!", ShadowToast.getTextOfLatestToast());
        assertEquals("pending", stored("5").getString("status"));
        reject(review, "Foto buram");
        closeSuccessDialog();
        // A rejection stores both the "tolak" status and the officer's reason.
        assertEquals("tolak", stored("5").getString("status"));
        assertEquals("Foto buram", stored("5").getString("alasan_tolak_petugas"));
    }

    @Test
    public void aRefusalShowsGagal() throws Exception {
        saveOfficer();
        // request 2 already has the officer's verdict and waits for the head
        MainTampilActivity review = review("2", "petugas");
        // Request 2 is already verified, so saving ends in the refusal dialog instead of the
        // success dialog.
        review.findViewById(R.id.btnSave).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE) != null);
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals("Pengajuan sudah diverifikasi", ((android.widget.TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        // The head's verdict stays unset; getString reports it as "null".
        assertEquals("null", stored("2").getString("status_acc_kades"));
    }

    @Test
    public void finishedRequestShowsNoVerifyBarButItsPapers() throws Exception {
        saveHead();
        MainTampilActivity review = review("3", "kades");
        // Request 3 is finished, so the verify bar is hidden.
        assertEquals(View.GONE, review.findViewById(R.id.liVerif).getVisibility());
        review.findViewById(R.id.btLihat).performClick();
        // The requirement picture still opens, with a relative "ktp" path.
        assertEquals("uploads/ktp_3.png", shadowOf(review).getNextStartedActivity().getStringExtra("ktp"));
        review.findViewById(R.id.btLihatSurat).performClick();
        webhtmlkades letter = next(review);
        assertEquals(letter.getIntent().getStringExtra("link"), shadowOf((WebView) letter.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
