package com.ralvavan.dp.kioskwidgets.kiosk;

import android.content.Context;

import java.io.File;

/**
 * Where downloaded issue files live: under the app's files folder, one file or folder per zave id.
 */
public class KioskConstants {

    public static final String ISSUES_FOLDER = "zaves";
    /**
     * The older layout, where files were named by issue id (plus "-preview").
     */
    public static final String LEGACY_ISSUES_FOLDER = "issues";

    public static String buildIssuesFolderPath(Context context) {
        return new File(context.getFilesDir(), ISSUES_FOLDER).getPath();
    }

    public static String buildIssueFilePath(Context context, String zaveId) {
        return new File(buildIssuesFolderPath(context), zaveId).getPath();
    }

    public static String buildLegacyIssueFilePath(Context context, String zaveId) {
        return new File(new File(context.getFilesDir(), LEGACY_ISSUES_FOLDER), zaveId).getPath();
    }
}
