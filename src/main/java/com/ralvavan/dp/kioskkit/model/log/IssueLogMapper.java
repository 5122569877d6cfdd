/*
 * Serialises issues into one JSON array string with four fields per issue.
 */
package com.ralvavan.dp.kioskkit.model.log;

import com.ralvavan.dp.kioskkit.model.Issue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Writes issues as JSON for the logs.
 */
public class IssueLogMapper {

    /**
     * An empty list gives "[]".
     */
    public static String transformToJson(List<? extends Issue> issues) {
        JSONArray array = new JSONArray();
        try {
            for (Issue issue : issues) {
                array.put(new JSONObject().put("id", issue.getId()).put("name", issue.getName())
                        .put("titleBundleId", issue.getTitleBundleId()).put("acquired", issue.isAcquired()));
            }
        } catch (JSONException e) {
            // On a JSONException the exception's text is returned instead of JSON, so the log
            // still gets a string.
            return String.valueOf(e);
        }
        return array.toString();
    }
}
