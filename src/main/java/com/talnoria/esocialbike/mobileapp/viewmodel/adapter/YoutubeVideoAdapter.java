/*
 * Lists videos from a channel response, each row showing a thumbnail loaded with Picasso, a title
 * and a description. A tap on a row reports that video's id to OnVideoSelectedListener.
 * onCreateViewHolder inflates the row and the holder caches its views, then onBindViewHolder fills
 * the views and sets the click handler.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.YoutubeVideoByChannelResponse;
import com.squareup.picasso.Picasso;

import java.util.List;

public class YoutubeVideoAdapter extends RecyclerView.Adapter<YoutubeVideoAdapter.VideoViewHolder> {

    class VideoViewHolder extends RecyclerView.ViewHolder {

        /**
         * The whole row view is the click target.
         */
        View rootView;
        ImageView thumbnailView;
        TextView titleView;
        TextView descriptionView;

        VideoViewHolder(@NonNull View itemView) {
            super(itemView);

            this.rootView = itemView;
            this.thumbnailView = itemView.findViewById(R.id.thumbnail);
            this.titleView = itemView.findViewById(R.id.title);
            this.descriptionView = itemView.findViewById(R.id.description);
        }
    }

    private Context context;
    /**
     * Stored by reference and indexed on every bind and every click, so changes must be followed
     * by adapter notifications.
     */
    private List<YoutubeVideoByChannelResponse.VideoItem> videos;
    private OnVideoSelectedListener listener;

    public interface OnVideoSelectedListener {
        void onVideoSelected(String videoId);
    }

    public YoutubeVideoAdapter( Context context, List<YoutubeVideoByChannelResponse.VideoItem> videoItems, OnVideoSelectedListener listener) {
        this.videos = videoItems;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {

        // Only a placeholder is set, and it shows while the thumbnail loads. The thumbnail value
        // is converted to a string before it goes to Picasso.
        Picasso.with(context)
                .load(videos.get(holder.getAdapterPosition()).getThumbnail().toString())
                .placeholder(R.drawable.esb_addbike_placeholder)
                .into(holder.thumbnailView);

        holder.titleView.setText(videos.get(holder.getAdapterPosition()).getTitle());
        holder.descriptionView.setText(videos.get(holder.getAdapterPosition()).getDescription());

        // Handles video item viewHolder interaction
        holder.rootView.setOnClickListener(view -> {
            if(listener != null) {
                // The position is read when the click happens, not captured at bind time, so the
                // id matches the row's current place in the list. With a null listener, taps do
                // nothing.
                listener.onVideoSelected(videos.get(holder.getAdapterPosition()).getId());
            }
        });
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = AppHelpers.inflateView(parent, R.layout.recycler_video_item, parent, false);
        return new VideoViewHolder(view);
    }
}
