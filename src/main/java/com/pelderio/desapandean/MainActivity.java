/*
 * Shows the server's records for the stored NIK, filtered by one of three status values: pending,
 * selesai or tolak. The active tab comes from the pilih_tombol extra at start and from the three
 * tab layouts. Swipe-to-refresh fetches it again. The static pilihtombol string ("0", "1" or "2")
 * remembers the tab and is forwarded when TemplatePengajuanActivity opens. Each fetch is a GET to
 * view_ket_usaha.php; its reply sets the role label, reveals the menu for known roles and replaces
 * the list. Profile values come from the UserPrefs store written at login.
 */
package com.pelderio.desapandean;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    /**
     * Recreated around suratList on every successful fetch.
     */
    private AsuratKetUsaha suratAdapter;
    /**
     * Created once in onCreate and cleared at the start of each parsed response, so entries from
     * different tabs never pile up.
     */
    private List<MsuratKetUsaha> suratList;
    SwipeRefreshLayout swipeRefreshLayout;
    // URL backend
    Koneksi kon=new Koneksi();

    TextView txtNamaPengajuan,txtNama,txtStatus,txtVersion;
    ImageView btBack;
    LinearLayout ln_empety;
    String idwarga,nama,nik,status_warga;
    /**
     * Static, so the last tab survives across instances of this activity; onCreate overwrites it
     * from the intent extra.
     */
    public static String pilihtombol="0";
    LinearLayout liMenu;
    ImageView img_proses,img_selesai,img_tolak;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before txtNama.setText below, which shows nama; when no profile is stored the
        // name shows as "0".
        preferensi();
// Cek apakah notifikasi diizinkan
        checkNotificationPermission(this);
        TextView btpengajuan = findViewById(R.id.ln_pengajuan) ;
        LinearLayout ln_proses = findViewById(R.id.ln_proses) ;
        LinearLayout ln_selesai = findViewById(R.id.ln_selesai) ;
        LinearLayout ln_tolak = findViewById(R.id.ln_tolak) ;
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        txtNamaPengajuan = findViewById(R.id.txtNamaPengajuan) ;
        txtStatus = findViewById(R.id.txtStatus) ;
        ln_empety = findViewById(R.id.ln_empety) ;
        liMenu = findViewById(R.id.liMenu) ;
        // Stays hidden until a fetch reply reports one of the three known roles.
        liMenu.setVisibility(View.GONE);
        btBack  = findViewById(R.id.btBack) ;
        txtVersion  = findViewById(R.id.txtVersion) ;
        txtNama  = findViewById(R.id.txtNama) ;
        txtNama.setText(nama);
        img_proses  = findViewById(R.id.img_proses) ;
        img_selesai  = findViewById(R.id.img_selesai) ;
        img_tolak  = findViewById(R.id.img_tolak) ;

        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        txtNamaPengajuan.setText("Pengajuan Dalam Proses");

        btpengajuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the current tab code and finishes this screen, so coming back here
                // means starting MainActivity again.
                Intent intent = new Intent(MainActivity.this, TemplatePengajuanActivity.class);
                intent.putExtra("pilih_tombol", pilihtombol);
                startActivity(intent);
                finish();
            }
        });

        ln_proses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_proses.setImageResource(R.drawable.ic_proses);
                img_selesai.setImageResource(R.drawable.ic_selesai_enable);
                img_tolak.setImageResource(R.drawable.id_ditolak_enable);
                txtNamaPengajuan.setText("Pengajuan Dalam Proses");
                // Here the title is set before the fetch. fetchSuratData writes this same text, so
                // the order makes no difference for the pending tab.
                fetchSuratData("pending");
                pilihtombol="0";
            }
        });
        ln_selesai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_proses.setImageResource(R.drawable.ic_proses_enable);
                img_selesai.setImageResource(R.drawable.ic_selesai);
                img_tolak.setImageResource(R.drawable.id_ditolak_enable);
                // fetchSuratData resets the title to "Pengajuan Dalam Proses", so the title must
                // be set after this call. Otherwise the selesai tab would show the pending title.
                fetchSuratData("selesai");
                txtNamaPengajuan.setText("Pengajuan Selesai");
                pilihtombol="1";
            }
        });
        ln_tolak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_proses.setImageResource(R.drawable.ic_proses_enable);
                img_selesai.setImageResource(R.drawable.ic_selesai_enable);
                img_tolak.setImageResource(R.drawable.id_ditolak);
                // Same ordering rule as the selesai tab: the title is written after the fetch call
                // so that it is not replaced by the reset.
                fetchSuratData("tolak");
                txtNamaPengajuan.setText("Pengajuan Ditolak");
                pilihtombol="2";
            }
        });
        // Repeats the setup of whichever tab pilihtombol names. A value other than "0", "1" or "2"
        // fetches nothing.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                 if (pilihtombol.equalsIgnoreCase("0")){
                    img_proses.setImageResource(R.drawable.ic_proses);
                    img_selesai.setImageResource(R.drawable.ic_selesai_enable);
                    img_tolak.setImageResource(R.drawable.id_ditolak_enable);
                    txtNamaPengajuan.setText("Pengajuan Dalam Proses");
                    fetchSuratData("pending");
                }else if (pilihtombol.equalsIgnoreCase("1")){
                     img_proses.setImageResource(R.drawable.ic_proses_enable);
                     img_selesai.setImageResource(R.drawable.ic_selesai);
                     img_tolak.setImageResource(R.drawable.id_ditolak_enable);
                     fetchSuratData("selesai");
                     txtNamaPengajuan.setText("Pengajuan Selesai");
                 }else if (pilihtombol.equalsIgnoreCase("2")){
                     img_proses.setImageResource(R.drawable.ic_proses_enable);
                     img_selesai.setImageResource(R.drawable.ic_selesai_enable);
                     img_tolak.setImageResource(R.drawable.id_ditolak);
                     fetchSuratData("tolak");
                     txtNamaPengajuan.setText("Pengajuan Ditolak");
                 }
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this)); // Set layout ke dalam RecyclerView

        suratList = new ArrayList<>();
        ImageView btprofil =findViewById(R.id.profile_image);
        btprofil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ProfilActivity.class);
                startActivity(intent);
            }
        });
