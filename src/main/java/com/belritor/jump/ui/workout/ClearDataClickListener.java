/*
 * Shows a yes/no confirmation dialog when the clear-data button is tapped. Yes is handled by
 * ConfirmYesListener, which reads the activity field kept here, and no just closes the dialog.
 */
package com.belritor.jump.ui.workout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.belritor.jump.R;
import com.belritor.jump.ui.MainActivity;

class ClearDataClickListener implements View.OnClickListener {

    final MainActivity activity;

    ClearDataClickListener(ClearDataTab outer, MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.tab_cleardata_confirm_title);
        builder.setMessage(R.string.tab_cleardata_confirm_message);
        builder.setPositiveButton(R.string.btn_yes, new ConfirmYesListener(this));
        builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });
        // Back presses and outside taps can't dismiss it, so one of the two buttons must be
        // chosen.
        builder.setCancelable(false);
        builder.create().show();
    }
}
