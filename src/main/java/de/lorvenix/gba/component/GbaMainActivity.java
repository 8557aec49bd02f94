/*
 * Main-screen callback; ComponentLoader calls it after an app switch so the screen resets its menu
 * and closes.
 */
package de.lorvenix.gba.component;

public interface GbaMainActivity {
    void resetMenuIndexAndKillYourself();
}
