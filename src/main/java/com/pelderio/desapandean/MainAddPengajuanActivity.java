/*
 * Builds a dynamic application form: it loads the residents of the signed-in user's family card,
 * then loads a template whose keys become input fields, lets the user pick residents to fill
 * related fields, optionally attaches a photo, and posts everything to the server. Control runs
 * onCreate → preferensi → fetchPendudukData → parsePendudukData → fetchTemplateData →
 * generateForm, which creates a picker (createSpinner) or a text field (createEditText) per
 * template key. The shared maps pendudukData, editTextMap, spinnerMap and originalKeyMap are keyed
 * by the template key with any trailing "_<digits>" removed. originalKeyMap lets saveData submit
 * values under the template's own key names. sendDataToServer then adds the letter id, the user's
 * NIK and the image.
 */
package com.pelderio.desapandean;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the intent extras "id" (template to load), "judul" (title text) and "pilih_tombol" (passed
 * back to TemplatePengajuanActivity on back navigation).
 */
public class MainAddPengajuanActivity extends AppCompatActivity {
    Koneksi koneksi = new Koneksi();
    /**
     * The endpoint URLs are the base string from Koneksi with a script name appended, and they are
     * fixed when the activity instance is constructed.
     */
    private final String templateUrl = koneksi.kon+"get_templete.php";
    private final String pendudukUrl = koneksi.kon+"get_penduduk.php";
    private final String saveUrl = koneksi.kon+"save_pengajuan.php";

    /**
     * Maps each top-level key of the resident response, treated as a NIK, to that resident's JSON
     * object; parsePendudukData refills it, and the search dialog and autoFillData read it.
     */
    private final HashMap<String, JSONObject> pendudukData = new HashMap<>();
    /**
     * Keyed by the stripped template key, so two template keys that strip to the same name (for
     * example "nama_1" and "nama_2") leave only the later field here, and only that one is
     * validated and submitted.
     */
    private final HashMap<String, TextInputEditText> editTextMap = new HashMap<>(); // Hanya untuk EditText

    /**
     * Stripped key to original template key, for example "nik_ayah_4" stored under "nik_ayah";
     * saveData uses it to put each value back under the template's exact name.
     */
    private final HashMap<String, String> originalKeyMap = new HashMap<>();

    /**
     * Typed as View rather than AutoCompleteTextView so saveData can read either an
     * AutoCompleteTextView or a Spinner from it.
     */
    HashMap<String, View> spinnerMap = new HashMap<>();
    /**
     * Filled by preferensi from SharedPreferences; when a value was never saved, the defaults are
     * "0", or the literal "no_kk" for no_kk.
     */
    String idwarga, nama, nik, no_kk, status_warga;

    /**
     * Holds the last image picked or captured; while it is null, sendDataToServer sends an empty
     * "image" string.
     */
    Bitmap FixBitmap;
    ImageView imgProduct ;
    private LinearLayout layoutContainer;
    TextView txtTitle, txtJudul;

