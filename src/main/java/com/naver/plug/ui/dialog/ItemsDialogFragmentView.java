/*
 * Builds plain AlertDialogs for the screens. showItems joins a message and the items into one text
 * under an OK button, and showActions turns label and Runnable pairs into a single-choice list.
 */
package com.naver.plug.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import java.util.List;

/**
 * The community screens' list dialogs: items to read, or actions to choose from.
 */
public class ItemsDialogFragmentView {

    /**
     * The message, then the items one a line.
     */
    public static void showItems(Context context, String title, String message, List<String> items) {
        // An empty or null message adds no blank line: with a null message and items a and b, the
        // text is "a\nb".
        String text = TextUtils.isEmpty(message) ? "" : message + "\n";
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text + TextUtils.join("\n", items))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Choosing an action closes the dialog and runs it; selectedIndex is marked, -1 for none.
     */
    public static void showActions(Context context, String title, final List<Pair<String, Runnable>> items, int selectedIndex) {
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = items.get(i).first;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(labels, selectedIndex, (dialog, which) -> {
                    // The dialog is dismissed before the action runs, so an action that opens
                    // another dialog or screen does so with this one already gone.
                    dialog.dismiss();
                    items.get(which).second.run();
                })
                .show();
    }
}
