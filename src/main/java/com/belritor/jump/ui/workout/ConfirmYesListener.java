/*
 * Handles the yes button of the clear-data dialog: resets progress through the activity kept by
 * ClearDataClickListener, then closes the dialog.
 */
package com.belritor.jump.ui.workout;

import android.content.DialogInterface;

class ConfirmYesListener implements DialogInterface.OnClickListener {

    final ClearDataClickListener clickListener;

    ConfirmYesListener(ClearDataClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        clickListener.activity.resetProgress();
        dialog.cancel();
    }
}
