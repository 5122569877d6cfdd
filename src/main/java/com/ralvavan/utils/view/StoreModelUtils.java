package com.ralvavan.utils.view;

import android.content.Context;

import com.ralvavan.utils.DeviceUtils;

/**
 * The kind of device the store is shown on, from the screen's smallest width: smartphone below
 * 600dp, phablet from 600dp, tablet from 720dp.
 */
public class StoreModelUtils {

    public static boolean isSmartphone(Context context) {
        return DeviceUtils.getSmallestScreenWithDP(context) < 600;
    }

    public static boolean isPhablet(Context context) {
        int smallestWidth = DeviceUtils.getSmallestScreenWithDP(context);
        return smallestWidth >= 600 && smallestWidth < 720;
    }

    public static boolean isTablet(Context context) {
        return DeviceUtils.getSmallestScreenWithDP(context) >= 720;
    }
}
