/*
 * Shows the tutorial choice as a dialog over this screen; a pick opens TutorialActivity with the
 * matching TutorialType, and because picking also dismisses the dialog, this screen finishes
 * behind the tutorial.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.TutorialFragment;

/**
 * Lets the user pick a tutorial, then shows it in {@link TutorialActivity}. Leaving the choice
 * closes the screen.
 */
public class ChooseTutorialActivity extends BaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The items follow the order of TutorialType.
        final String[] tutorials = {getString(R.string.tutorial_discover), getString(R.string.tutorial_add_bike)};
        new AlertDialog.Builder(this)
                .setTitle(R.string.ChooseTutorialActivity)
                .setItems(tutorials, (dialog, which) -> {
                    final Intent intent = new Intent(this, TutorialActivity.class);
                    // The item's position indexes TutorialType.values(), so the second item (which
                    // = 1) sends the second constant; an item with no constant at its position
                    // would throw.
                    intent.putExtra(TutorialActivity.EXTRA_TUTORIAL_TYPE, TutorialFragment.TutorialType.values()[which]);
                    startActivity(intent);
                })
                .setOnDismissListener(dialog -> finish())
                .show();
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        // This screen shows no alarm state, so BaseActivity drops every tracker state it
        // dispatches.
        return null;
    }
}
