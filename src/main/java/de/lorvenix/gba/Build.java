/*
 * Exposes the generated build config: the version code as a constant and a "(code, type)" label,
 * for example "(42, release)".
 */
package de.lorvenix.gba;

import de.tellavio.project.tvmeilenhofen.BuildConfig;

public class Build {
    public static final int VERSION_NUMBER = BuildConfig.VERSION_CODE;

    public static String getBuildInfo() {
        return "(" + BuildConfig.VERSION_CODE + ", " + BuildConfig.BUILD_TYPE + ")";
    }
}
