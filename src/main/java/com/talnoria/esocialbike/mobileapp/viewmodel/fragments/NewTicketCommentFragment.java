/*
 * Shows a single full-size text editor built in code with no layout file, prefilled from the
 * arguments, and adds a confirm action to the options menu. On confirm, the stored type and the
 * current text go to the host activity. The fragment itself sends nothing.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;

/**
 * Writes the text of a support ticket of the given type, starting from the given text. The
 * confirm button hands type and text to the host activity, which must implement
 * {@link OnSendTicketListener}.
 */
public class NewTicketCommentFragment extends Fragment {

    public static final String TAG = NewTicketCommentFragment.class.getSimpleName();

    private static final String ARG_TYPE = "ARG_TYPE";
    private static final String ARG_TEXT = "ARG_TEXT";

    private OnSendTicketListener listener;
    private EditText ticketText;

    public interface OnSendTicketListener {
        void onSendTicket(String type, String text);
    }

    /**
     * @param type the ticket type, or null
     * @param text the text the editor starts with, or null
     */
    public static NewTicketCommentFragment newInstance(String type, String text) {
        NewTicketCommentFragment fragment = new NewTicketCommentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        args.putString(ARG_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws a ClassCastException at attach time when the host does not implement
        // OnSendTicketListener, so that failure shows before any tap.
        listener = (OnSendTicketListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked and the confirm action never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.confirm_button, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int padding = UserInterfaceHelper.fromDpToPx(inflater.getContext(), 16);
        ticketText = new EditText(inflater.getContext());
        // Sets multi-line input with sentences capitalised. Without the multi-line flag, plain
        // text input would keep the text on one line.
        ticketText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Puts the text at the top-start corner rather than centred vertically, because the editor
        // fills its whole container.
        ticketText.setGravity(Gravity.TOP | Gravity.START);
        ticketText.setPadding(padding, padding, padding, padding);
        ticketText.setHint(R.string.insert_hint);
        // A null text leaves the editor empty, so the hint shows.
        ticketText.setText(getArguments().getString(ARG_TEXT));
        ticketText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return ticketText;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_confirm) {
            // The type comes from the arguments rather than the editor, so it is exactly what
            // newInstance got, possibly null. The text is whatever the editor holds, possibly
            // empty.
            listener.onSendTicket(getArguments().getString(ARG_TYPE), ticketText.getText().toString());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
