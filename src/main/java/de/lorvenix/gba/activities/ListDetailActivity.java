/*
 * Detail screen for one list entry. It reads the ListEntry passed as the "listEntry" serializable
 * extra, shows its title in a TextView inside a FrameLayout, and exposes that FrameLayout as a
 * container for full-screen content.
 */
package de.lorvenix.gba.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.lorvenix.portal.dto.component.ListEntry;

public class ListDetailActivity extends Activity {
    private FrameLayout fullscreenContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        // Requires the launching intent to carry "listEntry"; without it the cast gives null and
        // getTitle throws.
        title.setText(((ListEntry) getIntent().getSerializableExtra("listEntry")).getTitle());
        fullscreenContainer = new FrameLayout(this);
        fullscreenContainer.addView(title);
        setContentView(fullscreenContainer);
    }

    public FrameLayout getFullscreenContainer() {
        return fullscreenContainer;
    }
}
