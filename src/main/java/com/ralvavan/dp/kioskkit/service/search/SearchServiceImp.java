/*
 * Forwards issue and page searches and the searchable-field lookup to a SearchRequestManager, and
 * keeps a history of recent query texts. The history is stored as one JSON object in
 * SharedPreferences that maps each query text to its timestamp, and it is mirrored by an in-memory
 * list ordered newest first. That list is loaded from the JSON lazily, by whichever of
 * getRecentQueries or saveRecentQuery first finds it empty, and both do their work on AsyncTask
 * background threads. clearRecentCachedQueries empties only the in-memory list, so the next read
 * or save reloads it from the stored JSON.
 */
package com.ralvavan.dp.kioskkit.service.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.query.search.SearchIssueQuery;
import com.ralvavan.dp.connection.model.query.search.SearchPageQuery;
import com.ralvavan.dp.connection.model.search.SearchIssuesResponse;
import com.ralvavan.dp.connection.model.search.SearchPagesResponse;
import com.ralvavan.dp.connection.request.manager.SearchRequestManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchServiceImp implements SearchServiceInterface
{

    private static final String SHAREDPREF_RECENT_SEARCH = "SHAREDPREF_RECENT_SEARCH";

    private static final String PREF_JSON_RECENT = "PREF_JSON_RECENT";

    /**
     * Cap on the history; a save that pushes the list past it drops the oldest item from both the
     * list and the JSON.
     */
    private static final long MAX_RECENT_QUERY_SIZE = 200;

    private SharedPreferences _preferences;

    private SearchRequestManager _searchRequestManager;

    /**
     * CopyOnWriteArrayList lets one background task iterate the list while another changes it,
     * without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<SearchRecentItem> _recentQueryList = new CopyOnWriteArrayList<>();

    public SearchServiceImp(Context context)
    {
        _preferences = context.getSharedPreferences(SHAREDPREF_RECENT_SEARCH, Context.MODE_PRIVATE);
        _searchRequestManager = new SearchRequestManager(ConnectionManager.getInstance(context));
    }

    @Override
    public void searchIssues(int inputFlags, SearchIssueQuery query, Callback<SearchIssuesResponse> callback)
    {
        _searchRequestManager.searchIssuesContent(inputFlags, null, query, callback);
    }

    @Override
    public void searchPages(int inputFlags, SearchPageQuery query, Callback<SearchPagesResponse> callback)
    {
        _searchRequestManager.searchPagesContent(inputFlags, null, query, callback);
    }

    @Override
    public void retrieveSearchableFields(int inputFlags, Callback<List<String>> callback)
    {
        _searchRequestManager.getIssueSearchFields(inputFlags, null, callback);
    }

    @Override
    public void getRecentQueries(OnRecentSearchListener listener)
    {
        // An empty prefix makes the other overload skip filtering and return the whole history.
        getRecentQueries("", listener);
    }

    @Override
    public void getRecentQueries(final String query, final OnRecentSearchListener listener)
    {
        AsyncTask<Void, Void, List<SearchRecentItem>> task = new AsyncTask<Void, Void, List<SearchRecentItem>>()
        {
            @Override
            protected List<SearchRecentItem> doInBackground(Void... params)
            {
                // An empty list is taken to mean not loaded yet, so an empty stored history is
                // parsed again on every call.
                if (_recentQueryList.isEmpty())
                {
                    // parse json and retrieve recent item list
                    _recentQueryList = parseSharedPreferences();
                }

                List<SearchRecentItem> recentList;
                if (!TextUtils.isEmpty(query))
                {
                    recentList = new ArrayList<>();
                    for (SearchRecentItem recent : _recentQueryList)
                    {
                        // Matching is a case-sensitive prefix test: the prefix "ne" finds "news"
                        // but not "News".
                        if (recent.getQuery().startsWith(query))
                        {
                            recentList.add(recent);
                        }
                    }
                } else
                {
                    // The cached list itself is handed on, not a copy.
                    recentList = _recentQueryList;
                }

                return recentList;
            }

            @Override
            protected void onPostExecute(List<SearchRecentItem> recentList)
            {
                super.onPostExecute(recentList);
                // The listener runs on the main thread; with a null listener the result is
                // ignored.
                if (listener != null)
                {
                    listener.onItemRetrieved(recentList);
                }
            }
        };
        task.execute();
    }

    /**
     * Retrieve the recent query registered within shared preferences and sorts them in descendant order (last register is the first object)
     * @return List of Search recent items
     */
    private CopyOnWriteArrayList<SearchRecentItem> parseSharedPreferences()
    {
        List<SearchRecentItem> recentList = new ArrayList<>();
        JSONObject object;
        try
        {
            // A missing preference gives an empty string, and the list then stays empty.
            String pref = _preferences.getString(PREF_JSON_RECENT, "");
            if (!TextUtils.isEmpty(pref))
            {
                object = new JSONObject(pref);
                Iterator<String> keys = object.keys();
                while (keys.hasNext())
                {
                    String key = keys.next();
                    // Each JSON key is a query text, and its value is the timestamp, read back
                    // through its string form.
                    recentList.add(new SearchRecentItem(key, Long.valueOf(object.get(key).toString())));
                }

            }
        } catch (JSONException e)
        {
            // On malformed JSON, the items read before the failure are kept and still sorted.
            e.printStackTrace();
        }

        sortRecentList(recentList);

        return new CopyOnWriteArrayList<>(recentList);
    }

    @Override
    public void saveRecentQuery(@NonNull final SearchRecentItem query)
    {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                String json = _preferences.getString(PREF_JSON_RECENT, "");

                try
                {
                    // Starting from an empty object means the first save creates the JSON holding
                    // just this query.
                    JSONObject object = new JSONObject();
                    if (!TextUtils.isEmpty(json))
                    {
                        object = new JSONObject(json);
                    }
                    // The stored queries are loaded first, as getRecentQueries does, so that they
                    // are not hidden behind this one.
                    if (_recentQueryList.isEmpty())
                    {
                        _recentQueryList = parseSharedPreferences();
                    }
                    // remove matches by query text only, so saving "news" again drops its old
                    // entry before the new one goes to the front; the JSON put below likewise
                    // replaces the old timestamp for that key.
                    _recentQueryList.remove(query);
                    _recentQueryList.add(0, query);

                    // add current query
                    object.put(query.getQuery(), query.getTimestamp());

                    // limit the number of stored items
                    if (_recentQueryList.size() > MAX_RECENT_QUERY_SIZE)
                    {
                        // remove last item
                        SearchRecentItem lastItem = _recentQueryList.get(_recentQueryList.size() - 1);
                        // The list is newest first, so its last element is the oldest; removing
                        // its key from the JSON keeps the stored and cached histories the same
                        // size. One removal per save is enough because each save adds at most one
                        // item.
                        _recentQueryList.remove(lastItem);
                        object.remove(lastItem.getQuery());
                    }

                    // apply writes in the background, but the in-memory list is already updated,
                    // so later reads in this process see the new query at once.
                    _preferences.edit().putString(PREF_JSON_RECENT, object.toString()).apply();
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

                return null;
            }
        };
        task.execute();
    }

    private void sortRecentList(List<SearchRecentItem> recentList)
    {
        Collections.sort(recentList, new Comparator<SearchRecentItem>()
        {
            @Override
            public int compare(SearchRecentItem o1, SearchRecentItem o2)
            {
                // The arguments are swapped to sort newest first: with o1 at 3 and o2 at 5,
                // Long.compare(5, 3) is positive, so 3 goes after 5.
                return Long.compare(o2.getTimestamp(), o1.getTimestamp());
            }
        });
    }

    @Override
    public void clearRecentCachedQueries()
    {
        // The stored JSON is untouched; only the in-memory copy is cleared, and the next access
        // reloads it.
        _recentQueryList.clear();
    }

}
