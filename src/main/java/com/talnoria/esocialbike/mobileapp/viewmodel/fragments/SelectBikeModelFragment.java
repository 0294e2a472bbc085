package com.talnoria.esocialbike.mobileapp.viewmodel.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talnoria.esocialbike.mobileapp.model.dto.BikeModelData;
import com.talnoria.esocialbike.mobileapp.model.dto.BrandData;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists bike models to pick one. Given the brands too, each row names the model's brand and a tap
 * reports the model's position; given the models alone, a tap reports the model's name.
 */
public class SelectBikeModelFragment extends Fragment {

    public static final String TAG = SelectBikeModelFragment.class.getSimpleName();

    private List<?> models = new ArrayList<>();
    private List<?> brands;
    private OnClickListener listener;

    /**
     * Told which model was picked.
     */
    public interface OnClickListener {

        /**
         * @param model the position of the picked model, when brands were given
         */
        void onClick(int model);

        /**
         * @param selectedModel the name of the picked model, when no brands were given
         */
        void onClick(String selectedModel);
    }

    public static SelectBikeModelFragment newInstance() {
        return new SelectBikeModelFragment();
    }

    /**
     * @param models the {@link BikeModelData} to offer. The list and the listener are kept in
     *               fields, like the app's dialogs keep theirs.
     */
    public static SelectBikeModelFragment newInstance(ArrayList<?> models, OnClickListener listener) {
        return newInstance(models, null, listener);
    }

    /**
     * @param models the {@link BikeModelData} to offer
     * @param brands the {@link BrandData} the models belong to
     */
    public static SelectBikeModelFragment newInstance(ArrayList<?> models, ArrayList<?> brands, OnClickListener listener) {
        SelectBikeModelFragment fragment = new SelectBikeModelFragment();
        fragment.models = models;
        fragment.brands = brands;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> rows = new ArrayList<>();
        for (Object model : models) {
            rows.add(rowText((BikeModelData) model));
        }
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (brands != null) {
                listener.onClick(position);
            } else {
                listener.onClick(((BikeModelData) models.get(position)).getModelName());
            }
        });
        return list;
    }

    /**
     * "brand model" when the model's brand is among the brands, else the model's name.
     */
    private String rowText(BikeModelData model) {
        if (brands != null) {
            for (Object brand : brands) {
                if (((BrandData) brand).getId() == model.getBrandId()) {
                    return ((BrandData) brand).getBrand() + " " + model.getModelName();
                }
            }
        }
        return model.getModelName();
    }
}
