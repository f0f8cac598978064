/*
 * Reads an Editable's whole text into a char array of exactly its length; empty text gives an
 * empty array.
 */
package com.callalin.core.util;

import android.text.Editable;

public class NXCharUtil {

    /**
     * Copies the text into a new char array without making a String of it, so the caller can wipe
     * the copy when done.
     */
    public static char[] getChars(Editable editable) {
        char[] chars = new char[editable.length()];
        editable.getChars(0, editable.length(), chars, 0);
        return chars;
    }
}
