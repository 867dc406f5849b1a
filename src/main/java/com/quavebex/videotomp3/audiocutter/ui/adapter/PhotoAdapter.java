/*
 * RecyclerView adapter that shows one image per string in a list, parsing each string as a URI for
 * the row's ImageView. The adapter keeps the caller's list itself, so the caller's changes appear
 * once the adapter is notified.
 */
package com.quavebex.videotomp3.audiocutter.ui.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavebex.videotomp3.audiocutter.R;

import java.util.ArrayList;

public final class PhotoAdapter
        extends RecyclerView.Adapter {
    private ArrayList<String> paths;

    /**
     * The cast holds because onCreateViewHolder only ever creates PhotoHolder rows.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int n) {
        ((PhotoAdapter.PhotoHolder) holder).photoView.setImageURI(Uri.parse(this.paths.get(n)));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new PhotoHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mp4tomp3_extract_photo_item, viewGroup, false));
    }

    @Override
    public final int getItemCount() {
        return this.paths.size();
    }

    public static final class PhotoHolder
            extends RecyclerView.ViewHolder {
        ImageView photoView;

        /**
         * The item layout must contain an ImageView with the id imageView.
         */
        public PhotoHolder(View view) {
            super(view);
            this.photoView = view.findViewById(R.id.imageView);
        }
    }

    public PhotoAdapter(ArrayList<String> arrayList) {
        this.paths = arrayList;
    }
}
