/*
 * Binds newsList, the list the news fragment fills page by page, to three row layouts: the first
 * entry as a featured item, later entries as regular items, and null entries as shimmer
 * placeholders. getItemViewType picks the type per position, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it. Binding loads images with Picasso and wires a
 * tap that opens DetailBeritaActivity with the item's fields as extras. The list is held by
 * reference, so its owner adds items and then notifies the adapter.
 */
package com.pelderio.desapandean;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MNews> newsList;
    private static final int VIEW_TYPE_FEATURED = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_LOADING = 2;
    /**
     * Used only to build and start the detail Intent on tap; inflation uses the parent's context
     * instead.
     */
    Context mContext ;

    public NewsAdapter(List<MNews> newsList, Context context) {
        this.newsList = newsList;
        mContext =context;
    }

    @Override
    public int getItemViewType(int position) {
        // The null check comes first, so a null at position 0 shows as a loading row rather than a
        // featured one.
        if(newsList.get(position) == null)
            return VIEW_TYPE_LOADING;
        else {
            if(position == 0)
                return VIEW_TYPE_FEATURED;
            else
                return VIEW_TYPE_ITEM;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType returns only these three values, so the final branch handles
        // VIEW_TYPE_LOADING.
        if(viewType == VIEW_TYPE_FEATURED) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news1, parent, false);
            return new FeaturedNewsViewHolder(view);
        }
        else if(viewType == VIEW_TYPE_ITEM){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
            return new NewsViewHolder(view);
        }
        else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shimmer_news,parent, false);
            return new LoadingViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Dispatch is by holder class rather than by view type, and each branch reads the item at
        // position afresh because holders are recycled across positions.
        if (holder instanceof FeaturedNewsViewHolder) {
                MNews news = newsList.get(position);

                ((FeaturedNewsViewHolder) holder).newsTitle.setText(news.getTitle());
                ((FeaturedNewsViewHolder) holder).newsDate.setText(news.getDate());
                // Picasso ties the request to the ImageView, so rebinding a recycled holder
                // replaces any earlier image request for that view.
                Picasso.get().load(news.getImageUrl()).into(((FeaturedNewsViewHolder) holder).newsImage);

              ((FeaturedNewsViewHolder) holder).btPindah.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                      Intent intent = new Intent(mContext, DetailBeritaActivity.class);

                      // Kirim data (misalnya, title, date, dan image url)
                      intent.putExtra("newsTitle", news.getTitle());
                      intent.putExtra("newsDate", news.getDate());
                      intent.putExtra("newsImage", news.getImageUrl());
                      // The receiving screen reads these four keys: newsTitle, newsDate, newsImage
                      // and newsDes, the last carrying the summary rather than a description
                      // field.
                      intent.putExtra("newsDes", news.getSummary());

                      // Mulai activity
                      mContext.startActivity(intent);
                  }
              });
        }
        else if (holder instanceof NewsViewHolder) {
            MNews news = newsList.get(position);

            ((NewsViewHolder) holder).newsTitle.setText(news.getTitle());
            ((NewsViewHolder) holder).newsDate.setText(news.getDate());
            Picasso.get().load(news.getImageUrl()).into(((NewsViewHolder) holder).newsImage);

            ((NewsViewHolder) holder).btPindah.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, DetailBeritaActivity.class);

                    // Kirim data (misalnya, title, date, dan image url)
                    intent.putExtra("newsTitle", news.getTitle());
                    intent.putExtra("newsDate", news.getDate());
                    intent.putExtra("newsImage", news.getImageUrl());
                    intent.putExtra("newsDes", news.getSummary());

                    // Mulai activity
                    mContext.startActivity(intent);
                }
            });
        }
       else if(holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).shimmerFrameLayout.startShimmer();
        }
    }

    @Override
    public int getItemCount() {
        // Null placeholder entries are counted too, since they occupy positions like real items.
        return newsList.size();
    }

    /**
     * item_news1 and item_news use the same view ids, which is why the featured and regular
     * holders look up identical fields.
     */
    static class FeaturedNewsViewHolder extends RecyclerView.ViewHolder {
        TextView newsTitle, newsDate;
        ImageView newsImage;
        LinearLayout btPindah;

        public FeaturedNewsViewHolder(View itemView) {
            super(itemView);
            newsTitle = itemView.findViewById(R.id.news_title);
            newsDate = itemView.findViewById(R.id.news_date);
            newsImage = itemView.findViewById(R.id.news_image);
            btPindah = itemView.findViewById(R.id.btPindah);
        }
    }

    static class NewsViewHolder extends RecyclerView.ViewHolder {
        TextView newsTitle, newsDate;
        ImageView newsImage;
        LinearLayout btPindah;

        public NewsViewHolder(View itemView) {
            super(itemView);
            newsTitle = itemView.findViewById(R.id.news_title);
            newsDate = itemView.findViewById(R.id.news_date);
            newsImage = itemView.findViewById(R.id.news_image);
            btPindah = itemView.findViewById(R.id.btPindah);
        }
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ShimmerFrameLayout shimmerFrameLayout;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            // Needs a view with id shimmerLayout inside shimmer_news; its shimmer is started at
            // bind time.
            shimmerFrameLayout = itemView.findViewById(R.id.shimmerLayout);
        }
    }
}
