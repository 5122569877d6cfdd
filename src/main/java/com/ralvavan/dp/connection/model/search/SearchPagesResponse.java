/*
 * Parses a page-search answer into its total and its hits, in the answer's order. A missing or
 * mistyped required field (pages, total, hits, or a hit's deeplink) raises JSONException, which
 * the constructor turns into ParseException so callers see one failure type. A hit's lines and
 * thumbnail_id are optional and give empty lists when absent.
 */
package com.ralvavan.dp.connection.model.search;

import com.ralvavan.dp.connection.exception.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of a search inside the pages of an issue: {"pages": {"total": n, "hits": [...]}}.
 */
public class SearchPagesResponse {

    private final int _total;
    private final List<Hit> _hits = new ArrayList<>();

    public SearchPagesResponse(final JSONObject response) throws ParseException {
        try {
            JSONObject pages = response.getJSONObject("pages");
            // Not checked against the number of hits read below.
            _total = pages.getInt("total");
            JSONArray array = pages.getJSONArray("hits");
            for (int i = 0; i < array.length(); i++) {
                _hits.add(new Hit(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new ParseException("Unable to parse the page search answer", e);
        }
    }

    public int getTotal() {
        return _total;
    }

    public List<Hit> getHits() {
        return _hits;
    }

    /**
     * A page that matched: the deep link to it, its excerpts (hits between <em> and </em>) and
     * its thumbnail ids.
     */
    public static class Hit {

        private final String _deeplink;
        private final List<String> _lines = new ArrayList<>();
        private final List<String> _thumbnailIdList = new ArrayList<>();

        Hit(JSONObject hit) throws JSONException {
            _deeplink = hit.getString("deeplink");
            JSONArray lines = hit.optJSONArray("lines");
            for (int i = 0; lines != null && i < lines.length(); i++) {
                _lines.add(lines.getString(i));
            }
            JSONArray thumbnails = hit.optJSONArray("thumbnail_id");
            for (int i = 0; thumbnails != null && i < thumbnails.length(); i++) {
                // Ids are read with get(i).toString(), so numeric and string ids both end up as
                // text; for example 42 becomes "42".
                _thumbnailIdList.add(thumbnails.get(i).toString());
            }
        }

        public String getDeeplink() {
            return _deeplink;
        }

        public List<String> getLines() {
            return _lines;
        }

        public List<String> getThumbnailIdList() {
            return _thumbnailIdList;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Hit)) {
                return false;
            }
            Hit hit = (Hit) o;
            // Lines and thumbnail ids compare as ordered lists; _deeplink cannot be null here
            // because getString would have thrown during parsing.
            return _deeplink.equals(hit._deeplink) && _lines.equals(hit._lines) && _thumbnailIdList.equals(hit._thumbnailIdList);
        }

        @Override
        public int hashCode() {
            // Combines the same three fields as equals with factor 31, so equal hits hash alike.
            return (_deeplink.hashCode() * 31 + _lines.hashCode()) * 31 + _thumbnailIdList.hashCode();
        }
    }
}
