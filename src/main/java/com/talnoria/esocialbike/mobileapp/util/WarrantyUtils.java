package com.talnoria.esocialbike.mobileapp.util;

import android.content.Context;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;

import java.util.Locale;

/**
 * The resources of the warranty parameters, found by the parameter's name: the string
 * "warranty_param_&lt;name&gt;" and the drawable "esb_warranty_param_&lt;name&gt;", the name lowercased.
 */
public final class WarrantyUtils {

    private static WarrantyUtils instance;

    private WarrantyUtils() {
    }

    public static WarrantyUtils getInstance() {
        if (instance == null) {
            instance = new WarrantyUtils();
        }
        return instance;
    }

    /**
     * @return the string resource naming the parameter, or R.string.not_available when the
     * parameter has none
     */
    public int getLocalizedWarrantyParamName(String paramName) {
        int id = find("warranty_param_", paramName, "string");
        return id != 0 ? id : R.string.not_available;
    }

    /**
     * @return the drawable resource of the parameter, or the generic warranty icon when the
     * parameter has none
     */
    public int getWarrantyParamImg(String paramName) {
        int id = find("esb_warranty_param_", paramName, "drawable");
        return id != 0 ? id : R.drawable.esb_warr_tickets;
    }

    private static int find(String prefix, String paramName, String type) {
        Context context = ApplicationSingleton.getApplication();
        return context.getResources().getIdentifier(prefix + paramName.toLowerCase(Locale.ROOT), type,
                context.getPackageName());
    }
}
