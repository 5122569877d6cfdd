package com.ralvavan.dp.kioskwidgets.model.utils.ZaveMatcher;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.DeviceUtils;

/**
 * Describes one candidate source. evaluate() scores it against the target device so that a matcher
 * can pick the best one.
 */
public class ZaveInfo {

    private SourceInfo.SourceType _type;
    private SourceInfo.SourceFormatType _formatType;
    private float _diagonal;
    private String _resolution;
    private SourceInfo.SourceScreenDensity _density;
    private SourceInfo.SourceKind _kind;
    private SourceInfo.SourceScreenSize _size;

    protected ZaveInfo() {
    }

    public ZaveInfo(Builder builder) {
        // Fields are copied from the builder's instance when the object is built, so later builder
        // calls do not change an object already built.
        _type = builder._info._type;
        _formatType = builder._info._formatType;
        _diagonal = builder._info._diagonal;
        _resolution = builder._info._resolution;
        _density = builder._info._density;
        _kind = builder._info._kind;
        _size = builder._info._size;
    }

    public SourceInfo.SourceType getType() {
        return _type;
    }

    public SourceInfo.SourceFormatType getFormatType() {
        return _formatType;
    }

    public float getDiagonal() {
        return _diagonal;
    }

    public String getResolution() {
        return _resolution;
    }

    public SourceInfo.SourceScreenDensity getDensity() {
        return _density;
    }

    public SourceInfo.SourceKind getKind() {
        return _kind;
    }

    public SourceInfo.SourceScreenSize getSize() {
        return _size;
    }

    @Override
    public String toString() {
        return "ZaveInfo{" +
                "_type=" + _type +
                ", _formatType=" + _formatType +
                ", _diagonal=" + _diagonal +
                ", _resolution='" + _resolution + '\'' +
                ", _density=" + _density +
                ", _kind=" + _kind +
                ", _size=" + _size +
                '}';
    }

