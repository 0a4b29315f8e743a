/*
 * Shows one submission's details to a resident. onCreate reads the submission id from the
 * launching intent and fetchDetailData requests it. generateForm runs as the Volley success
 * callback: it sets the approval timeline and adds one read-only field for each entry of the
 * nested input_data object. Entries are ordered by the digits in their keys and built one at a
 * time by createEditText, and keys matching a keyword list are hidden. generateForm also stores
 * idhash and image, which the download, requirement and letter buttons read when tapped. The
 * toolbar back icon and the system back action both return to MainActivity.
 */
package com.pelderio.desapandean;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.vipulasri.timelineview.TimelineView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTampilWargaActivity extends AppCompatActivity {
    /**
     * Koneksi supplies the server base in its kon field, and detailUrl appends the detail endpoint
     * to it once, when the activity object is created.
     */
    Koneksi koneksi = new Koneksi();
    private String detailUrl = koneksi.kon + "get_detail_pengajuan.php";
    private LinearLayout layoutContainer;
    /**
     * Maps each key, with its trailing _number removed, to its field view. Keys that differ only
     * in that suffix share one entry, and the later row overwrites the earlier one.
     */
    private HashMap<String, TextView> editTextMap = new HashMap<>();
    /**
     * Maps the same cleaned key back to the full key as it appeared in input_data, with the same
     * overwrite rule for duplicates.
     */
    private HashMap<String, String> originalKeyMap = new HashMap<>();
    TextView  btdownload,btLihat,btLihatSurat;
    /**
     * Both start null and are set only in generateForm after a successful response. A tap before
     * then sends the text null in the URL or extra.
     */
    String idhash,image;

    /**
     * Wires the views and starts the detail request before the button listeners are set. This
     * order works because Volley delivers the response later on the main thread, after onCreate
     * returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tampil_pengajuan_warga);
        layoutContainer = findViewById(R.id.layoutContainer);
        btdownload = findViewById(R.id.btdownload);
        // Stays hidden until generateForm reaches the branch for a status other than pending or
        // tolak, which is the only place it is made visible.
        btdownload.setVisibility(View.GONE);
        btdownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileDownloader fileDownloader = new FileDownloader(MainTampilWargaActivity.this);
                fileDownloader.downloadFile("https://admin.village-portal.example/document/docx/"  + idhash);
            }
        });
        // The id extra is sent unchanged as the id query parameter, and it is read again from the
        // intent when the letter view is opened.
        String tagId = getIntent().getStringExtra("id");
        fetchDetailData(tagId);

        ImageView btBack = findViewById(R.id.btBack);
        btLihat = findViewById(R.id.btLihat);
        btLihatSurat = findViewById(R.id.btLihatSurat);
        btLihatSurat.setText(Html.fromHtml("<u>Lihat surat</u>"));
        btLihatSurat.setTextColor(Color.BLUE);

        btLihat.setText(Html.fromHtml("<u>Lihat persyaratan</u>"));
        btLihat.setTextColor(Color.BLUE);

        // The toolbar icon and the back dispatcher do the same thing: they start MainActivity with
        // the caller's pilih_tombol extra and finish this screen instead of popping back to the
        // previous activity.
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainTampilWargaActivity.this, MainActivity.class);
                intent.putExtra("pilih_tombol", getIntent().getStringExtra("pilih_tombol"));
                startActivity(intent);
                finish();
            }
        });

        // Registered as enabled, so it replaces the default back behaviour with the same
        // navigation as btBack.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent intent = new Intent(MainTampilWargaActivity.this, MainActivity.class);
                intent.putExtra("pilih_tombol", getIntent().getStringExtra("pilih_tombol"));
                startActivity(intent);
                finish();
            }
        });
        // Passes the ktp value from the response to DetailPersaratan as the ktp extra.
        btLihat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainTampilWargaActivity.this, DetailPersaratan.class);
                intent.putExtra("ktp", image);
                startActivity(intent);
            }
        });
        // Opens the letter page for idhash in webhtml and passes both the submission id and idhash
        // along.
        btLihatSurat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainTampilWargaActivity.this, webhtml.class);
                intent.putExtra("link", "https://admin.village-portal.example/submissions/word/"+idhash);
                intent.putExtra("id", getIntent().getStringExtra("id") );
                intent.putExtra("id_hash", idhash);
                startActivity(intent);
            }
        });
    }

    /**
     * On success the whole response object goes to generateForm. On any Volley error only a toast
     * is shown, and the screen keeps its layout defaults.
     */
    private void fetchDetailData(String id) {
        String urlWithId = detailUrl + "?id=" + id;
        // Every call uses the app-wide queue.
        RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();

        // Ambil detail pengajuan dengan GET
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                urlWithId,
                null,
                this::generateForm,  // Tidak perlu parameter tambahan
                error -> Toast.makeText(this, "Gagal mengambil template", Toast.LENGTH_SHORT).show()
        );

        queue.add(jsonObjectRequest); // Kirim request
    }

    /**
     * Joins every digit in the key into one number, not only a trailing run. For example, nama_2
     * gives 2, rt2_rw3_5 gives 235, and a key with no digits gives 0. A digit run too long for int
     * makes parseInt throw NumberFormatException.
     */
    private int extractNumber(String key) {
        // Menghapus karakter non-digit dari kunci dan mengonversinya menjadi angka
        String num = key.replaceAll("\\D+", "");
        return num.isEmpty() ? 0 : Integer.parseInt(num); // Jika tidak ada angka, return 0
    }

    /**
     * Reads every top-level field before changing anything except the first timeline. A missing
     * field therefore throws JSONException early, the toast appears, and the other views, idhash
     * and image stay unchanged. After that it picks markers by status: pending shows progress
     * through petugas to kades, tolak shows which step rejected, and any other value marks both
     * steps done.
     */
    private void generateForm(JSONObject jsonObject) {
        try {
            TimelineView timelineViewpetugas = findViewById(R.id.timeline1);
            TimelineView timelineViewKades = findViewById(R.id.timeline2);
            LinearLayout liKades = findViewById(R.id.liKades);
            TimelineView timelineView = findViewById(R.id.timeline);
            // The submission step is always drawn as done, with a transparent start line and a
            // colored end line.
            timelineView.setMarker(ContextCompat.getDrawable(this, R.drawable.ic_notif_selesai));
            timelineView.setStartLineColor(getColor(R.color.transparans), 0);
            timelineView.setEndLineColor(getColor(R.color.utama), 0);
            TextView txtAccPetugas = findViewById(R.id.txtAccPetugas);
            TextView txtAccKades = findViewById(R.id.txtAccKades);
            TextView txtTanggalPengajuan = findViewById(R.id.txtTanggalPengajuan);
            TextView tv_alasan_petugas = findViewById(R.id.tv_alasan_petugas);
            TextView tv_alasan_kades = findViewById(R.id.tv_alasan_kades);

            // input_data holds JSON text rather than a nested object, so it is parsed a second
            // time. Text that is not a JSON object throws JSONException.
            JSONObject inputData = new JSONObject(jsonObject.getString("input_data"));
            String statusAccPetugas = jsonObject.getString("status_acc_petugas");
            String statusAccKades = jsonObject.getString("status_acc_kades");
            String TanggalPengajuan = jsonObject.getString("tanggal_pengajuan");
            String TanggalAccpetugas = jsonObject.getString("tanggal_acc_petugas");
            String TanggalAccKades = jsonObject.getString("tanggal_acc_kades");
            String status = jsonObject.getString("status");
            String alasan_petugas = jsonObject.getString("alasan_tolak_petugas");
            String alasan_tolak_kades = jsonObject.getString("alasan_tolak_kades");
            idhash = jsonObject.getString("id_hash");
            image = jsonObject.getString("ktp");

            txtAccPetugas.setText(TanggalAccpetugas);
            txtAccKades.setText(TanggalAccKades);
            txtTanggalPengajuan.setText(TanggalPengajuan);
            // Reasons are first shown wrapped in asterisks. Branches below replace them with
            // diterima or Menunggu verifikasi where a step was accepted or is still waiting.
            tv_alasan_petugas.setText("*" + alasan_petugas + "*");
            tv_alasan_kades.setText("*" + alasan_tolak_kades + "*");

            // Statuses are compared case-insensitively. In this branch, a statusAccPetugas other
            // than terima or tolak is treated as not yet reviewed.
            if (status.equalsIgnoreCase("pending")) {
                // PROSES
                if (statusAccPetugas.equalsIgnoreCase("terima")) {
                    timelineViewpetugas.setMarker(ContextCompat.getDrawable(this, R.drawable.ic_notif_selesai));
                    timelineViewpetugas.setStartLineColor(getColor(R.color.utama), 0);
                    timelineViewpetugas.setEndLineColor(getColor(R.color.utama), 0);
                    timelineViewKades.setMarker(ContextCompat.getDrawable(this, R.drawable.ic_notif_proses));
                    timelineViewKades.setStartLineColor(getColor(R.color.utama), 0);
                    timelineViewKades.setEndLineColor(getColor(R.color.transparans), 0);
                    tv_alasan_petugas.setVisibility(View.VISIBLE);
                    txtAccKades.setVisibility(View.GONE);
                    tv_alasan_kades.setText("Menunggu verifikasi");
                    tv_alasan_petugas.setText("diterima");
                    liKades.setVisibility(View.VISIBLE);

                } else if (statusAccPetugas.equalsIgnoreCase("tolak")) {
                    timelineViewpetugas.setMarker(ContextCompat.getDrawable(this, R.drawable.ic_notif_tolak));
                    timelineViewpetugas.setStartLineColor(getColor(R.color.utama), 0);
                    timelineViewpetugas.setEndLineColor(getColor(R.color.transparans), 0);
                    tv_alasan_petugas.setVisibility(View.VISIBLE);

                    liKades.setVisibility(View.GONE);
                } else {
                    timelineViewpetugas.setMarker(ContextCompat.getDrawable(this, R.drawable.ic_notif_proses));
                    timelineViewpetugas.setStartLineColor(getColor(R.color.utama), 0);
                    timelineViewpetugas.setEndLineColor(getColor(R.color.transparans), 0);
                    tv_alasan_petugas.setVisibility(View.VISIBLE);

                    liKades.setVisibility(View.GONE);
                    txtAccPetugas.setVisibility(View.GONE);
                    tv_alasan_petugas.setText("Menunggu verifikasi");

                }
            } else if (status.equalsIgnoreCase("tolak")) {
                if (statusAccPetugas.equalsIgnoreCase("terima")) {
                    timelineViewpetugas.setMarker(ContextCompat.getDrawable(this, R.drawable.ic_notif_selesai));
                    timelineViewpetugas.setStartLineColor(getColor(R.color.utama), 0);
                    timelineViewpetugas.setEndLineColor(getColor(R.color.utama), 0);
                    tv_alasan_petugas.setVisibility(View.GONE);
                } else if (statusAccPetugas.equalsIgnoreCase("tolak")) {
                    timelineViewpetugas.setMarker(ContextCompat.getDrawable(this, R.drawable.ic_notif_tolak));
                    timelineViewpetugas.setStartLineColor(getColor(R.color.utama), 0);
                    timelineViewpetugas.setEndLineColor(getColor(R.color.transparans), 0);
                    liKades.setVisibility(View.GONE);
                }
                if (statusAccKades.equalsIgnoreCase("terima")) {
                    tv_alasan_kades.setText("diterima");
                    timelineViewKades.setMarker(ContextCompat.getDrawable(this, R.drawable.ic_notif_selesai));
                    timelineViewKades.setStartLineColor(getColor(R.color.utama), 0);
                    timelineViewKades.setEndLineColor(getColor(R.color.utama), 0);
                } else if (statusAccKades.equalsIgnoreCase("tolak")) {
                    timelineViewKades.setMarker(ContextCompat.getDrawable(this, R.drawable.ic_notif_tolak));
                    timelineViewKades.setStartLineColor(getColor(R.color.utama), 0);
                    timelineViewKades.setEndLineColor(getColor(R.color.transparans), 0);
                }
            } else {
                timelineViewpetugas.setMarker(ContextCompat.getDrawable(this, R.drawable.ic_notif_selesai));
                timelineViewpetugas.setStartLineColor(getColor(R.color.utama), 0);
                timelineViewpetugas.setEndLineColor(getColor(R.color.utama), 0);
                tv_alasan_petugas.setVisibility(View.GONE);
                timelineViewKades.setMarker(ContextCompat.getDrawable(this, R.drawable.ic_notif_selesai));
                timelineViewKades.setStartLineColor(getColor(R.color.utama), 0);
                timelineViewKades.setEndLineColor(getColor(R.color.transparans), 0);
                btdownload.setVisibility(View.VISIBLE);

            }

            // Ambil semua key dan urutkan berdasarkan nomor akhir kunci
            Iterator<String> keys = inputData.keys();
            // Keys are copied into a list so they can be sorted. Collections.sort is stable, so
            // keys with equal numbers keep their order from keys(); this includes all keys without
            // digits, which count as 0. For example, nama_2, nik_1 and alamat become alamat,
            // nik_1, nama_2.
            List<String> keyList = new ArrayList<>();
            while (keys.hasNext()) {
                keyList.add(keys.next());
            }

            // Mengurutkan kunci berdasarkan angka
            Collections.sort(keyList, (a, b) -> {
                int numA = extractNumber(a);
                int numB = extractNumber(b);
                return Integer.compare(numA, numB);
            });

            // Iterasi over sorted keys to create EditTexts
            for (String key : keyList) {
                // Each key appends one row to layoutContainer in sorted order.
                createEditText(key, inputData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Gagal parsing input_data", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inflates one item_edit_text row for a key. It labels the row with the key minus its trailing
     * _number, with underscores shown as spaces, then fills and disables the field and hides the
     * row when the cleaned key contains a keyword. It records the row in both maps and appends it
     * to layoutContainer, and the row is appended even if its child views are not found.
     */
    private void createEditText(String key, JSONObject jsonObject) {
        Log.d("DYNAMIC_FORM", "Membuat EditText untuk key: " + key);

        // Inflate menggunakan template
        View view = LayoutInflater.from(this).inflate(R.layout.item_edit_text, layoutContainer, false);
        TextInputLayout textInputLayout = view.findViewById(R.id.textInputLayout);
        TextInputEditText editText = view.findViewById(R.id.edNama);

        // For example, the key tempat_lahir_3 becomes the hint tempat lahir.
        if (textInputLayout != null) {
            // Hapus nomor di akhir kunci
            textInputLayout.setHint(removeTrailingNumber(key).replace("_", " ")); // Set hint dengan kunci yang sudah dibersihkan
        }

        // The tag holds the cleaned key, such as tempat_lahir, rather than the full key.
        if (editText != null) {
            // Hapus nomor di akhir tag
            editText.setTag(removeTrailingNumber(key)); // Set tag dengan kunci yang sudah dibersihkan
            Log.d("DYNAMIC_FORM", "EditText dengan key '" + removeTrailingNumber(key) + "' telah dibuat.");

            // Daftar kata kunci untuk menyembunyikan layout
            List<String> hiddenKeywords = Arrays.asList(
                    "noreg", "id_surat", "tanggal_surat", "desa_asal", "kepala_desa", "id_penduduk",
                    "noreg", "id_surat", "tanggal_surat", "image", "ttd", "id_petugas", "id_kades",
                    "status", "alasan",
                    "alamat_penduduk", "pekerjaan_penduduk", "jenis_kelamin_penduduk", "tempat_tanggal_lahir_penduduk", "agama_penduduk",
                    "alamat_orang_tua", "pekerjaan_orang_tua", "jenis_kelamin_orang_tua", "tempat_tanggal_lahir_orang_tua", "agama_orang_tua",
                    "alamat_anak", "pekerjaan_anak", "jenis_kelamin_anak", "tempat_tanggal_lahir_anak", "agama_anak",
                    "alamat_ktp", "pekerjaan_ktp", "jenis_kelamin_ktp", "tempat_tanggal_lahir_ktp", "agama_ktp",
                    "alamat_ibu", "pekerjaan_ibu", "jenis_kelamin_ibu", "tempat_tanggal_lahir_ibu", "agama_ibu",
                    "alamat_ayah", "pekerjaan_ayah", "jenis_kelamin_ayah", "tempat_tanggal_lahir_ayah", "agama_ayah",
                    "alamat_suami", "pekerjaan_suami", "jenis_kelamin_suami", "tempat_tanggal_lahir_suami", "agama_suami",
                    "alamat_istri", "pekerjaan_istri", "jenis_kelamin_istri", "tempat_tanggal_lahir_istri", "agama_istri",
                    "ttd"
            );

            Log.d("DYNAMIC_FORM", "Membuat EditText untuk key: " + key);

            // Cek apakah key harus disembunyikan
            boolean isHidden = false;
            // Matching is by substring on the lowercased cleaned key, and every keyword is checked
            // without stopping early. So nama_kepala_desa_2 is hidden through kepala_desa, and any
            // key containing status or alasan is hidden too.
            for (String keyword : hiddenKeywords) {
                if (removeTrailingNumber(key).toLowerCase().contains(keyword)) {
                    isHidden = true;
                    Log.d("DYNAMIC_FORM", "Key '" + key + "' akan disembunyikan.");
                }
            }

            // A hidden row is still filled, stored in the maps and added to the container; only
            // its TextInputLayout is set to GONE.
            if (isHidden) {
                assert textInputLayout != null;
                textInputLayout.setVisibility(View.GONE); // Sembunyikan jika cocok
            }

            // Set teks dan nonaktifkan EditText berdasarkan input data
            try {
                // Keys from generateForm come from this same object, so this check passes for
                // them. The field is disabled only after a value is set.
                if (jsonObject.has(key)) {
                    String value = jsonObject.getString(key);
                    editText.setText(value);
                    editText.setEnabled(false);
                }
            } catch (JSONException e) {
                Log.e("error",e.toString());

            }

            // Simpan key asli dan setelah dibersihkan
            originalKeyMap.put(removeTrailingNumber(key), key);
            editTextMap.put(removeTrailingNumber(key), editText);
        }

        layoutContainer.addView(view);
    }
    /**
     * Strips only an underscore followed by digits at the very end of the key. So alamat_12
     * becomes alamat, while alamat12 and rt_3a stay unchanged.
     */
    private String removeTrailingNumber(String key) {
        // Menghapus "_angka" di akhir kunci
        return key.replaceAll("_\\d+$", "");
    }


}
