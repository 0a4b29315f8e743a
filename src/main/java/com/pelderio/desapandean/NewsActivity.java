/*
 * Shows a paged news list: the first page is requested as soon as the view is created, and each
 * later page when scrolling reaches the last item. Pages arrive as JSON from the get_news.php
 * endpoint, and each entry becomes an MNews whose date is reformatted through tanggalbaca and the
 * shared tanggalB field. Entries are appended to newsList, the same list object NewsAdapter draws
 * from. The isLoading and isLastPage flags keep one request in flight at a time and stop paging
 * after a short page.
 */
package com.pelderio.desapandean;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends Fragment {

    private RecyclerView recyclerView;
    private ShimmerFrameLayout shimmerView;
    private NewsAdapter adapter;
    private List<MNews> newsList;
    /**
     * Next page to fetch, starting at 1; the scroll listener increments it before each load and
     * the error handler steps it back.
     */
    private int page = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * A page with fewer entries than this is taken as the last one, for example 7 entries sets
     * isLastPage.
     */
    private static final int PAGE_SIZE = 10;
    Koneksi koneksi=new Koneksi();

    /**
     * Built at construction from koneksi, which works because koneksi is declared and initialised
     * above it; the page number is appended per request, so page 2 ends in get_news.php?page=2.
     */
    private final String URL = koneksi.kon+"get_news.php?page=";
    /**
     * Holds the result of the latest tanggalbaca call and is read right after that call while
     * building each item.
     */
    String tanggalB;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_berita, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);

        shimmerView = view.findViewById(R.id.shimmerLayout);

        // The adapter keeps this same list object, so items added in loadData appear after
        // notifyDataSetChanged without handing the list over again.
        newsList = new ArrayList<>();

        adapter = new NewsAdapter(newsList,getContext());

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);


        loadData(page);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // The isLoading check stops repeated scroll events from starting a second request
                // while one is pending; a load starts once the last item is visible, for example
                // lastVisibleItem 9 with 10 items.
                if (!isLoading && !isLastPage) {
                    if (lastVisibleItem + 1 >= totalItemCount) {
                        page++;
                        loadData(page);
                    }
                }
            }
        });

        return view;
    }

    /**
     * The parameter page shadows the field, which is why the error handler writes
     * NewsActivity.this.page when stepping back.
     */
    private void loadData(int page) {
        isLoading = true;

        // The full-screen shimmer replaces the list only for the first page; later pages load
        // while the list stays visible.
        if (page == 1) {
            shimmerView.startShimmer();
            shimmerView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL + page, null,
                response -> {
                    shimmerView.stopShimmer();
                    shimmerView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    // A missing berita array or field throws JSONException, which skips the rest
                    // of this page: entries added before the failing one stay in the list,
                    // notifyDataSetChanged is not reached, and isLoading is still reset below.
                    try {
                        JSONArray array = response.getJSONArray("berita");

                        if (array.length() < PAGE_SIZE) {
                            isLastPage = true;
                        }

                        for (int count = 0; count < array.length(); count++) {
                            JSONObject beritaObject = array.getJSONObject(count);

                            String tgl = beritaObject.getString("tanggal");
                            tanggalbaca(tgl);


                            // "gambar" is a file name appended to the uploads base; the system property desapandean.berita points that base elsewhere.
                            MNews newsItem = new MNews(beritaObject.getString("judul"), beritaObject.getString("ringkasan"), System.getProperty("desapandean.berita", "https://admin.news-portal.example/uploads/") + beritaObject.getString("gambar"), tanggalB);
                            newsList.add(newsItem);

                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    isLoading = false;
                }, error -> {
            // A failure that arrives after the user has left this fragment has no context to show.
            if (!isAdded()) return;
            shimmerView.stopShimmer();
            shimmerView.setVisibility(View.GONE);


            Toast.makeText(getContext(), "Tidak ada data", Toast.LENGTH_SHORT).show();
            Log.e("error", error.toString());
            // The failed page is asked for again when the end of the list is next reached.
            if (page > 1) NewsActivity.this.page--;
            isLoading = false;
        });

        VolleySingleton.getInstance(requireContext()).addToRequestQueue(jsonObjectRequest);
    }
    /**
     * Converts a yyyy-MM-dd string to day, full Indonesian month name and year, and stores it in
     * tanggalB; if parsing fails, tanggalB keeps its previous value.
     */
    private void tanggalbaca(String inputDate) {

        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMMM yyyy", new Locale("id", "ID"));

        try {
            Date date = inputFormat.parse(inputDate);
            tanggalB = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

}
