/*
 * Dialog button handler that saves a dont_show_again flag in the shared preferences held by Utils,
 * then dismisses the dialog.
 */
package org.sellaza.vbox.core;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class NeverShowClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final SharedPreferences.Editor editor = Utils.sSharedPrefs.edit();
        editor.putBoolean("dont_show_again", true);
        editor.commit();
        dialog.dismiss();
    }
}