    /**
     * Evaluates a way to determine a score of a zavesource. Remember it is a score more than an evaluation. It just allow to classify.
     * The greater the better.
     *
     * @param targetType                    Type of the target.
     * @param targetFormatType              Format type of the target.
     * @param targetSmallestWidthWithDPCategory         Smallest With Width Category for the target device.
     * @param targetDiagonal                Diagonal in Inches for the target device.
     * @param targetRatio                   Ratio for the target device.
     * @param targetScreenSize              Screen size for the target device.
     * @param targetScreenDensity           Screen density for the target device.
     * @param targetKind                    Kind for the target (optional).
     * @return the score for this ZaveSource
     */
    protected int evaluate(@NonNull SourceInfo.SourceType targetType
            , @NonNull SourceInfo.SourceFormatType targetFormatType
            , int targetSmallestWidthWithDPCategory
            , float targetDiagonal
            , float targetRatio
            , @NonNull SourceInfo.SourceScreenSize targetScreenSize
            , @NonNull SourceInfo.SourceScreenDensity targetScreenDensity
            , @Nullable SourceInfo.SourceKind targetKind) {

        // The weights shrink roughly tenfold per criterion: type, then format, then
        // width/diagonal/size, then density, resolution and kind. Earlier criteria therefore
        // usually outweigh later ones. Diagonal and ratio penalties have no floor and can go below
        // zero.
        int res = 0;

        // TYPE
        if (getType() == targetType) {
            res += 9000000;
        }

        // FORMAT TYPE
        if (targetFormatType == SourceInfo.SourceFormatType.UNKNOW) {
            // With an unknown target format, lower ordinals win: ordinal 0 gives 800000 and
            // ordinal 2 gives 600000. From ordinal 8 on, the bonus is zero or negative.
            res += 800000 - 100000 * getFormatType().ordinal();
        } else {
            if (getFormatType() == targetFormatType) {
                res += 900000;
            }
        }

        float sourceDiagonal = getDiagonal();
        int sourceSmallestWidthWithDPCategory = -1;
        float ratio = -1.0f;

        // RATIO AND SMALLEST SCREEN WIDTH CATEGORY (SMALL, NORMAL, ...)
        if (!TextUtils.isEmpty(getResolution())) {
            // "1136x640" splits into ["1136", "640"]. A value without "x" throws on resolution[1],
            // and the catch below leaves ratio and category at -1.
            String[] resolution = getResolution().split("x", 2);
            try {
                int pixelWidth = Integer.parseInt(resolution[0]);
                int pixelHeight = Integer.parseInt(resolution[1]);

                if (pixelWidth > 0 && pixelHeight > 0) {
                    // The ratio is always >= 1 whatever the orientation: 1136x640 and 640x1136
                    // both give 1.775.
                    if (pixelWidth > pixelHeight) {
                        ratio = (float)pixelWidth / (float)pixelHeight;
                    } else {
                        ratio = (float)pixelHeight / (float)pixelWidth;
                    }

                    if (getDensity() != null) {
                        sourceSmallestWidthWithDPCategory = DeviceUtils.getSmallestWidthCategory(Pixels.convertPixelsToDips(Math.min(pixelWidth, pixelHeight), getDensity().getCoeff()));

                        // Example: 1600x1200 at 200 dpi is 8 x 6 inches, so the diagonal is 10
                        // inches. This derived value replaces the configured diagonal in the
                        // diagonal score below.
                        double inchWidth = ((double) pixelWidth) / ((double) getDensity().getDpiValue());
                        double inchHeight = ((double) pixelHeight) / ((double) getDensity().getDpiValue());

                        if (inchWidth != 0 && inchHeight != 0) {
                            sourceDiagonal = (float) Math.sqrt(Math.pow(inchWidth, 2) + Math.pow(inchHeight, 2));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /*
         * DIAGONAL AND SIZE ...
         *
         *  T: targetDiagonal  - Diagonal for target device
         *  S: sourceDiagonal     - Diagonal for the current source.
         *
         *  When the smallest width categories match, only the ratio is compared.
         *  Otherwise diagonal and screen size are scored; SMALL and NORMAL sizes are treated as close.
         */

        if (sourceSmallestWidthWithDPCategory == targetSmallestWidthWithDPCategory && sourceSmallestWidthWithDPCategory != -1) { // Small, large screen ...
            res += 90000;
            if (ratio == targetRatio) {
                res += 90000;
            } else {
                // Example: a ratio of 1.775 against a target of 1.6 gives 80000 - 1750 = 78250.
                res += (80000.0f - 10000.0f * Math.abs(ratio - targetRatio));
            }
        } else {
            /*
             * Computing the value for the diagonal
             *
             * T = S              -> 9000 points
             * T < S              -> 8000 points minus 500 points per inch of difference
             * T > S              -> 8000 points minus 1000 points per inch of difference
             */
            if (sourceDiagonal == targetDiagonal) {
                res += 9000;
            } else if (targetDiagonal < sourceDiagonal) {
                // As greater is the difference, lower will be the score
                res += (8000.0f - 500.0f * (sourceDiagonal - targetDiagonal));
            } else {
                // As greater is the difference, lower will be the score
                res += (8000.0f - 1000.0f * (targetDiagonal - sourceDiagonal));
            }

            /*
             * SIZE COMPUTING
             */
            if (getSize() == targetScreenSize) {
                res += 9000;
            } else {
                if (targetScreenSize == SourceInfo.SourceScreenSize.NORMAL && getSize() == SourceInfo.SourceScreenSize.SMALL) {
                    res += 8000;
                } else if (targetScreenSize == SourceInfo.SourceScreenSize.SMALL && getSize() == SourceInfo.SourceScreenSize.NORMAL) {
                    res += 8000;
                } else {
                    if (targetScreenSize.ordinal() < getSize().ordinal()) {
                        res += 8000 - ((getSize().ordinal() - targetScreenSize.ordinal()) * 1000);
                    } else {
                        // This reduces to 8000 - 1000 * (5 - source ordinal), so the target's
                        // ordinal drops out. Example: a source at ordinal 2 gets 5000.
                        res += 8000 - ((5 - targetScreenSize.ordinal() + (targetScreenSize.ordinal() - getSize().ordinal())) * 1000);
                    }
                }
            }
        }

        // 900 points max; a source without a density gets none
        if (getDensity() != null) {
            if (targetScreenDensity.ordinal() <= getDensity().ordinal()) {
                res += 900 - (((getDensity().ordinal() - targetScreenDensity.ordinal()) * 100));
            } else {
                // This reduces to 900 - 100 * (4 - source ordinal). Example: a source at ordinal 1
                // gets 600. A denser source loses only 100 per step above the target.
                res += 900 - (((4 - targetScreenDensity.ordinal() + (targetScreenDensity.ordinal() - getDensity().ordinal())) * 100));
            }
        }

        // An unknown resolution (50) ranks between "1136x640" (40) and any other explicit
        // resolution (60).
        if (TextUtils.isEmpty(getResolution())
                || getResolution().contentEquals("0x0")) {
            // Will be used as last if another is available...
            res += 50;
        } else {
            // 1136x640 sources rank below other explicit resolutions
            if (getResolution().contentEquals("1136x640")) {
                res += 40;
            } else {
                res += 60;
            }
        }

        // The null check keeps a null target kind from matching a source whose kind is also null.
        if (targetKind != null && targetKind == getKind()) {
            res += 2;
        } else if (getKind() == SourceInfo.SourceKind.MULTI_PART) {
            res += 1;
        }

        return res;
    }

    /**
     * T is the concrete builder type, so setters chain on subclasses. The cast to T is unchecked.
     */
    public static class Builder<T extends Builder> {
        private ZaveInfo _info;

        public Builder() {
            _info = new ZaveInfo();
        }

        public T setSourceType(SourceInfo.SourceType sourceType) {
            _info._type = sourceType;
            return (T) this;
        }

        public T setSourceFormatType(SourceInfo.SourceFormatType sourceFormatType) {
            _info._formatType = sourceFormatType;
            return (T) this;
        }

        public T setDiagonal(float diagonal) {
            _info._diagonal = diagonal;
            return (T) this;
        }

        public T setResolution(String resolution) {
            _info._resolution = resolution;
            return (T) this;
        }

        public T setDensity(SourceInfo.SourceScreenDensity density) {
            _info._density = density;
            return (T) this;
        }

        public T setKind(SourceInfo.SourceKind kind) {
            _info._kind = kind;
            return (T) this;
        }

        public T setSize(SourceInfo.SourceScreenSize size) {
            _info._size = size;
            return (T) this;
        }

        public ZaveInfo build() {
            prepare();
            return new ZaveInfo(this);
        }

        /**
         * An unset format type defaults to UNKNOW. A subclass build() must call this as well.
         */
        protected void prepare() {
            if (_info._formatType == null) {
                _info._formatType = SourceInfo.SourceFormatType.UNKNOW;
            }
        }

    }

}
