/*
 * Builds image URLs for covers. A per-application singleton hands out fresh UrlProvider builders,
 * which collect ids, size, version, scale type and format through chained setters. Every URL
 * starts from the ConnectionManager server URL plus images/ and the first id followed by .png,
 * with an optional v parameter. getImageURL then adds w, h, scale and format. getCoverURL pairs
 * the bare cache URL with the optimised sized URL.
 */
package com.ralvavan.dp.kioskwidgets.utils;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.model.Kyashu;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverParams;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;

import java.util.Collections;
import java.util.List;

/**
 * Builds the URLs of cover and banner images on the catalogue server's image service
 * (images/&lt;id&gt;.png with the size, version, scale type and format as parameters).
 */
public class CoverManager {

    private static CoverManager _instance;

    protected final Context _context;

    protected CoverManager(Context context) {
        // Holding the application context rather than the caller's keeps an activity from being
        // retained by this static singleton.
        _context = context.getApplicationContext();
    }

    public static synchronized CoverManager getInstance(Context context) {
        // The instance is replaced whenever the caller's application context differs from the one
        // held, so the shared manager uses the current context's resources and server URL.
        if (_instance == null || _instance._context != context.getApplicationContext()) {
            _instance = new CoverManager(context);
        }
        return _instance;
    }

    /**
     * A new builder of image URLs.
     */
    public UrlProvider getUrlProvider() {
        // A new provider per call means settings made for one URL never carry into another.
        return new UrlProvider();
    }

    /**
     * Builds the URLs of one image: the first of its ids, at a size.
     */
    public class UrlProvider {

        /**
         * Starts empty so that getBuilder yields no URL until an id is set; only the first id is
         * ever used.
         */
        protected List<String> _ids = Collections.emptyList();
        protected Point _size;
        protected int _version;
        protected Kyashu.ScaleType _scaleType;
        protected Kyashu.Format _format;

        public UrlProvider setIds(List<String> ids) {
            // Null becomes an empty list, which spares getBuilder a null test on the list.
            _ids = ids != null ? ids : Collections.<String>emptyList();
            return this;
        }

        public UrlProvider setId(String id) {
            // A null id gives a one-element list holding null, and getBuilder treats that as no id
            // as well.
            return setIds(Collections.singletonList(id));
        }

        public UrlProvider setSize(Point size) {
            _size = size;
            return this;
        }

        public UrlProvider setVersion(int version) {
            _version = version;
            return this;
        }

        public UrlProvider setScaleType(Kyashu.ScaleType scaleType) {
            _scaleType = scaleType;
            return this;
        }

        public UrlProvider setFormat(Kyashu.Format format) {
            _format = format;
            return this;
        }

        public UrlProvider setCoverParams(CoverParams coverParams) {
            // Sets only the ids and the version; size, scale type and format stay as they were.
            return setIds(coverParams.getCoverIds()).setVersion(coverParams.getVersion());
        }

        /**
         * The image at the server's default size ("" without an id).
         */
        public String getCacheImageURL() {
            Uri.Builder builder = getBuilder();
            return builder == null ? "" : builder.build().toString();
        }

        /**
         * The image at the size set ("" without an id). Optimised, each side is at most the
         * screen's longer side.
         */
        public String getImageURL(boolean optimizeRequest) {
            Uri.Builder builder = getBuilder();
            if (builder == null) {
                return "";
            }
            if (_size != null) {
                DisplayMetrics metrics = _context.getResources().getDisplayMetrics();
                // Example: on a 1080x1920 screen, a requested 3000x1500 becomes w=1920 and h=1500,
                // while an unoptimised request passes 3000x1500 unchanged.
                int max = optimizeRequest ? Math.max(metrics.widthPixels, metrics.heightPixels) : Integer.MAX_VALUE;
                builder.appendQueryParameter("w", String.valueOf(Math.min(_size.x, max)))
                        .appendQueryParameter("h", String.valueOf(Math.min(_size.y, max)));
            }
            if (_scaleType != null) {
                builder.appendQueryParameter("scale", _scaleType.name());
            }
            if (_format != null) {
                builder.appendQueryParameter("format", _format.name());
            }
            return builder.build().toString();
        }

        public CoverURL getCoverURL() {
            // The cache URL leaves out size, scale and format, so it is the same string for every
            // size of a given id and version.
            return new CoverURL(getCacheImageURL(), getImageURL(true));
        }

        protected Uri.Builder getBuilder() {
            // Without a usable first id there is no builder, and the public getters turn that null
            // into an empty string.
            if (_ids.isEmpty() || _ids.get(0) == null || _ids.get(0).isEmpty()) {
                return null;
            }
            Uri.Builder builder = Uri.parse(ConnectionManager.getInstance(_context).getServerUrl()).buildUpon()
                    .appendPath("images").appendPath(_ids.get(0) + ".png");
            // A version of 0 or below adds no v parameter.
            if (_version > 0) {
                builder.appendQueryParameter("v", String.valueOf(_version));
            }
            return builder;
        }
    }
}
