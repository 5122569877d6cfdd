/*
 * Picks, from a collection of candidate sources, the one that best fits the current device for a
 * requested type and format. Device metrics are read once into static fields shared by every
 * matcher. Each candidate is then scored by its evaluate method against those metrics, and the
 * highest score wins. A winner whose type differs from the requested one is dropped, so callers
 * get null instead.
 */
package com.ralvavan.dp.kioskwidgets.model.utils.ZaveMatcher;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.utils.DeviceUtils;

import java.util.Collection;
import java.util.Iterator;

/**
 *
 * @param <T> : should be ZaveInfo if not child.
 */
public class ZaveMatcher<T extends ZaveInfo> {

    /**
     * Device metrics cached across all instances; -1 or null means not yet read, and init fills
     * each one only while it still holds that value.
     */
    protected static float _deviceDiagonalInches = -1;
    protected static float _deviceRatio = -1;
    protected static Point _targetDeviceSize = null;
    protected static int _targetSmallestWidthWithDP = -1;
    protected static int _targetSmallestWidthWithDPCategory = -1;


    protected void init(Context context) {
        if (_deviceDiagonalInches == -1) {
            _deviceDiagonalInches = DeviceUtils.getDeviceDiagonalInches(context);
        }

        // The ratio is the long side over the short side, so orientation does not matter:
        // 1920x1080 and 1080x1920 both give about 1.78. If either side is not positive, the field
        // stays -1 and is retried on the next call.
        if (_deviceRatio == -1) {
            Point deviceResolution = DeviceUtils.getDisplaySize(context);
            if (deviceResolution.x > 0 && deviceResolution.y > 0) {
                if (deviceResolution.x > deviceResolution.y) {
                    _deviceRatio = (float)deviceResolution.x / (float)deviceResolution.y;
                } else {
                    _deviceRatio = (float)deviceResolution.y / (float)deviceResolution.x;
                }
            }
        }

        if (_targetDeviceSize == null) {
            _targetDeviceSize = DeviceUtils.getDisplaySize(context);
        }

        if (_targetSmallestWidthWithDP == -1) {
            _targetSmallestWidthWithDP = DeviceUtils.getSmallestScreenWithDP(context);
        }

        // The category is derived only once the smallest width is known; otherwise it stays -1,
        // which evaluate never counts as a category match.
        if (_targetSmallestWidthWithDPCategory == -1 && _targetSmallestWidthWithDP != -1) {
            _targetSmallestWidthWithDPCategory = DeviceUtils.getSmallestWidthCategory(_targetSmallestWidthWithDP);
        }
    }

    @Nullable
    public T getBestZaveInfo(@NonNull Context context, @NonNull Collection<T> zaveInfoList, @NonNull SourceInfo.SourceType sourceType
            , @NonNull SourceInfo.SourceFormatType sourceFormat) {

        T bestInfo = null;

        // no source ? return null
        if (zaveInfoList.isEmpty()) {
            return null;
        }

        // if there is only one source available, use it if its type matches...
        if (zaveInfoList.size() == 1) {
            // With one candidate no scoring is done and its format is ignored; only its type must
            // match.
            T single = zaveInfoList.iterator().next();
            return (single != null && single.getType() == sourceType) ? single : null;
        }

        // multiple sources available. we have to select a type and format
        init(context);

        // Because the score starts at 0 and the comparison is strictly greater-than, a candidate
        // scoring 0 or less is never chosen, and on equal scores the first in iteration order is
        // kept.
        int bestScore = 0;

        SourceInfo.SourceScreenDensity targetDensity;
        String curTargetDensity = ConnectionHelper.getDeviceDensity(context);
        // Any density name other than the three checked here is treated as XHDPI.
        if (curTargetDensity.contentEquals("ldpi")) {
            targetDensity = SourceInfo.SourceScreenDensity.LDPI;
        } else if (curTargetDensity.contentEquals("mdpi")) {
            targetDensity = SourceInfo.SourceScreenDensity.MDPI;
        } else if (curTargetDensity.contentEquals("hdpi")) {
            targetDensity = SourceInfo.SourceScreenDensity.HDPI;
        } else {
            targetDensity = SourceInfo.SourceScreenDensity.XHDPI;
        }

        SourceInfo.SourceScreenSize targetSize;
        String curTargetSize = ConnectionHelper.getDeviceSizeType(context);
        // Any size name not matched below falls through to XXLARGE.
        if (curTargetSize.contentEquals("small")) {
            targetSize = SourceInfo.SourceScreenSize.SMALL;
        } else if (curTargetSize.contentEquals("normal")) {
            targetSize = SourceInfo.SourceScreenSize.NORMAL;
        } else if (curTargetSize.contentEquals("large")) {
            targetSize = SourceInfo.SourceScreenSize.LARGE;
        } else if (curTargetSize.contentEquals("xlarge")) {
            targetSize = SourceInfo.SourceScreenSize.XLARGE;
        } else {
            targetSize = SourceInfo.SourceScreenSize.XXLARGE;
        }

        T zInfo;
        int currentScore;
        for (Iterator<T> iterator = zaveInfoList.iterator(); iterator.hasNext(); ) {
            zInfo = iterator.next();
            // The kind argument is null, so evaluate can only add its one-point MULTI_PART bonus,
            // never the kind-match bonus.
            currentScore = zInfo.evaluate(sourceType,
                    sourceFormat,
                    _targetSmallestWidthWithDPCategory,
                    _deviceDiagonalInches,
                    _deviceRatio,
                    targetSize,
                    targetDensity,
                    null);

            // determine best one
            if (currentScore > bestScore) {
                bestScore = currentScore;
                bestInfo = zInfo;
            }
        }

        // verify the type is ok
        if (bestInfo == null || bestInfo.getType() != sourceType) {
            bestInfo = null;
        }

        return bestInfo;
    }
}
