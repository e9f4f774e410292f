/*
 * Dialog button handler that stores the current time as last_remind_date, resets launch_count to
 * zero in the shared preferences held by Utils, and dismisses the dialog.
 */
package org.sellaza.vbox.core;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class RemindLaterClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final SharedPreferences.Editor editor = Utils.sSharedPrefs.edit();
        editor.putLong("last_remind_date", System.currentTimeMillis());
        editor.putLong("launch_count", 0L);
        editor.commit();
        dialog.dismiss();
    }
}