// Ambil data dari Intent
        pilihtombol = getIntent().getStringExtra("pilih_tombol");
// Cek nilai string dan update tampilan
        if (pilihtombol.equalsIgnoreCase("0")){
            img_proses.setImageResource(R.drawable.ic_proses);
            img_selesai.setImageResource(R.drawable.ic_selesai_enable);
            img_tolak.setImageResource(R.drawable.id_ditolak_enable);
            txtNamaPengajuan.setText("Pengajuan Dalam Proses");
            fetchSuratData("pending");
        }else if (pilihtombol.equalsIgnoreCase("1")){
            img_proses.setImageResource(R.drawable.ic_proses_enable);
            img_selesai.setImageResource(R.drawable.ic_selesai);
            img_tolak.setImageResource(R.drawable.id_ditolak_enable);
            fetchSuratData("selesai");
            txtNamaPengajuan.setText("Pengajuan Selesai");
        }else if (pilihtombol.equalsIgnoreCase("2")){
            img_proses.setImageResource(R.drawable.ic_proses_enable);
            img_selesai.setImageResource(R.drawable.ic_selesai_enable);
            img_tolak.setImageResource(R.drawable.id_ditolak);
            fetchSuratData("tolak");
            txtNamaPengajuan.setText("Pengajuan Ditolak");
        }
    }

    /**
     * Hides the empty-state view and starts the spinner, then queues a GET whose callbacks either
     * rebuild the list or show the empty-state view. Every path ends with the spinner stopped: in
     * finally on a response, and explicitly on an error.
     */
    private void fetchSuratData(String status) {

        ln_empety.setVisibility(View.GONE);
        // Resets the title; callers that want a different title set it after calling this.
        txtNamaPengajuan.setText("Pengajuan Dalam Proses");
        RequestQueue requestQueue = VolleySingleton.getInstance(MainActivity.this).getRequestQueue();
        swipeRefreshLayout.setRefreshing(true);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                kon.kon+"view_ket_usaha.php?nik=" + nik + "&status=" + status,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getString throws if status_warga is absent. That jumps to the catch
                            // before suratList is cleared, so the previous rows stay in the list
                            // and the empty-state view is shown.
                            txtStatus.setText(response.getString("status_warga"));
                            // All three roles show the same menu. Any other role leaves the menu's
                            // visibility as it was.
                            if (response.getString("status_warga").equalsIgnoreCase("petugas")){
                                liMenu.setVisibility(View.VISIBLE);
                            }else if (response.getString("status_warga").equalsIgnoreCase("warga")){
                                liMenu.setVisibility(View.VISIBLE);
                            }else if (response.getString("status_warga").equalsIgnoreCase("kades")){
                                liMenu.setVisibility(View.VISIBLE);
                            }
                            // Cleared before the success check, so a success=false reply empties
                            // the backing list while the empty-state view is shown.
                            suratList.clear();
                            if (response.getBoolean("success")) {
                                JSONArray dataArray = response.getJSONArray("data");
                                // Set on the first pass of the loop, so it ends true exactly when
                                // data has at least one element; the status field itself is never
                                // compared.
                                boolean hasMatchingStatus = false;
                                // Loop melalui data surat dan masukkan ke list
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject data = dataArray.getJSONObject(i);
                                    // Menandai bahwa setidaknya ada satu status yang sesuai
                                    hasMatchingStatus = true;
                                    // Every key is read with getString, so one missing field in
                                    // any element sends the whole parse to the catch block. The
                                    // entries added so far stay in suratList, and no new adapter
                                    // is attached.
                                    suratList.add(new MsuratKetUsaha(
                                            data.getString("id"),
                                            data.getString("tanggal_pengajuan"),
                                            data.getString("status"),
                                            data.getString("nama_surat"),
                                            data.getString("status_acc_petugas"),
                                            data.getString("status_acc_kades"),
                                            data.getString("link"),
                                            data.getString("alasan_tolak_petugas"),
                                            data.getString("ktp"),
                                            data.getString("nama_kades") ,
                                            data.getString("nama_petugas") ,
                                            data.getString("nohp_petugas")
                                    ));

                                }
                                if (hasMatchingStatus) {
                                    ln_empety.setVisibility(View.GONE);  // Sembunyikan layout "No Data"
                                } else {
                                    ln_empety.setVisibility(View.VISIBLE); // Tampilkan layout "No Data"
                                }
                                // Tampilkan data di RecyclerView
                                suratAdapter = new AsuratKetUsaha(suratList);
                                recyclerView.setAdapter(suratAdapter);
                            } else {
                                ln_empety.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(MainActivity.this, "Error parsing JSON", Toast.LENGTH_SHORT).show();
                            ln_empety.setVisibility(View.VISIBLE);
                        }
                        finally {
                            // Hentikan animasi refresh
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures leave the list as it was; only the toast and
                        // the empty-state view are shown.
                        Toast.makeText(MainActivity.this, "Error fetching data", Toast.LENGTH_SHORT).show();
                        ln_empety.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        requestQueue.add(jsonObjectRequest);
    }
    /**
     * Reads the same UserPrefs keys as the login screen, minus no_kk; any missing key defaults to
     * "0".
     */
    private void  preferensi(){
        SharedPreferences sharedPreferences = getSharedPreferences("UserPrefs", MODE_PRIVATE);
        idwarga = sharedPreferences.getString("idwarga", "0");
        nama = sharedPreferences.getString("nama", "0");
        nik = sharedPreferences.getString("nik", "0");
        status_warga = sharedPreferences.getString("status_warga", "0");
    }

    /**
     * Same prompt as on the login screen. It appears again each time this screen is created while
     * notifications stay disabled.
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