    /**
     * Request codes passed to startActivityForResult and compared in onActivityResult to tell a
     * gallery pick from a camera capture.
     */
    private final int GALLERY = 1, CAMERA = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pengajuan);
        preferensi();
        // Camera permission is requested on entry only when it is not already granted; the form
        // still loads whatever the user answers.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.CAMERA},
                    5 // Request code bebas
            );
        }

        // inisialisasi

        imgProduct = findViewById(R.id.profile_image);

        layoutContainer = findViewById(R.id.layoutContainer);
        txtTitle = findViewById(R.id.txtTitle);
        txtJudul = findViewById(R.id.txtJudul);
        TextView btnSave = findViewById(R.id.btnSave);
        // A missing "judul" extra gives null, which TextView shows as empty text.
        txtJudul.setText(getIntent().getStringExtra("judul"));
        btnSave.setOnClickListener(v -> saveData());
        // This has to run after preferensi(), because the request reads no_kk and nik from the
        // fields preferensi() fills. The template is fetched only from this request's success
        // callback, so if this request fails, no form fields are created.
        fetchPendudukData(no_kk);

        // Tapping the profile image opens the gallery/camera chooser; the result arrives in
        // onActivityResult.
        imgProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPictureDialog();
            }
        });

        ImageView bt_back = findViewById(R.id.btback);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow and the system back callback below do the same thing: reopen
                // TemplatePengajuanActivity with the same "pilih_tombol" extra and finish this
                // screen, so it does not stay on the back stack.
                Intent intent = new Intent(MainAddPengajuanActivity.this, TemplatePengajuanActivity.class);
                intent.putExtra("pilih_tombol", getIntent().getStringExtra("pilih_tombol"));
                startActivity(intent);
                finish();
            }
        });


        // The callback is created enabled, so it takes over the default back behaviour for as long
        // as this activity is alive.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Kode untuk memindahkan ke aktivitas lain ketika tombol kembali ditekan
                Intent intent = new Intent(MainAddPengajuanActivity.this, TemplatePengajuanActivity.class);
                intent.putExtra("pilih_tombol", getIntent().getStringExtra("pilih_tombol"));
                startActivity(intent);
                finish();
            }
        });


    }


    /**
     * Sends a GET for the family's residents behind a non-cancelable progress dialog, so the user
     * cannot touch the screen until the success or error callback dismisses it. On error, only a
     * toast is shown and the template request is never made.
     */
    private void fetchPendudukData(String nokk) {
        ProgressDialog progressDialog = new ProgressDialog(MainAddPengajuanActivity.this);
        progressDialog.setMessage("Mengambil data penduduk...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
        // The values are appended as they are, for example no_kk "123" and nik "456" give
        // "...get_penduduk.php?no_kk=123&nik=456"; note that nik comes from the field, not from a
        // parameter.
        String urlWithNokk = pendudukUrl + "?no_kk=" + nokk+ "&nik="+nik;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                urlWithNokk,
                null,
                response -> {
                    progressDialog.dismiss();
                    parsePendudukData(response);
                    // The template is requested only after pendudukData is filled, so the pickers
                    // it creates already have residents to list.
                    fetchTemplateData(getIntent().getStringExtra("id"));
                },
                error -> {
                    progressDialog.dismiss();
                    Toast.makeText(this, "Gagal mengambil data penduduk", Toast.LENGTH_SHORT).show();
                }
        );

        queue.add(jsonObjectRequest);
    }

    /**
     * Treats every top-level key as a NIK whose value must be a JSON object; a key whose value is
     * not an object throws JSONException, which is logged, and that key is skipped while the rest
     * are still stored.
     */
    private void parsePendudukData(JSONObject jsonObject) {
        // Implementasi parsing data
        Iterator<String> keys = jsonObject.keys();
        // Clearing first means a repeated load replaces the resident set instead of merging old
        // entries into it.
        pendudukData.clear(); // Bersihkan data sebelumnya
        while (keys.hasNext()) {
            String nik = keys.next();
            try {
                pendudukData.put(nik, jsonObject.getJSONObject(nik));
            } catch (JSONException e) {
                Log.e("error", Objects.requireNonNull(e.getMessage()));
            }
        }
        Log.d("DEBUG", "Data penduduk: " + pendudukData);
    }


    /**
     * Sends a GET for the form template by id behind a non-cancelable progress dialog; on success
     * generateForm appends the fields to layoutContainer, and on error the form stays empty with
     * only a toast.
     */
    private void fetchTemplateData(String id) {
        // Tampilkan loading spinner atau ProgressDialog
        ProgressDialog progressDialog = new ProgressDialog(MainAddPengajuanActivity.this);
        progressDialog.setMessage("Mengambil data template...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The id comes from the "id" intent extra read by the caller; a missing extra is appended
        // as the text "null".
        String urlWithId = templateUrl + "?id=" + id;

        RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                urlWithId,
                null,
                response -> {
                    // Sembunyikan loading spinner
                    progressDialog.dismiss();

                    // Panggil method untuk membuat form dinamis
                    generateForm(response);
                },
                error -> {
                    // Sembunyikan loading spinner
                    progressDialog.dismiss();

                    // Tampilkan pesan error
                    Toast.makeText(this, "Gagal mengambil template", Toast.LENGTH_SHORT).show();
                }
        );

        queue.add(jsonObjectRequest);
    }

    /**
     * Concatenates every digit anywhere in the key, so "nik_ayah_12" gives 12 but
     * "tanggal2_surat_3" gives 23; a key with no digits gives 0 and sorts first. A digit string
     * beyond int range makes parseInt throw NumberFormatException.
     */
    private int extractNumber(String key) {
        // Ambil semua angka dari string
        String num = key.replaceAll("\\D+", ""); // Mengganti semua karakter non-digit dengan ""

        // Jika tidak ada angka, kembalikan 0
        if (num.isEmpty()) {
            return 0;
        }

        return Integer.parseInt(num); // Konversi ke int
    }

    /**
     * Turns template keys into views in numeric order, so the numbers embedded in the keys decide
     * the order of the form.
     */
    private void generateForm(JSONObject jsonObject) {
        Iterator<String> keys = jsonObject.keys();

        List<String> keyList = new ArrayList<>(); // Konversi iterator ke list
        while (keys.hasNext()) {
            keyList.add(keys.next());
        }

        // Urutkan berdasarkan angka di dalam key (termasuk di tengah/akhir)
        keyList.sort((key1, key2) -> {
            int num1 = extractNumber(key1);
            int num2 = extractNumber(key2);
            return Integer.compare(num1, num2);
        });

        // Iterasi dengan pola regex (case-insensitive)
        Pattern NIK_KEYS = Pattern.compile(
                "(nik_penduduk|nik_orang_tua|nik_anak|nik_ktp|nik_ibu|" +
                        "nik_ayah|nik_suami|nik_istri)",
                Pattern.CASE_INSENSITIVE
        );

        // Template values are used only for text fields; picker keys ignore their value and start
        // empty.
        for (String key : keyList) {
            if (NIK_KEYS.matcher(key).find()) { // Gunakan regex untuk pencocokan
                createSpinner(key);
            } else {
                createEditText(key, jsonObject);
            }
        }
    }

    /**
     * Creates a read-only picker whose value can be set only through the search dialog, and
     * registers it under the stripped key so saveData and autoFillData can find it.
     */
    private void createSpinner(String key) {
        // Inflate layout untuk spinner
        View view = LayoutInflater.from(this).inflate(R.layout.item_spinner, layoutContainer, false);
        AutoCompleteTextView autoCompleteTextView = view.findViewById(R.id.spiner);



        // Simpan mapping key ke view
        String cleanKey = removeTrailingNumber(key);
        // Simpan key asli ke dalam HashMap
        originalKeyMap.put(cleanKey, key);
        spinnerMap.put(cleanKey, autoCompleteTextView);
        autoCompleteTextView.setTag(cleanKey); // Simpan key sebagai tag

        // Nonaktifkan input manual, hanya bisa ditekan
        autoCompleteTextView.setKeyListener(null);
        // Making the view non-focusable means a tap goes straight to the click listener instead of
        // focusing the field and opening the keyboard.
        autoCompleteTextView.setFocusable(false);
        autoCompleteTextView.setClickable(true);

        // Saat ditekan, tampilkan searchable dialog
        autoCompleteTextView.setOnClickListener(v -> showSearchableDialog(cleanKey, autoCompleteTextView));

        // Tambahkan ke layout utama
        layoutContainer.addView(view);
    }
    /**
     * Builds the resident list from pendudukData each time it opens, one row "NIK\nName" per
     * resident, and keeps a map from row text back to NIK. Choosing a row writes the NIK into the
     * picker, runs autoFillData for this picker's key and closes the dialog.
     */
    private void showSearchableDialog(String cleanKey, AutoCompleteTextView targetView) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_searchable_list);
        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Mengatur judul dialog
        TextView title = dialog.findViewById(R.id.dialogTitle);
        // For example cleanKey "nik_ayah" gives the title "Cari Penduduk untuk nik ayah".
        title.setText("Cari Penduduk untuk " + cleanKey.replace("_", " "));

        SearchView searchView = dialog.findViewById(R.id.searchView);
        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Siapkan data untuk ditampilkan
        List<String> displayList = new ArrayList<>();
        HashMap<String, String> displayToNikMap = new HashMap<>();

        // Format data: NIK \n Nama
        for (String nik : pendudukData.keySet()) {
            // get() cannot return null here because the loop iterates pendudukData's own keys; a
            // resident with no "nama" field is shown as "Tanpa Nama".
            String nama = pendudukData.get(nik).optString("nama", "Tanpa Nama");
            String display = nik + "\n" + nama;
            displayList.add(display);
            // Row text begins with the NIK, and NIKs are unique map keys, so each row maps back to
            // exactly one resident.
            displayToNikMap.put(display, nik);
        }

        // Inisialisasi adapter
        PendudukAdapter adapter = new PendudukAdapter(displayList, item -> {
            String selectedNik = displayToNikMap.get(item);
            if (selectedNik != null) {
                // Passing false writes the text without running the view's own filtering, so no
                // dropdown opens.
                targetView.setText(selectedNik, false);
                autoFillData(selectedNik,  cleanKey); // Panggil autofill setelah pilih
            }
            dialog.dismiss();
        });
        recyclerView.setAdapter(adapter);

        // Atur agar SearchView langsung aktif
        searchView.setIconified(false);
        searchView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchView.findFocus(), InputMethodManager.SHOW_IMPLICIT);

        // Listener untuk search
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering runs on every keystroke and replaces the adapter's visible rows;
                // returning true marks the change as handled.
                adapter.getFilter().filter(newText);
                return true;
            }
        });

        dialog.show();
    }
    /**
     * Empties and re-enables the fields a resident selection may have filled, using the same
     * eleven names as autoFillData. The suffix here is "_" plus the whole stripped key, so
     * cleanKey "nik_ayah" targets names such as "Nama_nik_ayah", while autoFillData removes the
     * leading "nik_" first.
     */
    private void clearAutoFilledFields(String cleanKey) {
        String[] keysToClear = {
                "nama", "pekerjaan", "alamat", "Jenis_Kelamin",
                "Tempat_Tanggal_Lahir", "desa_asal", "kepala_desa",
                "agama", "tanggal_surat", "noreg", "ttd"
        };

        String prefix = cleanKey.equalsIgnoreCase("nik") ? "" : "_" + removeTrailingNumber(cleanKey);

        for (String key : keysToClear) {
            // The five shared letter fields (desa_asal, kepala_desa, tanggal_surat, noreg, ttd)
            // keep their plain name; every other name gets its first letter upper-cased plus the
            // suffix, and the case-insensitive lookup below makes that capital irrelevant for
            // matching.
            String targetKey = key.equalsIgnoreCase("desa_asal") || key.equalsIgnoreCase("kepala_desa")
                    || key.equalsIgnoreCase("tanggal_surat") || key.equalsIgnoreCase("noreg") || key.equalsIgnoreCase("ttd")
                    ? key
                    : key.substring(0, 1).toUpperCase() + key.substring(1) + prefix;

            String matchedKey = findEditTextKeyIgnoreCase(editTextMap, removeTrailingNumber(targetKey));
            if (matchedKey != null) {
                EditText field = editTextMap.get(matchedKey);
                if (field != null) {
                    field.setText("");
                    field.setEnabled(true); // Jika field sebelumnya dinonaktifkan, aktifkan kembali
                }
            }
        }
    }

    /**
     * Creates one labelled text field for a template key, prefills it from the template, applies
     * per-keyword behaviour (hidden, date picker, numeric, multi-line) and registers it for saving
     * and autofill.
     */
    private void createEditText(String key, JSONObject jsonObject) {
        // Log awal proses
        Log.d("DYNAMIC_FORM", "Membuat EditText untuk key: " + key);

        // Inflate layout
        View view = LayoutInflater.from(this).inflate(R.layout.item_edit_text, layoutContainer, false);

        // Cari views dalam layout
        TextInputLayout textInputLayout = view.findViewById(R.id.textInputLayout);
        TextInputEditText editText = view.findViewById(R.id.edNama);

        // Tetapkan hint hanya jika textInputLayout ditemukan
        if (textInputLayout != null) {
            // For example "alamat_ayah_7" shows the hint "alamat ayah".
            textInputLayout.setHint(removeTrailingNumber(key).replace("_", " "));

        }

        // Proses editText jika ditemukan
        if (editText != null) {
            editText.setTag(removeTrailingNumber(key));
            Log.d("DYNAMIC_FORM", "EditText dengan key '" + removeTrailingNumber(key) + "' telah dibuat.");

            // Daftar keyword yang harus disembunyikan
            List<String> hiddenKeywords = Arrays.asList(
                    "noreg",
                    "id_surat",
                    "tanggal_surat",
                    "desa_asal",
                    "kepala_desa",
                    "id_penduduk",
                    "alamat_penduduk",
                    "pekerjaan_penduduk",
                    "jenis_kelamin_penduduk",
                    "tempat_tanggal_lahir_penduduk",
                    "agama_penduduk",
                    "alamat_orang_tua",
                    "pekerjaan_orang_tua",
                    "jenis_kelamin_orang_tua",
                    "tempat_tanggal_lahir_orang_tua",
                    "agama_orang_tua",
                    "alamat_anak",
                    "pekerjaan_anak",
                    "jenis_kelamin_anak",
                    "tempat_tanggal_lahir_anak",
                    "agama_anak",
                    "alamat_ktp",
                    "pekerjaan_ktp",
                    "jenis_kelamin_ktp",
                    "tempat_tanggal_lahir_ktp",
                    "agama_ktp",
                    "alamat_ibu",
                    "pekerjaan_ibu",
                    "jenis_kelamin_ibu",
                    "tempat_tanggal_lahir_ibu",
                    "agama_ibu",
                    "alamat_ayah",
                    "pekerjaan_ayah",
                    "jenis_kelamin_ayah",
                    "tempat_tanggal_lahir_ayah",
                    "agama_ayah",
                    "alamat_suami",
                    "pekerjaan_suami",
                    "jenis_kelamin_suami",
                    "tempat_tanggal_lahir_suami",
                    "agama_suami",
                    "alamat_istri",
                    "pekerjaan_istri",
                    "jenis_kelamin_istri",
                    "tempat_tanggal_lahir_istri",
                    "agama_istri",
                    "ttd"
            );

            Log.d("DYNAMIC_FORM", "Membuat EditText untuk key: " + key);
            // Periksa apakah key mengandung salah satu keyword
            boolean isHidden = false;
            // The loop does not stop at the first match; extra matches only log again.
            for (String keyword : hiddenKeywords) {
                if (removeTrailingNumber(key).toLowerCase().contains(keyword)) {
                    isHidden = true;
                    Log.d("DYNAMIC_FORM", "Key '" + key + "' akan disembunyikan.");
                }
            }
            // Hidden fields stay in editTextMap, so saveData still requires them to be non-empty;
            // they must get a value from the template or from autoFillData, or the form cannot be
            // saved.
            if (isHidden) {
                assert textInputLayout != null;
                textInputLayout.setVisibility(View.GONE);
            }

            // Set data dari JSON jika ada
            try {
                // getString turns non-string template values such as numbers into their text form.
                if (jsonObject.has(key)) {
                    String value = jsonObject.getString(key);
                    editText.setText(value);

                }
            } catch (JSONException e) {
                Log.e("error", e.toString());
            }

            // Tambahkan DatePicker untuk field tanggal
            if (key.toLowerCase().contains("tanggal")) {
                editText.setFocusable(false);
                editText.setClickable(true);
                editText.setOnClickListener(v -> showDatePicker(editText));
            }

            // Format sebagai angka untuk field penghasilan
            if(key.toLowerCase().contains("penghasilan") || key.toLowerCase().contains("nominal")) {
                // Numeric keyboard, and the text is handed to RupiahTextWatcher on every change.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.addTextChangedListener(new RupiahTextWatcher(editText));
            }

            // A key that also contains "penghasilan" or "nominal" ends up with the text input type
            // set below, because this later setInputType replaces the numeric one.
            if(key.toLowerCase().contains("keperluan") || key.toLowerCase().contains("keterangan") || key.toLowerCase().contains("alamat")){
                editText.setMinLines(6);  // Tinggi minimum 6 baris
                editText.setMaxLines(12);  // Tinggi maksimum 12 baris
                editText.setGravity(Gravity.TOP);
                editText.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                // The layout params exist here because the view was inflated with layoutContainer as the
                // parent, even though it was not attached.
                ViewGroup.LayoutParams params = editText.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT; // Menyesuaikan dengan konten

                editText.setLayoutParams(params);
            }
            // Mapping key asli
            originalKeyMap.put(removeTrailingNumber(key), key);
            editTextMap.put(removeTrailingNumber(key), editText);
        }

        // The inflated view is added even when the edit text was not found, so the layout order
        // still follows the sorted keys.
        layoutContainer.addView(view);


    }
    /**
     * Opens a date picker that starts on today's date, not on the date already in the field, and
     * writes the chosen day back as text.
     */
    private void showDatePicker(EditText dateInput) {
        // Dapatkan tanggal saat ini
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Buat DatePickerDialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this,
                (view, selectedYear, selectedMonth, selectedDay) -> {
                    Calendar selectedDate = Calendar.getInstance();
                    // DatePicker months are zero-based like Calendar's, so selectedMonth passes
                    // through without adjustment.
                    selectedDate.set(selectedYear, selectedMonth, selectedDay);

                    // Format tanggal dalam bahasa Indonesia
                    SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd MMMM yyyy", new Locale("id", "ID"));
                    String formattedDate = sdf.format(selectedDate.getTime());

                    dateInput.setText(formattedDate);
                },
                year, month, day
        );
        datePickerDialog.show();
    }


    /**
     * Converts density-independent pixels to pixels for the current screen; for example 16 dp at
     * density 2.0 gives 32, and the cast truncates any fraction.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Removes only an underscore followed by digits at the very end: "nik_ayah_12" becomes
     * "nik_ayah", while "nik2" and "nama_1_x" stay unchanged.
     */
    private String removeTrailingNumber(String key) {
        // Menghapus angka yang berada di akhir kata setelah garis bawah
        return key.replaceAll("_\\d+$", "");
    }

    /**
     * Copies one resident's details into the form fields linked to a picker. The field suffix
     * comes from the picker key, and for each of eleven names the resident's JSON key is found
     * ignoring case and the value goes into the matching field. Fields that are filled get
     * disabled and title-cased, and names with no JSON key or no field are only logged.
     */
    private void autoFillData(String selectedNik,String nikKey) {
        if (pendudukData.containsKey(selectedNik)) {
            try {
                JSONObject data = pendudukData.get(selectedNik);
                Log.d("DEBUG", "Mengisi data untuk NIK: " + selectedNik);
                Log.d("DEBUG", "Data penduduk: " + data);

                // Ambil prefix dari nama kunci NIK
                String prefix = nikKey.replaceFirst("(?i)^NIK_", "");
                // A bare "nik" key gives an empty suffix, so its values go into fields named
                // without one, such as "Nama".
                prefix = nikKey.equalsIgnoreCase("nik") ? "" : "_" + removeTrailingNumber(prefix);

                String[] keysToFind = {
                        "nama", "pekerjaan", "alamat", "Jenis_Kelamin",
                        "Tempat_Tanggal_Lahir", "desa_asal", "kepala_desa",
                        "agama", "tanggal_surat", "noreg", "ttd"
                };

                for (String key : keysToFind) {
                    assert data != null;
                    String jsonKey = findKeyIgnoreCase(data, removeTrailingNumber(key));

                    if (jsonKey != null) {
                        String value = data.getString(jsonKey);
                        String targetKey = key.equalsIgnoreCase("desa_asal") ? "desa_asal"
                                : key.equalsIgnoreCase("kepala_desa") ? "kepala_desa"
                                : key.equalsIgnoreCase("tanggal_surat") ? "tanggal_surat"
                                : key.equalsIgnoreCase("noreg") ? "noreg"
                                : key.equalsIgnoreCase("ttd") ? "ttd"
                                : key.substring(0, 1).toUpperCase() + key.substring(1) + prefix;

                        String matchedKey = findEditTextKeyIgnoreCase(editTextMap, removeTrailingNumber(targetKey));

                        if (matchedKey != null) {
                            // Disabling keeps autofilled values from being edited by hand;
                            // clearAutoFilledFields re-enables them.
                            Objects.requireNonNull(editTextMap.get(matchedKey)).setEnabled(false);
                            // Every copied value is title-cased, for example "JL. MAWAR" becomes
                            // "Jl. Mawar".
                            Objects.requireNonNull(editTextMap.get(matchedKey)).setText(toTitleCase(value));
                            Log.d("DEBUG", "Mengisi " + matchedKey + " dengan " + value);
                        } else {
                            Log.e("DEBUG", "EditText untuk key " + targetKey + " tidak ditemukan!");
                        }
                    } else {
                        Log.e("DEBUG", "Key '" + key + "' tidak ditemukan dalam data penduduk!");
                    }
                }
            } catch (JSONException e) {
                Log.e("DEBUG", "Error parsing JSON", e);
            }
        } else {
            Log.e("DEBUG", "NIK tidak ditemukan dalam pendudukData!");
        }
    }

    /**
     * Returns the first key in the JSON's iteration order that equals keyToCheck ignoring case, or
     * null when there is none.
     */
    private String findKeyIgnoreCase(JSONObject json, String keyToCheck) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.equalsIgnoreCase(keyToCheck)) {
                return key;
            }
        }
        return null;
    }

    /**
     * Linear, case-insensitive scan of the map's keys; if two keys differ only by case, which one
     * is returned depends on HashMap order.
     */
    private String findEditTextKeyIgnoreCase(Map<String, TextInputEditText> map, String keyToCheck) {
        for (String key : map.keySet()) {
            if (key.equalsIgnoreCase(keyToCheck)) {
                return key;
            }
        }
        return null;
    }


    /**
     * Checks every picker and then every text field without stopping at the first empty one, so
     * all missing entries are flagged in one pass. Values go into the JSON under their original
     * template keys, and the request is sent only when nothing was empty.
     */
    private void saveData() {
        // Objek untuk menyusun data JSON
        JSONObject jsonData = new JSONObject();
        boolean isValid = true;

        try {
            // Validasi dan ambil data dari Spinner atau AutoCompleteTextView
            for (Map.Entry<String, View> entry : spinnerMap.entrySet()) {
                String modifiedKey = entry.getKey();
                String originalKey = originalKeyMap.get(modifiedKey); // Ambil key asli dari HashMap
                View view = entry.getValue();
                String value = "";

                // Cek apakah view adalah AutoCompleteTextView
                if (view instanceof AutoCompleteTextView) {
                    AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) view;
                    value = autoCompleteTextView.getText().toString();
                }
                // Cek apakah view adalah Spinner
                else if (view instanceof Spinner) {
                    Spinner spinner = (Spinner) view;
                    // Reading a Spinner relies on it having a selected item.
                    value = spinner.getSelectedItem().toString();
                }

                // Validasi apakah nilai kosong
                if (value.isEmpty() || value.contains("Silahkan pilih")) {
                    Toast.makeText(this, modifiedKey.replace("_", " ") + " harus dipilih", Toast.LENGTH_SHORT).show();
                    isValid = false;
                } else {
                    jsonData.put(originalKey, value); // Masukkan data ke JSON dengan key asli
                }
            }


            for (Map.Entry<String, TextInputEditText> entry : editTextMap.entrySet()) {
                String modifiedKey = entry.getKey();
                String originalKey = originalKeyMap.get(modifiedKey); // Ambil key asli dari HashMap
                TextInputEditText editText = entry.getValue();
                // Trimming makes whitespace-only input count as empty, and the trimmed value is
                // what gets sent.
                String value = Objects.requireNonNull(editText.getText()).toString().trim();
                // Material's TextInputLayout wraps its edit text in an inner frame, so the layout
                // is the grandparent; a different item_edit_text structure would make this cast
                // fail.
                TextInputLayout textInputLayout = (TextInputLayout) editText.getParent().getParent(); // Ambil TextInputLayout induk

                if (value.isEmpty()) {
                    textInputLayout.setError(modifiedKey.replace("_", " ") + " harus diisi");
                    isValid = false;
                } else {
                    // Clearing the error here removes a message left over from an earlier failed
                    // attempt.
                    textInputLayout.setError(null);
                    jsonData.put(originalKey, value); // Masukkan data ke JSON dengan key asli
                }
            }

        } catch (JSONException e) {
            Log.e("error", e.toString());
            Toast.makeText(this, "Terjadi kesalahan saat menyusun data", Toast.LENGTH_SHORT).show();
            return;
        }

        if (isValid) {
            // Kirim data JSON ke server
            sendDataToServer(jsonData);

        } else {
            Toast.makeText(this, "Harap lengkapi semua data dengan benar", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the collected values as a JSON POST behind a non-cancelable progress dialog; on
     * success it shows the success dialog, and on failure it reports the HTTP status or a
     * connection message.
     */
    private void sendDataToServer(JSONObject jsonData) {
        ProgressDialog progressDialog = new ProgressDialog(MainAddPengajuanActivity.this);
        progressDialog.setMessage("Mengirim data...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        try {
            // Tambahkan id_surat dan id_penduduk tepat setelah membuat jsonDataWithIdNik
            JSONObject jsonDataWithIdNik = new JSONObject(jsonData.toString());
            String id = getIntent().getStringExtra("id");
            // put replaces any value the form gathered under the exact same key, so these two
            // always come from the intent extra and the stored NIK.
            jsonDataWithIdNik.put("id_surat", id);  // Menambahkan id_surat langsung setelah clone
            jsonDataWithIdNik.put("id_penduduk", nik);  // Menambahkan id_penduduk langsung setelah clone

            // Kompresi gambar dan konversi ke Base64
            String gambar = "";
            if (FixBitmap != null) {
                gambar = encodeImage(FixBitmap);
                Log.d("Base64 Image", "Size: " + gambar.length());  // Debug ukuran gambar base64
            }
            // "image" is present in every request, as an empty string when no photo was chosen.
            jsonDataWithIdNik.put("image", gambar);  // Tambahkan gambar sebagai Base64

            // Log data yang akan dikirim
            Log.d("JSON Data", "Sending: " + jsonDataWithIdNik.toString());

            // Membuat permintaan POST
            RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    saveUrl,
                    jsonDataWithIdNik,
                    response -> {
                        progressDialog.dismiss();
                        if (response != null) {
                            Log.d("Server Response", response.toString());
                            showSuccessDialog();
                            Toast.makeText(this, "Data berhasil disimpan!", Toast.LENGTH_SHORT).show();
                        } else {
                            Log.e("Server Response", "Response is null");
                            Toast.makeText(this, "Gagal: Response null", Toast.LENGTH_SHORT).show();
                        }
                    },
                    error -> {
                        progressDialog.dismiss();
                        if (error.networkResponse != null) {
                            int statusCode = error.networkResponse.statusCode;
                            // The error body is decoded with the platform's default charset.
                            String responseData = new String(error.networkResponse.data); // Ambil response body jika ada
                            Log.e("Volley Error", "Status Code: " + statusCode);
                            Log.e("Volley Error", "Response Data: " + responseData);
                            Toast.makeText(this, "Gagal: " + statusCode, Toast.LENGTH_SHORT).show();
                        } else {
                            Log.e("Volley Error", "Error message: " + error.getMessage());
                            Toast.makeText(this, "Gagal menyimpan data. Periksa koneksi!", Toast.LENGTH_SHORT).show();
                        }
                    }
            );

            // Tambahkan timeout 10 detik
            request.setRetryPolicy(new DefaultRetryPolicy(
                    10000, // Timeout 10 detik
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Tambahkan request ke queue
            queue.add(request);
        } catch (JSONException e) {
            // The dialog is dismissed here too, because the response callbacks that normally
            // dismiss it never run when the request was not queued.
            progressDialog.dismiss();
            e.printStackTrace();
            Log.e("JSON Error", "JSONException: " + e.getMessage());
            Toast.makeText(this, "Terjadi kesalahan JSON", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Lower-cases the whole string, then capitalises the first character and every character after
     * a Unicode space character. For example "BUDI SANTOSO" gives "Budi Santoso" and "ANAK-KE"
     * gives "Anak-ke", since a hyphen is not a space; null or empty input comes back unchanged.
     */
    public static String toTitleCase(String input) {
        if (input == null || input.isEmpty()) {
            return input; // Jika string kosong, kembalikan apa adanya
        }

        StringBuilder titleCase = new StringBuilder();
        boolean nextTitleCase = true;

        for (char c : input.toLowerCase().toCharArray()) {
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }
            titleCase.append(c);
        }

        return titleCase.toString();
    }
    /**
     * Shows the completion dialog; outside taps cannot close it, and its close button opens
     * MainActivity with "pilih_tombol" "0" and finishes this activity.
     */
    private void showSuccessDialog() {
        // Inflate custom layout
        LayoutInflater inflater = getLayoutInflater();
        // Inflating with a null root is acceptable because the AlertDialog supplies the container
        // for the view.
        View dialogView = inflater.inflate(R.layout.dialog_success, null);

        // Buat AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false); // Tidak bisa ditutup dengan klik di luar

        // Atur referensi view
        Button btnClose = dialogView.findViewById(R.id.btnClose);

        // Atur aksi tombol tutup
        btnClose.setOnClickListener(view -> {
            dialog.dismiss();
            // Navigasi ke aktivitas tertentu
            Intent intent = new Intent(MainAddPengajuanActivity.this, MainActivity.class);
            intent.putExtra("pilih_tombol", "0");
            startActivity(intent);
            finish();
        });

        // Tampilkan dialog
        dialog.show();
    }
    /**
     * Loads the signed-in user's identity from the private "UserPrefs" store; it must run before
     * fetchPendudukData, which sends nik and no_kk.
     */
    private void preferensi(){
        SharedPreferences sharedPreferences = getSharedPreferences("UserPrefs", MODE_PRIVATE);
        idwarga = sharedPreferences.getString("idwarga", "0");
        nama = sharedPreferences.getString("nama", "0");
        nik = sharedPreferences.getString("nik", "0");
        no_kk = sharedPreferences.getString("no_kk", "no_kk");
        status_warga = sharedPreferences.getString("status_warga", "0");
    }

    /**
     * Compresses to JPEG at quality 50 and returns Base64 with the DEFAULT flag, which inserts
     * line breaks into the encoded text.
     */
    private String encodeImage(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Kurangi kualitas menjadi 50% untuk mempercepat proses
        bm.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }
    /**
     * Stores the chosen photo in FixBitmap and shows it. A cancelled pick or capture returns early
     * and keeps any earlier photo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED)
        {
            return;
        }
        if (requestCode == GALLERY)
        {
            // A gallery result without data is ignored.
            if (data != null)
            {
                Uri contentURI = data.getData();
                try {
                    // Konversi URI menjadi Bitmap dengan opsi
                    InputStream inputStream = getContentResolver().openInputStream(contentURI);
                    BitmapFactory.Options options = new BitmapFactory.Options();

                    // Atur skala untuk memperkecil ukuran gambar
                    options.inSampleSize = 4; // Skala 1/4 ukuran asli

                    FixBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                    // The stream is closed right after decoding; the scaled bitmap does not need
                    // it.
                    inputStream.close();

                    // Kompresi gambar ke resolusi yang lebih rendah
                    int targetWidth = FixBitmap.getWidth() / 2; // Skala 1/2
                    int targetHeight = FixBitmap.getHeight() / 2;
                    FixBitmap = Bitmap.createScaledBitmap(FixBitmap, targetWidth, targetHeight, true);

                    // Kompresi gambar ke byte array dengan kualitas lebih rendah (50%)
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    FixBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                    byte[] compressedImage = baos.toByteArray();

                    imgProduct.setImageBitmap(FixBitmap);
                    // Debug untuk melihat ukuran gambar
                    if (FixBitmap != null) {
                        Log.d("ImageSize", "Width: " + FixBitmap.getWidth() + ", Height: " + FixBitmap.getHeight());
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Gagal memuat gambar", Toast.LENGTH_SHORT).show();
                }
            }
        }  else if (requestCode == CAMERA)
        {
            // ACTION_IMAGE_CAPTURE without an output URI returns only a small thumbnail in the
            // "data" extra, and that thumbnail becomes the photo.
            FixBitmap = (Bitmap) Objects.requireNonNull(data.getExtras()).get("data");
            imgProduct.setImageBitmap(FixBitmap);
        }
    }
    /**
     * Item index 0 starts the gallery pick and index 1 the camera capture, both of which report
     * back through onActivityResult.
     */
    private void showPictureDialog() {
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
        pictureDialog.setTitle("Select Action");
        String[] pictureDialogItems = {
                "Photo Gallery",
                "Camera" };
        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                choosePhotoFromGallary();
                                break;
                            case 1:
                                takePhotoFromCamera();
                                break;
                        }
                    }
                });
        pictureDialog.show();
    }
    public void choosePhotoFromGallary() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The GALLERY request code sends the result to the gallery branch of onActivityResult.
        startActivityForResult(galleryIntent, GALLERY);
    }
    private void takePhotoFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The CAMERA request code sends the result to the thumbnail branch of onActivityResult.
        startActivityForResult(intent, CAMERA);
    }


    /**
     * Adapter for the resident search list that can narrow its rows by a text query; fullList is
     * copied at construction and stays fixed, and filteredList is what is shown.
     */
    public static class PendudukAdapter extends RecyclerView.Adapter<PendudukAdapter.ViewHolder> implements Filterable {
        private List<String> fullList;
        private List<String> filteredList;
        private OnItemClickListener listener;

        public interface OnItemClickListener {
            void onItemClick(String item);
        }

        public PendudukAdapter(List<String> dataList, OnItemClickListener listener) {
            this.fullList = new ArrayList<>(dataList);
            // filteredList starts as the caller's own list object, not a copy, until the first
            // filter result replaces it.
            this.filteredList = dataList;
            this.listener = listener;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_penduduk, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            String item = filteredList.get(position);
            holder.tvNamaPenduduk.setText(item);

            // Passes the full "NIK\nName" row text to the listener, which maps it back to a NIK.
            holder.itemView.setOnClickListener(v -> listener.onItemClick(item));
        }

        @Override
        public int getItemCount() {
            return filteredList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvNamaPenduduk;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvNamaPenduduk = itemView.findViewById(R.id.tvNamaPenduduk);
            }
        }

        @Override
        public Filter getFilter() {
            // Each call returns a new Filter; performFiltering runs off the UI thread, and
            // publishResults runs on it.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<String> filtered = new ArrayList<>();

                    if (constraint == null || constraint.length() == 0) {
                        // An empty query restores every resident.
                        filtered = fullList;
                    } else {
                        // Matching is a case-insensitive substring test on the whole row, so a
                        // query can hit digits of the NIK or part of the name.
                        String filterPattern = constraint.toString().toLowerCase().trim();
                        for (String item : fullList) {
                            if (item.toLowerCase().contains(filterPattern)) {
                                filtered.add(item);
                            }
                        }
                    }

                    FilterResults results = new FilterResults();
                    results.values = filtered;
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    filteredList = (List<String>) results.values;
                    // notifyDataSetChanged redraws every row, because the filtered list may differ
                    // in any position.
                    notifyDataSetChanged();
                }
            };
        }
    }

}
