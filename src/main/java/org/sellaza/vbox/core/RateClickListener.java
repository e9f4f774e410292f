/*
 * Dialog button handler that calls Utils.callRate and then dismisses the dialog.
 */
package org.sellaza.vbox.core;

import android.content.DialogInterface;

final class RateClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        Utils.callRate();
        dialog.dismiss();
    }
}
