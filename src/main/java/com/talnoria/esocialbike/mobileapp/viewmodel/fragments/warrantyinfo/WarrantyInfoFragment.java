/*
 * Turns a warranty record into a list of labelled rows (icon, title, body text) and shows them in
 * a vertical RecyclerView, with a progress bar until the first record arrives. onCreateView builds
 * the adapter around the same items list that notifyWarrantyInfo later clears and refills, so
 * notifyWarrantyInfo relies on onCreateView having run first. Each update adds a purchase-date
 * row, an expiring-date row unless the brand setting is ZEG, and a ticket-count row. It then adds
 * one row per measured warranty parameter, converting Celsius-style units to Fahrenheit for
 * non-metric users.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.warrantyinfo;

import app.util.AppHelpers;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.conversions.UnitHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.WarrantyInfoListAdapter;
import com.talnoria.esocialbike.mobileapp.model.entities.WarrantyEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.WarrantyParameter;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.util.WarrantyUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.WarrantyActivity;

import java.util.ArrayList;

public class WarrantyInfoFragment extends Fragment implements WarrantyActivity.OnWarrantyInfoUpdateListener {

    /**
     * Mutable public tag holding the simple class name, "WarrantyInfoFragment".
     */
    public static String TAG = WarrantyInfoFragment.class.getSimpleName();

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private WarrantyInfoListAdapter adapter;
    /**
     * Handed by reference to the adapter in onCreateView, so clearing and refilling it here is
     * what the adapter shows after notifyDataSetChanged.
     */
    private ArrayList<SingleRowWarrantyInfo> items = new ArrayList<>();
	
	/**
	 * The framework recreates fragments through this no-argument constructor, which is why any
	 * arguments travel in the Bundle set by newInstance.
	 */
	public WarrantyInfoFragment () {}

    /***
     * Static constructor
     */
    public static WarrantyInfoFragment newInstance(Bundle args) {
        WarrantyInfoFragment fragment = new WarrantyInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public void notifyWarrantyInfo(WarrantyEntity warrantyEntity) {

        // Check if this fragment is actually attached to its Activity parent
        if (isAdded()) {
            // Clearing first makes each call replace the rows rather than append to the previous
            // record's rows.
            items.clear();

            SingleRowWarrantyInfo purchaseItem = new SingleRowWarrantyInfo();
            purchaseItem.setTitle(getString(R.string.warranty_info_purchase_date));
            purchaseItem.setImageIcon(R.drawable.esb_warr_purchase);
            // The purchase row takes the battery install date. If it equals the localized
            // not-available text it is shown as is; any other value goes through parseServerDate
            // and formatDate for the device locale.
            if(warrantyEntity.getBatteryInstallDate() != null && warrantyEntity.getBatteryInstallDate().equals(getString(R.string.not_available)))
                purchaseItem.setBody(warrantyEntity.getBatteryInstallDate());
            else
                purchaseItem.setBody(FormatUtils.formatDate(FormatUtils.parseServerDate(warrantyEntity.getBatteryInstallDate()), getActivity()));
            items.add(purchaseItem);

            //ZEG has no warranty end date
            if (!ApplicationSingleton.getApplication().getSettings().isBrandZEG()){
                SingleRowWarrantyInfo expiringItem = new SingleRowWarrantyInfo();
                expiringItem.setTitle(getString(R.string.warranty_info_expiring_date));
                expiringItem.setImageIcon(R.drawable.esb_warr_expiring);
                // Same rule as the purchase row: the not-available text passes through unchanged,
                // any other value is parsed and reformatted.
                if(warrantyEntity.getWarrantyEndDate() != null && warrantyEntity.getWarrantyEndDate().equals(getString(R.string.not_available)))
                    expiringItem.setBody(warrantyEntity.getWarrantyEndDate());
                else
                    expiringItem.setBody(FormatUtils.formatDate(FormatUtils.parseServerDate(warrantyEntity.getWarrantyEndDate()), getActivity()));
                items.add(expiringItem);
            }

            SingleRowWarrantyInfo ticketItem = new SingleRowWarrantyInfo();
            ticketItem.setTitle(getString(R.string.warranty_info_ticket_open));
            ticketItem.setImageIcon(R.drawable.esb_warr_tickets);
            // A count of -1 marks an unknown ticket count and is shown as the not-available text;
            // any other value, including 0, is printed as a number.
            if (warrantyEntity.getTicketsCount() != -1)
                ticketItem.setBody(Integer.toString(warrantyEntity.getTicketsCount()));
            else
                ticketItem.setBody(getString(R.string.not_available));
            items.add(ticketItem);

            // Add the warranty params info
            if (warrantyEntity.getWarrantyParams() != null && warrantyEntity.getWarrantyParams().length != 0) {
                // Parameters with a null measured value are skipped, so the number of rows can be
                // smaller than the array length.
                for (WarrantyParameter warrParam : warrantyEntity.getWarrantyParams()) {
                    // Add just the warranty param that has been measured
                    if (warrParam.getMeasuredValue() != null) {
                        SingleRowWarrantyInfo singleRowWarrantyInfo = new SingleRowWarrantyInfo();
                        singleRowWarrantyInfo.setTitle(getString
                                (WarrantyUtils.getInstance().getLocalizedWarrantyParamName
                                        (warrParam.getName())));

                        singleRowWarrantyInfo.setImageIcon
                                (WarrantyUtils.getInstance().getWarrantyParamImg
                                        (warrParam.getName()));

                        // Units containing "c" are converted for non-metric users; all other
                        // rows show the values with their own unit.
                        if (warrParam.getUnit().toLowerCase().contains("c") && !AppHelpers.isMetricUnits()) {
                                // Example: unit "°C" is lowercased to "°c" and its "c" replaced,
                                // giving "°F"; the body becomes converted measured value, " °F/",
                                // converted allowed value, " °F". Any unit containing a lowercase
                                // or uppercase c matches this test.
                                String fahrUnit = warrParam.getUnit().toLowerCase().replace("c", "F");
                                singleRowWarrantyInfo.setBody
                                        (UnitHelper.fromCelsiusToFahrenheit
                                                (warrParam.getMeasuredValue()) + " " + fahrUnit + '/' +
                                        UnitHelper.fromCelsiusToFahrenheit
                                                (warrParam.getAllowedValue()) + " " + fahrUnit);
                            } else {
                                // Body format is "measured unit/allowed unit", for example "35
                                // V/42 V" for measured 35, allowed 42 and unit "V".
                                singleRowWarrantyInfo.setBody(warrParam.getMeasuredValue() +
                                        " " + warrParam.getUnit() + '/' +
                                        warrParam.getAllowedValue() + " " + warrParam.getUnit());
                        }

                        items.add(singleRowWarrantyInfo);
                    }
                }
            }

            // The adapter is only created in onCreateView, so this line needs the view to have
            // been built before an update arrives.
            adapter.notifyDataSetChanged();

            // Hides the spinner made visible in onCreateView; it stays hidden on later updates.
            progressBar.setVisibility(View.INVISIBLE);
        }
	}

    /*************************************************************
     *
     *      Fragment Lifecycle callbacks
     *
     *************************************************************/

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_warranty_info, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.warranty_info_list);
        adapter = new WarrantyInfoListAdapter(getActivity(), items);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // Forces the spinner visible whatever the layout's initial state, so it shows until the
        // first notifyWarrantyInfo call.
        if(progressBar.getVisibility() != View.VISIBLE)
            progressBar.setVisibility(View.VISIBLE);

        setupRecyclerView(recyclerView);

        return rootView;
    }

    /*************************************************************
     *
     *      Setup
     *
     *************************************************************/

    /**
     * Set-up the RecyclerView to use a LinearLayoutManager.
     * @param recyclerView
     */
    public void setupRecyclerView(RecyclerView recyclerView) {
        // Vertical, not reversed: rows appear top to bottom in the order they were added to items.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }


    /*************************************************************
     *
     *      SingleRow entries
     *
     *************************************************************/

    public class SingleRowWarrantyInfo {
        /**
         * imageIcon holds a drawable resource id such as R.drawable.esb_warr_tickets; body and
         * title are already-localized display strings.
         */
        private String body;
        private int imageIcon;
        private String title;

        public String getBody() {
            return body;
        }

        public int getImageIcon() {
            return imageIcon;
        }

        public String getTitle() {
            return title;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setImageIcon(int imageIcon) {
            this.imageIcon = imageIcon;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
