/*
 * Callback interface that receives only the clicked dialog, not a button index.
 */
package de.tellavio;

import android.content.DialogInterface;

public interface DialogClickCallback {
    void onClick(DialogInterface dialog);
}
