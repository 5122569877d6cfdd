/*
 * Turns a JSON search response into a total count and an ordered list of hits, each hit holding
 * its own fields, an optional metadata match and a list of content entries. The outer constructor
 * reads the issues object and builds one Hit per element of its hits array, and each Hit then
 * builds its MetadataMatch and Content objects from nested objects and arrays. Hit, Content and
 * MetadataMatch are inner classes, so each instance keeps a reference to the object that created
 * it, and serializing one also serializes that enclosing object.
 */
package com.ralvavan.dp.connection.model.search;

import com.ralvavan.dp.connection.exception.ParseException;
import com.ralvavan.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchIssuesResponse implements Serializable {

    private static final String TAG = "SearchIssueContentResponse";
    /**
     * Indent put before each line of a nested MetadataMatch or Content dump in Hit.toString, so
     * those lines sit two tabs under the hit's own fields.
     */
    private static final String TAB = "\t\t";

    private int _total;
    /**
     * Filled once by the constructor in array order and never replaced; getHits hands out this
     * same list, so changes a caller makes show up here.
     */
    private List<Hit> _hits = new ArrayList<>();

    /**
     * Any JSON error aborts the whole parse as a ParseException and no partial result is kept.
     * This includes a missing "issues", "total" or "hits" key, or a hit or content entry that is
     * not an object.
     */
    public SearchIssuesResponse(final JSONObject response) throws ParseException {
        try {
            // The issues object is looked up twice, once for the total and once for the hits. The
            // total is taken as given and never compared with the number of hits, and an empty
            // hits array leaves the list empty while the total is still set.
            _total = response.getJSONObject("issues").getInt("total");
            JSONArray array = response.getJSONObject("issues").getJSONArray("hits");
            for (int i = 0; i < array.length(); i++) {
                _hits.add(new Hit(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // The cause is kept on the ParseException, so the original JSON error stays reachable.
            throw new ParseException("Malformed JSON", e);
        }
    }

    @Override
    public String toString() {
        // Hits are appended with no separator, so two hits give "total: 2Hit => ...", with the
        // first hit's header joined to the count.
        String res = "total: " + _total;
        for (final Hit hit : _hits) {
            res += hit.toString();
        }
        return res;
    }

    public int getTotal() {
        return _total;
    }

    public List<Hit> getHits() {
        return _hits;
    }

    public class Hit implements Serializable {
        private String _id;
        private List<String> _coverIdList = new ArrayList<>();
        private String _name;
        private String _description;
        private String _publicationDate;
        private Map<String, String> _titleName;
        private MetadataMatch _metadataMatch;
        private List<Content> _contentList = new ArrayList<>();

        /**
         * Keys are read with optional lookups, so a hit without cover_id, match_info or _contains
         * still parses, with an empty list or a null match; a non-object entry inside _contains
         * does throw.
         */
        Hit(JSONObject hit) throws JSONException {
            _id = StringUtils.optString(hit, "id");
            JSONArray array = hit.optJSONArray("cover_id");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // Elements are stored in their toString form, so a numeric id 42 becomes "42"
                    // and a JSON null becomes "null".
                    _coverIdList.add(array.get(i).toString());
                }
            }
            _name = StringUtils.optString(hit, "name");
            _description = StringUtils.optString(hit, "description");
            _publicationDate = StringUtils.optString(hit, "publication_date");
            _titleName = SearchUtils.toMap(hit.optJSONObject("title_name"));
            // Without match_info the field stays null, and toString prints NO METADATA MATCH in
            // place of the nested block.
            JSONObject matchInfo = hit.optJSONObject("match_info");
            if (matchInfo != null) {
                _metadataMatch = new MetadataMatch(matchInfo);
            }
            array = hit.optJSONArray("_contains");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    _contentList.add(new Content(array.getJSONObject(i)));
                }
            }
        }

        public String getId() {
            return _id;
        }

        public List<String> getCoverIdList() {
            return _coverIdList;
        }

        public String getName() {
            return _name;
        }

        public String getDescription() {
            return _description;
        }

        /**
         * Parses the stored string on every call; "1500" returns 1500, while a value that is not a
         * decimal long, such as "12.5" or "abc", throws NumberFormatException.
         */
        public long getPublicationDate() {
            return Long.valueOf(_publicationDate);
        }

        public Map<String, String> getTitleNameMap() {
            return _titleName;
        }

        /**
         * Falls back to the "default" entry only when the locale key is absent. With keys "en" and
         * "default", locale "fr" returns the default name, but a locale key mapped to null returns
         * null, because containsKey decides the branch.
         */
        public String getTitleName(final String locale) {
            return (_titleName.containsKey(locale)) ? _titleName.get(locale) : _titleName.get("default");
        }
        
        public MetadataMatch getMetadataMatch() {
            return _metadataMatch;
        }

        public List<Content> getContentList() {
            return _contentList;
        }

        @Override
        public String toString() {
            final String lineSeparator = "\n";
            String res = "Hit => ";
            res += lineSeparator + "id: " + _id;
            res += lineSeparator + "coverIdList: " + _coverIdList;
            res += lineSeparator + "name: " + _name;
            res += lineSeparator + "description: " + _description;
            res += lineSeparator + "publicationDate: " + _publicationDate;
            if (_metadataMatch != null) {
                res += "\n\nMetadata match => ";
                for (String line : _metadataMatch.toString().split("\n")) {
                    res += lineSeparator + TAB + line;
                }
            } else {
                res += lineSeparator + TAB +  "NO METADATA MATCH";
            }
            if (_contentList != null) {
                for (final Content content : _contentList) {
                    res += "\n\nContent => ";
                    for (String line : content.toString().split("\n")) {
                        res += lineSeparator + TAB + line;
                    }
                }
            } else {
                res += lineSeparator + TAB +  "NO CONTENT RESULT";
            }
            return res;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            final Hit that = (Hit)o;

            if (_id != null ? !_id.equals(that._id) : that._id != null)
                return false;
            if (_coverIdList != null ? !_coverIdList.equals(that._coverIdList) : that._coverIdList != null)
                return false;
            if (_name != null ? !_name.equals(that._name) : that._name != null)
                return false;
            if (_description != null ? !_description.equals(that._description) : that._description != null)
                return false;
            if (_publicationDate != null ? !_publicationDate.equals(that._publicationDate) : that._publicationDate != null)
                return false;
            if (_titleName != null ? !_titleName.equals(that._titleName) : that._titleName != null)
                return false;
            if (_metadataMatch != null ? !_metadataMatch.equals(that._metadataMatch) : that._metadataMatch != null)
                return false;
            return _contentList != null ? _contentList.equals(that._contentList) : that._contentList == null;
        }

        @Override
        public int hashCode() {
            // Combines the same eight fields as equals, in the same order, with the usual
            // multiply-by-31 step, so equal hits hash alike; a null field contributes 0.
            int result = _id != null ? _id.hashCode() : 0;
            result = 31 * result + (_coverIdList != null ? _coverIdList.hashCode() : 0);
            result = 31 * result + (_name != null ? _name.hashCode() : 0);
            result = 31 * result + (_description != null ? _description.hashCode() : 0);
            result = 31 * result + (_publicationDate != null ? _publicationDate.hashCode() : 0);
            result = 31 * result + (_titleName != null ? _titleName.hashCode() : 0);
            result = 31 * result + (_metadataMatch != null ? _metadataMatch.hashCode() : 0);
            result = 31 * result + (_contentList != null ? _contentList.hashCode() : 0);
            return result;
        }

        /**
         * One content entry of a hit: identifiers, a page count, a default flag and seven
         * descriptive fields taken from the nested _info object.
         */
        public class Content implements Serializable {
            String _zaveId;
            String _readerId;
            int _pageCount;
            boolean _isDefault;
            String _format;
            String _screenDensity;
            String _screenSize;
            String _type;
            String _kind;
            String _resolution;
            String _diagonal;

            /**
             * A missing num_pages gives 0 and a missing is_default gives false through optInt and
             * optBoolean; without an _info object the seven descriptive fields keep their null
             * default.
             */
            Content(JSONObject content) throws JSONException {
                _zaveId = StringUtils.optString(content, "zave_id");
                _readerId = StringUtils.optString(content, "reader_id");
                _pageCount = content.optInt("num_pages");
                _isDefault = content.optBoolean("is_default");
                JSONObject info = content.optJSONObject("_info");
                if (info != null) {
                    _format = StringUtils.optString(info, "format");
                    _screenDensity = StringUtils.optString(info, "screenDensity");
                    _screenSize = StringUtils.optString(info, "screenSize");
                    _type = StringUtils.optString(info, "type");
                    _kind = StringUtils.optString(info, "kind");
                    _resolution = StringUtils.optString(info, "resolution");
                    _diagonal = StringUtils.optString(info, "diagonal");
                }
            }

            public String getZaveId() {
                return _zaveId;
            }

            public String getReaderId() {
                return _readerId;
            }

            /**
             * Despite the reader in its name, returns the format value read from _info.
             */
            public String getReaderFormat() {
                return _format;
            }

            public String getScreenDensity() {
                return _screenDensity;
            }

            public String getScreenSize() {
                return _screenSize;
            }

            public String getType() {
                return _type;
            }

            public String getKind() {
                return _kind;
            }

            public String getResolution() {
                return _resolution;
            }

            public String getDiagonal() {
                return _diagonal;
            }

            public int getPageCount() {
                return _pageCount;
            }

            public boolean isDefault() {
                return _isDefault;
            }

            @Override
            public String toString() {
                final String lineSeparator = "\n";
                // Writes one name: value pair per line with no trailing newline, the shape
                // Hit.toString splits and indents.
                String res = "zaveId: " + _zaveId;
                res += lineSeparator + "pageCount: " + _pageCount;
                res += lineSeparator + "readerId: " + _readerId;
                res += lineSeparator + "isDefault: " + _isDefault;
                res += lineSeparator + "format: " + _format;
                res += lineSeparator + "screenDensity: " + _screenDensity;
                res += lineSeparator + "screenSize: " + _screenSize;
                res += lineSeparator + "type: " + _type;
                res += lineSeparator + "kind: " + _kind;
                res += lineSeparator + "resolution: " + _resolution;
                res += lineSeparator + "diagonal: " + _diagonal;
                return res;
            }

            @Override
            public boolean equals(final Object o) {
                if (this == o)
                    return true;
                if (o == null || getClass() != o.getClass())
                    return false;

                final Content content = (Content)o;

                // The two primitive fields are compared first, then each string field, with null
                // treated as equal only to null.
                if (_isDefault != content._isDefault)
                    return false;
                if (_pageCount != content._pageCount)
                    return false;
                if (_zaveId != null ? !_zaveId.equals(content._zaveId) : content._zaveId != null)
                    return false;
                if (_readerId != null ? !_readerId.equals(content._readerId) : content._readerId != null)
                    return false;
                if (_format != null ? !_format.equals(content._format) : content._format != null)
                    return false;
                if (_screenDensity != null ? !_screenDensity.equals(content._screenDensity) : content._screenDensity != null)
                    return false;
                if (_screenSize != null ? !_screenSize.equals(content._screenSize) : content._screenSize != null)
                    return false;
                if (_type != null ? !_type.equals(content._type) : content._type != null)
                    return false;
                if (_kind != null ? !_kind.equals(content._kind) : content._kind != null)
                    return false;
                if (_resolution != null ? !_resolution.equals(content._resolution) : content._resolution != null)
                    return false;
                return _diagonal != null ? _diagonal.equals(content._diagonal) : content._diagonal == null;
            }

            @Override
            public int hashCode() {
                int result = _zaveId != null ? _zaveId.hashCode() : 0;
                result = 31 * result + (_readerId != null ? _readerId.hashCode() : 0);
                result = 31 * result + (_format != null ? _format.hashCode() : 0);
                result = 31 * result + (_screenDensity != null ? _screenDensity.hashCode() : 0);
                result = 31 * result + (_screenSize != null ? _screenSize.hashCode() : 0);
                result = 31 * result + (_type != null ? _type.hashCode() : 0);
                result = 31 * result + (_kind != null ? _kind.hashCode() : 0);
                result = 31 * result + (_resolution != null ? _resolution.hashCode() : 0);
                result = 31 * result + (_diagonal != null ? _diagonal.hashCode() : 0);
                // Folds in the boolean as 1 or 0 and adds the page count as is; the field order
                // differs from equals, but the set of fields is the same, so equal entries still
                // hash alike.
                result = 31 * result + (_isDefault ? 1 : 0);
                result = 31 * result + _pageCount;
                return result;
            }
        }

        /**
         * Holds the name, description and keywords of a hit's match_info object.
         */
        public class MetadataMatch implements Serializable {
            List<String> _keywords = new ArrayList<>();
            String _name;
            String _description;

            MetadataMatch(JSONObject match) throws JSONException {
                _name = StringUtils.optString(match, "name");
                _description = StringUtils.optString(match, "description");
                // Keywords keep array order as strings; a missing _keywords array leaves the list
                // empty rather than null.
                JSONArray array = match.optJSONArray("_keywords");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        _keywords.add(array.get(i).toString());
                    }
                }
            }

            public String getName() {
                return _name;
            }

            public String getDescription() {
                return _description;
            }

            public List<String> getKeywords() {
                return _keywords;
            }

            @Override
            public String toString() {
                final String lineSeparator = "\n";
                String res = "name: " + _name;
                res += lineSeparator + "description: " + _description;
                res += lineSeparator + "keywords: " + _keywords;
                return res;
            }

            @Override
            public boolean equals(final Object o) {
                if (this == o)
                    return true;
                if (o == null || getClass() != o.getClass())
                    return false;

                final MetadataMatch that = (MetadataMatch)o;

                if (_name != null ? !_name.equals(that._name) : that._name != null)
                    return false;
                if (_description != null ? !_description.equals(that._description) : that._description != null)
                    return false;
                // Keywords compare as ordered lists, so the same words in a different order make
                // two matches unequal.
                return _keywords != null ? _keywords.equals(that._keywords) : that._keywords == null;
            }

            @Override
            public int hashCode() {
                // Hashes the same three fields as equals, so equal matches share a hash.
                int result = _name != null ? _name.hashCode() : 0;
                result = 31 * result + (_description != null ? _description.hashCode() : 0);
                result = 31 * result + (_keywords != null ? _keywords.hashCode() : 0);
                return result;
            }
        }
    }
}
