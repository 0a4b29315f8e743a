/*
 * Signs a resident in with NIK and password, or skips the form when a stored session already holds
 * a known role. onCreate reads the saved profile through preferensi, starts an FCM token fetch
 * behind a blocking progress dialog, and wires up the password toggle and the login button. login
 * posts the NIK, password, token and device ID. On success it writes the returned profile to the
 * UserPrefs store and opens FragmentActivity. The token arrives asynchronously, so it only reaches
 * the server if the fetch finished before the button was pressed.
 */
package com.pelderio.desapandean;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen is built by onCreate, and the two network paths (the FCM token and the login POST)
 * report back through callbacks on this activity.
 */
public class LoginActivity extends AppCompatActivity {
    EditText edNik,passwordEditText;
    TextView btlogin;
    private ProgressDialog progressDialog;
    /**
     * token stays null until the FCM callback succeeds. androidId is read once in onCreate and
     * sent as the deviceid parameter.
     */
    String token,androidId;
    private boolean passwordVisible=false;
    Koneksi kon=new Koneksi();
    /**
     * preferensi fills these from UserPrefs, each defaulting to "0" when nothing is stored, so an
     * idwarga of "0" means no saved login.
     */
    String idwarga,nama,nik,no_kk,status_warga;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must run before the session check below, which calls methods on idwarga and
        // status_warga; the "0" defaults keep both non-null.
        preferensi();
        androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The dialog cannot be cancelled, so the screen stays blocked until the token callback
        // dismisses it on either its failure or its success branch.
        showLoading(); // Tampilkan indikator loading saat mengambil token
        // Initializes Firebase only when no app instance is registered yet, so a second creation
        // of this activity does not initialize it again.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this);
        }
        // Mendapatkan FCM token
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    // On failure the token field stays null. The user can still press login, and
                    // the request is then sent with an empty token.
                    if (!task.isSuccessful()) {
                        hideLoading(); // Sembunyikan indikator loading jika terjadi kesalahan
                        Log.w("FCM", "Fetching FCM registration token failed", task.getException());

                        // Tampilkan popup error
                        showErrorDialog(this);
                        return;
                    }

                    hideLoading(); // Sembunyikan indikator loading setelah token berhasil diambil

                    // Token baru diterima
                    token = task.getResult();

                    Log.d("FCM Token", "Token baru: " + token);
                });
