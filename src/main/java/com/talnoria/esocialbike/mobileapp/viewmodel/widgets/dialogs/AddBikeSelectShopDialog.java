package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Lets the add-bike wizard pick the selling shop from the shops of the bike's network, with the
 * current one marked. The picked shop goes to the listener.
 */
public class AddBikeSelectShopDialog extends SingleChoiceDialog<AddBikeSelectShopDialog.OnShopSelectedListener> {

    public interface OnShopSelectedListener {
        void onShopSelected(String shop);
    }

    /**
     * @param selected the shop shown as chosen, or any other text for none
     */
    public static AddBikeSelectShopDialog newInstance(String title, String selected, List<String> shops, OnShopSelectedListener listener) {
        return init(new AddBikeSelectShopDialog(), title, selected, shops, listener);
    }

    @Override
    protected void onOptionSelected(@NonNull OnShopSelectedListener listener, String shop) {
        listener.onShopSelected(shop);
    }
}
