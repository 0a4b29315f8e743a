/*
 * Shows the village head a list of letter requests from a server, filtered as in process, finished
 * or rejected, with three tabs and a pull-to-refresh gesture. onCreate reads the stored user,
 * wires the tabs and refresh, then uses the "pilih_tombol" intent extra to pick the first tab to
 * load. Every load goes through fetchSuratData, which sends a Volley GET with the user's nik and a
 * status word, then refills suratList and switches between the list and the empty view. The static
 * pilihtombol holds the current tab ("0", "1" or "2") so a refresh can re-run the same query.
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

import androidx.activity.OnBackPressedCallback;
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

public class MainActivityKades extends AppCompatActivity {
    ImageView btBack;
    TextView txtNama;
    /**
     * Filled by preferensi before any view is bound; nik goes into every request URL and nama into
     * txtNama.
     */
    String  nama, nik,status_warga,idwarga;
    public TextView txtNamaPengajuan,txtStatus,txtVersion;
    ImageView img_proses,img_selesai,img_tolak;
    private RecyclerView recyclerView;
    private AsuratKetKades suratAdapter;
    /**
     * fetchSuratData clears and refills this list, then calls notifyDataSetChanged on
     * suratAdapter, which was built from it.
     */
    private List<MsuratKetUsaha> suratList;
    /**
     * ln_empety is the empty-state view; liMenu stays hidden until a response reports a known
     * status_warga.
     */
    LinearLayout ln_empety,liMenu;
    SwipeRefreshLayout swipeRefreshLayout;
    Koneksi kon = new Koneksi();
    /**
     * Static, so the value is shared by every instance of this activity; the code maps "0" to
     * "pending", "1" to "selesai" and "2" to "tolak".
     */
    public static String pilihtombol;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_kades);

            preferensi();
            // Runs on every creation, so the dialog returns each time the activity is opened while
            // notifications are off.
            checkNotificationPermission(this);


        LinearLayout ln_proses = findViewById(R.id.ln_proses);
        LinearLayout ln_selesai = findViewById(R.id.ln_selesai);
        LinearLayout ln_tolak = findViewById(R.id.ln_tolak);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        txtNamaPengajuan = findViewById(R.id.txtNamaPengajuan);
        txtStatus = findViewById( R.id.txtStatus);
        ln_empety = findViewById(R.id.ln_empety);
        liMenu = findViewById(R.id.liMenu);
        // Hidden at first; only onResponse makes it visible again.
        liMenu.setVisibility(View.GONE);
        btBack = findViewById(R.id.btBack);
        txtVersion = findViewById(R.id.txtVersion);
        txtNama = findViewById(R.id.txtNama);

        txtNama.setText(nama);
        img_proses = findViewById(R.id.img_proses);
        img_selesai = findViewById(R.id.img_selesai);
        img_tolak = findViewById(R.id.img_tolak);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The system back gesture and btBack both just finish the activity.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
        txtNamaPengajuan.setText("Pengajuan Dalam Proses");
        // Each tab sets its own icon to the selected drawable and the other two to the "_enable"
        // ones, so exactly one tab looks selected.
        ln_proses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                img_proses.setImageResource(R.drawable.ic_proses);
                img_selesai.setImageResource(R.drawable.ic_selesai_enable);
                img_tolak.setImageResource(R.drawable.id_ditolak_enable);
                txtNamaPengajuan.setText("Pengajuan Dalam Proses");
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

                // The title is set after the fetch call because fetchSuratData resets it to
                // "Pengajuan Dalam Proses"; setting it first would leave that wrong text.
                fetchSuratData("selesai");
                txtNamaPengajuan.setText("Pengajuan Selesai");
                // Saved after the fetch so a later pull-to-refresh repeats the "selesai" query.
                pilihtombol="1";
            }
        });

        ln_tolak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                img_proses.setImageResource(R.drawable.ic_proses_enable);
                img_selesai.setImageResource(R.drawable.ic_selesai_enable);
                img_tolak.setImageResource(R.drawable.id_ditolak);
                fetchSuratData("tolak");
                txtNamaPengajuan.setText("Pengajuan Ditolak");
                pilihtombol="2";
            }
        });
        // Repeats the branch of the tab named by pilihtombol, for example "2" reloads the "tolak"
        // list; any other value matches no branch and fetches nothing.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(pilihtombol.equalsIgnoreCase("0")) {
                    img_proses.setImageResource(R.drawable.ic_proses);
                    img_selesai.setImageResource(R.drawable.ic_selesai_enable);
                    img_tolak.setImageResource(R.drawable.id_ditolak_enable);
                    txtNamaPengajuan.setText("Pengajuan Dalam Proses");
                    fetchSuratData("pending");
                }else if(pilihtombol.equalsIgnoreCase("1")) {
                    img_proses.setImageResource(R.drawable.ic_proses_enable);
                    img_selesai.setImageResource(R.drawable.ic_selesai);
                    img_tolak.setImageResource(R.drawable.id_ditolak_enable);

                    fetchSuratData("selesai");
                    txtNamaPengajuan.setText("Pengajuan Selesai");
                }else if(pilihtombol.equalsIgnoreCase("2")) {
                    img_proses.setImageResource(R.drawable.ic_proses_enable);
                    img_selesai.setImageResource(R.drawable.ic_selesai_enable);
                    img_tolak.setImageResource(R.drawable.id_ditolak);
                    fetchSuratData("tolak");
                    txtNamaPengajuan.setText("Pengajuan Ditolak");
                }
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        suratList = new ArrayList<>();
        suratAdapter = new AsuratKetKades( suratList);
        recyclerView.setAdapter(suratAdapter);

        ImageView btprofil = findViewById(R.id.profile_image);
        btprofil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivityKades.this, ProfilActivity.class);
                startActivity(intent);
            }
        });
        // The launching intent must carry "pilih_tombol"; the value chooses the tab loaded first
        // and seeds pilihtombol for later refreshes.
        pilihtombol= getIntent().getStringExtra("pilih_tombol");
        if(pilihtombol.equalsIgnoreCase("0")) {
            img_proses.setImageResource(R.drawable.ic_proses);
            img_selesai.setImageResource(R.drawable.ic_selesai_enable);
            img_tolak.setImageResource(R.drawable.id_ditolak_enable);
            txtNamaPengajuan.setText("Pengajuan Dalam Proses");
            fetchSuratData("pending");
        }else if(pilihtombol.equalsIgnoreCase("1")) {
            img_proses.setImageResource(R.drawable.ic_proses_enable);
            img_selesai.setImageResource(R.drawable.ic_selesai);
            img_tolak.setImageResource(R.drawable.id_ditolak_enable);

            fetchSuratData("selesai");
            txtNamaPengajuan.setText("Pengajuan Selesai");
        }else if(pilihtombol.equalsIgnoreCase("2")) {
            img_proses.setImageResource(R.drawable.ic_proses_enable);
            img_selesai.setImageResource(R.drawable.ic_selesai_enable);
            img_tolak.setImageResource(R.drawable.id_ditolak);
            fetchSuratData("tolak");
            txtNamaPengajuan.setText("Pengajuan Ditolak");

        }
    }
    /**
     * Hides both the list and the empty view first, so if the request fails or parsing throws, the
     * list stays hidden and only the empty view comes back.
     */
    private void fetchSuratData(String status) {
        ln_empety.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        txtNamaPengajuan.setText("Pengajuan Dalam Proses");

        // Uses the request queue from VolleySingleton rather than creating a new one for each
        // fetch.
        RequestQueue requestQueue = VolleySingleton.getInstance(this).getRequestQueue();
        // Set on every fetch, including tab taps, and cleared by both response paths.
        swipeRefreshLayout.setRefreshing(true); // Show progress indicator

        // Emptied before the request is sent, so the old rows are gone while the new ones load.
        suratList.clear(); // Clear previous data

        // The URL is kon.kon followed by the script name and two query values, for example
        // nik=3301 and status=tolak; with no stored nik the value "0" from preferensi is sent.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,kon.kon+"view_ket_kades.php?nik="+nik+"&status="+status,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // A missing "status_warga" key throws here, before the list is
                            // touched, and goes to the catch block.
                            txtStatus.setText(response.getString("status_warga"));
                            // Each of "petugas", "warga" and "kades" (any case) shows liMenu; any
                            // other value leaves it as it was.
                            if(response.getString("status_warga").equalsIgnoreCase("petugas")){
                                liMenu.setVisibility(View.VISIBLE);
                            }else  if(response.getString("status_warga").equalsIgnoreCase("warga")){
                                liMenu.setVisibility(View.VISIBLE);
                            }else if(response.getString("status_warga").equalsIgnoreCase("kades")){
                                liMenu.setVisibility(View.VISIBLE);
                            }
                            suratList.clear();
                            if (response.getBoolean("success")) {
                                JSONArray dataArray = response.getJSONArray("data");
                                // Becomes true on the first pass of the loop, so it ends true
                                // exactly when "data" has at least one entry.
                                boolean hasMatchingStatus = false; // Set once any entry is present
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject data = dataArray.getJSONObject(i);
                                         hasMatchingStatus = true;

                                        // All twelve keys are read with getString, so one missing
                                        // field throws JSONException and leaves the rows added so
                                        // far in the list, with the list still hidden.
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
                                                data.getString("nama_kades"),
                                                data.getString("nama_petugas"),
                                                data.getString("nohp_petugas")

                                        ));

                                }
                                // Example: an empty "data" array shows the empty view while the
                                // list is still made visible with zero rows.
                                if (hasMatchingStatus) {
                                    ln_empety.setVisibility(View.GONE);
                                } else {
                                    ln_empety.setVisibility(View.VISIBLE);
                                }
                                recyclerView.setVisibility(View.VISIBLE);
                                suratAdapter.notifyDataSetChanged();
                            } else {
                                ln_empety.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(MainActivityKades.this, "Error parsing JSON", Toast.LENGTH_SHORT).show();
                            ln_empety.setVisibility(View.VISIBLE);
                        } finally {
                            // Runs on success, failure and parse errors alike, so the spinner
                            // always stops once a response arrives.
                            swipeRefreshLayout.setRefreshing(false); // Hide progress indicator
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(MainActivityKades.this, "Error fetching data", Toast.LENGTH_SHORT).show();
                        ln_empety.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setRefreshing(false); // Hide progress indicator
                    }
                }
        );

        requestQueue.add(jsonObjectRequest);
    }
    /**
     * Each key falls back to "0" when it is missing, so a user who never logged in gets nik "0" in
     * requests and "0" as the shown name.
     */
    private void preferensi() {

        SharedPreferences sharedPreferences = getSharedPreferences("UserPrefs", MODE_PRIVATE);
         idwarga = sharedPreferences.getString("idwarga", "0");
        nama = sharedPreferences.getString("nama", "0");
        nik = sharedPreferences.getString("nik", "0");
        status_warga = sharedPreferences.getString("status_warga", "0");

    }

    /**
     * Only shows the dialog when the app's notifications are turned off; otherwise it does
     * nothing.
     */
    public void checkNotificationPermission(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Cek apakah izin notifikasi diaktifkan
        if (!notificationManager.areNotificationsEnabled()) {
            // Jika izin notifikasi tidak diaktifkan, tampilkan dialog untuk membuka pengaturan
            new AlertDialog.Builder(context)
                    .setTitle("Izin Notifikasi")
                    .setMessage("Notifikasi tidak diizinkan. Apakah Anda ingin membuka pengaturan untuk mengaktifkannya?")
                    .setPositiveButton("Ya", (dialog, which) -> {
                        // Buka pengaturan aplikasi untuk mengaktifkan notifikasi
                        Intent intent = new Intent();
                        // Opens the system notification settings page for this app, named by the
                        // package in EXTRA_APP_PACKAGE.
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS); // Action to open notification settings
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName()); // Specify the package name
                        context.startActivity(intent);
                    })
                    .setNegativeButton("Tidak", (dialog, which) -> dialog.dismiss())
                    .show();
        }
    }


}
