package com.ralvavan.storekit.util.palette;

import android.support.annotation.Nullable;
import android.support.v7.graphics.Palette;

/**
 * Colours taken from a cover's palette, shared by the views of a screen.
 */
public class StoreKitPalette {

    /**
     * Implemented by a host (Activity) that shares one palette with its views.
     */
    public interface StoreKitPaletteInterface {
        StoreKitPalette getStoreKitPalette();
    }

    private final Palette.PaletteAsyncListener _paletteListener;
    private Integer _darkColor;
    private Integer _lightColor;

    /**
     * @param paletteListener told of each new palette, or null
     */
    public StoreKitPalette(@Nullable Palette.PaletteAsyncListener paletteListener) {
        _paletteListener = paletteListener;
    }

    /**
     * The dark colour, or the given default while none is set.
     */
    public int getDarkColor(int defaultColor) {
        return _darkColor != null ? _darkColor : defaultColor;
    }

    public void setDarkColor(int darkColor) {
        _darkColor = darkColor;
    }

    public void setLightColor(int lightColor) {
        _lightColor = lightColor;
    }

    public void notifyPaletteListener(Palette palette) {
        if (_paletteListener != null) {
            _paletteListener.onGenerated(palette);
        }
    }
}
