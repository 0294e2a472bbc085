package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.talnoria.esocialbike.mobileapp.R;

import java.util.List;

/**
 * Lets the add-bike wizard pick the selling shop from the shops of the bike's network, with the
 * current one marked. The picked shop goes to the listener.
 */
public class AddBikeSelectShopDialog extends AppDialog<AddBikeSelectShopDialog.OnShopSelectedListener> {

    private OnShopSelectedListener listener;
    private String title;
    private String selected;
    private List<String> shops;

    public interface OnShopSelectedListener {
        void onShopSelected(String shop);
    }

    /**
     * @param selected the shop shown as chosen, or any other text for none
     */
    public static AddBikeSelectShopDialog newInstance(String title, String selected, List<String> shops, OnShopSelectedListener listener) {
        AddBikeSelectShopDialog dialog = new AddBikeSelectShopDialog();
        dialog.title = title;
        dialog.selected = selected;
        dialog.shops = shops;
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public OnShopSelectedListener getListener() {
        return listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setSingleChoiceItems(shops.toArray(new String[0]), shops.indexOf(selected), (dialog, which) -> {
                    if (listener != null) {
                        listener.onShopSelected(shops.get(which));
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.alert_cancel, null)
                .create();
    }
}