// Cek apakah notifikasi diizinkan
        checkNotificationPermission(this);

        TextView Lupapass =findViewById(R.id.lupapassword);
        passwordEditText = findViewById(R.id.passwordEditText);
        ImageView passwordVisibilityToggle = findViewById(R.id.passwordVisibilityToggle);

        // A stored session with a non-"0" id and one of three roles goes straight to MainActivity
        // on tab "0" (pending). For example, idwarga "12" with status_warga "Warga" matches,
        // because the comparison ignores case. Any other role, or the "0" defaults after a fresh
        // install, keeps the login form.
        if (!idwarga.equalsIgnoreCase("0")&&(status_warga.equalsIgnoreCase("kades")||status_warga.equalsIgnoreCase("petugas")||status_warga.equalsIgnoreCase("warga"))){
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            intent.putExtra("pilih_tombol", "0");
            startActivity(intent);
            finish();
        }

        // Flips passwordVisible on each tap and derives both the input type and the icon from it,
        // so the field and the icon stay in step.
        passwordVisibilityToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle the password visibility
                passwordVisible = !passwordVisible;

                // Change EditText input type based on passwordVisible
                int inputType = passwordVisible ?
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD :
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                // The cursor is then moved to the end so typing continues after the existing text.
                passwordEditText.setInputType(inputType);

                // Set cursor to the end of the text
                passwordEditText.setSelection(passwordEditText.getText().length());

                // Change the icon based on visibility state
                passwordVisibilityToggle.setImageResource(passwordVisible ? R.drawable.ic_unvisible_pass : R.drawable.ic_visible_pass);
            }
        });
        Lupapass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        edNik = findViewById(R.id.edNik) ;
        btlogin = findViewById(R.id.btlogin) ;
        btlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is kon.kon followed by login.php. The raw field text is sent as typed,
                // with no trimming and no empty check here.
                login(edNik.getText().toString(),passwordEditText.getText().toString(),kon.kon+"login.php");
            }
        });
    }
    /**
     * Keeps the dialog in the field so hideLoading can dismiss it from the token callback later.
     */
    private void showLoading() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Mengambil token...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Does nothing if showLoading never ran or the dialog is already closed.
     */
    private void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    /**
     * Builds the form parameters, blocks the screen with its own dialog and queues a POST. The
     * response callback parses the JSON reply and either saves the profile and navigates, or shows
     * an error popup.
     */
    private void login(String nik, String password, String url) {
        Map<String, String> params = new HashMap<>();
        params.put("nik", nik);
        params.put("password", password);
        params.put("token", token != null ? token : "");
        params.put("deviceid", androidId );

        // This local dialog is separate from the token-loading field; whichever Volley callback
        // runs dismisses it.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Sedang memproses...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    progressDialog.dismiss();
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        // getString throws JSONException when status or message is missing, and
                        // the catch below turns that into the invalid-response popup.
                        String status = jsonResponse.getString("status");
                        String message = jsonResponse.getString("message");

                        // Only the exact lowercase "success" counts; any other value shows the
                        // server's message in the failure popup.
                        if (status.equals("success")) {
                            JSONObject userData = jsonResponse.getJSONObject("data");
                            String name = userData.getString("name");
                            // These locals shadow the fields of the same name, so the fields keep
                            // the values read at startup.
                            String idwarga=userData.getString("id");
                            String nikWarga=userData.getString("nik");
                            String no_kk=userData.getString("no_kk");
                            String status_warga=userData.getString("status_warga");

                            // Save to SharedPreferences
                            SharedPreferences sharedPreferences = getSharedPreferences("UserPrefs", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("nama", name);
                            editor.putString("idwarga", idwarga);
                            editor.putString("nik", nikWarga);
                            editor.putString("no_kk", no_kk);
                            editor.putString("status_warga", status_warga);
                            // nohp and foto are read straight into the editor. If either key is
                            // missing, the JSONException is thrown before apply, so nothing from
                            // this reply is saved.
                            editor.putString("nohp",userData.getString("nohp"));
                            editor.putString("foto",userData.getString("foto") );
                            // apply commits to the in-memory preferences at once and writes to
                            // disk in the background, so the next activity's read already sees
                            // these values.
                            editor.apply();

                            // Navigate to next activity
                            if (status_warga.equalsIgnoreCase("kades")||status_warga.equalsIgnoreCase("petugas")) {
                                Toast.makeText(LoginActivity.this, "Login berhasil: " + name, Toast.LENGTH_SHORT).show();

                                Intent intent = new Intent(LoginActivity.this, FragmentActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();

                            }else if (status_warga.equalsIgnoreCase("warga")){
                                Toast.makeText(LoginActivity.this, "Login berhasil: " + name, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(LoginActivity.this, FragmentActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            showErrorPopup("Login Gagal", message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorPopup("Kesalahan", "Respon dari server tidak valid.");
                    }
                },
                error -> {
                    progressDialog.dismiss();
                    // Volley errors can carry a null message, in which case the popup shows only
                    // its title.
                    showErrorPopup("Kesalahan Koneksi", error.getMessage());
                    Log.e("Volley", "Error: " + error.toString());
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends this map as the form-encoded body of the POST.
                return params;
            }
        };

        // Reuses the shared VolleySingleton queue instead of creating a new queue for each login.
        RequestQueue requestQueue = VolleySingleton.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);
    }
    private void showErrorPopup(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }
    /**
     * Shown only from the FCM token callback when the fetch fails.
     */
    private void showErrorDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Registrasi Gagal")
                .setMessage("Gagal mendapatkan token atau berlangganan topik. Silakan coba lagi.")
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .show();
    }
    private void  preferensi(){
        SharedPreferences sharedPreferences = getSharedPreferences("UserPrefs", MODE_PRIVATE);
        idwarga = sharedPreferences.getString("idwarga", "0");
        nama = sharedPreferences.getString("nama", "0");
        nik = sharedPreferences.getString("nik", "0");
        no_kk = sharedPreferences.getString("no_kk", "0");
        status_warga = sharedPreferences.getString("status_warga", "0");
    }
    /**
     * Prompts only while notifications are disabled for this app. "Ya" opens this package's
     * notification settings page and "Tidak" just closes the dialog. It runs on every onCreate, so
     * the prompt comes back until notifications are turned on.
     */
    public void checkNotificationPermission(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!notificationManager.areNotificationsEnabled()) {
            // Notifikasi tidak diizinkan
            new AlertDialog.Builder(context)
                    .setTitle("Izin Notifikasi")
                    .setMessage("Notifikasi tidak diizinkan. Apakah Anda ingin membuka pengaturan untuk mengaktifkannya?")
                    .setPositiveButton("Ya", (dialog, which) -> {
                        // Membuka pengaturan aplikasi
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                        context.startActivity(intent);
                    })
                    .setNegativeButton("Tidak", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();
        }
    }
}
