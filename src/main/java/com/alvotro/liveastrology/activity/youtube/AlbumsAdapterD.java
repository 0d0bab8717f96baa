/*
 * Binds a list of AlbumD playlists to album_card views: each card shows the title and a thumbnail
 * that Picasso loads from thumbnailUrl. The adapter keeps the caller's list object itself, so
 * additions made by the owner appear once it notifies the adapter.
 */
package com.alvotro.liveastrology.activity.youtube;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotro.liveastrology.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AlbumsAdapterD extends RecyclerView.Adapter<AlbumsAdapterD.MyViewHolder> {

    public Context mContext;
    public List<AlbumD> albumList;

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView thumbnail;

        /**
         * The two child views are looked up once per inflated card and reused on every rebind.
         */
        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            thumbnail = view.findViewById(R.id.thumbnail);
        }
    }

    public AlbumsAdapterD(Context mContext, List<AlbumD> albumList) {
        this.mContext = mContext;
        this.albumList = albumList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_card, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        AlbumD album = albumList.get(position);
        holder.title.setText(album.title);
        // Picasso loads in the background and, for a recycled card, cancels the earlier load into
        // the same ImageView.
        Picasso.with(mContext).load(album.thumbnailUrl).into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }
}
