/*
 * Shows a one-button alert with a title, icon, message and button text. Pressing the button passes
 * the dialog to the callback; the button index is dropped.
 */
package de.tellavio;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogHelper {
    public void showSingle(Activity activity, String title, int drawableRes, String text, String buttonText, DialogClickCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setIcon(drawableRes)
                .setMessage(text)
                .setPositiveButton(buttonText, (dialog, which) -> callback.onClick(dialog))
                .show();
    }
}
