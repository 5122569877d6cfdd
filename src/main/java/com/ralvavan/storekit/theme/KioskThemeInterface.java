package com.ralvavan.storekit.theme;

/**
 * The kiosk's colours, as packed ARGB values.
 */
public interface KioskThemeInterface {

    int getPrimaryColor();

    int getPrimaryDarkColor();

    int getPrimaryOppositeColor();

    int getPrimaryTitleColor();

    int getPrimarySubtitleColor();
}
