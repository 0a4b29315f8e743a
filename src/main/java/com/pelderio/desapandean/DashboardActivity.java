/*
 * Fragment for the home dashboard that loads village statistics and vision/mission text from the
 * server and reports notification counts to its host activity. preferensi must run before
 * dashboard, because the POST body uses the stored nik and the reply handler checks the stored
 * nohp. A shimmer placeholder stays visible and the scroll content stays hidden until a full reply
 * is parsed; on a network or JSON error the placeholder stays. A reply asking for an update shows
 * a blocking dialog that ends the activity whichever button is chosen.
 */
package com.pelderio.desapandean;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends Fragment  {
    TextView btPengajuan;
    TextView txtJumlahPenduduk;
    TextView txtvisi,txtmisi ;
    TextView txtJumKK, txtJumL, txtJumP;
    String androidId,idwarga,nohp,nik;
    /**
     * Set in onAttach from the host activity. It receives the notification counts after each
     * successful load.
     */
    private OnFragmentInteractionListener mListener;
    TextView txtNama;
    /**
     * Both counts start at "0" and are replaced only from a parsed reply.
     */
    String notifWarga="0";
    String notifAdmin="0";
    /**
     * koneksi.kon is the server base URL, and endpoint names are appended to it.
     */
    Koneksi koneksi=new Koneksi();
    ScrollView sc1;
    ShimmerFrameLayout shimmerLayout;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener. Attaching to any other activity fails at
        // once rather than later, when the data arrives.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    public interface OnFragmentInteractionListener {
        void onDataSent(String notifWarga, String notifAdmin,String status);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_dashboard, container, false);
        // Loads nik and nohp before any request is built, since dashboard reads both.
        preferensi();
        androidId = Settings.Secure.getString(requireContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        txtJumlahPenduduk = view.findViewById(R.id.txtJumlahPenduduk);
        txtJumKK = view.findViewById(R.id.txtJumKK);
        txtJumL = view.findViewById(R.id.txtJumL);
        txtJumP = view.findViewById(R.id.txtJumP);
        txtvisi = view.findViewById(R.id.txtVisi);
        txtmisi = view.findViewById(R.id.txtmisi);
        txtNama = view.findViewById(R.id.txtNama);
        shimmerLayout = view.findViewById(R.id.shimmerLayout);
        sc1 = view.findViewById(R.id.sc1);
        // Content stays hidden until dashboard's reply fills it in.
        sc1.setVisibility(View.GONE);
        btPengajuan = view.findViewById(R.id.btPengajuan);

        dashboard();
        btPengajuan.setOnClickListener(v -> {
            Intent intent = new Intent(requireContext(), LoginActivity.class);
            startActivity(intent);
        });
        return view;
    }

    private void dashboard() {
        shimmerLayout.setVisibility(View.VISIBLE);
        sc1.setVisibility(View.GONE);
        // Sent with every request. The server compares it and may answer "update_required" instead
        // of data.
        String versiAplikasi = "1.0.2";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, koneksi.kon + "dashboard.php",
                response -> {
                    // A reply that arrives after the user has left this fragment has nowhere to go.
                    if (!isAdded()) return;
                    try {
                        JSONObject jsonResponse = new JSONObject(response);

                        // An update reply carries only the version, so none of the data fields are
                        // read on this path.
                        if (jsonResponse.has("status") && jsonResponse.getString("status").equals("update_required")) {
                            String versiTerbaru = jsonResponse.getString("versi_terbaru");

                            // Tampilkan dialog pembaruan
                            showUpdateDialog(versiTerbaru);
                        } else {
                            // Lanjutkan pemrosesan data jika tidak ada pembaruan
                            String visi = jsonResponse.getString("visi");
                            // getString throws JSONException for any missing key. The catch below
                            // then keeps the placeholder shown, and none of the later fields or
                            // preferences are written.
                            String misi = jsonResponse.getString("misi");
                            String total_penduduk = jsonResponse.getString("total_penduduk");
                            String total_laki = jsonResponse.getString("total_laki");
                            String total_perempuan = jsonResponse.getString("total_perempuan");
                            String total_kk = jsonResponse.getString("total_kk");
                            // These counts are kept in fields and also sent to the host activity
                            // below.
                            notifWarga = jsonResponse.getString("notifw");
                            notifAdmin = jsonResponse.getString("notifa");

                            txtJumlahPenduduk.setText(total_penduduk);
                            txtJumL.setText(total_laki);
                            txtJumP.setText(total_perempuan);
                            txtJumKK.setText(total_kk);
                            txtmisi.setText(Html.fromHtml(misi, Html.FROM_HTML_MODE_LEGACY));
                            txtvisi.setText(Html.fromHtml(visi, Html.FROM_HTML_MODE_LEGACY));

                            // Writes to the same "UserPrefs" file that preferensi reads, so the
                            // next load sees the values stored here.
                            SharedPreferences sharedPreferences = requireContext().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();

                            // Gunakan getString dan putString untuk key-value lainnya
                            if (jsonResponse.getString("status_warga").equalsIgnoreCase("-")) {
                                // A status of "-" resets both status_warga and idwarga to "0", the
                                // same default preferensi uses for missing keys.
                                editor.putString("status_warga", "0");
                                editor.putString("idwarga", "0");
                            } else {
                                editor.putString("status_warga", jsonResponse.getString("status_warga"));
                                // The default "0" from preferensi also counts as missing, so a
                                // user with no saved phone number is asked to update their
                                // profile.
                                if (nohp.equalsIgnoreCase("0") || nohp.equalsIgnoreCase("")|| nohp.equalsIgnoreCase("-")) {
                                    new AlertDialog.Builder(requireContext())
                                            .setTitle("Perbaharui profile")
                                            .setMessage("Harap perbaharui profil anda.\nTerutama No Whatsapp dan password anda")
                                            .setPositiveButton("Ya", (dialog, which) -> {
                                                Intent intent = new Intent(requireContext(), ProfilActivity.class);
                                                startActivity(intent);
                                            })
                                            .setNegativeButton("nanti", (dialog, which) -> {
                                                dialog.dismiss();
                                            })
                                            .show();
                                }
                            }
                            // Runs on both branches, so a "-" status still clears the stored
                            // values.
                            editor.apply();

                            shimmerLayout.setVisibility(View.GONE);
                            sc1.setVisibility(View.VISIBLE);

                            // "1" is passed as the status argument on every successful load.
                            if (mListener != null) {
                                mListener.onDataSent(notifWarga, notifAdmin,"1");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure keeps the loading placeholder up rather than showing
                        // half-filled content.
                        shimmerLayout.setVisibility(View.VISIBLE);
                        sc1.setVisibility(View.GONE);
                    }
                },
                error -> {
                    // Network and server errors leave the placeholder visible and the content
                    // hidden. Nothing is retried here.
                    Log.e("Volley", "Error: " + error.toString());
                    shimmerLayout.setVisibility(View.VISIBLE);
                    sc1.setVisibility(View.GONE);
                }) {
            @Override
            protected Map<String, String> getParams() {
                // The form body is built when Volley sends the request, so it uses nik and
                // androidId as they are at that moment.
                Map<String, String> params = new HashMap<>();
                params.put("id", nik);
                params.put("deviceid", androidId);
                params.put("versi", versiAplikasi);
                return params;
            }
        };

        // Uses the app-wide request queue from VolleySingleton rather than creating a new queue
        // for each load.
        RequestQueue requestQueue = VolleySingleton.getInstance(requireContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    public void checkNotificationPermission(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The dialog appears only when the app's notifications are off. Otherwise nothing happens.
        if (!notificationManager.areNotificationsEnabled()) {
            // Notifikasi tidak diizinkan, tampilkan dialog
            new AlertDialog.Builder(context)
                    .setTitle("Izin Notifikasi")
                    .setMessage("Notifikasi tidak diizinkan. Apakah Anda ingin membuka pengaturan untuk mengaktifkannya?")
                    .setPositiveButton("Ya", (dialog, which) -> {
                        // Buka pengaturan notifikasi
                        Intent intent = new Intent();
                        // Opens the system notification page for this app's own package.
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                        context.startActivity(intent);
                    })
                    .setNegativeButton("Tidak", (dialog, which) -> {
                        // Tutup dialog
                        dialog.dismiss();
                    })
                    .show();
        }
    }

    /**
     * The dialog can be left only by a button, and both buttons finish the host activity, so the
     * dashboard is not usable after an update is required.
     */
    private void showUpdateDialog(String versiTerbaru) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("Pembaruan Diperlukan");
        builder.setMessage("Versi terbaru " + versiTerbaru + " tersedia. Harap perbarui aplikasi.");

        // Tombol tindakan ketika pengguna memilih untuk memperbarui
        builder.setPositiveButton("Update", (dialog, which) -> {
            String url = "https://village-portal.example";

            // Intent untuk membuka URL di browser
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Opens the update page in a browser before the activity is finished.
            startActivity(intent);

            // Tutup aplikasi untuk mencegah akses lebih lanjut
            requireActivity().finish();
        });

        // Tombol tindakan ketika pengguna memilih keluar
        builder.setNegativeButton("Keluar", (dialog, which) -> {
            requireActivity().finish();
        });

        // Also stops the back key from dismissing the dialog, so the user must pick a button.
        builder.setCancelable(false); // Tidak bisa ditutup hanya dengan menekan di luar dialog
        builder.show();
    }

    private void preferensi(){
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
        // Each key falls back to "0" when it is absent, for example before the first login.
        idwarga = sharedPreferences.getString("idwarga", "0");
        nohp=sharedPreferences.getString("nohp","0");
        nik=sharedPreferences.getString("nik","0");
    }
}
