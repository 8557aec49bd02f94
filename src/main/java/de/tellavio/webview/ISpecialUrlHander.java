/*
 * Declares handle, which takes a URL and returns a boolean, and processResult, which takes an
 * Intent.
 */
package de.tellavio.webview;

import android.content.Intent;

public interface ISpecialUrlHander {
    boolean handle(String url);

    void processResult(Intent data);
}
