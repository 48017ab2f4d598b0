/*
 * Declares one callback, onBackPressed, for code that handles back presses.
 */
package com.quarario.util;

public interface OnBackPressed {
    void onBackPressed();
}
