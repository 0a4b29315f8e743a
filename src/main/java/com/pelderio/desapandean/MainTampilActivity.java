/*
 * Shows one submitted letter request for review. It loads the submission's details from the
 * server, using the id passed in the launching intent. From the approval fields it draws a
 * three-step progress timeline, and it builds one text field for each entry of input_data, storing
 * them in editTextMap under the entry name without its trailing _number, while originalKeyMap
 * keeps the full name so saving can send values back under the server's keys. Accepting posts the
 * current field values with status_acc_petugas set to terima; rejecting first asks for a reason
 * and posts them with tolak, both to the endpoint chosen in onCreate from the status extra. After
 * a successful post, and on back or the back arrow, control returns to MainActivityKades.
 */
package com.pelderio.desapandean;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTampilActivity extends AppCompatActivity {
    Koneksi koneksi = new Koneksi();
    /**
     * All three endpoints are built once, at construction, by prefixing the base address held in
     * Koneksi.kon; detailUrl is read with a GET, the other two receive POSTs.
     */
    private String detailUrl = koneksi.kon + "get_detail_pengajuan.php";
    private String saveUrl = koneksi.kon + "update_pengajuan_petugas.php";
    private String saveUrlkades = koneksi.kon + "update_pengajuan_kades.php";
    /**
     * Target of both the accept and the reject posts; it stays empty until onCreate picks
     * saveUrlkades or saveUrl.
     */
    private String url = "";
    private LinearLayout layoutContainer;
    /**
     * One entry per generated field, keyed by the input_data key with any trailing _digits
     * removed; saveData and saveDataTolak read the current text from these views.
     */
    private HashMap<String, TextView> editTextMap = new HashMap<>();
    /**
     * Example: for the key nama_2 the entry is nama mapped to nama_2, which lets the save methods
     * put each value back under nama_2.
     */
    private HashMap<String, String> originalKeyMap = new HashMap<>(); // Untuk menyimpan hubungan key modified dan original
    private HashMap<String, Spinner> spinnerMap  = new HashMap<>();
    /**
     * In this multi-declaration only alasan_ditolak_petugas gets the "" initializer; the other
     * five stay null until preferensi() fills them.
     */
    String idwarga,nama,nik,no_kk,status_warga,alasan_ditolak_petugas= "";
    /**
     * Container of the verification actions; hidden in onCreate, shown once generateForm has a
     * response, then hidden again for final statuses.
     */
    LinearLayout liVerif;
    TextView btLihat,btLihatSurat;
    /**
     * Both are set from the detail response in generateForm and stay null until it arrives, so a
     * tap on either link before that passes a null extra.
     */
    String image,idhash;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tampil_pengajuan);
        preferensi();
        layoutContainer = findViewById(R.id.layoutContainer);
        TextView btnSave = findViewById(R.id.btnSave);
        liVerif = findViewById(R.id.liVerif);
        btLihat = findViewById(R.id.btLihat);
        btLihatSurat = findViewById(R.id.btLihatSurat);
        // Html.fromHtml turns the u tags into underlined text, so together with the blue colour
        // both labels read as links.
        btLihatSurat.setText(Html.fromHtml("<u>Lihat surat</u>"));
        btLihatSurat.setTextColor(Color.BLUE);
        btLihat.setText(Html.fromHtml("<u>Lihat persyaratan</u>"));
        btLihat.setTextColor(Color.BLUE);

        liVerif.setVisibility(View.GONE);
        // The launching intent must carry a status extra, since equalsIgnoreCase is called on it
        // directly; the value kades, in any letter case, selects the kades endpoint and anything
        // else the officer endpoint.
        if(getIntent().getStringExtra("status").equalsIgnoreCase("kades"))
        {
            url = saveUrlkades;
        }else
        {
            url = saveUrl;
        }
        btnSave.setOnClickListener(v -> saveData());

        ImageView btBack = findViewById(R.id.btBack);
        // The back arrow and the system back callback below do the same thing: open
        // MainActivityKades with the pilih_tombol extra passed through unchanged and finish this
        // screen.
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainTampilActivity.this, MainActivityKades.class);
                intent.putExtra("pilih_tombol", getIntent().getStringExtra("pilih_tombol"));
                startActivity(intent);
                finish();
            }
        });

        // Registering this enabled callback with the dispatcher replaces the default back
        // behaviour, so back opens MainActivityKades instead of only finishing this activity.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

                Intent intent = new Intent(MainTampilActivity.this, MainActivityKades.class);
                intent.putExtra("pilih_tombol", getIntent().getStringExtra("pilih_tombol"));
                startActivity(intent);
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
        // The response arrives asynchronously through Volley and fills the form via generateForm;
        // the same id extra is sent later as id_surat in both save payloads.
        fetchDetailData(getIntent().getStringExtra("id"));
        TextView btTolak = findViewById(R.id.btTolak);
        btTolak.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showRejectDialog();
            }
        });
        // Passes the ktp value from the detail response to DetailPersaratan under the ktp extra.
        btLihat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainTampilActivity.this,DetailPersaratan.class);
                intent.putExtra("ktp",image);
                startActivity(intent);
            }
        });
        btLihatSurat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the document view for this submission; the link ends with id_hash from the
                // response, and both id_hash and the submission id are passed along as extras.
                Intent intent = new Intent(MainTampilActivity.this,webhtmlkades.class);
                intent.putExtra("link","https://admin.village-portal.example/submissions/word/" + idhash);
                intent.putExtra("id",getIntent().getStringExtra("id"));
                intent.putExtra("id_hash",idhash);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends a GET with the id appended as-is as the id query parameter on the shared Volley queue;
     * a successful JSON response goes to generateForm, while any failure only shows a toast and
     * leaves the form empty.
     */
    private void fetchDetailData(String id) {
        String urlWithId = detailUrl + "?id=" + id;
        RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, urlWithId, null,
                this::generateForm,
                error -> Toast.makeText(this, "Gagal mengambil template", Toast.LENGTH_SHORT).show());

        queue.add(jsonObjectRequest);
    }
    /**
     * Joins every digit in the key into one number and parses it; in this class it serves only as
     * the sort key for fields. Example: nama_3 gives 3, a1_b2 gives 12, and alamat has no digits
     * so it gives 0 and sorts first. A digit run too large for an int makes parseInt throw
     * NumberFormatException.
     */
    private int extractNumber(String key) {
        String num = key.replaceAll("\\D+", ""); // Mengambil hanya angka
        return num.isEmpty() ? 0 : Integer.parseInt(num); // Jika tidak ada angka, anggap 0
    }
    /**
     * Turns the detail response into the screen. Every field is read with getString, so if any is
     * missing the JSONException skips everything after it, no rows are built and a toast appears.
     * input_data is itself a JSON string and is parsed a second time into an object.
     */
    private void generateForm(JSONObject jsonObject) {
        try {
            TimelineView timelineViewpetugas = findViewById(R.id.timeline1);
            TimelineView timelineViewKades = findViewById(R.id.timeline2);
            LinearLayout liKades = findViewById(R.id.liKades);
            TimelineView timelineView = findViewById(R.id.timeline);
            // The first timeline step, the submission itself, gets the done marker for every
            // response that reaches this point.
            timelineView.setMarker(ContextCompat.getDrawable(this, R.drawable.ic_notif_selesai));
            timelineView.setStartLineColor(getColor(R.color.transparans), 0);
            timelineView.setEndLineColor(getColor(R.color.utama), 0);
            TextView txtAccPetugas = findViewById(R.id.txtAccPetugas);
            TextView txtAccKades = findViewById(R.id.txtAccKades);
            TextView txtTanggalPengajuan = findViewById(R.id.txtTanggalPengajuan);

            TextView tv_alasan_petugas = findViewById(R.id.tv_alasan_petugas);
            TextView tv_alasan_kades = findViewById(R.id.tv_alasan_kades);
            JSONObject inputData = new JSONObject(jsonObject.getString("input_data"));
            String statusAccPetugas = jsonObject.getString("status_acc_petugas");
            String statusAccKades =  jsonObject.getString("status_acc_kades");
            String TanggalPengajuan = jsonObject.getString("tanggal_pengajuan");
            String TanggalAccpetugas = jsonObject.getString("tanggal_acc_petugas");
            String TanggalAccKades = jsonObject.getString("tanggal_acc_kades");
            String status =  jsonObject.getString("status");
            String alasan_petugas = jsonObject.getString("alasan_tolak_petugas");
            String alasan_tolak_kades =  jsonObject.getString("alasan_tolak_kades");
            image =  jsonObject.getString("ktp");
            idhash =  jsonObject.getString("id_hash");
            txtAccPetugas.setText(TanggalAccpetugas);
            txtAccKades.setText(TanggalAccKades);
            txtTanggalPengajuan.setText(TanggalPengajuan);

            // Reasons are wrapped in asterisks here; several branches below overwrite these texts
            // with a fixed status word.
            tv_alasan_petugas.setText("*" + alasan_petugas + "*");
            tv_alasan_kades.setText("*" + alasan_tolak_kades + "*");
            // Shown by default; the final-status branches hide it again, so a finished submission
            // offers no actions.
            liVerif.setVisibility(View.VISIBLE);
            // Pending submission: the officer step is drawn as done for terima, rejected for
            // tolak, or waiting for any other value, and the head's step is shown only when the
            // officer has accepted.
            if(status.equalsIgnoreCase("pending")) {
                if(statusAccPetugas.equalsIgnoreCase("terima"))
                {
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
                }else if(statusAccPetugas.equalsIgnoreCase("tolak"))
                {
                    timelineViewpetugas.setMarker(ContextCompat.getDrawable(this, R.drawable.ic_notif_tolak));
                    timelineViewpetugas.setStartLineColor(getColor(R.color.utama), 0);
                    timelineViewpetugas.setEndLineColor(getColor(R.color.transparans), 0);
                    tv_alasan_petugas.setVisibility(View.VISIBLE);
                    liKades.setVisibility(View.GONE);
                }
                else
                {
                    timelineViewpetugas.setMarker(ContextCompat.getDrawable(this, R.drawable.ic_notif_proses));
                    timelineViewpetugas.setStartLineColor(getColor(R.color.utama), 0);
                    timelineViewpetugas.setEndLineColor(getColor(R.color.transparans), 0);
                    tv_alasan_petugas.setVisibility(View.VISIBLE);
                    liKades.setVisibility(View.GONE);
                    txtAccPetugas.setVisibility(View.GONE);
                    tv_alasan_petugas.setText("Menunggu verifikasi");

                }
            }else
            {
                // Rejected overall: each step is drawn from its own field, and a step whose field
                // is neither terima nor tolak keeps its layout default.
                if(status.equalsIgnoreCase("tolak")){
                    liVerif.setVisibility(View.GONE);
                    if(statusAccPetugas.equalsIgnoreCase("terima"))
                    {
                        timelineViewpetugas.setMarker(ContextCompat.getDrawable(this, R.drawable.ic_notif_selesai));
                        timelineViewpetugas.setStartLineColor(getColor(R.color.utama), 0);
                        timelineViewpetugas.setEndLineColor(getColor(R.color.utama), 0);
                        tv_alasan_petugas.setVisibility(View.GONE);

                    }else if(statusAccPetugas.equalsIgnoreCase("tolak"))
                    {
                        timelineViewpetugas.setMarker(ContextCompat.getDrawable(this, R.drawable.ic_notif_tolak));
                        timelineViewpetugas.setStartLineColor(getColor(R.color.utama), 0);
                        timelineViewpetugas.setEndLineColor(getColor(R.color.transparans), 0);
                        liKades.setVisibility(View.GONE);
                    }
                    if(statusAccKades.equalsIgnoreCase("terima"))
                    {
                        tv_alasan_kades.setText("diterima");
                        timelineViewKades.setMarker(ContextCompat.getDrawable(this, R.drawable.ic_notif_selesai));
                        timelineViewKades.setStartLineColor(getColor(R.color.utama), 0);
                        timelineViewKades.setEndLineColor(getColor(R.color.utama), 0);
                    }else if(statusAccKades.equalsIgnoreCase("tolak"))
                    {
                        timelineViewKades.setMarker(ContextCompat.getDrawable(this, R.drawable.ic_notif_tolak));
                        timelineViewKades.setStartLineColor(getColor(R.color.utama), 0);
                        timelineViewKades.setEndLineColor(getColor(R.color.transparans), 0);
                    }
                }else
                {
                    timelineViewpetugas.setMarker(ContextCompat.getDrawable(this, R.drawable.ic_notif_selesai));
                    timelineViewpetugas.setStartLineColor(getColor(R.color.utama), 0);
                    timelineViewpetugas.setEndLineColor(getColor(R.color.utama), 0);
                    tv_alasan_petugas.setVisibility(View.GONE);
                    timelineViewKades.setMarker(ContextCompat.getDrawable(this, R.drawable.ic_notif_selesai));
                    timelineViewKades.setStartLineColor(getColor(R.color.utama), 0);
                    timelineViewKades.setEndLineColor(getColor(R.color.transparans), 0);
                    liVerif.setVisibility(View.GONE);
                }
            }
            // Urutkan key berdasarkan angka di dalamnya

            Iterator<String> keys = inputData.keys();
            List<String> keyList = new ArrayList<>();
            while (keys.hasNext()) {
                keyList.add(keys.next());
            }

            // Collections.sort is stable, so keys with the same number, including every key
            // without digits at 0, keep the order in which the iterator returned them. Example:
            // umur_2, nama_1, alamat becomes alamat, nama_1, umur_2.
            Collections.sort(keyList, (keyA, keyB) -> {
                int numA = extractNumber(keyA);
                int numB = extractNumber(keyB);
                return Integer.compare(numA, numB);
            });

            // Each sorted key adds one row, so the on-screen order follows this list.
            for (String key : keyList) {
                createEditText(key, inputData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Gagal parsing input_data", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inflates one text-field row for a key, fills it with the key's value, hides it if the
     * stripped key contains a listed keyword, registers it in both maps, and appends it to
     * layoutContainer.
     */
    private void createEditText(String key, JSONObject jsonObject) {
        Log.d("DYNAMIC_FORM", "Membuat EditText untuk key: " + key);

        // Inflated against the container to get its layout params but not attached, because it is
        // added explicitly at the end of this method.
        View view = LayoutInflater.from(this).inflate(R.layout.item_edit_text, layoutContainer, false);
        TextInputLayout textInputLayout = view.findViewById(R.id.textInputLayout);
        TextInputEditText editText = view.findViewById(R.id.edNama);


        // Set hint dan tag
        if (textInputLayout != null) {
            // Example: a key alamat_tinggal_4 shows the hint alamat tinggal.
            textInputLayout.setHint(removeTrailingNumber(key).replace("_", " "));
        }
        if (editText != null) {
            // The tag is the stripped key, the same string used as the map key below.
            editText.setTag(removeTrailingNumber(key));
            Log.d("DYNAMIC_FORM", "EditText dengan key '" + removeTrailingNumber(key) + "' telah dibuat.");

            // Daftar key yang ingin disembunyikan
            List<String> hiddenKeywords = Arrays.asList("noreg", "id_surat", "tanggal_surat","desa_asal","kepala_desa","id_penduduk","noreg", "id_surat", "tanggal_surat", "image", "ttd", "id_petugas", "id_kades", "status", "alasan", "alamat_penduduk", "pekerjaan_penduduk", "jenis_kelamin_penduduk", "tempat_tanggal_lahir_penduduk", "agama_penduduk", "alamat_orang_tua", "pekerjaan_orang_tua", "jenis_kelamin_orang_tua", "tempat_tanggal_lahir_orang_tua", "agama_orang_tua", "alamat_anak", "pekerjaan_anak", "jenis_kelamin_anak", "tempat_tanggal_lahir_anak", "agama_anak", "alamat_ktp", "pekerjaan_ktp", "jenis_kelamin_ktp", "tempat_tanggal_lahir_ktp", "agama_ktp", "alamat_ibu", "pekerjaan_ibu", "jenis_kelamin_ibu", "tempat_tanggal_lahir_ibu", "agama_ibu", "alamat_ayah", "pekerjaan_ayah", "jenis_kelamin_ayah", "tempat_tanggal_lahir_ayah", "agama_ayah", "alamat_suami", "pekerjaan_suami", "jenis_kelamin_suami", "tempat_tanggal_lahir_suami", "agama_suami", "alamat_istri", "pekerjaan_istri", "jenis_kelamin_istri", "tempat_tanggal_lahir_istri", "agama_istri","ttd");

            Log.d("DYNAMIC_FORM", "Membuat EditText untuk key: " + key);

            boolean isHidden = false;

            // Proses pengecualian (misalnya key mengandung "alamat_ktp")
            for (String keyword : hiddenKeywords) {
                // The match is a substring test on the lowercased stripped key, so
                // status_perkawinan_1 is hidden because it contains status; a hidden row stays in
                // the maps and its value is still sent when saving.
                if (removeTrailingNumber(key).toLowerCase().contains(keyword)) {
                    isHidden = true;
                    Log.d("DYNAMIC_FORM", "Key '" + key + "' akan disembunyikan.");
                }
            }

            // Sembunyikan jika key mengandung "ttd" atau termasuk dalam hiddenKeywords

            if (isHidden) {
                assert textInputLayout != null;
                textInputLayout.setVisibility(View.GONE);
            }
            try {
                // A key absent from the object leaves the field empty; a value that cannot be read
                // as a string is only logged.
                if (jsonObject.has(key)) {
                    String value = jsonObject.getString(key);
                    editText.setText(value);
                }
            }catch (JSONException e)
            {
                Log.e("error",e.toString());
            }
            // Two keys that differ only in their suffix, such as nama_1 and nama_2, collapse to
            // nama; the later one replaces the earlier in both maps, so only its field is read on
            // save while both rows stay on screen.
            originalKeyMap.put(removeTrailingNumber(key), key);
            editTextMap.put(removeTrailingNumber(key), editText);

        }

        // The row is added to the container even when the edit text is not found in it.
        layoutContainer.addView(view);
    }
    /**
     * Removes only an underscore followed by digits at the very end. Example: rt_05 becomes rt and
     * nama_2 becomes nama, while nama2 and no_2_kk are unchanged.
     */
    private String removeTrailingNumber(String key) {
        return key.replaceAll("_\\d+$", "");
    }

    /**
     * Collects every registered field's trimmed text under its original input_data key, hidden
     * fields included, and hands the object to sendDataToServer for acceptance.
     */
    private void saveData() {
        JSONObject jsonData = new JSONObject();
        boolean isValid = true;

        try {
            for (Map.Entry<String, TextView> entry : editTextMap.entrySet()) {
                String modifiedKey = entry.getKey();
                String originalKey = originalKeyMap.get(modifiedKey);
                TextView editText = entry.getValue();
                String value = editText.getText().toString().trim();
                jsonData.put(originalKey, value);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (isValid) {
            sendDataToServer(jsonData);
        } else {
            Toast.makeText(this, "Harap lengkapi semua data", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the same payload as saveData but sends it through updateStatus; showRejectDialog
     * stores alasan_ditolak_petugas before calling this, and updateStatus then reads it.
     */
    private void saveDataTolak() {
        JSONObject jsonData = new JSONObject();
        boolean isValid = true;

        try {
            for (Map.Entry<String, TextView> entry : editTextMap.entrySet()) {
                String modifiedKey = entry.getKey();
                String originalKey = originalKeyMap.get(modifiedKey);
                TextView editText = entry.getValue();
                String value = editText.getText().toString().trim();
                jsonData.put(originalKey, value);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (isValid) {
            updateStatus(jsonData);
        } else {
            Toast.makeText(this, "Harap lengkapi semua data", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the accept request to url while a non-cancelable progress dialog covers the screen;
     * both Volley callbacks dismiss it before anything else.
     */
    private void sendDataToServer(JSONObject jsonData) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Mengirim data...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        try {
            // Buat salinan baru dari jsonData untuk menambahkan id dan nik
            JSONObject jsonDataWithIdNik = new JSONObject(jsonData.toString());
            String id = getIntent().getStringExtra("id");
            // These puts run after the form values were copied, so they replace any form field of
            // the same name, such as a hidden id_surat row.
            jsonDataWithIdNik.put("id_surat", id);
            // idwarga comes from preferensi and is 0 when the preference is missing.
            jsonDataWithIdNik.put("id_petugas", idwarga);
            jsonDataWithIdNik.put("alasan_tolak_petugas", "");
            jsonDataWithIdNik.put("status_acc_petugas", "terima");

            RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonDataWithIdNik,
                    response -> {
                        progressDialog.dismiss();
                        if (response != null) {
                            Log.d("Server Response", response.toString());
                            try {
                                String status = response.getString("status");
                                String message = response.getString("message");

                                // Only the exact lowercase string success counts; any other value
                                // shows the server's message in a dialog and a toast. A response
                                // without status or message lands in the JSONException branch
                                // instead.
                                if (status.equals("success")) {
                                    showSuccessDialog();
                                    Toast.makeText(this, "Data berhasil disimpan!", Toast.LENGTH_SHORT).show();
                                } else {
                                    showErrorDialog(message); // Tampilkan pesan error jika gagal
                                    Toast.makeText(this, "Gagal: " + message, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(this, "Respon tidak sesuai format JSON", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Log.e("Server Response", "Response is null");
                            Toast.makeText(this, "Gagal: Response null", Toast.LENGTH_SHORT).show();
                        }
                    },
                    error -> {
                        progressDialog.dismiss();

                        // A networkResponse means the server answered with an error status, whose
                        // code and body are logged; without one no response came back, as on a
                        // connection failure or timeout.
                        if (error.networkResponse != null) {
                            int statusCode = error.networkResponse.statusCode;
                            String responseData = new String(error.networkResponse.data);
                            Log.e("Volley Error", "Status Code: " + statusCode);
                            Log.e("Volley Error", "Response Data: " + responseData);
                            Toast.makeText(this, "Gagal: " + statusCode, Toast.LENGTH_SHORT).show();
                        } else {
                            Log.e("Volley Error", "Error message: " + error.getMessage());
                            Toast.makeText(this, "Gagal menyimpan data. Periksa koneksi!", Toast.LENGTH_SHORT).show();
                        }
                    });

            queue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
            Toast.makeText(this, "Terjadi kesalahan JSON", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Plain dialog with the server's message; OK only closes it, and the user stays on this
     * screen.
     */
    private void showErrorDialog(String message) {
        new AlertDialog.Builder(this)
                .setTitle("Gagal")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Shown after a successful post; its close button returns to MainActivityKades with
     * pilih_tombol set to 0, not the incoming value that the back handlers forward.
     */
    private void showSuccessDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_success, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        // Touching outside does not close it; the close button is the one control in it that moves
        // on to the next screen.
        dialog.setCanceledOnTouchOutside(false);
        Button btnClose = dialogView.findViewById(R.id.btnClose);

        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss(); // Tutup popup
                Intent intent = new Intent(MainTampilActivity.this, MainActivityKades.class);
                intent.putExtra("pilih_tombol", "0");
                startActivity(intent);
                finish();
            }
        });

        dialog.show();
    }
    /**
     * Asks for a rejection reason in a multi-line field built in code; the paddings and margins
     * set here are in pixels.
     */
    private void showRejectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Tolak Data");

        // EditText untuk input penolakan
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        input.setHint("Masukkan alasan penolakan");
        input.setBackgroundResource(R.drawable.bg_edittext);
        input.setPadding(50, 30, 50, 30);
        input.setGravity(Gravity.TOP | Gravity.START);
        input.setMaxLines(8); // Bisa di-scroll jika lebih dari 8 baris
        input.setMinLines(4);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        params.setMargins(0, 30, 0, 0);
        input.setLayoutParams(params);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(50, 20, 50, 20);
        layout.addView(input);

        builder.setView(layout);

        // The positive button closes the dialog even when the reason is empty, so a blank reason
        // only shows a toast and nothing is sent until the user opens the dialog again.
        builder.setPositiveButton("Tolak", (dialog, which) -> {
            String reason = input.getText().toString().trim();
            if (reason.isEmpty()) {
                Toast.makeText(this, "Alasan tidak boleh kosong!", Toast.LENGTH_SHORT).show();
            } else {
                // Must be set before saveDataTolak, since updateStatus puts this field into the
                // payload as alasan_tolak_petugas.
                alasan_ditolak_petugas = reason;
                saveDataTolak();
            }
        });

        builder.setNegativeButton("Batal", (dialog, which) -> dialog.dismiss());

        builder.show();
    }

    /**
     * Same request and response handling as sendDataToServer, but the payload marks the officer
     * step as tolak and carries the entered reason.
     */
    private void updateStatus(JSONObject jsonData) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Mengirim data...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        try {
            // Buat salinan baru dari jsonData untuk menambahkan id dan nik
            JSONObject jsonDataWithIdNik = new JSONObject(jsonData.toString());
            String id = getIntent().getStringExtra("id");

            // As in the accept path, these puts override any form values with the same names.
            jsonDataWithIdNik.put("id_surat", id);
            jsonDataWithIdNik.put("id_petugas", idwarga);
            jsonDataWithIdNik.put("alasan_tolak_petugas", alasan_ditolak_petugas);
            jsonDataWithIdNik.put("status_acc_petugas", "tolak");

            RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonDataWithIdNik,
                    response -> {
                        progressDialog.dismiss();
                        if (response != null) {
                            try {
                                String status = response.getString("status");
                                String message = response.getString("message");

                                if (status.equals("success")) {
                                    showSuccessDialog();
                                    Toast.makeText(this, "Data berhasil disimpan!", Toast.LENGTH_SHORT).show();
                                } else {
                                    showErrorDialog(message); // Tampilkan pesan error jika gagal
                                    Toast.makeText(this, "Gagal: " + message, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(this, "Respon tidak sesuai format JSON", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Log.e("Server Response", "Response is null");
                            Toast.makeText(this, "Gagal: Response null", Toast.LENGTH_SHORT).show();
                        }
                    },
                    error -> {
                        progressDialog.dismiss();

                        if (error.networkResponse != null) {
                            int statusCode = error.networkResponse.statusCode;
                            String responseData = new String(error.networkResponse.data);
                            Log.e("Volley Error", "Status Code: " + statusCode);
                            Log.e("Volley Error", "Response Data: " + responseData);
                            Toast.makeText(this, "Gagal: " + statusCode, Toast.LENGTH_SHORT).show();
                        } else {
                            Log.e("Volley Error", "Error message: " + error.getMessage());
                            Toast.makeText(this, "Gagal menyimpan data. Periksa koneksi!", Toast.LENGTH_SHORT).show();
                        }
                    });

            queue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the signed-in user's values from the UserPrefs store; missing entries fall back to 0,
     * except no_kk, which falls back to the string no_kk.
     */
    private void preferensi() {

        SharedPreferences sharedPreferences = getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
        idwarga = sharedPreferences.getString("idwarga", "0");
        nama =  sharedPreferences.getString("nama", "0");
        nik =  sharedPreferences.getString("nik", "0");
        no_kk =  sharedPreferences.getString("no_kk", "no_kk");
        status_warga =  sharedPreferences.getString("status_warga", "0");

    }
}
