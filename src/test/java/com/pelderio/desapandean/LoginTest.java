/*
 * Exercises LoginActivity: toggling password visibility, a good login that saves the user and
 * opens a named dashboard, a refusal, a reply that is not JSON, a failed push token, and a saved
 * login that skips the form. Most tests first call tokenReady, which waits until the latest alert
 * dialog stops showing and treats that as the token having arrived. Every network reply is
 * delivered on the main looper, so each submit is followed by a waitUntil on its visible effect.
 */
package com.pelderio.desapandean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends BackendTest {

    /** The login screen once its push token has arrived. */
    static LoginActivity tokenReady(LoginActivity login) throws InterruptedException {
        // getLatestAlertDialog must already return a dialog here, so this expects the screen to
        // open one while the token is fetched.
        waitUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return login;
    }

    /**
     * Fills NIK and password and taps login; the reply comes later, so callers wait afterwards.
     */
    static void submit(LoginActivity login, String nik, String password) {
        ((EditText) login.findViewById(R.id.edNik)).setText(nik);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.btlogin).performClick();
    }

    static SharedPreferences prefs() {
        return context().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
    }

    @Test
    public void residentLogsInFromTheDashboard() throws Exception {
        FragmentActivity home = launch();
        home.findViewById(R.id.btPengajuan).performClick();
        LoginActivity login = tokenReady(next(home));

        EditText password = login.findViewById(R.id.passwordEditText);
        ImageView eye = login.findViewById(R.id.passwordVisibilityToggle);
        // The first tap shows the password as plain text with the ic_unvisible_pass icon; the
        // second tap hides it again.
        eye.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        assertEquals(R.drawable.ic_unvisible_pass, shadowOf(eye.getDrawable()).getCreatedFromResId());
        eye.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        submit(login, "3509011203800001", "budi123");
        // A started activity marks that the login reply has been handled.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("Login berhasil: BUDI SANTOSO", ShadowToast.getTextOfLatestToast());
        // The saved id, family card, status and photo name all come from the server's reply for
        // Budi.
        assertEquals("1", prefs().getString("idwarga", null));
        assertEquals("3509010101010001", prefs().getString("no_kk", null));
        assertEquals("warga", prefs().getString("status_warga", null));
        assertEquals("budi.png", prefs().getString("foto", null));
        FragmentActivity after = next(login);
        assertEquals("BUDI SANTOSO", text(after, R.id.txtNama));
        assertEquals(View.VISIBLE, after.findViewById(R.id.txtNama).getVisibility());
    }

    @Test
    public void wrongPasswordShowsTheServersRefusal() throws Exception {
        LoginActivity login = tokenReady(Robolectric.setupActivity(LoginActivity.class));
        submit(login, "3509011203800001", "salah");
        // Waits on the popup's title, because another dialog may be the latest one while the
        // request runs.
        waitUntil(() -> "Login Gagal".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals("NIK atau password salah", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refused login must leave no name in UserPrefs.
        assertFalse(prefs().contains("nama"));
    }

    @Test
    public void replyThatIsNotJsonShowsKesalahan() throws Exception {
        // A local server that answers HTML with status 200 makes JSON parsing fail while the
        // network itself succeeds.
        HttpServer broken = serveInstead(exchange -> {
            byte[] page = "<html>Internal error</html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        try {
            LoginActivity login = tokenReady(Robolectric.setupActivity(LoginActivity.class));
            submit(login, "3509011203800001", "budi123");
            waitUntil(() -> "Kesalahan".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
            assertFalse(prefs().contains("nama"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            broken.stop(0);
        }
    }

    @Test
    public void loginStillReachesTheServerWhenThePushTokenFails() throws Exception {
        // Makes the push-token fetch fail, which brings up the "Registrasi Gagal" dialog. The flag
        // is reset in finally so later tests get tokens again.
        FirebaseMessaging.unavailable = true;
        try {
            LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
            waitUntil(() -> "Registrasi Gagal".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
            submit(login, "3509011203800001", "budi123");
            waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
            assertEquals("1", prefs().getString("idwarga", null));
            FragmentActivity home = next(login);
            assertEquals("BUDI SANTOSO", text(home, R.id.txtNama));
        } finally {
            FirebaseMessaging.unavailable = false;
        }
    }

    @Test
    public void savedLoginGoesStraightToTheRequests() throws Exception {
        saveBudi();
        // With a login already saved, the screen forwards at once to MainActivity with
        // pilih_tombol "0" and finishes without using the form.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("0", intent.getStringExtra("pilih_tombol"));
        assertTrue(login.isFinishing());
    }
}
