/*
 * Serves issue and reading-history lookups by wrapping KioskKitController calls in Scheduler jobs.
 * The scheduled retrieve methods build a space-joined task id from their own method name and
 * arguments, then create a Job. The Job's runDB reads through controller getters, and its runWS
 * sends a controller request with a listener. Both hand their result, flags and error to
 * cacheAndNotify, and notifyCB forwards them unchanged to the caller's Callback. Seven schedulers
 * hold the jobs, and the paginated title, category, library and purchased requests share one of
 * them. Saving, buying and source requests bypass the schedulers, while the invalidate methods and
 * reading-history deletion clear scheduler caches.
 */
package com.ralvavan.dp.kioskkit.service.issue;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.RemoteUserDataInfo;
import com.ralvavan.dp.connection.model.query.IssueCategoryQuery;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.connection.request.manager.SearchRequestManager;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoriesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesPaginatedListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesSearchListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitReadingHistoryEntryListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitRemoteUserDataRetrievedListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitleIssuesPaginatedListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitIssuesListRetrievedListener;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.ReadingHistoryEntry;
import com.ralvavan.dp.kioskkit.model.RemoteUserData;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.Scheduler;
import com.ralvavan.dp.kioskkit.service.issue.interfaces.IssueServiceInterface;
import com.ralvavan.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The implementation of the Issue Service
 */
public class IssueServiceImpl implements IssueServiceInterface {

    private static final String TAG = IssueServiceImpl.class.getSimpleName();

    /**
     * One Scheduler per request family. The first type argument is the caller's callback type, and
     * the second is the result type that Jobs pass to cacheAndNotify and notifyCB. The
     * paginated-title, category, user-library and purchased requests all run on
     * _retrieveIssuesWithIDAndLimitScheduler, so their task ids stay apart only through the
     * method-name prefix that each passes first to getTaskId.
     */
    Scheduler<Callback<Issue>, Issue> _retrieveIssueScheduler = new Scheduler<>();
    Scheduler<Callback<List<Issue>>, List<Issue>> _retrieveIssuesScheduler = new Scheduler<>();
    Scheduler<Callback<List<Issue>>, List<Issue>> _retrieveIssuesForTitleScheduler = new Scheduler<>();
    Scheduler<Callback<List<Issue>>, List<Issue>> _retrieveIssuesWithSearchTermScheduler = new Scheduler<>();
    Scheduler<Callback<List<Issue>>, List<Issue>> _retrieveLatestIssuesForTitleIDsScheduler = new Scheduler<>();
    Scheduler<Callback<List<Issue>>, List<Issue>> _retrieveIssuesWithIDAndLimitScheduler = new Scheduler<>();
    Scheduler<Callback<List<ReadingHistoryEntry>>, List<ReadingHistoryEntry>> _retrieveReadingHistoryScheduler = new Scheduler<>();

    private Context _context;
    private KioskKitController _kkController;
    private SearchRequestManager _searchRequestManager;

    /**
     * public constructor
     * @param context Context
     */
    public IssueServiceImpl(Context context) {
        _context = context;
        // The controller is the instance returned by getInstance for this context. Every read,
        // request, save and purchase in this class goes through it.
        _kkController = KioskKitController.getInstance(_context);
        _searchRequestManager = new SearchRequestManager(ConnectionManager.getInstance(_context));
    }

    //--------------
    // Save issue
    //--------------

