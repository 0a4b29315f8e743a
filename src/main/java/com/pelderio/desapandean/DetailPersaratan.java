/*
 * Activity that shows a requirement image whose server-relative path arrives in the "ktp" extra,
 * loaded by Picasso after koneksi.kon is prefixed.
 */
package com.pelderio.desapandean;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

public class DetailPersaratan extends AppCompatActivity {
    Koneksi koneksi=new Koneksi();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_lihat_image);
        ImageView zoomImageView = findViewById(R.id.zoomImageView);
        ImageView btback = findViewById(R.id.btback);
        // The extra must be a path relative to the server base. A missing extra yields the base
        // URL followed by the text "null".
        String imageUrl = koneksi.kon+getIntent().getStringExtra("ktp"); // Mengambil URL dari Intent sebagai String
        Log.i("image",imageUrl);
        Picasso.get().load(imageUrl).into(zoomImageView); // Memuat gambar ke ImageView
        // Menangani klik pada tombol kembali
        btback.setOnClickListener(v -> finish());
    }


}
