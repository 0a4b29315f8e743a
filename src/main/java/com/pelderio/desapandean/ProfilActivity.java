/*
 * Shows the logged-in user's profile from the "UserPrefs" store and lets the user change the phone
 * number or the password, or log out. onCreate first loads name, NIK, number and photo name
 * through preferensi, because the text views and the photo address are filled from those fields
 * right after. Both change dialogs send through kirim, which posts the NIK with the one changed
 * value and runs a callback only when the reply's status is "success". The number dialog's
 * callback also writes the new number to the store and the screen. Logging out wipes the store and
 * restarts at FragmentActivity in a fresh task.
 */
package com.pelderio.desapandean;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user's profile: name, NIK and WhatsApp number, the photo, changing the number or
 * the password, and logging out.
 */
public class ProfilActivity extends AppCompatActivity {
    Koneksi koneksi = new Koneksi();
    TextView txtNama, txtnik, txtNohp;
    String nama, nik, nohp, foto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profil);
        // Must run before the setText calls below; otherwise nama, nik, nohp and foto are still
        // null.
        preferensi();

        ImageView btBack = findViewById(R.id.btBack);
        ImageView profile_image = findViewById(R.id.profile_image);
        txtNama = findViewById(R.id.txtNama);
        txtnik = findViewById(R.id.txtnik);
        txtNohp = findViewById(R.id.txtNohp);
        txtNama.setText(nama);
        txtnik.setText(nik);
        txtNohp.setText(nohp);

        // With no saved photo the name defaults to "0", so the address ends in uploads/0. Picasso
        // shows ic_avatar whenever the load fails.
        String fotoUrl = koneksi.kon + "uploads/" + foto;
        Picasso.get().load(fotoUrl).error(R.drawable.ic_avatar).into(profile_image);
        profile_image.setOnClickListener(v -> {
            Intent intent = new Intent(ProfilActivity.this, DetailFotoProfil.class);
            // The full-photo screen receives this same address under the "ktp" key.
            intent.putExtra("ktp", fotoUrl);
            startActivity(intent);
        });

        findViewById(R.id.btUbahNohp).setOnClickListener(v -> showUbahNohpDialog());
        findViewById(R.id.btUbah).setOnClickListener(v -> showUbahPasswordDialog());
        findViewById(R.id.btKeluar).setOnClickListener(v -> {
            // clear() drops every key in UserPrefs, not only the login ones, so the restarted app
            // finds no saved user.
            getSharedPreferences("UserPrefs", MODE_PRIVATE).edit().clear().apply();
            Intent intent = new Intent(ProfilActivity.this, FragmentActivity.class);
            // NEW_TASK with CLEAR_TASK removes every activity of the current task, so Back cannot
            // return to screens of the logged-out user.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
        btBack.setOnClickListener(v -> finish());
    }

    private void showUbahNohpDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_ubahnohp, null);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        EditText edtNohp = view.findViewById(R.id.edt_Nohpbaru);
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.btnSave).setOnClickListener(v -> {
            // Only surrounding spaces are removed before the number is sent; no format check
            // happens here.
            String nohpBaru = edtNohp.getText().toString().trim();
            kirim("update_nohp.php", "nohp", nohpBaru, () -> {
                // Runs only after a "success" reply, so the stored number and the shown number
                // change together.
                getSharedPreferences("UserPrefs", MODE_PRIVATE).edit().putString("nohp", nohpBaru).apply();
                txtNohp.setText(nohpBaru);
                dialog.dismiss();
            });
        });
        dialog.show();
    }

    private void showUbahPasswordDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_ubahpasswordprofile, null);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        EditText edtPassword = view.findViewById(R.id.edt_passwordbaru);
        EditText edtUlangi = view.findViewById(R.id.edt_ulangipassword);
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.btnSave).setOnClickListener(v -> {
            String password = edtPassword.getText().toString();
            // An empty password is refused before the two boxes are compared, so two empty boxes
            // never reach the server. The password is not trimmed.
            if (password.isEmpty()) {
                Toast.makeText(this, "Password tidak boleh kosong", Toast.LENGTH_SHORT).show();
            } else if (!password.equals(edtUlangi.getText().toString())) {
                Toast.makeText(this, "Password tidak sama", Toast.LENGTH_SHORT).show();
            } else {
                // On success only the dialog closes; nothing about the password is kept on the
                // device.
                kirim("update_password.php", "password", password, dialog::dismiss);
            }
        });
        dialog.show();
    }

    /**
     * Posts nik and one changed value; onSuccess runs only when the server answers success.
     */
    private void kirim(String file, String key, String value, Runnable onSuccess) {
        // The target is koneksi.kon followed by the PHP file name. The reply is handled on the
        // main thread once the shared queue delivers it.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, koneksi.kon + file,
                response -> {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        String message = jsonResponse.getString("message");
                        // For a reply of {"status":"success","message":"Berhasil"}, the toast
                        // shows Berhasil and onSuccess runs. A missing key or a reply that is not
                        // JSON throws JSONException and ends in the "Kesalahan" popup.
                        if (jsonResponse.getString("status").equals("success")) {
                            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                            onSuccess.run();
                        } else {
                            showErrorPopup("Gagal", message);
                        }
                    } catch (JSONException e) {
                        showErrorPopup("Kesalahan", "Respon dari server tidak valid.");
                    }
                },
                error -> showErrorPopup("Kesalahan Koneksi", String.valueOf(error.getMessage()))) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // nik comes from preferensi, so it is "0" when no login is saved.
                params.put("nik", nik);
                params.put(key, value);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void showErrorPopup(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void preferensi() {
        SharedPreferences sharedPreferences = getSharedPreferences("UserPrefs", MODE_PRIVATE);
        // Each missing key falls back to the string "0", never to null.
        nama = sharedPreferences.getString("nama", "0");
        nik = sharedPreferences.getString("nik", "0");
        nohp = sharedPreferences.getString("nohp", "0");
        foto = sharedPreferences.getString("foto", "0");
    }
}
