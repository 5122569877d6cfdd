/*
 * Sends search requests through ConnectionManager.get and turns each JSON answer into a typed
 * result before calling the caller's callback. The two content searches share the q, offset and
 * limit parameters. An answer that does not parse becomes a ServerError, while the output flags
 * pass through unchanged. When the request itself fails, the result is null and the request's
 * error is forwarded as it is.
 */
package com.ralvavan.dp.connection.request.manager;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.exception.ParseException;
import com.ralvavan.dp.connection.model.query.search.SearchIssueQuery;
import com.ralvavan.dp.connection.model.query.search.SearchPageQuery;
import com.ralvavan.dp.connection.model.search.SearchIssuesResponse;
import com.ralvavan.dp.connection.model.search.SearchPagesResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's searches: issues, pages of an issue, and the searchable fields. Each answers once,
 * from the web service; tag (may be null) tags the request.
 */
public class SearchRequestManager {

    private final ConnectionManager _connectionManager;

    public SearchRequestManager(ConnectionManager connectionManager) {
        _connectionManager = connectionManager;
    }

    public void searchIssuesContent(int flags, Object tag, SearchIssueQuery query, final Callback<SearchIssuesResponse> callback) {
        // Example: q "cat", offset 0 and limit 20 put q=cat, offset=0 and limit=20 in the query,
        // plus the user's token when one is stored.
        _connectionManager.get("search/issues", params(query.getSearchRequest(), query.getOffset(), query.getLimit()), tag,
                new Callback<JSONObject>() {
                    @Override
                    public void callback(JSONObject result, int outputFlags, ConnectionError error) {
                        // Stays null when the request failed or the answer did not parse, so the
                        // callback gets either a response with NO_ERROR or null with an error.
                        SearchIssuesResponse response = null;
                        if (result != null) {
                            try {
                                response = new SearchIssuesResponse(result);
                            } catch (ParseException e) {
                                // Replaces NO_ERROR so the caller sees a failure even though the
                                // HTTP request succeeded.
                                error = parseError(e);
                            }
                        }
                        callback.callback(response, outputFlags, error);
                    }
                });
    }

    public void searchPagesContent(int flags, Object tag, SearchPageQuery query, final Callback<SearchPagesResponse> callback) {
        Map<String, String> params = params(query.getSearchRequest(), query.getOffset(), query.getLimit());
        // These ids may be null; ConnectionManager.getUrl skips null values, so missing ids are
        // left out of the URL.
        params.put("issueId", query.getIssueId());
        params.put("zaveId", query.getZaveId());
        params.put("readerId", query.getReaderId());
        // Always sent, as text; for example 80 becomes "80".
        params.put("numCharsLine", String.valueOf(query.getNumCharsLine()));
        _connectionManager.get("search/pages", params, tag, new Callback<JSONObject>() {
            @Override
            public void callback(JSONObject result, int outputFlags, ConnectionError error) {
                SearchPagesResponse response = null;
                if (result != null) {
                    try {
                        response = new SearchPagesResponse(result);
                    } catch (ParseException e) {
                        error = parseError(e);
                    }
                }
                callback.callback(response, outputFlags, error);
            }
        });
    }

    public void getIssueSearchFields(int flags, Object tag, final Callback<List<String>> callback) {
        _connectionManager.get("search/fields", null, tag, new Callback<JSONObject>() {
            @Override
            public void callback(JSONObject result, int outputFlags, ConnectionError error) {
                List<String> fields = null;
                // A missing or non-array "fields" key gives null rather than an empty list, with
                // the error unchanged; an empty array gives an empty list.
                JSONArray array = result == null ? null : result.optJSONArray("fields");
                if (array != null) {
                    fields = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // optString does not throw, so an entry of another type is kept as its
                        // text form.
                        fields.add(array.optString(i));
                    }
                }
                callback.callback(fields, outputFlags, error);
            }
        });
    }

    /**
     * Returns a mutable HashMap so searchPagesContent can add its own keys.
     */
    private static Map<String, String> params(String searchRequest, int offset, int limit) {
        Map<String, String> params = new HashMap<>();
        params.put("q", searchRequest);
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        return params;
    }

    private static ConnectionError parseError(ParseException e) {
        // Code stays 0 because no HTTP status belongs to a parse failure.
        return new ConnectionError(ConnectionError.ConnectionErrorType.ServerError, e.getMessage());
    }
}
