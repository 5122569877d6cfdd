package com.ralvavan.dp.connection;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.ralvavan.dp.connection.model.IdentityProviderData;

/**
 * Holds the application settings sent by the server (ApplicationData) and describes the device.
 */
public class ConnectionHelper {

    private static ConnectionHelper _instance;

    private final Context _context;
    private final ApplicationData _applicationData;

    private ConnectionHelper(Context context) {
        _context = context.getApplicationContext();
        _applicationData = new ApplicationData(_context);
    }

    /**
     * The instance of the running application (a new application, as in each test, gets a new one).
     */
    public static synchronized ConnectionHelper getInstance(Context context) {
        if (_instance == null || _instance._context != context.getApplicationContext()) {
            _instance = new ConnectionHelper(context);
        }
        return _instance;
    }

    public ApplicationData getApplicationData() {
        return _applicationData;
    }

    public ApplicationData.IndexationMode getIndexationMode() {
        return _applicationData.getIndexationMode();
    }

    /**
     * Keeps the application metadata JSON the server sent (answer of "connect").
     */
    void setMetadata(String metadata) {
        _applicationData.setMetadata(metadata);
        _applicationData.save();
    }

    /**
     * Keeps the identity provider of a SAML login (null when none).
     */
    public void setIdentityProviderData(IdentityProviderData identityProviderData) {
        _applicationData.setIdentityProviderData(identityProviderData);
        _applicationData.save();
    }

    /**
     * The screen density's name: "ldpi", "mdpi", "hdpi" or "xhdpi".
     */
    public static String getDeviceDensity(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        return dpi <= DisplayMetrics.DENSITY_LOW ? "ldpi"
                : dpi <= DisplayMetrics.DENSITY_MEDIUM ? "mdpi"
                : dpi <= DisplayMetrics.DENSITY_HIGH ? "hdpi" : "xhdpi";
    }

    /**
     * The screen size's name: "small", "normal", "large" or "xlarge".
     */
    public static String getDeviceSizeType(Context context) {
        switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            default:
                return "normal";
        }
    }
}
