/*
 * Checks the home dashboard for a guest, an officer and a resident against the backend that
 * BackendTest starts, plus its prompts, its exit and its menu buttons. Each test launches through
 * the manifest's launch intent and waits until the resident count fills or a dialog appears. The
 * expected figures come from that backend's seed data.
 */
package com.pelderio.desapandean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends BackendTest {

    @Test
    public void guestSeesVillageFiguresAndLogin() throws Exception {
        FragmentActivity home = launch();
        // Guests see the seed's village counts without logging in: 6 residents, 3 male, 3 female
        // and 3 family cards.
        assertEquals("6", text(home, R.id.txtJumlahPenduduk));
        assertEquals("3", text(home, R.id.txtJumL));
        assertEquals("3", text(home, R.id.txtJumP));
        assertEquals("3", text(home, R.id.txtJumKK));
        assertTrue(text(home, R.id.txtVisi).contains("Desa Pandean yang maju"));
        assertTrue(text(home, R.id.txtmisi).contains("Pelayanan publik yang cepat"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.liHeader).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtLogin).getVisibility());
        // With no saved login, the name, the approve button and the resident badge stay hidden,
        // while the header and the login link show.
        assertEquals(View.GONE, home.findViewById(R.id.txtNama).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btApprove).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.txtNotif).getVisibility());
    }

    @Test
    public void leavingTheDashboardBeforeItsReplyKeepsTheAppRunning() throws Exception {
        FragmentActivity home;
        // the stand-in answers nothing while the test holds it
        synchronized (backend) {
            home = open(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
            home.findViewById(R.id.btBerita).performClick();
            idle();
        }
        RecyclerView news = home.findViewById(R.id.recyclerView);
        // Ten items means the news reply arrived. The sleep and idle that follow let the late
        // dashboard reply be delivered too, and it must not finish the activity.
        waitUntil(() -> news.getAdapter() != null && news.getAdapter().getItemCount() == 10);
        Thread.sleep(200);
        idle();
        assertFalse(home.isFinishing());
    }

    @Test
    public void officerSeesNameAndApproveBadge() throws Exception {
        saveOfficer();
        FragmentActivity home = launch();
        assertEquals("SLAMET RIYADI", text(home, R.id.txtNama));
        assertEquals(View.VISIBLE, home.findViewById(R.id.btApprove).getVisibility());
        // requests 1 and 5 wait for the officer
        assertEquals("2", text(home, R.id.txtNotifadmin));
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtNotifadmin).getVisibility());
        // An officer sees the admin badge, while the resident badge stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.txtNotif).getVisibility());
        assertHeaderShowsAll(home);
    }

    @Test
    public void residentSeesOwnPendingBadgeAndNoApproveButton() throws Exception {
        saveBudi();
        FragmentActivity home = launch();
        // The badge shows Budi's two pending requests from the seed.
        assertEquals("2", text(home, R.id.txtNotif));
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtNotif).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btApprove).getVisibility());
        assertHeaderShowsAll(home);
    }

    /** On a phone-sized window the name has width and each shown button and badge lies inside the header. */
    static void assertHeaderShowsAll(FragmentActivity home) {
        // Robolectric does not lay views out on its own, so the decor view is measured and laid
        // out by hand at 1080x1920 before any width or bounds are read.
        View root = home.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        assertTrue(home.findViewById(R.id.txtNama).getWidth() > 0);
        Rect header = bounds(home.findViewById(R.id.liHeader));
        for (int id : new int[]{R.id.btApprove, R.id.txtNotifadmin, R.id.btNotif, R.id.txtNotif}) {
            View part = home.findViewById(id);
            // A hidden part is skipped; a shown part passes only if its whole rectangle lies
            // inside the header's rectangle.
            assertTrue(!part.isShown() || header.contains(bounds(part)));
        }
    }

    /**
     * Builds the rectangle in window coordinates, so the header and its nested parts can be
     * compared directly.
     */
    static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    public void residentWithoutNumberIsAskedToUpdateProfile() throws Exception {
        // The number is saved as "-", which the dashboard treats as missing and answers with the
        // update prompt.
        saveLogin("2", "SITI AMINAH", "3509014506850002", "3509010101010001", "warga", "-");
        FragmentActivity home = launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(prompt).getMessage().toString().startsWith("Harap perbaharui profil anda."));
        // The positive button must lead to ProfilActivity.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ProfilActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void olderAppVersionMustUpdate() throws Exception {
        // Makes the backend report release 1.1.0, so the dashboard's version check shows the
        // update dialog.
        backend.release("1.1.0");
        FragmentActivity home = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Versi terbaru 1.1.0 tersedia. Harap perbarui aplikasi.", shadowOf(dialog).getMessage().toString());
        // The negative button closes the app instead of updating it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void unfinishedMenusShowTheCustomToast() throws Exception {
        FragmentActivity home = launch();
        for (int id : new int[]{R.id.btShop, R.id.btPengaduan, R.id.btBansos}) {
            // Reset before each click so the toast read back belongs to that button and not the
            // previous one.
            ShadowToast.reset();
            home.findViewById(id).performClick();
            Toast toast = ShadowToast.getLatestToast();
            assertEquals(R.id.custom_toast_layout, toast.getView().getId());
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        FragmentActivity home = launch();
        // The first Back only warns; the second, right after it, finishes the activity.
        home.onBackPressed();
        assertEquals("Tekan sekali lagi untuk keluar", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void pengajuanAndNotificationButtonsOpenLogin() throws Exception {
        FragmentActivity home = launch();
        // Without a saved login, both buttons start LoginActivity.
        home.findViewById(R.id.btPengajuan).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.btNotif).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
