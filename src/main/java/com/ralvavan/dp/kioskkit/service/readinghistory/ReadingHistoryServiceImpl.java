/*
 * Keeps a per-user record of when each issue was last read, as SharedPreferences entries that map
 * an issue id to a date string. The file name comes from getReadingHistoryToken, so each encrypted
 * user id gets its own file, and users without one share a default file. saveReadingHistory writes
 * the current date and then trims the file to the first ten date entries in sorted order. The read
 * methods go through getAllLastReading, which skips the push-subscription key and any value that
 * KioskDateUtils.isDate rejects. getReadingHistoryIds works on an AsyncTask, while
 * getReadingHistory answers its listener before it returns.
 */
package com.ralvavan.dp.kioskkit.service.readinghistory;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralvavan.dp.kioskkit.service.account.interfaces.AccountServiceInterface;
import com.ralvavan.dp.kioskwidgets.utils.KioskDateUtils;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadingHistoryServiceImpl implements ReadingHistoryService
{
    protected static final String SHARED_PREF_READING_HISTORY = "SHARED_PREF_READING_HISTORY";
    protected static final String PUSH_SUBSCRIBED_TITLES_SET_KEY = "PUSH_SUBSCRIBED_TITLES_SET_KEY";
    /**
     * Largest number of reading entries kept; saveReadingHistory removes any beyond it.
     */
    protected static final int LAST_READING_LIMIT = 10;
    private Context _context;

    private AccountServiceInterface _accountService;

    public ReadingHistoryServiceImpl(Context context)
    {
        // The application context is kept instead of the one passed in, so an Activity handed to
        // the constructor is not held by this service.
        _context = context.getApplicationContext();

        // The account service supplies the user id that getReadingHistoryToken uses to pick the
        // preferences file on every call.
        _accountService = StoreKitApplication.getInstance().getKioskKitServiceFactory().getAccountService();
    }

    @Override
    public void saveReadingHistory(String issueId)
    {
        SharedPreferences.Editor editor = _context.getSharedPreferences(getReadingHistoryToken(), Context.MODE_PRIVATE).edit();

        // apply updates the in-memory preferences at once, so the read just below already sees
        // this entry; reading the same issue again overwrites its date instead of adding a second
        // entry.
        editor.putString(issueId, KioskDateUtils.getStringFromDate(new Date())).apply();

        //retrieves sorted last readings
        Map<String, String> allSortedLastReading = getSortedLastReadings();

        //Removes old reading
        if (allSortedLastReading.size() > LAST_READING_LIMIT)
        {
            // Entries are walked in the order sortMap returns; with 12 entries, i reaches 10 and
            // 11 on the last two, so only those two are removed and ten remain.
            int i = 0;
            for(Map.Entry<String, ?> entry : allSortedLastReading.entrySet()) {
                if (i >= LAST_READING_LIMIT)
                {
                    editor.remove(entry.getKey()).commit();
                }
                i++;
            }
        }
    }

    @Override
    public void clearReadingHistory()
    {
        SharedPreferences preferences = _context.getSharedPreferences(getReadingHistoryToken(), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();

        // getAll is taken once before any removal, so the loop walks the entries that were present
        // at the start.
        Map<String, ?> allData = preferences.getAll();

        // remove notification settings
        if (allData.containsKey(PUSH_SUBSCRIBED_TITLES_SET_KEY))
            editor.remove(PUSH_SUBSCRIBED_TITLES_SET_KEY).apply();

        // clear reading history

        for (Map.Entry<String, ?> entry : allData.entrySet())
        {
            // Only date-valued entries are removed, so other keys in the file stay apart from the
            // push-subscription key.
            if (KioskDateUtils.isDate(entry.getValue()))
                editor.remove(entry.getKey()).apply();
        }
    }

    @Override
    public void getReadingHistoryIds(final OnHistoryIdsRetrieveListener listener)
    {
        AsyncTask<Void, Integer, List<String>> asyncTask = new AsyncTask<Void, Integer, List<String>>()
        {
            @Override
            protected List<String> doInBackground(Void... params)
            {
                List<String> ids = new ArrayList<>();
                // Ids are collected in the order of the sorted map.
                Map<String, ?> allData = getSortedLastReadings();

                for(Map.Entry<String, ?> entry : allData.entrySet())
                {
                    ids.add(entry.getKey());
                }

                return ids;
            }

            @Override
            protected void onPostExecute(List<String> history)
            {
                // onPostExecute runs on the main thread, so the listener is called there; a null
                // listener just drops the result.
                if (listener != null)
                    listener.onIdsRetrieved(history);

            }
        };

        asyncTask.execute();
    }

    @Override
    public void getReadingHistory(List<String> issueIds, OnHistoryRetrieveListener listener)
    {
        Map<String, String> values = new HashMap<>();
        Map<String, String> allLastReading = getAllLastReading();

        // Ids with no stored date are left out, so the map given to the listener can be smaller
        // than issueIds, or empty.
        for (String id : issueIds)
        {
            String date = allLastReading.get(id);
            if (date != null)
                values.put(id, date);
        }

        if (listener != null)
            listener.onHistoryRetrieved(values);
    }

    private Map<String, String> getAllLastReading()
    {
        Map<String, String> allLastReading = new HashMap<>();
        Map<String, ?> allData = _context.getSharedPreferences(getReadingHistoryToken(), Context.MODE_PRIVATE).getAll();

        // ignore the notification settings entry
        if (allData.containsKey(PUSH_SUBSCRIBED_TITLES_SET_KEY))
            allData.remove(PUSH_SUBSCRIBED_TITLES_SET_KEY);

        for(Map.Entry<String, ?> entry : allData.entrySet())
        {
            // Values that are not dates, such as other settings kept in the same file, are left
            // out.
            if (KioskDateUtils.isDate(entry.getValue()))
                allLastReading.put(entry.getKey(), (String) entry.getValue());
        }

        return allLastReading;
    }

    private Map<String, String> getSortedLastReadings()
    {
        return CollectionsUtils.sortMap(getAllLastReading());
    }

    @Override
    public String getReadingHistoryToken()
    {
        String userId = _accountService.getCryptedUserId();

        // A null or empty user id falls back to the shared default file name.
        return TextUtils.isEmpty(userId) ? SHARED_PREF_READING_HISTORY : userId;
    }
}
