/*
 * Shows an AlertDialog with a title, a message and a spinner listing the values of a map, and
 * reports the key of the chosen entry to a listener. newInstance fills the fields, and onCreate
 * closes any instance that has no items. onCreateDialog builds the spinner, maps the selected
 * label back to its key on confirm, and passes the dialog and button index to the listener on
 * cancel.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.talnoria.esocialbike.mobileapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class SpinnerDialog<T> extends DialogFragment {

  private String title;
  private String message;
  private String negativeText;
  private String positiveText;
  /**
   * Maps each result key to its display label; the spinner lists values() in the map's iteration
   * order.
   */
  private Map<T, String> items;
  private Spinner spinner;
  private SpinnerDialogListener<T> listener;

  /**
   * Linear scan over the entries: the first key whose label equals value wins, so with duplicate
   * labels, e.g. {A:"x", B:"x"}, the key returned depends on the map's iteration order; returns
   * null when no label matches.
   */
  private T findKeyByValue(String value){
    for (Map.Entry<T, String> entry : items.entrySet()) {
      if (entry.getValue().equals(value)) {
        return entry.getKey();
      }
    }
    return null;
  }

  /**
   * Everything is kept in fields, not in the empty arguments Bundle, so a recreated instance has
   * no items, texts or listener, and closes (onCreate).
   */
  public static <T> SpinnerDialog newInstance(@NotNull String title, @NotNull String message, @NotNull Map<T, String> items,
                                              String positiveText, String negativeText, @NotNull SpinnerDialogListener listener) {
    Bundle args = new Bundle();

    SpinnerDialog<T> fragment = new SpinnerDialog<>();
    fragment.setArguments(args);

    fragment.title = title;
    fragment.message = message;
    fragment.items = items;
    fragment.listener = listener;
    fragment.negativeText = negativeText;
    fragment.positiveText = positiveText;

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Rebuilt by the system (rotation, a restored process): nothing to show and no one to tell.
    if (items == null) {
      setShowsDialog(false);
      dismissAllowingStateLoss();
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    LayoutInflater inflater = getActivity().getLayoutInflater();

    View v  = inflater.inflate(R.layout.dialog_spinner, null);

    builder.setTitle(this.title);
    builder.setMessage(this.message);
    builder.setView(v);

    // Create the adapter.
    List<String> list = new ArrayList<>();
    list.addAll(this.items.values());

    spinner = (Spinner) v.findViewById(R.id.dialog_spinner);
    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, list);
    spinner.setAdapter(dataAdapter);

    // Confirm maps the selected label back to its key through findKeyByValue.
    builder.setPositiveButton(this.positiveText, (dialog, which) -> listener.onConfirm(this.findKeyByValue(spinner.getSelectedItem().toString())));
    builder.setNegativeButton(this.negativeText, (dialog, which) -> listener.onCancel(dialog, which));

    final AlertDialog dialog = builder.create();
    // The button colors are set on show because AlertDialog buttons do not exist until the dialog
    // is shown.
    dialog.setOnShowListener( dialogInterface -> {
      dialog.getButton(
          AlertDialog.BUTTON_NEGATIVE).setTextColor(
          ContextCompat.getColor(getActivity(), R.color.color_black));
      dialog.getButton(
          AlertDialog.BUTTON_POSITIVE).setTextColor(
          ContextCompat.getColor(getActivity(), R.color.color_esb_blue));
    });

    return dialog;
  }

  /**
   * INNER INTERFACE
   * used to return the result of the dialog
   */
  public interface SpinnerDialogListener<T>{

    /**
     * Receives the key of the selected label, or null when no entry has that label.
     */
    public void onConfirm(T selected);

    public void onCancel(DialogInterface dialog, int which);
  }
}
