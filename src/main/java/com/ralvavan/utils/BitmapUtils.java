/*
 * Blurs a bitmap with a two-pass box blur. fastblur reads the pixels, and blurRows averages each
 * row over a window of 2·radius+1 pixels and writes the result transposed. A second blurRows call
 * over that array blurs the original columns and transposes them back, so the result is in the
 * source's layout again.
 */
package com.ralvavan.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {

    /**
     * Box-blurs src into dst (same size, mutable) with the given radius in pixels.
     */
    public static Bitmap fastblur(Context context, Bitmap src, Bitmap dst, int radius) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        int[] transposed = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        // A negative radius is treated as 0, which gives a one-pixel window and copies the image
        // unchanged.
        blurRows(pixels, transposed, width, height, Math.max(radius, 0));
        blurRows(transposed, pixels, height, width, Math.max(radius, 0));
        dst.setPixels(pixels, 0, width, 0, 0, width, height);
        return dst;
    }

    /**
     * Blurs each row of in (width x height) with a sliding window and writes it transposed into out.
     */
    private static void blurRows(int[] in, int[] out, int width, int height, int radius) {
        int div = radius * 2 + 1;
        int[] sum = new int[4];
        for (int y = 0; y < height; y++) {
            int row = y * width;
            sum[0] = sum[1] = sum[2] = sum[3] = 0;
            for (int i = -radius; i <= radius; i++) {
                // This fills the window for x = 0, with indices outside the row clamped to its
                // ends; with radius 2 the sum is p0+p0+p0+p1+p2.
                add(sum, in[row + Math.min(Math.max(i, 0), width - 1)], 1);
            }
            for (int x = 0; x < width; x++) {
                // Each channel is averaged on its own, with alpha in sum[0] and the other channels
                // following in the pixel's byte order.
                out[x * height + y] = (sum[0] / div) << 24 | (sum[1] / div) << 16 | (sum[2] / div) << 8 | (sum[3] / div);
                add(sum, in[row + Math.min(x + radius + 1, width - 1)], 1);
                add(sum, in[row + Math.max(x - radius, 0)], -1);
            }
        }
    }

    private static void add(int[] sum, int pixel, int sign) {
        sum[0] += sign * (pixel >>> 24);
        sum[1] += sign * ((pixel >> 16) & 0xff);
        sum[2] += sign * ((pixel >> 8) & 0xff);
        sum[3] += sign * (pixel & 0xff);
    }
}
