/*
 * Tests for the profile screen. The main test shows the saved resident's data, opens the ID-card
 * picture URL built from the backend base, changes the phone number and the password through
 * dialogs, logs out, and logs in again with the new password. It then checks that the server
 * returns the new number. The second test covers the password dialog's checks.
 */
package com.pelderio.desapandean;

import static com.pelderio.desapandean.LoginTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends BackendTest {

    /**
     * Opens the password dialog and takes it as the latest shown dialog, fills both fields, and
     * presses save. The dialog is returned so callers can see whether it closed.
     */
    static Dialog changePassword(ProfilActivity profile, String password, String again) {
        profile.findViewById(R.id.btUbah).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_passwordbaru)).setText(password);
        ((EditText) dialog.findViewById(R.id.edt_ulangipassword)).setText(again);
        dialog.findViewById(R.id.btnSave).performClick();
        return dialog;
    }

    @Test
    public void residentChangesNumberAndPasswordThenLogsInAgain() throws Exception {
        saveBudi();
        FragmentActivity home = launch();
        home.findViewById(R.id.btProfile).performClick();
        ProfilActivity profile = next(home);
        assertEquals("BUDI SANTOSO", text(profile, R.id.txtNama));
        assertEquals("3509011203800001", text(profile, R.id.txtnik));
        assertEquals("081234567801", text(profile, R.id.txtNohp));
        profile.findViewById(R.id.profile_image).performClick();
        // The "ktp" extra is an absolute URL: the backend base followed by "uploads/0".
        assertEquals(backend.baseUrl() + "uploads/0", shadowOf(profile).getNextStartedActivity().getStringExtra("ktp"));

        profile.findViewById(R.id.btUbahNohp).performClick();
        Dialog number = ShadowDialog.getLatestDialog();
        ((EditText) number.findViewById(R.id.edt_Nohpbaru)).setText("085700000001");
        number.findViewById(R.id.btnSave).performClick();
        // The dialog closes only once the save has finished, so the checks below wait for that.
        waitUntil(() -> !number.isShowing());
        assertEquals("085700000001", text(profile, R.id.txtNohp));
        // The new number is also written to shared preferences, not just shown.
        assertEquals("085700000001", prefs().getString("nohp", null));

        Dialog password = changePassword(profile, "rahasia9", "rahasia9");
        waitUntil(() -> !password.isShowing());
        assertEquals("Password berhasil diubah", ShadowToast.getTextOfLatestToast());

        profile.findViewById(R.id.btKeluar).performClick();
        // Logging out removes the saved name, and the home screen then shows its login entry.
        assertFalse(prefs().contains("nama"));
        FragmentActivity loggedOut = next(profile);
        assertEquals(View.VISIBLE, loggedOut.findViewById(R.id.txtLogin).getVisibility());

        LoginActivity login = LoginTest.tokenReady(Robolectric.setupActivity(LoginActivity.class));
        LoginTest.submit(login, "3509011203800001", "rahasia9");
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // This number comes back from the server on the fresh login, proving the change was stored
        // remotely.
        assertEquals("085700000001", prefs().getString("nohp", null));
    }

    @Test
    public void passwordsMustBeGivenAndMatch() throws Exception {
        saveBudi();
        ProfilActivity profile = Robolectric.setupActivity(ProfilActivity.class);
        // The empty check runs before the match check, so two empty fields give the empty-password
        // message.
        changePassword(profile, "", "");
        assertEquals("Password tidak boleh kosong", ShadowToast.getTextOfLatestToast());
        Dialog dialog = changePassword(profile, "rahasia9", "rahasia8");
        assertEquals("Password tidak sama", ShadowToast.getTextOfLatestToast());
        // A mismatch leaves the dialog open so the user can correct the fields.
        assertEquals(true, dialog.isShowing());
    }
}
