/*
 * Feeds a RecyclerView grid from a list of wallpaper paths. setWallpapers appends and clear
 * empties, and each is followed by a full refresh. Each bound item loads BASE_URL plus its path
 * into the item's image and, when tapped, starts WallpaperActivity with that path.
 */
package com.fenlario.miniouswp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenlario.miniouswp.R;
import com.fenlario.miniouswp.WallpaperActivity;
import com.fenlario.miniouswp.helper.ImageUrls;

import java.util.ArrayList;

/**
 * Shows each wallpaper path as its picture, loaded from the server. A tap opens WallpaperActivity
 * with the path as "imgpath".
 */
public class ImageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    private final ArrayList<String> wallpapers = new ArrayList<>();

    public ImageGridAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Appends to the current list rather than replacing it, so a refetch has to call clear first
     * or the grid would hold each path twice.
     */
    public void setWallpapers(ArrayList<String> paths) {
        wallpapers.addAll(paths);
        notifyDataSetChanged();
    }

    public void clear() {
        wallpapers.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(activity).inflate(R.layout.item_wallpaper, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass serves as the
        // holder.
        return new RecyclerView.ViewHolder(item) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final String path = wallpapers.get(position);
        // The inflated item's root view must be an ImageView for this cast to hold.
        Glide.with(activity).load(ImageUrls.BASE_URL + path).into((ImageView) holder.itemView);
        // The listener is set again at every bind, so a recycled view opens the path of its
        // current position, not an earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, WallpaperActivity.class);
                intent.putExtra("imgpath", path);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }
}
