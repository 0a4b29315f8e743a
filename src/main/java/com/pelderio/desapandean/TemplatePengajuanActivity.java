/*
 * Shows a swipe-refreshable list of submission templates loaded from the server as id and name
 * pairs. onCreate reads the stored user fields, binds the views, sets up back navigation to
 * MainActivity and builds the adapter over suratList before the first fetch. fetchSuratData
 * refills that same list in place and notifies the adapter. Every outcome of a fetch also sets the
 * empty view and stops the refresh spinner.
 */
package com.pelderio.desapandean;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

public class TemplatePengajuanActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private Atemplate suratAdapter;
    private List<Mtemplate> suratList;
    SwipeRefreshLayout swipeRefreshLayout;
    ImageView btBack;
    LinearLayout ln_empety;
    Koneksi kon = new Koneksi();
    String status_warga,nama,idwarga,nik;
    TextView txtNama;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_pengajuan);
        // This must run before txtNama.setText below, or nama would still be null when the header
        // is filled.
        preferensi();

        // This callback and the btBack click handler both restart MainActivity with the incoming
        // "pilih_tombol" extra and then finish this screen, so a change to one should be mirrored
        // in the other.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Kirim intent balik jika user menekan tombol fisik back
                Intent intent = new Intent(TemplatePengajuanActivity.this, MainActivity.class);
                intent.putExtra("pilih_tombol", getIntent().getStringExtra("pilih_tombol")); // Pertahankan data
                startActivity(intent);
                finish();
            }
        });
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        ln_empety = findViewById(R.id.ln_empety);
        btBack = findViewById(R.id.btBack);
        txtNama = findViewById(R.id.txtNama);
        txtNama.setText(nama);
        btBack.setOnClickListener(v -> {
            Intent intent = new Intent(TemplatePengajuanActivity.this, MainActivity.class);
            intent.putExtra("pilih_tombol", getIntent().getStringExtra("pilih_tombol"));
            startActivity(intent);
            finish();
        });

        swipeRefreshLayout.setOnRefreshListener(() -> fetchSuratData());

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // fetchSuratData clears and refills this same list instance, then calls
        // notifyDataSetChanged on the adapter built from it, so the field should not be reassigned
        // after this point.
        suratList = new ArrayList<>();
        suratAdapter = new Atemplate(suratList);
        recyclerView.setAdapter(suratAdapter);

        fetchSuratData();
        ImageView btprofil = findViewById(R.id.profile_image);
        btprofil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TemplatePengajuanActivity.this, ProfilActivity.class);
                startActivity(intent);
            }
        });
    }

    private void fetchSuratData() {
        // The empty view is hidden at the start of each load so a previous failure is not left on
        // screen while the new request runs.
        ln_empety.setVisibility(View.GONE);
        RequestQueue requestQueue = VolleySingleton.getInstance(this).getRequestQueue();
        swipeRefreshLayout.setRefreshing(true);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                kon.kon + "get_nama_pengajuan.php",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The response is read as {"success": bool, "data": [{"id", "nama"},
                            // ...]}; for example, a data array of three objects yields three
                            // Mtemplate rows.
                            if (response.getBoolean("success")) {
                                JSONArray dataArray = response.getJSONArray("data");
                                // The list is cleared before the loop so that a refresh replaces
                                // the rows instead of appending duplicates.
                                suratList.clear();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject data = dataArray.getJSONObject(i);
                                    suratList.add(new Mtemplate(
                                            data.getString("id"),
                                            data.getString("nama")
                                    ));
                                }
                                ln_empety.setVisibility(View.GONE);
                                suratAdapter.notifyDataSetChanged();
                            } else {

                                // When success is false, the rows from an earlier load stay in
                                // suratList; only the empty view is shown above them.
                                ln_empety.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(TemplatePengajuanActivity.this, "Error parsing JSON", Toast.LENGTH_SHORT).show();
                            // The list may already be cleared or partly refilled.
                            suratAdapter.notifyDataSetChanged();

                            ln_empety.setVisibility(View.VISIBLE);
                        } finally {
                            // Running this in finally stops the spinner on both the parsed path
                            // and the JSONException path.
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(TemplatePengajuanActivity.this, "Error fetching data", Toast.LENGTH_SHORT).show();

                        // A network or HTTP error leaves the current list untouched; it only shows
                        // the toast and the empty view and stops the spinner.
                        ln_empety.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        requestQueue.add(jsonObjectRequest);
    }
    /**
     * Each key falls back to "0" when it is absent, so a user with no stored "nama" sees "0" in
     * the header.
     */
    private void preferensi(){
        SharedPreferences sharedPreferences = getSharedPreferences("UserPrefs", MODE_PRIVATE);

        idwarga = sharedPreferences.getString("idwarga", "0");
        nama = sharedPreferences.getString("nama", "0");
        nik = sharedPreferences.getString("nik", "0");

        status_warga = sharedPreferences.getString("status_warga", "0");
    }
}
