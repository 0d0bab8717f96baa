/*
 * Dialog button listener with an empty onClick, leaving only default dialog closing.
 */
package com.alvotro.liveastrology.activity;

import android.content.DialogInterface;

public class RegistrationDialogListener9 implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
