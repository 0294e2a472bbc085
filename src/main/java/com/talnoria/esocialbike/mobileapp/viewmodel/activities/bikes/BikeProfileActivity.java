package com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.CircleTransformation;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.services.rest.response.BikeProfileResponse;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.BikeInfosAdapter;
import com.squareup.picasso.Picasso;

/**
 * An activity representing the basic profile details of an owned bike
 */
public class BikeProfileActivity extends BaseActivity {

    /* Activity members */
    private BikeProfileResponse profileResponse;
    private RecyclerView profileList;
    private ImageView logoView;

    /**
     * Initialize the activity layout
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The caller must pass a BikeProfileResponse under "bikeProfileResponse" and a current
        // bike must be set. Both are dereferenced below without null checks.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bike_profile);

        // Set current activity to the toolbar
        addToolbar(getString(R.string.bike_profile), true, false);

        // Retrieve created bike data to populate its profile
        profileResponse = (BikeProfileResponse) getIntent().getSerializableExtra("bikeProfileResponse");

        // Initialize the UI elements
        logoView = (ImageView) findViewById(R.id.bikeLogo);
        profileList = (RecyclerView) findViewById(R.id.bikeProfileList);

        // Configure the list profile
        LinearLayoutManager profileManager = new LinearLayoutManager(this);
        profileList.setLayoutManager(profileManager);
        // Nested scrolling is disabled and the size is not fixed because the row count comes from
        // the profile map.
        profileList.setNestedScrollingEnabled(false);
        profileList.setHasFixedSize(false);

        // Set the components values into layout elements
        profileList.setAdapter(new BikeInfosAdapter(this, profileResponse.toMap(this), manualClickListener));

        // Set Bike Image
        final String imgURL = ApplicationSingleton.getApplication().getServerPath() + ApplicationSingleton.getApplication().getPath("bikeGetImage") + "?image=" + UserSingleton.get().getCurrentBike().getImg();

        // picasso library for image loading
        Picasso.with(this)
                .load(Uri.parse(imgURL))
                .placeholder(R.drawable.esb_logo_start_big)
                .error(R.drawable.esb_logo_start_big)
                .resizeDimen(R.dimen.home_page_bike_image_size, R.dimen.home_page_bike_image_size)
                .centerCrop()
                .transform(new CircleTransformation())
                .into(logoView);
    }

    /**
     * Initialize the listener for click event
     */
    View.OnClickListener manualClickListener = (view) -> {
        TextView textView = (TextView) view.findViewById(R.id.propertyValue);

        // Only the manual row reacts to clicks. Rows are matched by a tag holding the label's
        // resource name, which stays the same in every language.
        if (getResources().getResourceName(R.string.bike_profile_manual).equals(textView.getTag())) {
            openManual();
        }
    };

    /**
     * Open the bike manual
     */
    private void openManual() {

        // With no document, or an empty one, the fixed default manual URL is opened directly.
        if (profileResponse.getDocument() != null && !profileResponse.getDocument().isEmpty()) {
            PackageManager packageManager = getPackageManager();

            // The inner condition repeats the outer check, so inside this branch the document URL
            // is always the one used.
            final Intent i = new Intent(Intent.ACTION_VIEW, profileResponse.getDocument() != null &&
                    !profileResponse.getDocument().isEmpty() ? Uri.parse(profileResponse.getDocument())
                    : Uri.parse("https://manuals.example/downloads/e-bike-manual.pdf"));

            // resolveActivity returns null when no installed app handles the document URI. The
            // default manual URL is then opened instead.
            if (i.resolveActivity(packageManager) != null) {
                //There is a browser, start it
                this.startActivity(i);
            } else {
                this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://manuals.example/downloads/e-bike-manual.pdf")));
            }
        } else {
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://manuals.example/downloads/e-bike-manual.pdf")));
        }
    }

    /**
     * Returns the callback to set to the fragment to dispatch its activity results
     *
     * @return the callback for activity events resolution
     */
    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        // Returns null, so this activity supplies no listener for dispatching activity results to
        // fragments.
        return null;
    }
}
