/*
 * Receives an error message to show. Null or empty text hides it.
 */
package org.sellaza.vbox;

public interface OnErrorListener {
    public void onError(CharSequence err);
}
