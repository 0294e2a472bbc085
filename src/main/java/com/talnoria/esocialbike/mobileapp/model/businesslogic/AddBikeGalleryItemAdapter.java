/*
 * Shows a list of bike models as carousel rows in a RecyclerView, loading each model's picture
 * from the server with Picasso and cropping it into a circle. The constructor builds the image URL
 * prefix once from the application singleton's server path, its "bikeGetImage" path and the
 * "?image=" query; each bind then adds that model's image name. Position 0 gets the larger
 * carousel size and the blue decorative circle, and every other position gets the normal size.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import app.util.AppHelpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.CircleTransformation;
import com.talnoria.esocialbike.mobileapp.model.dto.BikeModelData;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Bike Gallery Adatpter.
 */
public class AddBikeGalleryItemAdapter extends RecyclerView.Adapter<AddBikeGalleryItemAdapter.ViewHolder> {

    /** String constant to identify the image. */
    public static final String IMAGE = "?image=";
    /** List of models. */
    private List<BikeModelData> bikes;
    /** Image url prefix. */
    private String imageUrlPrefix;

    /**
     * Constructor.
     * @param bikes Bikes list adapter.
     */
    public AddBikeGalleryItemAdapter(List<BikeModelData> bikes) {

        // The caller's list is kept as it is, so later changes to it affect getItemCount and
        // onBindViewHolder; it must not be null, because getItemCount calls size() on it.
        this.bikes = bikes;
        // The prefix is read from the singleton only here, so a server path that changes later is
        // not picked up by this adapter.
        this.imageUrlPrefix =
                ApplicationSingleton.getApplication().getServerPath() + ApplicationSingleton.getApplication().getPath("bikeGetImage") + IMAGE;
    }

    /**
     * Holds the context used for Picasso and resources, plus the two image views, so they are not
     * looked up again on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public Context mContext;
        public ImageView bikeImage;
        public ImageView circleImage;

        public ViewHolder(View mainView, Context context) {

            super(mainView);

            mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            mContext = context;

            // The bike picture goes in carouselImage, and decorCircle only gets a drawable for the
            // first position.
            bikeImage = mainView.findViewById(R.id.carouselImage);
            circleImage = mainView.findViewById(R.id.decorCircle);
        }

    }

    @Override
    public AddBikeGalleryItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View mainView = AppHelpers.inflateView(parent, R.layout.add_bike_carousel_list_item, parent, false);
        ViewHolder vh = new ViewHolder(mainView, parent.getContext());

        return vh;
    }

    @Override
    public void onBindViewHolder(AddBikeGalleryItemAdapter.ViewHolder holder, int position) {

        // The model's image name is added straight after "?image=" with no encoding; a model image
        // "abc.png" gives prefix + "abc.png".
        String imageUrl = imageUrlPrefix + bikes.get(position).getModelImage();

        // The first item is drawn at carousel_bike_image_size_big and also gets the decorative
        // circle, which marks it apart from the rest.
        if (position == 0) {
            // The same placeholder is used while loading and on failure, and CircleTransformation
            // runs after the resize and center crop.
            Picasso.with(holder.mContext).load(Uri.parse(imageUrl))
                    .placeholder(R.drawable.esb_addbike_ph_photo)
                    .error(R.drawable.esb_addbike_ph_photo)
                    .resizeDimen(R.dimen.carousel_bike_image_size_big, R.dimen.carousel_bike_image_size_big)
                    .centerCrop()
                    .transform(new CircleTransformation())
                    .into(holder.bikeImage);

            // The decor drawable is set only in this branch; the else branch does not change
            // circleImage.
            Drawable circleDecor = holder.mContext.getResources().getDrawable(R.drawable.blue_decorated_cirle);
            holder.circleImage.setImageDrawable(circleDecor);

        } else {

            // Same load chain as the first item, except the resize uses carousel_bike_image_size.
            Picasso.with(holder.mContext).load(Uri.parse(imageUrl))
                    .placeholder(R.drawable.esb_addbike_ph_photo)
                    .error(R.drawable.esb_addbike_ph_photo)
                    .resizeDimen(R.dimen.carousel_bike_image_size, R.dimen.carousel_bike_image_size)
                    .centerCrop()
                    .transform(new CircleTransformation())
                    .into(holder.bikeImage);
        }

    }



    @Override
    public int getItemCount() {

        // The row count comes straight from the list, with no filtering or header rows.
        return bikes.size();
    }


}
