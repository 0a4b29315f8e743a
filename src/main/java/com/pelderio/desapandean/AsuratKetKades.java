/*
 * Adapter that turns a list of MsuratKetUsaha letter records into item_ket_usaha rows for the
 * village-head screen. Each row shows the date and type, an icon picked from the overall status,
 * and two colored lines for the kades and petugas decisions. Tapping a row opens
 * MainTampilActivity for that record and finishes the current activity. The click reads a text
 * field and a static value from MainActivityKades, so this adapter works only inside that
 * activity.
 */
package com.pelderio.desapandean;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class AsuratKetKades extends RecyclerView.Adapter<AsuratKetKades.ViewHolder> {

    /**
     * Kept by reference. Later changes to the caller's list appear only after the adapter is
     * notified.
     */
    private List<MsuratKetUsaha> suratList;

    public AsuratKetKades(List<MsuratKetUsaha> suratList) {
        this.suratList = suratList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ket_usaha, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MsuratKetUsaha surat = suratList.get(position);
        holder.tvTgl.setText(surat.getTgl());
        // Only "pending" and "selesai" (any case) get their own icons. Every other status,
        // including an empty one, falls through to the rejected icon.
        if (surat.getStatusSurat().equalsIgnoreCase("pending")) {
            holder.img_produk.setImageResource(R.drawable.ic_list_proses);
        } else if (surat.getStatusSurat().equalsIgnoreCase("selesai")) {
            holder.img_produk.setImageResource(R.drawable.ic_list_selesai);
        } else {
            holder.img_produk.setImageResource(R.drawable.ic_list_tolak);
        }
        // The waiting state is the literal text "null" in any case, not a Java null. A value that
        // matches none of the three branches leaves the line's text and color untouched, so a
        // recycled row keeps those of the previous record.
        if (surat.getAcc_kades().equalsIgnoreCase("null")) {
            holder.tvStatusSurat1.setText("Menunggu verifikasi kades");
            holder.tvStatusSurat1.setTextColor(Color.parseColor("#FF9800")); // Oranye
        } else if (surat.getAcc_kades().equalsIgnoreCase("terima")) {
            holder.tvStatusSurat1.setText("Di acc kades " + surat.getNama_kades());
            holder.tvStatusSurat1.setTextColor(Color.parseColor("#2196F3")); // Biru
        } else if (surat.getAcc_kades().equalsIgnoreCase("tolak")) {
            holder.tvStatusSurat1.setText("Ditolak kades " + surat.getNama_kades());
            holder.tvStatusSurat1.setTextColor(Color.parseColor("#ED053E")); // Merah
        }
        // The officer's decision uses the same three-way mapping and writes to tvStatusSurat:
        // orange while waiting, blue with the officer's name when accepted, red with the name when
        // rejected.
        if (surat.getAcc_petugas().equalsIgnoreCase("null")) {
            holder.tvStatusSurat.setText("Menunggu verifikasi petugas");
            holder.tvStatusSurat.setTextColor(Color.parseColor("#FF9800")); // Oranye
        } else if (surat.getAcc_petugas().equalsIgnoreCase("terima")) {
            holder.tvStatusSurat.setText("Di acc petugas " + surat.getNama_petugas());
            holder.tvStatusSurat.setTextColor(Color.parseColor("#2196F3")); // Biru
        } else if (surat.getAcc_petugas().equalsIgnoreCase("tolak")) {
            holder.tvStatusSurat.setText("Ditolak petugas " + surat.getNama_petugas());
            holder.tvStatusSurat.setTextColor(Color.parseColor("#ED053E")); // Merah
        }

        holder.tvJenis.setText(surat.getJenis());
        // A new listener is set on every bind, so the captured surat always matches the record now
        // shown in this row.
        holder.btPindah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Membuat Intent untuk berpindah ke Activity tujuan
                Intent intent = new Intent(view.getContext(), MainTampilActivity.class);

                // Menambahkan data ke Intent
                intent.putExtra("id", surat.getId());
                // Casts the row's context to MainActivityKades, so under any other context this
                // throws ClassCastException. The current text of its txtStatus is passed on as
                // "status".
                intent.putExtra("status", ((MainActivityKades) view.getContext()).txtStatus.getText().toString());
                // pilihtombol is a static field of MainActivityKades and is passed through
                // unchanged to the next screen.
                intent.putExtra("pilih_tombol", MainActivityKades.pilihtombol);

                // Memulai Activity baru
                view.getContext().startActivity(intent);

                // Finish Activity saat ini
                if (view.getContext() instanceof Activity) {
                    ((Activity) view.getContext()).finish();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return suratList.size();
    }

    /**
     * Child views are looked up once when the holder is created, so binding does not search the
     * row again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTgl, tvStatusSurat, tvJenis, tvStatusSurat1;
        LinearLayout btPindah;
        ImageView img_produk;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTgl = itemView.findViewById(R.id.tvTgl);
            tvStatusSurat = itemView.findViewById(R.id.tvStatusSurat);
            tvStatusSurat1 = itemView.findViewById(R.id.tvStatusSurat1);
            tvJenis = itemView.findViewById(R.id.tvJenis);
            btPindah = itemView.findViewById(R.id.btPindah);
            img_produk = itemView.findViewById(R.id.img_produk);
        }
    }
}
