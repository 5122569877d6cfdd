package com.ralvavan.dp.connection.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.crypto.MD5;
import com.ralvavan.utils.zave.ZavePart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Model class used to handle source
 */
public class SourceInfo implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -6269226345399473104L;

    private static String LOG_TAG = "SourceInfo";

    /**
     * Parsing is case-sensitive and never fails: anything other than exactly "PREVIEW", null
     * included, gives CONTENT.
     */
    public enum SourceType {
        CONTENT,
        PREVIEW;

        /**
         * Kept by hand, as in every enum here; it must match the number of constants when one is
         * added or removed.
         */
        public final static int Size = 2;

        public static SourceType parse(String value) {
            return "PREVIEW".equals(value) ? PREVIEW : CONTENT;
        }
    }

    /**
     * Only the exact string "MULTI_PART" gives MULTI_PART; any other value, null included, gives
     * SINGLE_PART.
     */
    public enum SourceKind {
        SINGLE_PART,
        MULTI_PART;

        public final static int Size = 2;

        public static SourceKind parse(String value) {
            return "MULTI_PART".equals(value) ? MULTI_PART : SINGLE_PART;
        }
    }

    public enum SourceScreenSize {
        SMALL,
        NORMAL,
        LARGE,
        XLARGE,
        XXLARGE;

        public final static int Size = 5;

        /**
         * Unknown or null values fall back to LARGE, not to NORMAL, which the empty constructor
         * uses.
         */
        public static SourceScreenSize parse(String value) {
            return "small".equals(value) ? SMALL :
                    "normal".equals(value) ? NORMAL :
                            "large".equals(value) ? LARGE :
                                    "xlarge".equals(value) ? XLARGE :
                                            "2xlarge".equals(value) ? XXLARGE : LARGE;
        }

    }

    /**
     * Each coefficient is the dpi divided by the 160 dpi of MDPI, e.g. 240 / 160 = 1.5 for HDPI.
     */
    public enum SourceScreenDensity {
        LDPI(DisplayMetrics.DENSITY_LOW, 0.75f),
        MDPI(DisplayMetrics.DENSITY_MEDIUM, 1f),
        HDPI(DisplayMetrics.DENSITY_HIGH, 1.5f),
        XHDPI(DisplayMetrics.DENSITY_XHIGH, 2f);

        public final static int Size = 4;

        private int _dpiValue;
        private float _coeff;

        private SourceScreenDensity(final int dpi, final float coeff) {
            _dpiValue = dpi;
            _coeff = coeff;
        }

        public int getDpiValue() {
            return _dpiValue;
        }

        public float getCoeff() {
            return _coeff;
        }

        /**
         * Unknown or null values give HDPI, while the empty constructor starts at LDPI.
         */
        public static SourceScreenDensity parse(String value) {
            return "ldpi".equals(value) ? LDPI :
                    "mdpi".equals(value) ? MDPI :
                            "hdpi".equals(value) ? HDPI :
                                    "xhdpi".equals(value) ? XHDPI :
                                            HDPI;
        }

    }

    public enum SourceFormatType {
        AVEMAG,
        AVEPDF,
        UNKNOW,
        DRARIRIX,
        AVECOMICSANIMATED,
        AVEEPUB,
        EPUB;

        public static final int Size = 7;

        /**
         * Names match in lower case only, so "AVEMAG" or null gives UNKNOW.
         */
        public static SourceFormatType parse(String value) {
            return "avemag".equals(value) ? AVEMAG :
                    "avepdf".equals(value) ? AVEPDF :
                            "draririx".equals(value) ? DRARIRIX :
                                    "avecomicsanimated".equals(value) ? AVECOMICSANIMATED :
                                            "aveepub".equals(value) ? AVEEPUB :
                                                    "epub".equals(value) ? EPUB :
                                                            UNKNOW;
        }
    }

    protected String _id;
    protected int _version;
    protected String _manifestId;
    protected String _url;
    protected boolean _test;
    protected String _hash;
    protected String _applicationIssueHash;
    protected SourceType _type;
    protected SourceKind _kind;
    protected List<ZavePart> _parts;
    protected SourceScreenDensity _screenDensity;
    protected SourceScreenSize _screenSize;
    protected long _fileSize;
    protected String _resolution;
    protected SourceFormatType _formatType;
    protected float _screenDiagonal;
    protected List<String> _imageIds;
    protected String _drm;

    /**
     * Constructor.
     */
    public SourceInfo() {
        // Strings start empty rather than null; -1 is also the file size parseInfo uses when the
        // map has none.
        _id = "";
        _url = "";
        _test = false;
        _hash = "";
        _applicationIssueHash = "";
        _type = SourceType.CONTENT;
        _kind = SourceKind.SINGLE_PART;
        _formatType = SourceFormatType.UNKNOW;
        _screenDensity = SourceScreenDensity.LDPI;
        _screenSize = SourceScreenSize.NORMAL;
        _imageIds = new ArrayList<>();
        _screenDiagonal = 0f;
        _fileSize = -1;
        _manifestId = "";
        _drm = "";
        _parts = new ArrayList<ZavePart>();
    }

    /**
     * Constructor
     *
     * @param sourceInfo the SourceInfo that will be copied
     */
    public SourceInfo(SourceInfo sourceInfo) {
        _id = sourceInfo.getId();
        _url = sourceInfo.getUrl();
        _test = sourceInfo.isTest();
        _hash = sourceInfo.getHash();
        _applicationIssueHash = sourceInfo.getApplicationIssueHash();
        _type = sourceInfo.getType();
        _kind = sourceInfo.getKind();
        _formatType = sourceInfo.getFormatType();
        _screenDensity = sourceInfo.getScreenDensity();
        _screenSize = sourceInfo.getScreenSize();
        _screenDiagonal = sourceInfo.getScreenDiagonal();
        _fileSize = sourceInfo.getFileSize();
        _resolution = sourceInfo.getResolution();
        _manifestId = sourceInfo.getManifestId();
        _drm = sourceInfo.getDRM();
        // The parts list is shared with the copied object, not duplicated, so adding or removing a
        // part affects both.
        _parts = sourceInfo.getParts();
        // Image ids get a new list of their own; this throws if the copied object's list is null.
        _imageIds = new ArrayList<>(sourceInfo.getImageIds());
        _version = sourceInfo.getVersion();
    }

    /**
     * Constructor of SourceInfo from map.
     *
     * @param sourceInfoData the map to parse
     * @param applicationId  the application id for generate the application issue hash
     * @param issueId        the issue id for generate the application issue hash
     */
    public SourceInfo(final Map<String, Object> sourceInfoData, final String applicationId, final String issueId) {
        // Every field is set inside parseInfo, so nothing is assigned before it runs.
        parseInfo(sourceInfoData, applicationId, issueId);
    }

    /**
     * Call from constructor to parse your object info.
     *
     * @param map           the map to parse
     * @param applicationId the application id for generate the application issue hash
     * @param issueId       the issue id for generate the application issue hash
     */
    public void parseInfo(final @NonNull Map<String, Object> map, final @NonNull String applicationId, final @NonNull String issueId) {

        // A missing key gives an empty string, false, 0 or -1. Missing screen size and density
        // parse to LARGE and HDPI, unlike the empty constructor.
        _id = CollectionsUtils.optStringFromMap(map, "id", "");
        _url = CollectionsUtils.optStringFromMap(map, "url", "");
        _test = CollectionsUtils.optBooleanFromMap(map, "test", false);
        _hash = CollectionsUtils.optStringFromMap(map, "hash", "");
        _manifestId = CollectionsUtils.optStringFromMap(map, "manifestId", "");
        _drm = CollectionsUtils.optStringFromMap(map, "drm", "");
        _resolution = CollectionsUtils.optStringFromMap(map, "resolution", "");
        // Read as an int, then widened to the float field.
        _screenDiagonal = CollectionsUtils.optIntFromMap(map, "diagonal", 0);
        _fileSize = CollectionsUtils.optLongFromMap(map, "filesize", -1L);
        _version = CollectionsUtils.optIntFromMap(map, "version", -1);

        // Each entry becomes text through String.valueOf, so numeric ids become strings and a null
        // entry becomes "null".
        List<Object> imageList = CollectionsUtils.optListFromMap(map, "images", new ArrayList<>());
        _imageIds = new ArrayList<>();
        for (Object obj : imageList) {
            _imageIds.add(String.valueOf(obj));
        }

        _kind = SourceKind.parse(CollectionsUtils.optStringFromMap(map, "kind", ""));
        _type = SourceType.parse(CollectionsUtils.optStringFromMap(map, "type", ""));
        _formatType = SourceFormatType.parse(CollectionsUtils.optStringFromMap(map, "format", ""));
        _screenDensity = SourceScreenDensity.parse(CollectionsUtils.optStringFromMap(map, "screenDensity", ""));
        _screenSize = SourceScreenSize.parse(CollectionsUtils.optStringFromMap(map, "screenSize", ""));

        // Get parts map and create the parts
        _parts = ZavePart.createZaveParts(CollectionsUtils.optHashMapListFromMap(map, "resources", new ArrayList<>()));
        // A part built from the top-level map goes in at index 0, ahead of the parts from
        // "resources"; a null list stays null.
        if (_parts != null) {
            _parts.add(0, ZavePart.createFirstZavePart(map));
        }

        // Stays empty unless the application id, issue id and hash are all non-empty.
        _applicationIssueHash = "";
        if (!TextUtils.isEmpty(applicationId) && !TextUtils.isEmpty(issueId) && !TextUtils.isEmpty(_hash)) {
            // The values are joined with no separator, so their order is part of the hash: "app",
            // "42" and "abc" hash the string "app42abc".
            _applicationIssueHash = MD5.getHashString(applicationId + issueId + _hash);
        }

        // Fall back to the "source" entry when no url is given
        if (TextUtils.isEmpty(_url)) {
            _url = CollectionsUtils.optStringFromMap(map, "source", _url);
        }
    }

    /**
     * Method used to get the source version.
     *
     * @return the source version
     */
    public int getVersion() {
        return _version;
    }

    /**
     * Method used to set the source version. Has no effect.
     *
     * @param version the source version
     */
    public void setVersion(int version) {
    }

    /**
     * Method used to get the source kind.
     *
     * @return the source kind
     */
    public SourceKind getKind() {
        return _kind;
    }

    /**
     * Method used to set the source kind.
     *
     * @param kind the source kind
     */
    public void setKind(SourceKind kind) {
        _kind = kind;
    }

    /**
     * Method used to get the hash of the source.
     *
     * @return the hash of the source.
     */
    public String getHash() {
        return _hash;
    }

    /**
     * Method used to set the hash of the source.
     *
     * @param hash the hash of the source.
     */
    public void setHash(String hash) {
        _hash = hash;
    }

    /**
     * Method used to get the SourceType.
     *
     * @return the SourceType
     */
    public SourceType getType() {
        return _type;
    }


    /**
     * Method used to set the SourceType.
     *
     * @param _type the SourceType
     */
    public void setType(SourceType _type) {
        this._type = _type;
    }

    /**
     * Method used to know if it is a test source.
     *
     * @return true if the source is a test source, false otherwise
     */
    public boolean isTest() {
        return _test;
    }

    /**
     * Method used to set whether it is a test source.
     *
     * @param test true if the source is a test source, false otherwise
     */
    public void setTest(final boolean test) {
        _test = test;
    }

    /**
     * Method used to get source url.
     *
     * @return the source Url.
     */
    public String getUrl() {
        return _url;
    }

    /**
     * Method used to set the url of the source.
     *
     * @param url url to set
     */
    public void setUrl(final String url) {
        this._url = url;
    }

    /**
     * Method used to get the manifest Id of the source.
     *
     * @return the manifest Id of the source.
     */
    public String getManifestId() {
        return _manifestId;
    }

    /**
     * Method used to set the manifest Id of hte source.
     *
     * @param manifestId the manifest Id of hte source.
     */
    public void setManifestId(String manifestId) {
        _manifestId = manifestId;
    }

    /**
     * Method used to get the source id.
     *
     * @return the source id.
     */
    public String getId() {
        return _id;
    }

    /**
     * Method used to set the source id.
     *
     * @param id source id.
     */
    public void setId(String id) {
        _id = id;
    }


    public List<ZavePart> getParts() {
        return _parts;
    }

    public void setParts(List<ZavePart> _parts) {
        this._parts = _parts;
    }

    /**
     * Method used to get the application issue hash.
     *
     * @return the application issue hash.
     */
    public String getApplicationIssueHash() {
        return _applicationIssueHash;
    }

    public SourceScreenDensity getScreenDensity() {
        return _screenDensity;
    }

    public void setScreenDensity(SourceScreenDensity screenDensity) {
        this._screenDensity = screenDensity;
    }

    public SourceScreenSize getScreenSize() {
        return _screenSize;
    }

    public void setScreenSize(SourceScreenSize screenSize) {
        this._screenSize = screenSize;
    }

    /**
     * Method used to get file size.
     *
     * @return the file size
     */
    public long getFileSize() {
        return _fileSize;
    }

    /**
     * Method used to set file size.
     *
     * @param mFileSize the file size
     */
    public void setFileSize(long mFileSize) {
        _fileSize = mFileSize;
    }

    /**
     * Method used to get source resolution.
     *
     * @return the source resolution
     */
    public String getResolution() {
        return _resolution;
    }

    /**
     * Method used to set source resolution.
     *
     * @param resolution the source resolution
     */
    public void setResolution(String resolution) {
        _resolution = resolution;
    }

    /**
     * Method used to get the format type of the source.
     *
     * @return the format type
     */
    public SourceFormatType getFormatType() {
        return _formatType;
    }

    /**
     * Method used to set the format type of the source.
     *
     * @param formatType the format type
     */
    public void setFormatType(SourceFormatType formatType) {
        _formatType = formatType;
    }

    /**
     * Method used to get screen diagonal.
     *
     * @return the screen Diagonal
     */
    public float getScreenDiagonal() {
        return _screenDiagonal;
    }

    /**
     * Method used to set the screen diagonal.
     *
     * @param screenDiagonal the screen diagonal
     */
    public void setScreenDiagonal(float screenDiagonal) {
        _screenDiagonal = screenDiagonal;
    }

    /**
     * Method used to get list of images ids for this source.
     *
     * @return the list of images ids for this source
     */
    public List<String> getImageIds() {
        return _imageIds;
    }

    /**
     * Method used to set the list of images ids for this source.
     *
     * @param imagesId the list of images ids
     */
    public void setImageIds(List<String> imagesId) {
        _imageIds = imagesId;
    }

    /**
     * Method used to get the content DRM.
     *
     * @return the content DRM
     */
    public String getDRM() {
        return _drm;
    }

    /**
     * Method used to set the content DRM.
     *
     * @param drm the content DRM
     */
    public void setDRM(String drm) {
        _drm = drm;
    }

    /**
     * Method to override using to get object information.
     */
    @Override
    public String toString() {
        // Lists only id, version, url, type and kind.
        StringBuffer buffer = new StringBuffer();
        buffer.append("{SourceInfo - ");
        buffer.append("id:" + _id + " ");
        buffer.append("version:" + _version + " ");
        buffer.append("url:" + _url + " ");
        buffer.append("type:" + _type + " ");
        buffer.append("kind:" + _kind + "");
        buffer.append("}");
        return buffer.toString();
    }

}
