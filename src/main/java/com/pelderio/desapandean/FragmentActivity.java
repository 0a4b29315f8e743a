/*
 * Main host screen: a bottom menu swaps a dashboard or news fragment into fragment_container, and
 * a header shows the user's name, photo and notification badges. preferensi must run first in
 * onCreate, because the name, idwarga, status_warga and foto fields drive the visibility choices
 * and the photo URL; the value "0" marks a user who is not logged in. On start the activity checks
 * that notifications are allowed, subscribes to an FCM topic and requests a token. The dashboard
 * fragment reports counts back through onDataSent, which drives the header and badges. A local
 * broadcast receiver registered in onResume updates the citizen badge text in between. Leaving by
 * back requires two presses within two seconds.
 */
package com.pelderio.desapandean;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

public class FragmentActivity extends AppCompatActivity implements DashboardActivity.OnFragmentInteractionListener{

    LinearLayout btHome,btBerita,btBansos,btPengaduan,btShop,btProfile,liHeader;
    ImageView imghome,imgberita,imgbansos,imgpengaduan,imgshop,profile_image;
    RelativeLayout btNotif, btApprove;
    TextView txtMenuhome, txtMenuberita, txtMenubansos, txtMenupengaduan, txtMenushop, txtNama, txtLogin, txtNotif, txtNotifadmin;
    Koneksi koneksi = new Koneksi();
    private long backPressedTime = 0;
    private Toast backToast;
    private Toast currentToast;
    String nama;
    String nik;
    String idwarga;
    String status_warga;
    String foto;