    @Override
    public void saveIssue(@NonNull final Issue issue, boolean keepOldReadValues) {
        // Runs the save on an AsyncTask background thread and returns at once. No result, error or
        // completion signal is reported back to the caller.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                _kkController.saveIssue(issue, keepOldReadValues);
                return null;
            }
        }.execute();
    }

    //--------------
    // Buy issue
    //--------------

    @Override
    public void buyIssue(@NonNull Context context, @NonNull Issue issue, @Nullable Map<String, Object> issueFields, @Nullable KioskKitPurchaseListener purchaseListener) {
        // Delegates straight to the controller, with no Job, no task id and no cache clearing, so
        // none of the scheduler machinery applies to purchases.
        _kkController.buyIssue(context, issue, issueFields, purchaseListener);
    }

    @Override
    public void requestSourceForIssue(@NonNull Issue issue, @NonNull String sourceId, @Nullable KioskKitSourceListener sourceListener) {
        // Like buyIssue, a direct controller call. The listener is passed through and may be null,
        // as the annotation allows.
        _kkController.requestSourceForIssue(issue, sourceId, sourceListener);
    }

    //--------------
    // Retrieve issue
    //--------------

    @Override
    public void retrieveIssue(@NonNull final String issueId, int inputFlags, @NonNull Callback<Issue> callback) {
        // The key is the method name, the issue id and the account's crypted mail, joined with
        // spaces. So the same issue requested under two accounts gets two different keys.
        String taskId = getTaskId("retrieveIssue", issueId, getCryptedUserId());

        // Job is an inner class of Scheduler, so the job is bound to this scheduler instance. The
        // same taskId and inputFlags are given to the Job here and to schedule below.
        Scheduler<Callback<Issue>, Issue>.Job job = Objects.requireNonNull(_retrieveIssueScheduler).new Job(taskId, inputFlags) {

            @Override
            public void runDB(int flagsToNotify) {
                // Reads the issue through the controller getter and reports it with NO_ERROR
                // whatever came back, including null.
                Issue issue = _kkController.getIssue(issueId);
                cacheAndNotify(issue, flagsToNotify, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flagsToNotify) {
                // The id request takes a list, so the single id is wrapped in a one-element list.
                List<String> issueIDs = new ArrayList<>();
                issueIDs.add(issueId);
                _kkController.requestIssuesById(issueIDs, null, new KioskKitIssuesListener() {
                    @Override
                    public void onIssuesUpdated(Title title, List<Issue> issues, ConnectionError error) {
                        // Only the first returned issue is used. A null or empty list becomes a
                        // null result, still reported with the listener's error.
                        Issue issue = issues != null && issues.size() > 0 ? issues.get(0) : null;
                        cacheAndNotify(issue, flagsToNotify, error);
                    }
                });
            }

            @Override
            public void notifyCB(Callback<Issue> cb, Issue result, int outputFlags, @NonNull ConnectionError error) {
                // notifyCB adds nothing: it forwards result, flags and error to the caller's
                // callback unchanged, as in every Job in this class.
                cb.callback(result, outputFlags, error);
            }

        };

        // schedule takes the same key and flags as the Job, plus the caller's callback to be
        // handed to notifyCB.
        _retrieveIssueScheduler.schedule(taskId, inputFlags, job, callback);
    }

    //--------------
    // Retrieve issues
    //--------------

    @Override
    public void retrieveIssues(@NonNull final List<String> issueIds, int inputFlags, @NonNull Callback<List<Issue>> callback) {
        // The whole id list is one item of the key array; the account's crypted mail is appended
        // as in the single-issue lookup.
        String taskId = getTaskId("retrieveIssues", issueIds, getCryptedUserId());

        Scheduler<Callback<List<Issue>>, List<Issue>>.Job job = Objects.requireNonNull(_retrieveIssuesScheduler).new Job(taskId, inputFlags) {

            @Override
            public void runDB(int flagsToNotify) {
                // The local lookup takes a Set, so duplicates collapse: ["7","7","9"] becomes
                // {"7","9"}. runWS below sends the list as given, duplicates included.
                Set<String> issueIdSet = new HashSet<>();

                for (String issueId : issueIds) {
                    issueIdSet.add(issueId);
                }

                List<Issue> issueList = _kkController.getIssuesWithIds(issueIdSet);

                cacheAndNotify(issueList, flagsToNotify, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flagsToNotify) {
                // The listener's error is forwarded as is, and its Title argument is ignored.
                _kkController.requestIssuesById(issueIds, null, new KioskKitIssuesListener() {
                    @Override
                    public void onIssuesUpdated(Title title, List<Issue> issues, ConnectionError error) {
                        cacheAndNotify(issues, flagsToNotify, error);
                    }
                });
            }


            @Override
            public void notifyCB(Callback<List<Issue>> cb, List<Issue> result, int outputFlags, @NonNull ConnectionError error) {
                cb.callback(result, outputFlags, error);
            }
        };

        _retrieveIssuesScheduler.schedule(taskId, inputFlags, job, callback);
    }

    //--------------
    // Retrieve issues for title
    //--------------

    @Override
    public void retrieveIssuesForTitle(@NonNull final String titleId, int inputFlags, @NonNull Callback<List<Issue>> callback) {
        String taskId = getTaskId("retrieveIssuesForTitle", titleId, getCryptedUserId());

        Scheduler<Callback<List<Issue>>, List<Issue>>.Job job = Objects.requireNonNull(_retrieveIssuesForTitleScheduler).new Job(taskId, inputFlags) {

            @Override
            public void runDB(int flagsToNotify) {
                // Unpaginated local read of all issues the controller returns for the title,
                // reported with NO_ERROR.
                List<Issue> issueList = _kkController.getIssueForTitleWithId(titleId);
                cacheAndNotify(issueList, flagsToNotify, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flagsToNotify) {
                // The two trailing -1 values sit where the paginated overload passes its limit and
                // offset.
                _kkController.requestIssuesForTitleWithId(titleId, null, null, new KioskKitIssuesPaginatedListener() {
                    @Override
                    public void onIssuesUpdated(Title title, List<Issue> issues, int flags, ConnectionError error) {
                        // Of the listener's flags only bit 0x20000 is carried onto flagsToNotify.
                        // For example, flags 0x20001 with flagsToNotify 0x4 give 0x20004, while
                        // flags 0x1 give 0x4.
                        int mask = (flags & 0x20000) == 0x20000 ? flagsToNotify | 0x20000 : flagsToNotify;
                        cacheAndNotify(issues, mask, error);
                    }
                }, false, -1, -1);
            }

            @Override
            public void notifyCB(Callback<List<Issue>> cb, List<Issue> results, int outputFlags, @NonNull ConnectionError error) {
                cb.callback(results, outputFlags, error);
            }
        };

        _retrieveIssuesForTitleScheduler.schedule(taskId, inputFlags, job, callback);
    }

    @Override
    public void retrieveIssuesForTitle(@NonNull final String titleId, int inputFlags, final int limit, final int offset,
                                       @NonNull Callback<List<Issue>> callback) {
        // Limit and offset join the key, so each page gets its own id. The prefix is the same as
        // the unpaginated overload's, but that overload schedules on a different scheduler.
        String taskId = getTaskId("retrieveIssuesForTitle", titleId, limit, offset, getCryptedUserId());

        // Runs on the scheduler shared with the category, library and purchased requests.
        Scheduler<Callback<List<Issue>>, List<Issue>>.Job job = Objects.requireNonNull(_retrieveIssuesWithIDAndLimitScheduler).new Job(taskId, inputFlags) {

            @Override
            public void runDB(int flagsToNotify) {
                // The local read is given the limit but not the offset, while runWS passes both.
                List<Issue> issueList = _kkController.getIssueForTitleWithIdAndlimit(titleId, limit);
                cacheAndNotify(issueList, flagsToNotify, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flagsToNotify) {
                _kkController.requestIssuesForTitleWithId(titleId, null, null, new KioskKitIssuesPaginatedListener() {
                    @Override
                    public void onIssuesUpdated(Title title, List<Issue> issues, int flags, ConnectionError error) {
                        // Same 0x20000 carry-over as the unpaginated title request.
                        int mask = (flags & 0x20000) == 0x20000 ?
                                flagsToNotify | 0x20000 : flagsToNotify;
                        cacheAndNotify(issues, mask, error);
                    }
                }, false, limit, offset);
            }

            @Override
            public void notifyCB(Callback<List<Issue>> cb, List<Issue> results, int outputFlags, @NonNull ConnectionError error) {
                cb.callback(results, outputFlags, error);
            }
        };

        _retrieveIssuesWithIDAndLimitScheduler.schedule(taskId, inputFlags, job, callback);
    }

    //--------------
    // Retrieve issues for category
    //--------------

    @Override
    public void retrieveIssuesForCategory(@NonNull final String categoryId, int inputFlags, final int limit, final int offset,
                                          @Nullable Map<String, Object> issueFieldsMap, @NonNull Callback<List<Issue>> callback) {
        // Availability is fixed to All for this overload. The query is then handled
        // by the query-based method, so both overloads share one task id scheme.
        IssueCategoryQuery query = new IssueCategoryQuery.Builder(categoryId)
                .setOffset(offset)
                .setLimit(limit)
                .setIssueAvailability(ConnectionGlobals.IssueAvailability.All)
                .setIssueFieldsMap(issueFieldsMap).build();
        retrieveIssuesForCategory(inputFlags, query, callback);
    }

    @Override
    public void retrieveIssuesForCategory(int inputFlags, @NonNull IssueCategoryQuery query, @NonNull Callback<List<Issue>> callback) {

        // The query's fields are copied into finals so that the anonymous Job and listener can
        // capture them.
        final String categoryId = query.getCategoryId();
        final int offset = query.getOffset();
        final int limit = query.getLimit();
        final Map<String, Object> issueFieldsMap = query.getIssueFieldsMap();

        // Availability is part of the key, so queries differing only in availability get separate
        // ids. The fields map enters as a single item.
        String taskId = getTaskId("retrieveIssuesForCategory", categoryId, limit, offset, issueFieldsMap,
                query.getIssueAvailability(), getCryptedUserId());

        Scheduler<Callback<List<Issue>>, List<Issue>>.Job job = Objects.requireNonNull(_retrieveIssuesWithIDAndLimitScheduler).new Job(taskId, inputFlags) {

            @Override
            public void runDB(int flagsToNotify) {
                // Local read by category with both limit and offset, reported with NO_ERROR.
                List<Issue> issueList = _kkController.getIssuesForCategoryFromDatabase(categoryId, limit, offset);
                cacheAndNotify(issueList, flagsToNotify, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flagsToNotify) {
                // The category listener must implement every callback, but only three of them
                // report issues or errors with the 0x20000 carry-over.
                _kkController.requestItemsForCategory(query, new KioskKitCategoriesListener() {
                    @Override
                    public void onNoItems(int flags, ConnectionError error) {
                        // onNoItems and onError both report a null list with the listener's error.
                        int mask = (flags & 0x20000) == 0x20000 ?
                                flagsToNotify | 0x20000 : flagsToNotify;
                        cacheAndNotify(null, mask, error);
                    }

                    @Override
                    public void onError(int flags, ConnectionError error) {
                        int mask = (flags & 0x20000) == 0x20000 ?
                                flagsToNotify | 0x20000 : flagsToNotify;
                        cacheAndNotify(null, mask, error);
                    }

                    @Override
                    public void onRequestIssuesAndCategoriesGot(String requestCategoryId, List<Issue> issueList, List<Category> categories, int flags, ConnectionError error) {
                        // The issue list is reported with NO_ERROR; the error argument of this
                        // callback is not consulted here.
                        int mask = (flags & 0x20000) == 0x20000 ?
                                flagsToNotify | 0x20000 : flagsToNotify;
                        cacheAndNotify(issueList, mask, ConnectionError.NO_ERROR);
                    }

                    // Persist notices for issues trigger no notification; the result is reported
                    // from the Got callback above.
                    @Override
                    public void onRequestIssuesAndCategoriesPersisted(String categoryId, List<Issue> issuesSent, List<Category> categoriesSent, int flags, ConnectionError error) {
                    }

                    @Override
                    public void onRequestTitlesAndCategoriesPersisted(String categoryId, List<Title> titlesSent, List<Category> categoriesSent, int flags, ConnectionError error) {
                        // Title- or category-shaped replies are answered with a BadParameter error
                        // and a null list. This and the five similar callbacks below use
                        // flagsToNotify alone, without the 0x20000 carry-over.
                        ConnectionError connectionError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter,
                                "retrieveIssuesForCategory : Expected IssueList but got categories");
                        cacheAndNotify(null, flagsToNotify, connectionError);
                    }

                    // The metadata callbacks, here and at the end of the listener, do nothing for
                    // this request.
                    @Override
                    public void onMetadataValuesGot(HashMap<String, Object> metadatasValues, ConnectionError error) {
                    }

                    @Override
                    public void onRequestCategoriesGot(List<Category> categories, int flags, ConnectionError error) {
                        ConnectionError connectionError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter,
                                "retrieveIssuesForCategory : Expected IssueList but got categories");
                        cacheAndNotify(null, flagsToNotify, connectionError);
                    }

                    @Override
                    public void onRequestCategoriesPersisted(List<Category> categories, int flags, ConnectionError error) {
                        ConnectionError connectionError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter,
                                "retrieveIssuesForCategory : Expected IssueList but got categories");
                        cacheAndNotify(null, flagsToNotify, connectionError);
                    }

                    @Override
                    public void onRequestSubcategoriesGot(String requestCategoryId, List<Category> categories, int flags, ConnectionError error) {
                        ConnectionError connectionError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter,
                                "retrieveIssuesForCategory : Expected IssueList but got categories");
                        cacheAndNotify(null, flagsToNotify, connectionError);
                    }

                    @Override
                    public void onRequestSubcategoriesPersisted(String categoryId, List<Category> categories, int flags, ConnectionError error) {
                        ConnectionError connectionError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter,
                                "retrieveIssuesForCategory : Expected IssueList but got categories");
                        cacheAndNotify(null, flagsToNotify, connectionError);
                    }

                    @Override
                    public void onRequestTitlesAndCategoriesGot(String requestCategoryId, List<Title> titleList, List<Category> categories, int flags, ConnectionError error) {
                        ConnectionError connectionError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter,
                                "retrieveIssuesForCategory : Expected IssueList but got categories");
                        cacheAndNotify(null, flagsToNotify, connectionError);
                    }

                    @Override
                    public void onIssuesMetadataGot(HashMap<String, Object> issuesInfo, ConnectionError error) {

                    }

                });
            }

            @Override
            public void notifyCB(Callback<List<Issue>> cb, List<Issue> results, int outputFlags, @NonNull ConnectionError error) {
                cb.callback(results, outputFlags, error);
            }
        };

        _retrieveIssuesWithIDAndLimitScheduler.schedule(taskId, inputFlags, job, callback);
    }

    //-------------------------
    // Retrieve issues from user library
    //-------------------------

    @Override
    public void retrieveIssuesFromUserLibrary(int inputFlags, final int limit, final int offset, @Nullable final Map<String, Object> issueFieldsMap,
                                              final @NonNull Callback<List<Issue>> callback) {
        // The key is built from the limit, offset, fields map and user id, so each page has its own.
        String taskId = getTaskId("retrieveIssuesFromUserLibrary", limit, offset, issueFieldsMap, getCryptedUserId());

        Scheduler<Callback<List<Issue>>, List<Issue>>.Job job = Objects.requireNonNull(_retrieveIssuesWithIDAndLimitScheduler).new Job(taskId, inputFlags) {

            @Override
            public void runDB(int flagsToNotify) {
                // The local library read ignores limit, offset and the fields map; those only
                // reach the key and runWS.
                List<Issue> issueListFromLibrary = _kkController.getInLibraryIssues();
                // A null or empty library is reported as BadParameter, with the null or empty list
                // still passed along, so callers see an error rather than an empty success.
                if (issueListFromLibrary == null || issueListFromLibrary.isEmpty()) {
                    ConnectionError connectionError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter,
                            "retrieveIssuesFromUserLibrary : Expected IssueList but got no items");
                    cacheAndNotify(issueListFromLibrary, flagsToNotify, connectionError);
                } else {
                    cacheAndNotify(issueListFromLibrary, flagsToNotify, ConnectionError.NO_ERROR);
                }

            }

            @Override
            public void runWS(final int flagsToNotify) {
                // The remote library request gets limit, offset and the fields map, and its flags
                // get the 0x20000 carry-over.
                _kkController.requestUserLibrary(limit, offset, issueFieldsMap, new KioskKitIssuesPaginatedListener() {
                    @Override
                    public void onIssuesUpdated(Title title, List<Issue> issues, int flags, ConnectionError error) {
                        int mask = (flags & 0x20000) == 0x20000 ?
                                flagsToNotify | 0x20000 : flagsToNotify;
                        cacheAndNotify(issues, mask, error);
                    }
                });
            }

            @Override
            public void notifyCB(Callback<List<Issue>> cb, List<Issue> results, int outputFlags, @NonNull ConnectionError error) {
                cb.callback(results, outputFlags, error);
            }
        };

        _retrieveIssuesWithIDAndLimitScheduler.schedule(taskId, inputFlags, job, callback);
    }

    //------------------------
    // Retrieve purchased issues
    //------------------------

    @Override
    public void retrieveIssuesPurchased(int inputFlags, @Nullable Map<String, Object> issueFieldsMap, @NonNull final Callback<List<Issue>> cb) {
        // Unpaginated form: -1 for limit and offset, with no filter or order. The wrapper callback
        // passes everything straight to cb.
        retrieveIssuesPurchased(inputFlags, -1, -1, issueFieldsMap, null, null, new Callback<List<Issue>>() {
            @Override
            public void callback(@Nullable List<Issue> result, int outputFlags, @NonNull ConnectionError error) {
                cb.callback(result, outputFlags, error);
            }
        });
    }

    @Override
    public void retrieveIssuesPurchased(int inputFlags, final int limit, final int offset,
                                        @Nullable final Map<String, Object> issueFieldsMap,
                                        @Nullable final PurchasedIssueFilter filter,
                                        @Nullable final PurchasedIssueOrder order,
                                        @NonNull final Callback<List<Issue>> callback) {
        // Filter and order enter the key as their hashCode values, or null when absent, alongside
        // limit, offset, fields map and user.
        String taskId = getTaskId("retrieveIssuesPurchased", limit, offset, issueFieldsMap,
                filter != null ? filter.hashCode() : null,
                order != null ? order.hashCode() : null,
                getCryptedUserId());

        Scheduler<Callback<List<Issue>>, List<Issue>>.Job job = Objects.requireNonNull(_retrieveIssuesWithIDAndLimitScheduler).new Job(taskId, inputFlags) {
            @Override
            public void runDB(int flagsToNotify) {
                // getPurchasedIssues takes offset before limit, the reverse of the order used for
                // requestPurchasedIssuesFiltered below.
                List<Issue> issuesPurchased = _kkController.getPurchasedIssues(filter, order, offset, limit);
                // Assumes more rows only when a full page came back. With limit 20, 20 rows set
                // 0x20000, while 12 rows or none leave it clear. With the -1 limit of the short
                // overload no size matches, so the bit is never set.
                boolean moreToLoad = issuesPurchased != null && !issuesPurchased.isEmpty() && issuesPurchased.size() == limit;
                cacheAndNotify(issuesPurchased, moreToLoad ? flagsToNotify | 0x20000 : flagsToNotify, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flagsToNotify) {
                // (inputFlags & 0x400) > 0 turns that bit of the method's own inputFlags, not
                // flagsToNotify, into the boolean argument.
                _kkController.requestPurchasedIssuesFiltered(limit, offset, issueFieldsMap, filter, order, (inputFlags & 0x400) > 0,
                        new OnKioskKitIssuesListRetrievedListener() {
                            @Override
                            public void onIssuesRetrieved(List<Issue> issuesList, HashMap<String, Object> requestInfo, ConnectionError error) {
                                // MoreToLoad is read from requestInfo, and a null map or missing
                                // key means false. When it is true, 0x20000 is added to
                                // flagsToNotify.
                                final boolean moreToLoad = requestInfo != null && requestInfo.containsKey("MoreToLoad") ? (boolean) requestInfo.get("MoreToLoad") : false;
                                cacheAndNotify(issuesList, moreToLoad ? flagsToNotify | 0x20000 : flagsToNotify, error);
                            }
                        });
            }

            @Override
            public void notifyCB(Callback<List<Issue>> cb, List<Issue> results, int outputFlags, @NonNull ConnectionError error) {
                cb.callback(results, outputFlags, error);
            }
        };
        _retrieveIssuesWithIDAndLimitScheduler.schedule(taskId, inputFlags, job, callback);
    }

    //-------------------------
    // Retrieve issues with search term
    //-------------------------

    @Override
    public void retrieveIssuesWithSearchTerm(final String searchTerm, int inputFlags, @Nullable Map<String, Object> issueFieldsMap, @NonNull Callback<List<Issue>> callback) {
        // The key holds the search term and fields map; the local search below uses the term only.
        String taskId = getTaskId("retrieveIssuesWithSearchTerm", searchTerm, issueFieldsMap, getCryptedUserId());

        Scheduler<Callback<List<Issue>>, List<Issue>>.Job job = Objects.requireNonNull(_retrieveIssuesWithSearchTermScheduler).new Job(taskId, inputFlags) {
            @Override
            public void runDB(int flagsToNotify) {
                List<Issue> issueListSearched = _kkController.performLocalIssueSearchWithTerm(searchTerm);
                // As with the library, a null or empty local result becomes a BadParameter error,
                // with that result still passed along.
                if (issueListSearched == null || issueListSearched.isEmpty()) {
                    ConnectionError connectionError = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter,
                            "retrieveIssuesWithSearchTerm : Expected IssueList but got no items");
                    cacheAndNotify(issueListSearched, flagsToNotify, connectionError);
                } else {
                    cacheAndNotify(issueListSearched, flagsToNotify, ConnectionError.NO_ERROR);
                }
            }

            @Override
            public void runWS(final int flagsToNotify) {
                _kkController.requestIssuesWithSearchTerm(searchTerm, issueFieldsMap, new KioskKitIssuesSearchListener() {
                    @Override
                    public void onIssuesWithSearchTermRetrieved(List<Issue> issuesList, String searchTerm, ConnectionError error) {
                        // The remote result and error are passed through; the echoed search term
                        // is ignored.
                        cacheAndNotify(issuesList, flagsToNotify, error);
                    }
                });
            }

            @Override
            public void notifyCB(Callback<List<Issue>> cb, List<Issue> results, int outputFlags, @NonNull ConnectionError error) {
                cb.callback(results, outputFlags, error);
            }
        };

        _retrieveIssuesWithSearchTermScheduler.schedule(taskId, inputFlags, job, callback);
    }

    //-------------------------
    // Retrieve latest issues for title ID's
    //-------------------------

    @Override
    public void retrieveLatestIssuesForTitleIDs(@NonNull List<String> titleIDs, int limit, int offset,
                                                @Nullable Date beforeDate, boolean groupByTitle,
                                                int numberOfIssuesByTitle, int inputFlags,
                                                @NonNull Callback<List<Issue>> callback) {

        // This key has no crypted user id, and it is built from titleIDs as given, while both runs
        // below query the deduplicated set.
        String taskId = getTaskId("retrieveLatestIssuesForTitleIDs", titleIDs, limit, offset, beforeDate,
                groupByTitle, numberOfIssuesByTitle);
        // Duplicates are dropped once here, and each run copies the set into a new ArrayList. So
        // the order of IDs sent follows HashSet iteration, not the caller's list.
        final Set<String> titleIDsWithoutOccurrence = new HashSet<>(titleIDs);

        Scheduler<Callback<List<Issue>>, List<Issue>>.Job retrieveLatestIssuesForTitleIDs = Objects.requireNonNull(_retrieveLatestIssuesForTitleIDsScheduler).new Job(taskId, inputFlags) {
            @Override
            public void runDB(int flagsToNotify) {
                final List<Issue> results = _kkController.getLatestIssuesFromTitleIDsInDB(new ArrayList<>(titleIDsWithoutOccurrence), limit, offset, beforeDate, groupByTitle,
                        numberOfIssuesByTitle);
                cacheAndNotify(results, flagsToNotify, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flagsToNotify) {
                _kkController.requestLatestIssueForTitleIDs(new ArrayList<String>(titleIDsWithoutOccurrence), limit, offset, beforeDate,
                        groupByTitle, numberOfIssuesByTitle, new KioskKitTitleIssuesPaginatedListener() {
                            @Override
                            public void onTitlesLatestIssuesGot(List<Title> titles, List<Issue> allIssues, boolean moreToLoad, ConnectionError error) {
                                // The listener supplies moreToLoad directly, which sets 0x20000 as
                                // in the purchased request; the titles argument is ignored.
                                cacheAndNotify(allIssues, moreToLoad ? flagsToNotify | 0x20000 : flagsToNotify, error);
                            }
                        }, false);
            }

            @Override
            public void notifyCB(Callback<List<Issue>> cb, List<Issue> result, int outputFlags, @NonNull ConnectionError error) {
                cb.callback(result, outputFlags, error);
            }
        };

        _retrieveLatestIssuesForTitleIDsScheduler.schedule(taskId, inputFlags, retrieveLatestIssuesForTitleIDs, callback);
    }

    /**
     * Walks from the controller's user data through the account to the crypted mail, fresh on each
     * call. Every scheduled retrieve except the latest-issues one appends it to its key.
     */
    public String getCryptedUserId() {
        return _kkController.getUserData().getAccount().getCryptedMail();
    }

    //------------------
    // Reading history
    //-----------------

    @Override
    public void retrieveReadingHistory(int inputFlags, final int limit, final int offset,
                                       @NonNull Callback<List<ReadingHistoryEntry>> callback) {

        // Limit, offset and user are part of the key, so each page and account has its own id.
        String taskId = getTaskId("retrieveReadingHistory", limit, offset, getCryptedUserId());

        Scheduler<Callback<List<ReadingHistoryEntry>>, List<ReadingHistoryEntry>>.Job retrieveReadingHistory = Objects
                .requireNonNull(_retrieveReadingHistoryScheduler).new Job(taskId, inputFlags) {
            @Override
            public void runDB(final int flagsToNotify) {
                // Unlike the other Jobs, runDB is also listener based. The controller takes offset
                // before limit and reports its own flags, of which only 0x20000 is kept.
                _kkController.getAllReadingHistoryFromDatabase(offset, limit, new KioskKitReadingHistoryEntryListener() {
                    @Override
                    public void onUserDataRetrieved(int offset, int limit, int flags, @Nullable List<ReadingHistoryEntry> readingHistoryEntryList) {
                        int mask = (flags & 0x20000) == 0x20000
                                ? flagsToNotify | 0x20000
                                : flagsToNotify;
                        cacheAndNotify(readingHistoryEntryList, mask, ConnectionError.NO_ERROR);
                    }
                });
            }

            @Override
            public void runWS(final int flagsToNotify) {
                _kkController.requestAllRemoteUserData(RemoteUserDataInfo.Types.READING_HISTORY, offset, limit,
                        new KioskKitRemoteUserDataRetrievedListener() {
                            @Override
                            public void onUserDataRetrieved(@NonNull RemoteUserDataInfo.Types type, int offset, int limit, int flags, @NonNull ConnectionError error, @Nullable Collection<RemoteUserData> remoteUserDatas) {
                                int mask = (flags & 0x20000) == 0x20000
                                        ? flagsToNotify | 0x20000
                                        : flagsToNotify;

                                // Only a NoError reply is converted; any other error type reports
                                // a null list with that error.
                                if (error.getType().equals(ConnectionError.ConnectionErrorType.NoError)) {
                                    List<ReadingHistoryEntry> convertedResult = null;

                                    // A null collection is reported as a null list with NO_ERROR,
                                    // not as an empty list.
                                    if (remoteUserDatas == null) {
                                        cacheAndNotify(convertedResult, mask, ConnectionError.NO_ERROR);
                                    } else {
                                        // Each RemoteUserData becomes one ReadingHistoryEntry, in
                                        // the collection's iteration order, into a list sized to
                                        // the collection up front.
                                        convertedResult = new ArrayList<>(remoteUserDatas.size());
                                        for (RemoteUserData remoteUserData : remoteUserDatas) {
                                            convertedResult.add(new ReadingHistoryEntry(remoteUserData));
                                        }
                                        cacheAndNotify(convertedResult, mask, ConnectionError.NO_ERROR);
                                    }
                                } else {
                                    cacheAndNotify(null, mask, error);
                                }
                            }
                        });
            }

            @Override
            public void notifyCB(Callback<List<ReadingHistoryEntry>> cb, List<ReadingHistoryEntry> results,
                                 int outputFlags, @NonNull ConnectionError error) {
                cb.callback(results, outputFlags, error);
            }
        };

        _retrieveReadingHistoryScheduler.schedule(taskId, inputFlags, retrieveReadingHistory, callback);
    }

    @Override
    public void deleteReadingHistoryEntries(@NonNull List<String> ids) {
        // The ids are deleted as keys of the READING_HISTORY type through the controller before
        // the cache is cleared.
        _kkController.deleteRemoteUserDataByKeys(RemoteUserDataInfo.Types.READING_HISTORY, ids);

        /* The cached reading history may still hold the deleted entries */
        _retrieveReadingHistoryScheduler.clearCache();
    }

    @Override
    public void invalidateRequestCache() {
        // Calls clearRequestsCache on all seven schedulers. invalidateQueriesCache below does the
        // same with clearQueriesCache, and neither method calls the other kind.
        _retrieveIssueScheduler.clearRequestsCache();
        _retrieveIssuesScheduler.clearRequestsCache();
        _retrieveIssuesForTitleScheduler.clearRequestsCache();
        _retrieveIssuesWithIDAndLimitScheduler.clearRequestsCache();
        _retrieveIssuesWithSearchTermScheduler.clearRequestsCache();
        _retrieveLatestIssuesForTitleIDsScheduler.clearRequestsCache();
        _retrieveReadingHistoryScheduler.clearRequestsCache();
    }

    @Override
    public void invalidateQueriesCache() {
        _retrieveIssueScheduler.clearQueriesCache();
        _retrieveIssuesScheduler.clearQueriesCache();
        _retrieveIssuesForTitleScheduler.clearQueriesCache();
        _retrieveIssuesWithIDAndLimitScheduler.clearQueriesCache();
        _retrieveIssuesWithSearchTermScheduler.clearQueriesCache();
        _retrieveLatestIssuesForTitleIDsScheduler.clearQueriesCache();
        _retrieveReadingHistoryScheduler.clearQueriesCache();
    }

    @Override
    public void invalidateReadingHistoryCache() {
        // Clears only the reading-history scheduler, with the same clearCache call that
        // deleteReadingHistoryEntries makes.
        _retrieveReadingHistoryScheduler.clearCache();
    }

    //------------------
    // Utils
    //------------------

    private String getTaskId(Object... objItems) {
        // Joins the items with a single space through StringUtils.join. The first item passed is
        // always the calling method's name, which keeps ids from different methods on a shared
        // scheduler apart.
        return StringUtils.join(objItems, " ");
    }
}
