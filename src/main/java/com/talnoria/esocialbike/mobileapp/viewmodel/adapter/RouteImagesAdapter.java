/*
 * Shows route images as thumbnails loaded by URL and lets the user select several of them. A
 * thumbnail's selection is kept in two places that toggleSelection updates together: its alpha
 * (IMAGE_SELECTED or IMAGE_UNSELECTED) and its membership in selectedImages. Each change is
 * reported to the listener. A long click always toggles a thumbnail, while a plain click toggles
 * only while selectionMode is on, and selectionMode follows whether selectedImages is non-empty.
 * Binding tags each ImageView with a file name guessed from its URL, and getSelectedImagesIds
 * reads those tags back.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RouteImagesAdapter extends RecyclerView.Adapter<RouteImagesAdapter.ViewHolder> {

    /**
     * These alpha values double as selection flags. toggleSelection compares the alpha with
     * IMAGE_SELECTED using ==, so selection should only ever be set through these constants.
     */
    public static final float IMAGE_SELECTED = 0.3f;
    public static final float IMAGE_UNSELECTED = 1.0f;

    private Context context;
    private boolean selectionMode;
    private List<String> imageUrls;
    /**
     * Holds the ImageView objects themselves, not URLs or positions, so each entry refers to
     * whatever image a recycled view is currently showing.
     */
    private List<ImageView> selectedImages;

    private RouteImagesAdapterListener listener;

    /**
     * Inner class. It represents the viewHolder for Route Images
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)  itemView.findViewById(R.id.bikeImage);
        }
    }

    public RouteImagesAdapter(Context context, List<String> imageUrls, RouteImagesAdapterListener listener) {
        this.context = context;
        this.imageUrls = imageUrls;
        selectedImages = new ArrayList<>();
        this.listener = listener;
        this.selectionMode = false;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    public List<ImageView> getSelectedImages() {
        return selectedImages;
    }

    /**
     * Builds the ids from the tags set in onBindViewHolder, in selection order. Each tag is cast
     * to String.
     */
    public List<String> getSelectedImagesIds() {
        List<String> ids = new ArrayList<>();
        for(ImageView img : selectedImages) {
            ids.add((String) img.getTag());
        }

        return ids;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setSelectedImages(List<ImageView> selectedImages) {
        this.selectedImages = selectedImages;
    }

    /**
     * Function to toggle the selection mode of a thumbnail.
     */
    private void toggleSelection(ImageView imageView) {
        // The current alpha decides the direction: a view at IMAGE_SELECTED becomes unselected,
        // and a view at any other alpha becomes selected.
        if(imageView.getAlpha() == IMAGE_SELECTED) {
            imageView.setAlpha(IMAGE_UNSELECTED);

            if(selectedImages != null && selectedImages.size() >= 0) {
                selectedImages.remove(imageView);
                listener.onImageUnselected(imageView);
            }
        } else {
            imageView.setAlpha(IMAGE_SELECTED);

            if(selectedImages != null && selectedImages.size() >= 0) {
                selectedImages.add(imageView);
                listener.onImageSelected(imageView);
            }
        }

        // The mode follows the list size after the change. The first selection turns it on and
        // removing the last one turns it off, so plain clicks only start toggling after a
        // thumbnail has been long-clicked.
        if(selectionMode && selectedImages.size() == 0) {
            //disable selection mode
            selectionMode = false;
        } else if(!selectionMode && selectedImages.size() > 0) {
            //enable selection mode
            selectionMode = true;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // A recycled view may still be selected for the image it showed before; clear it.
        if(holder.imageView.getAlpha() == IMAGE_SELECTED || selectedImages.contains(holder.imageView)) {
            // Forcing the selected alpha first makes the toggle below always unselect. The view
            // leaves selectedImages, listener.onImageUnselected fires, and selectionMode may
            // switch off.
            holder.imageView.setAlpha(IMAGE_SELECTED);
            toggleSelection(holder.imageView);
        }

        // Reads the holder's current adapter position rather than the position argument.
        final String url = imageUrls.get(holder.getAdapterPosition());
        Picasso.with(context)
                .load(Uri.parse(url))
                .placeholder(R.drawable.esb_addbike_placeholder)
                .error(R.drawable.esb_addbike_placeholder)
                .into(holder.imageView);
        // The tag is the file name guessed from the URL; for example, a URL ending in
        // /photos/img_01.jpg gives img_01.jpg.
        String imageId = URLUtil.guessFileName(url, null, null);
        holder.imageView.setTag(imageId);

        // Long click on thumbnail -> toggle its selection
        holder.imageView.setOnLongClickListener(v -> {
            toggleSelection(holder.imageView);
            // Returning true consumes the long click, so the plain click listener does not also
            // fire for the same press.
            return true;
        });

        holder.imageView.setOnClickListener(v -> {
            if(selectionMode) {
                // Is any image selected? -> Select / Unselect image
                toggleSelection(holder.imageView);
            }
        });

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.route_image_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Called for each selection change with the affected ImageView, after its alpha has already
     * been updated.
     */
    public interface RouteImagesAdapterListener {
        void onImageSelected(ImageView selectedImage);
        void onImageUnselected(ImageView unselectedImage);
    }
}