    /**
     * Only the badge text changes here; txtNotif visibility stays as onDataSent left it, so a
     * badge hidden for a zero count stays hidden.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("NEW_NOTIFICATION".equals(intent.getAction())) {
                String total = intent.getStringExtra("total");
                txtNotif.setText(total);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragmentactivity);

        // Must come before any use of nama, idwarga, status_warga or foto below, since those
        // fields are only filled here.
        preferensi();

        // The dialog appears only when notifications are disabled for the app.
        checkNotificationPermission(this);

        // Initialises Firebase only when no app instance exists yet, so a recreated activity does
        // not initialise it twice.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this);
        }

        // The subscription completes asynchronously and its outcome is only logged.
        FirebaseMessaging.getInstance().subscribeToTopic("all_pandean")
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Log.d("FCM", "Berhasil subscribe ke topic all_pandean");
                    } else {
                        Log.w("FCM", "Gagal subscribe ke topic all_pandean", task.getException());
                    }
                });
        // The token is neither stored nor sent anywhere; a successful result is only logged.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) return;
                    Log.d("FCM Token", "Token baru diterima");
                });

        liHeader = findViewById(R.id.liHeader);
        btProfile = findViewById(R.id.btProfile);
        txtLogin = findViewById(R.id.txtLogin);
        profile_image = findViewById(R.id.profile_image);
        btApprove = findViewById(R.id.btApprove);
        btBerita = findViewById(R.id.btBerita);
        txtNama = findViewById(R.id.txtNama);
        txtNotifadmin = findViewById(R.id.txtNotifadmin);
        btHome = findViewById(R.id.btHome);
        btBansos = findViewById(R.id.btBansos);
        btPengaduan = findViewById(R.id.btPengaduan);
        btShop = findViewById(R.id.btShop);
        imghome = findViewById(R.id.imgHome);
        imgberita = findViewById(R.id.imgBerita);
        imgbansos = findViewById(R.id.imgBansos);
        imgpengaduan = findViewById(R.id.imgPengaduan);
        imgshop = findViewById(R.id.imgShop);
        txtNotif = findViewById(R.id.txtNotif);
        btNotif = findViewById(R.id.btNotif);

        // The notification badge button opens LoginActivity regardless of whether a user is logged
        // in.
        btNotif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FragmentActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        // This button is visible only under the status checks below and in onDataSent.
        btApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FragmentActivity.this, MainActivityKades.class);
                intent.putExtra("pilih_tombol", "0");
                startActivity(intent);
            }
        });

        txtMenuhome = findViewById(R.id.txtmenuhome);
        txtMenuberita = findViewById(R.id.txtmenuberita);
        TextView txtHallo = findViewById(R.id.txtHallo);

        // "0" is the preference default, so it means no stored name: the greeting and name are
        // hidden and the login prompt is shown instead.
        if (nama.equalsIgnoreCase("0")){
            txtHallo.setVisibility(View.GONE);
            txtNama.setVisibility(View.GONE);
            txtLogin.setVisibility(View.VISIBLE);
            txtNama.setText("Login");
        }else{
            txtNama.setText(nama);
            txtNama.setVisibility(View.VISIBLE);
            txtLogin.setVisibility(View.GONE);
            txtHallo.setVisibility(View.VISIBLE);
        }


        // The approval button shows only for a logged-in user whose status is petugas or kades,
        // compared case-insensitively; onDataSent can hide it again for status warga.
        if (idwarga.equalsIgnoreCase("0")){
            btApprove.setVisibility(View.GONE);
        }else{
            if (status_warga.equalsIgnoreCase("petugas") || status_warga.equalsIgnoreCase("kades")){
                btApprove.setVisibility(View.VISIBLE);
            }else {
                btApprove.setVisibility(View.GONE);
            }
        }




        // Runs only on first creation; after recreation the fragment manager restores the shown
        // fragment and these menu colours are not reapplied here.
        if (savedInstanceState == null) {
            // The header stays hidden until onDataSent reports status "1".
            liHeader.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new DashboardActivity())
                    .commit();
            txtMenuhome.setTextColor(getColor(R.color.utama));
            txtMenuberita.setTextColor(getColor(R.color.hint));
            imghome.setImageResource(R.drawable.ic_menu_home_true);
            imgberita.setImageResource(R.drawable.ic_menu_berita_false);
        }

        // Only home and news change the highlighted menu state; the shop, complaint and bansos
        // buttons below only show a toast.
        btBerita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFragment(new NewsActivity());
                liHeader.setVisibility(View.GONE);
                txtMenuhome.setTextColor(getColor(R.color.hint));
                txtMenuberita.setTextColor(getColor(R.color.utama));
                imghome.setImageResource(R.drawable.ic_menu_home_false);
                imgberita.setImageResource(R.drawable.ic_menu_berita_true);
            }
        });
        // Unlike first launch, returning home shows the header at once without waiting for
        // onDataSent.
        btHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFragment(new DashboardActivity());
                liHeader.setVisibility(View.VISIBLE);
                txtMenuhome.setTextColor(getColor(R.color.utama));
                txtMenuberita.setTextColor(getColor(R.color.hint));
                imghome.setImageResource(R.drawable.ic_menu_home_true);
                imgberita.setImageResource(R.drawable.ic_menu_berita_false);
            }
        });

        btShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // currentToast is shared by the shop, complaint and bansos buttons; the previous
                // toast is cancelled first so repeated taps do not queue up toasts.
                if (currentToast != null) {
                    currentToast.cancel();
                }
                LayoutInflater li = getLayoutInflater();
                View layout1 = li.inflate(R.layout.custom_item_toast, null);
                layout1.setElevation(10);
                currentToast = new Toast(getApplicationContext());
                currentToast.setDuration(Toast.LENGTH_SHORT);
                currentToast.setView(layout1);
                currentToast.setGravity(Gravity.BOTTOM, 0, 0);
                // Margins are fractions of the container size, so 0.1 lifts the toast by a tenth
                // of the screen height above the bottom.
                currentToast.setMargin(0, 0.1f);
                currentToast.show();
            }
        });
        btPengaduan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same custom toast as the shop button, cancelling whichever toast is current.
                if (currentToast != null) {
                    currentToast.cancel();
                }
                LayoutInflater li = getLayoutInflater();
                View layout1 = li.inflate(R.layout.custom_item_toast, null);
                layout1.setElevation(10);
                currentToast = new Toast(getApplicationContext());
                currentToast.setDuration(Toast.LENGTH_SHORT);
                currentToast.setView(layout1);
                currentToast.setGravity(Gravity.BOTTOM, 0, 0);
                currentToast.setMargin(0, 0.1f);
                currentToast.show();
            }
        });
        btBansos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same custom toast as the shop button, cancelling whichever toast is current.
                if (currentToast != null) {
                    currentToast.cancel();
                }
                LayoutInflater li = getLayoutInflater();
                View layout1 = li.inflate(R.layout.custom_item_toast, null);
                layout1.setElevation(10);
                currentToast = new Toast(getApplicationContext());
                currentToast.setDuration(Toast.LENGTH_SHORT);
                currentToast.setView(layout1);
                currentToast.setGravity(Gravity.BOTTOM, 0, 0);
                currentToast.setMargin(0, 0.1f);
                currentToast.show();
            }
        });

        // The avatar and the profile button route alike: login when idwarga is "0", otherwise the
        // profile screen.
        profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (idwarga.equalsIgnoreCase("0")) {
                    Intent intent = new Intent(FragmentActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(FragmentActivity.this, ProfilActivity.class);
                    startActivity(intent);
                }
            }
        });
        btProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (idwarga.equalsIgnoreCase("0")) {
                    Intent intent = new Intent(FragmentActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(FragmentActivity.this, ProfilActivity.class);
                    startActivity(intent);
                }
            }
        });

        // The URL is Koneksi.kon plus "uploads/" plus the stored file name; for a user who is not
        // logged in foto is "0", so the request targets uploads/0 and a failure falls back to
        // ic_avatar.
        Picasso.get()
                .load(koneksi.kon + "uploads/" + foto)  // Load the image from the URL
                .error(R.drawable.ic_avatar)  // Fallback in case of error
                .into(profile_image);  // Display the image in the ImageView
    }

    @Override
    public void onDataSent(String notifWarga, String notifAdmin, String status) {
        liHeader.setVisibility(View.GONE);
        if (status.equalsIgnoreCase("1")) {
            liHeader.setVisibility(View.VISIBLE);
            // String.valueOf on a null count yields the text null, which is not "0", so the badge
            // would be shown with that text.
            if (String.valueOf(notifWarga).equalsIgnoreCase("0")) {
                txtNotif.setVisibility(View.GONE);
            } else {
                txtNotif.setVisibility(View.VISIBLE);
            }
            // Any status other than warga takes this branch, including the not-logged-in value
            // "0", so admin badge visibility then follows notifAdmin.
            if (!status_warga.equalsIgnoreCase("warga")){
                if (String.valueOf(notifAdmin).equalsIgnoreCase("0")) {
                    txtNotifadmin.setVisibility(View.GONE);
                } else {
                    txtNotifadmin.setVisibility(View.VISIBLE);
                }
            }else {
                btApprove.setVisibility(View.GONE);
            }
            // Both texts are set even when a badge is hidden, so a later visibility change shows
            // current counts.
            txtNotif.setText(String.valueOf(notifWarga));
            txtNotifadmin.setText(String.valueOf(notifAdmin));
        } else {
            liHeader.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // backPressedTime starts at 0, so the first press always shows the toast. Example: a first
        // press at time t records t; a second at t+1500 gives t+2000 > t+1500 and exits. A press
        // at t+2500 shows the toast again and restarts the window.
        if (backPressedTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();  // Tutup aplikasi
            return;
        } else {
            backToast = Toast.makeText(this, "Tekan sekali lagi untuk keluar", Toast.LENGTH_SHORT);
            backToast.show();
        }

        backPressedTime = System.currentTimeMillis();  // Catat waktu kalau sudah klik pertama
    }
    /**
     * No back stack entry is added, so back never returns to a previous tab and goes straight to
     * the two-press exit logic.
     */
    private void loadFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    private void checkNotificationPermission(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (!notificationManager.areNotificationsEnabled()) {
            // Menampilkan Dialog jika izin notifikasi tidak aktif
            new AlertDialog.Builder(context)
                    .setTitle("Izin Notifikasi")
                    .setMessage("Notifikasi tidak diizinkan. Aktifkan di pengaturan?")
                    .setPositiveButton("Ya", (dialog, which) -> {
                        // Opens the system notification settings page for this app's package.
                        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                        context.startActivity(intent);
                    })
                    .setNegativeButton("Tidak", (dialog, which) -> dialog.dismiss())
                    .show();
        }
    }

    private void preferensi() {
        // Each of the five values falls back to "0" when absent, which the rest of the class
        // treats as not logged in.
        SharedPreferences preferences = getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
        idwarga = preferences.getString("idwarga", "0");
        nama = preferences.getString("nama", "0");
        nik = preferences.getString("nik", "0");
        status_warga = preferences.getString("status_warga", "0");
        foto = preferences.getString("foto", "0");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only broadcasts sent within this process with action NEW_NOTIFICATION reach the badge
        // receiver. It is registered once: a registration from an earlier resume is removed first.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter("NEW_NOTIFICATION"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver stays registered while the activity is paused and is removed only here,
        // matching the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
    }

}
