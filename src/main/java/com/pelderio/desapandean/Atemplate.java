/*
 * Feeds a RecyclerView with one row per Mtemplate, showing its letter name. Tapping a row starts
 * MainAddPengajuanActivity with the template's id, its name as "judul" and the current
 * MainActivity.pilihtombol as "pilih_tombol". It then finishes the hosting activity when the row's
 * context is one. The list is kept as passed and read on each bind and count, so a caller that
 * changes it must notify the adapter itself.
 */
package com.pelderio.desapandean;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Letter types for TemplatePengajuanActivity; a tap opens the form of that template.
 */
public class Atemplate extends RecyclerView.Adapter<Atemplate.ViewHolder> {

    private List<Mtemplate> templateList;

    public Atemplate(List<Mtemplate> templateList) {
        this.templateList = templateList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Mtemplate template = templateList.get(position);
        holder.txtJudul.setText(template.getNama_surat());
        // The listener captures the template bound at this position, so a tap opens the template
        // the row shows now.
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(view.getContext(), MainAddPengajuanActivity.class);
            intent.putExtra("id", template.getId());
            intent.putExtra("judul", template.getNama_surat());
            intent.putExtra("pilih_tombol", MainActivity.pilihtombol);
            view.getContext().startActivity(intent);
            // Finishing the list screen means going back from the form skips the template list. A
            // context that is not an Activity just skips this step.
            if (view.getContext() instanceof Activity) {
                ((Activity) view.getContext()).finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return templateList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtJudul;

        public ViewHolder(View itemView) {
            super(itemView);
            txtJudul = itemView.findViewById(R.id.txt_judul);
        }
    }
}
