/*
 * Answers title and issue queries by wrapping each request in a Scheduler Job that can read from
 * the local database or ask the web service, both through the shared KioskKitController. Each
 * retrieve method builds a task ID from a fixed label and its arguments. It then defines an
 * anonymous Job whose runDB queries the database, whose runWS issues the service request, and
 * whose notifyCB hands result, flags and error to the caller's callback. It passes that Job, the
 * ID, the flags and the callback to schedule. Both paths end in cacheAndNotify with the flags they
 * were given, and several service paths add bit 0x20000 when more items remain. Favorite checks
 * and the user ID bypass the schedulers, while the invalidate methods clear all nine schedulers'
 * caches.
 */
package com.ralvavan.dp.kioskkit.service.title;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.request.manager.SearchRequestManager;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoriesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssueAndSourceListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitleListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitlesSearchListener;
import com.ralvavan.dp.kioskkit.listener.title.CallbackTitlesPaginated;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.Scheduler;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import com.ralvavan.dp.kioskkit.service.title.listener.TitleServiceListener;
import com.ralvavan.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class TitleServiceImpl implements TitleServiceInterface {
    private static final String TAG = "TitleServiceImpl";

    /**
     * One Scheduler per kind of request, typed by the callback it notifies and the result it
     * carries; each retrieve method schedules only on its own field, and the three invalidate
     * methods reach all nine.
     */
    Scheduler<Callback<Title>, Title> _retrieveTitleByBundleIdscheduler = new Scheduler<>();
    Scheduler<Callback<List<Title>>, List<Title>> _retrieveTitlesByBundleIDsScheduler = new Scheduler<>();
    Scheduler<Callback<List<Title>>, List<Title>> _retrieveTitlesForBundleIDScheduler = new Scheduler<>();
    Scheduler<Callback<List<Title>>, List<Title>> _retrieveTitlesByIDScheduler = new Scheduler<>();
    Scheduler<Callback<List<Issue>>, List<Issue>> _retrieveIssuesAndSourcesForTitleIDScheduler = new Scheduler<>();
    Scheduler<Callback<List<Issue>>, List<Issue>> _retrieveLatestIssuesForTitleIDScheduler = new Scheduler<>();
    Scheduler<Callback<List<Title>>, List<Title>> _retrieveTitlesInCategoryScheduler = new Scheduler<>();
    Scheduler<Callback<List<Title>>, List<Title>> _retrieveTitlesBySearchTermScheduler = new Scheduler<>();
    Scheduler<Callback<List<Title>>, List<Title>> _retrieveTitlesScheduler = new Scheduler<>();

    private Context _context;
    private KioskKitController _kkController;
    private SearchRequestManager _searchRequestManager;

    /**
     * Takes the shared controller from KioskKitController.getInstance for the given context, so
     * every query and favorite call below goes through that one object; it also builds a
     * SearchRequestManager over the ConnectionManager for the same context.
     */
    public TitleServiceImpl(Context context) {
        _context = context;
        _kkController = KioskKitController.getInstance(_context);
        _searchRequestManager = new SearchRequestManager(ConnectionManager.getInstance(_context));
    }

    /**
     * Delegates with withPurchase true, which selects the purchase-including database query, the
     * matching service request and a task ID distinct from retrieveTitles for the same limit and
     * offset.
     */
    @Override
    public void retrieveTitlesWithPurchases(int flags, int limit, int offset, @NonNull Callback<List<Title>> callback) {
        retrieveTitlesInternal(flags, true, limit, offset, callback);
    }

    /**
     * Delegates with withPurchase false; since withPurchase is part of the ID, this and
     * retrieveTitlesWithPurchases never produce the same ID for one limit and offset.
     */
    @Override
    public void retrieveTitles(int flags, int limit, int offset, @NonNull Callback<List<Title>> callback) {
        retrieveTitlesInternal(flags, false, limit, offset, callback);
    }

    /**
     * Flags serve twice: they configure the Job and go to schedule, and their 0x400 bit is read
     * once here from the caller's value, not from the flags runWS later receives.
     */
    private void retrieveTitlesInternal(int flags, boolean withPurchase, int limit, int offset, @NonNull Callback<List<Title>> callback) {
        // The ID is built from a fixed name plus withPurchase, limit and offset. Changing the name
        // or the order of the parameters changes every ID this method produces.
        final String taskID = getTaskId("retrieveTitlesLimited", withPurchase, limit, offset);

        // 0x400 asks the web service request to clear local differences
        final boolean clear = (flags & 0x400) > 0;

        // Job is an inner class of Scheduler, so it is created through the scheduler instance;
        // requireNonNull throws NullPointerException before construction if the package-visible
        // field was set to null.
        Scheduler<Callback<List<Title>>, List<Title>>.Job retrieveTitles = Objects.requireNonNull(_retrieveTitlesScheduler).
                new Job(taskID, flags) {
            @Override
            public void runDB(int flagsDB) {
                // Chooses the controller query by withPurchase and boxes the int limit and offset
                // to Long for it; the same three values also reach the service request in runWS.
                List<Title> results = withPurchase
                        ? _kkController.getTitlesWithPurchases(Long.valueOf(limit), Long.valueOf(offset))
                        : _kkController.getTitles(Long.valueOf(limit), Long.valueOf(offset));
                // The database path always passes NO_ERROR, whatever list the controller returned,
                // including an empty one.
                cacheAndNotify(results, flagsDB, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flagsWS) {
                // The controller answers through a TitleServiceListener; only its list callback
                // forwards a result to this Job, together with the flags runWS was given.
                _kkController.requestAllTitlesFromService(withPurchase, limit, offset, clear, new TitleServiceListener() {
                    // A single-title answer is not forwarded for this list request, so it never
                    // reaches the caller.
                    @Override
                    public void onRequestTitleGot(@Nullable Title title, @Nullable ConnectionError connectionError) {

                    }

                    @Override
                    public void onRequestTitlesGot(@NonNull List<Title> titles, @Nullable ConnectionError connectionError) {
                        // A null error from the service is replaced by NO_ERROR, because notifyCB
                        // and the caller's callback take the error as non-null.
                        connectionError = connectionError == null ? ConnectionError.NO_ERROR : connectionError;
                        cacheAndNotify(titles, flagsWS, connectionError);
                    }
                });
            }

            // Forwards objects, flags and error unchanged; this Job adds no mapping of its own.
            @Override
            public void notifyCB(Callback<List<Title>> callback, List<Title> objects, int flags, @NonNull ConnectionError error) {
                callback.callback(objects, flags, error);
            }
        };

        _retrieveTitlesScheduler.schedule(taskID, flags, retrieveTitles, callback);
    }

    /**
     * The search term goes into the task ID as given, so terms that differ only in case or
     * spacing, such as "News" and "news", get different IDs.
     */
    @Override
    public void retrieveTitlesBySearchTerm(@NonNull final String searchTerm, int flags, @NonNull Callback<List<Title>> callback) {
        final String taskID = getTaskId("retrieveTitlesBySearchTerm", searchTerm);
        Scheduler<Callback<List<Title>>, List<Title>>.Job retrieveTitlesBySearchTerm = Objects.requireNonNull(_retrieveTitlesBySearchTermScheduler).
                new Job(taskID, flags) {
            @Override
            public void runDB(int flagsDB) {
                // The local search uses the same unmodified term that runWS sends to the service,
                // so both paths answer the same query.
                List<Title> results = _kkController.performLocalTitleSearchWithTerm(searchTerm);
                cacheAndNotify(results, flagsDB, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flagsWS) {
                // The service's list and its error are forwarded as received, with the flags this
                // path was given.
                _kkController.requestTitlesWithSearchTerm(searchTerm, null, new KioskKitTitlesSearchListener() {
                    @Override
                    public void onTitlesWithSearchTermRetrieved(List<Title> titleList, String s, ConnectionError connectionError) {
                        cacheAndNotify(titleList, flagsWS, connectionError);
                    }
                });
            }

            @Override
            public void notifyCB(Callback<List<Title>> callback, List<Title> objects, int flags, @NonNull ConnectionError error) {
                callback.callback(objects, flags, error);
            }
        };
        _retrieveTitlesBySearchTermScheduler.schedule(taskID, flags, retrieveTitlesBySearchTerm, callback);
    }

    /**
     * The unpaged overload's ID carries only the category, while the paged overload adds limit and
     * offset, so the two never share an ID although both use _retrieveTitlesInCategoryScheduler.
     */
    @Override
    public void retrieveTitlesInCategory(@NonNull final String categoryId, int flags, @NonNull Callback<List<Title>> callback) {
        final String taskID = getTaskId("retrieveTitlesInCategory", categoryId);
        Scheduler<Callback<List<Title>>, List<Title>>.Job retrieveTitlesInCategory = Objects.requireNonNull(_retrieveTitlesInCategoryScheduler).
                new Job(taskID, flags) {
            @Override
            public void runDB(int flagsDB) {
                // Passes -1 and 0 where the paged overload passes its caller's limit and offset,
                // so this query's size is not set by the caller.
                List<Title> results = _kkController.getTitlesForCategoryFromDatabase(categoryId, -1, 0);
                cacheAndNotify(results, flagsDB, ConnectionError.NO_ERROR);
            }

            // The service call uses -1 for both position arguments and asks only for TITLE items;
            // its answers arrive through the category listener below.
            @Override
            public void runWS(final int flagsWS) {
                // The web service call takes offset before limit. The database call above takes
                // the limit first.
                _kkController.requestItemsForCategory(categoryId, null, -1, -1, false,
                        ConnectionGlobals.CategoryItemsType.TITLE, new KioskKitCategoriesListener() {
                            // 0x20000 marks that more items remain to load
                            @Override
                            public void onRequestTitlesAndCategoriesGot(String s, List<Title> titleList, List<Category> categoryList, int flags, ConnectionError error) {
                                // Only the more-items bit is copied from the service flags; all
                                // other bits come from flagsWS. Example: flagsWS 0x1 with service
                                // flags 0x20004 gives 0x20001, and with service flags 0x4 gives
                                // 0x1.
                                int currentFlags = (flags & 0x20000) == 0x20000 ?
                                        flagsWS | 0x20000 : flagsWS;
                                // The service's title list and error pass through unchanged.
                                cacheAndNotify(titleList, currentFlags, error);
                            }

                            @Override
                            public void onError(int flags, ConnectionError error) {
                                // An error carries a null list; the more-items bit is still copied
                                // the same way as for a successful answer.
                                int currentFlags = (flags & 0x20000) == 0x20000 ?
                                        flagsWS | 0x20000 : flagsWS;
                                cacheAndNotify(null, currentFlags, error);
                            }

                            @Override
                            public void onNoItems(int flags, ConnectionError error) {
                                int currentFlags = (flags & 0x20000) == 0x20000 ?
                                        flagsWS | 0x20000 : flagsWS;
                                // A successful empty answer is reported as NO_ERROR and a failing
                                // one keeps its error; both report a null list rather than an
                                // empty one.
                                if (ConnectionError.isSuccess(error)) {
                                    cacheAndNotify(null, currentFlags, ConnectionError.NO_ERROR);
                                } else {
                                    cacheAndNotify(null, currentFlags, error);
                                }
                            }
                            //------- Callbacks not dedicated

                            @Override
                            public void onRequestTitlesAndCategoriesPersisted(String s, List<Title> list, List<Category> list1, int i, ConnectionError connectionError) {

                            }

                            // The category, subcategory and issue callbacks each report a null
                            // list with a BadParameter error and plain flagsWS, without copying
                            // the more-items bit.
                            @Override
                            public void onRequestCategoriesGot(List<Category> list, int i, ConnectionError connectionError) {
                                // In case we mix getTitle and getCategories behaviour
                                cacheAndNotify(null, flagsWS, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter,
                                        "requestTitlesForCategory : Expected Title category but got categories"));
                            }

                            @Override
                            public void onRequestCategoriesPersisted(List<Category> list, int i, ConnectionError connectionError) {
                                // In case we mix getTitle and getCategories behaviour
                                cacheAndNotify(null, flagsWS, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter,
                                        "requestTitlesForCategory : Expected Title category but got categories"));
                            }

                            @Override
                            public void onRequestSubcategoriesGot(String s, List<Category> list, int i, ConnectionError connectionError) {
                                // In case we mix getTitle and getSubCategories behaviour
                                cacheAndNotify(null, flagsWS, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter,
                                        "requestTitlesForCategory : Expected Title category but got subcategories"));
                            }

                            @Override
                            public void onRequestSubcategoriesPersisted(String s, List<Category> list, int i, ConnectionError connectionError) {
                                // In case we mix getTitle and getSubCategories behaviour
                                cacheAndNotify(null, flagsWS, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter,
                                        "requestTitlesForCategory : Expected Title category but got subcategories"));
                            }

                            @Override
                            public void onRequestIssuesAndCategoriesGot(String s, List<Issue> list, List<Category> list1, int i, ConnectionError connectionError) {
                                // In case we mix getTitle and get Issue behaviour
                                cacheAndNotify(null, flagsWS, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter,
                                        "requestTitlesForCategory : Expected Title category but got issues and categories"));
                            }

                            @Override
                            public void onRequestIssuesAndCategoriesPersisted(String s, List<Issue> list, List<Category> list1, int i, ConnectionError connectionError) {
                                // In case we mix getTitle and get Issue behaviour
                                cacheAndNotify(null, flagsWS, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter,
                                        "requestTitlesForCategory : Expected Title category but got issues and categories"));
                            }

                            // Metadata callbacks report nothing, so they never finish this Job.
                            @Override
                            public void onMetadataValuesGot(HashMap<String, Object> hashMap, ConnectionError connectionError) {
                            }

                            @Override
                            public void onIssuesMetadataGot(HashMap<String, Object> hashMap, ConnectionError connectionError) {
                            }
                        });
            }

            @Override
            public void notifyCB(Callback<List<Title>> callback, List<Title> objects, int flags, @NonNull ConnectionError error) {
                callback.callback(objects, flags, error);
            }
        };

        // Shares the scheduler with the paged overload; only the task ID tells the two requests
        // apart.
        _retrieveTitlesInCategoryScheduler.schedule(taskID, flags, retrieveTitlesInCategory, callback);
    }

    /**
     * Limit and offset go into the ID and into both queries. Example: categoryId "c", limit 10 and
     * offset 20 give an ID joined from "retrieveTitlesInCategory", "c", 10 and 20.
     */
    @Override
    public void retrieveTitlesInCategory(@NonNull final String categoryId, int flags, int limit, int offset, @NonNull Callback<List<Title>> callback) {
        final String taskID = getTaskId("retrieveTitlesInCategory", categoryId, limit, offset);
        Scheduler<Callback<List<Title>>, List<Title>>.Job retrieveTitlesInCategory = Objects.requireNonNull(_retrieveTitlesInCategoryScheduler).
                new Job(taskID, flags) {
            @Override
            public void runDB(int flagsDB) {
                // The database query takes limit before offset, in this method's own parameter
                // order.
                List<Title> results = _kkController.getTitlesForCategoryFromDatabase(categoryId, limit, offset);
                cacheAndNotify(results, flagsDB, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flagsWS) {
                // Here the service call receives offset before limit, the reverse of the database
                // call above; swapping them would ask for the wrong page.
                _kkController.requestItemsForCategory(categoryId, null, offset, limit, false,
                        ConnectionGlobals.CategoryItemsType.TITLE, new KioskKitCategoriesListener() {
                            // 0x20000 marks that more items remain to load
                            @Override
                            public void onRequestTitlesAndCategoriesGot(String s, List<Title> titleList, List<Category> categoryList, int flags, ConnectionError error) {
                                // Same rule as the unpaged overload: only bit 0x20000 is taken
                                // from the service flags, every other bit from flagsWS.
                                int currentFlags = (flags & 0x20000) == 0x20000 ?
                                        flagsWS | 0x20000 : flagsWS;
                                cacheAndNotify(titleList, currentFlags, error);
                            }

                            @Override
                            public void onError(int flags, ConnectionError error) {
                                int currentFlags = (flags & 0x20000) == 0x20000 ?
                                        flagsWS | 0x20000 : flagsWS;
                                cacheAndNotify(null, currentFlags, error);
                            }

                            @Override
                            public void onNoItems(int flags, ConnectionError error) {
                                int currentFlags = (flags & 0x20000) == 0x20000 ?
                                        flagsWS | 0x20000 : flagsWS;
                                // An empty successful answer becomes NO_ERROR with a null list; a
                                // failing one keeps its error.
                                if (ConnectionError.isSuccess(error)) {
                                    cacheAndNotify(null, currentFlags, ConnectionError.NO_ERROR);
                                } else {
                                    cacheAndNotify(null, currentFlags, error);
                                }
                            }
                            //------- Callbacks not dedicated

                            @Override
                            public void onRequestTitlesAndCategoriesPersisted(String s, List<Title> list, List<Category> list1, int i, ConnectionError connectionError) {

                            }

                            // Non-title answers end in a BadParameter error with a null list,
                            // exactly as in the unpaged overload.
                            @Override
                            public void onRequestCategoriesGot(List<Category> list, int i, ConnectionError connectionError) {
                                // In case we mix getTitle and getCategories behaviour
                                cacheAndNotify(null, flagsWS, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter,
                                        "requestTitlesForCategory : Expected Title category but got categories"));
                            }

                            @Override
                            public void onRequestCategoriesPersisted(List<Category> list, int i, ConnectionError connectionError) {
                                // In case we mix getTitle and getCategories behaviour
                                cacheAndNotify(null, flagsWS, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter,
                                        "requestTitlesForCategory : Expected Title category but got categories"));
                            }

                            @Override
                            public void onRequestSubcategoriesGot(String s, List<Category> list, int i, ConnectionError connectionError) {
                                // In case we mix getTitle and getSubCategories behaviour
                                cacheAndNotify(null, flagsWS, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter,
                                        "requestTitlesForCategory : Expected Title category but got subcategories"));
                            }

                            @Override
                            public void onRequestSubcategoriesPersisted(String s, List<Category> list, int i, ConnectionError connectionError) {
                                // In case we mix getTitle and getSubCategories behaviour
                                cacheAndNotify(null, flagsWS, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter,
                                        "requestTitlesForCategory : Expected Title category but got subcategories"));
                            }

                            @Override
                            public void onRequestIssuesAndCategoriesGot(String s, List<Issue> list, List<Category> list1, int i, ConnectionError connectionError) {
                                // In case we mix getTitle and get Issue behaviour
                                cacheAndNotify(null, flagsWS, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter,
                                        "requestTitlesForCategory : Expected Title category but got issues and categories"));
                            }

                            @Override
                            public void onRequestIssuesAndCategoriesPersisted(String s, List<Issue> list, List<Category> list1, int i, ConnectionError connectionError) {
                                // In case we mix getTitle and get Issue behaviour
                                cacheAndNotify(null, flagsWS, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter,
                                        "requestTitlesForCategory : Expected Title category but got issues and categories"));
                            }

                            // Metadata answers are ignored here as well.
                            @Override
                            public void onMetadataValuesGot(HashMap<String, Object> hashMap, ConnectionError connectionError) {
                            }

                            @Override
                            public void onIssuesMetadataGot(HashMap<String, Object> hashMap, ConnectionError connectionError) {
                            }
                        });
            }

            @Override
            public void notifyCB(Callback<List<Title>> callback, List<Title> objects, int flags, @NonNull ConnectionError error) {
                callback.callback(objects, flags, error);
            }
        };

        // The IDs of the two overloads differ by their limit and offset parts, even though both go
        // to this scheduler.
        _retrieveTitlesInCategoryScheduler.schedule(taskID, flags, retrieveTitlesInCategory, callback);
    }


    /**
     * The date is part of the ID, so one title asked with two different dates, or with a date and
     * with null, gets two IDs; the same date reaches both the database and the service query.
     */
    @Override
    public void retrieveLatestIssuesForTitleID(@NonNull final String titleId, @Nullable final Date date, int flags, @NonNull Callback<List<Issue>> callback) {
        final String taskID = getTaskId("retrieveLatestIssuesForTitleID", titleId, date);

        Scheduler<Callback<List<Issue>>, List<Issue>>.Job retrieveLatestIssuesForTitleID = Objects.requireNonNull(_retrieveLatestIssuesForTitleIDScheduler).
                new Job(taskID, flags) {
            @Override
            public void runDB(int flagsDB) {
                // The database answer is reported with NO_ERROR, whatever the controller returned
                // for this title and date.
                List<Issue> results = _kkController.getLatestIssueForTitleWithIdFromDatabase(titleId, date);
                cacheAndNotify(results, flagsDB, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flagsWS) {
                _kkController.requestLatestIssueForTitleWithId(titleId, date, new KioskKitIssuesListener() {
                    @Override
                    public void onIssuesUpdated(Title title, List<Issue> issueList, ConnectionError connectionError) {
                        // The issue list and error arrive as the service reported them; the Title
                        // argument is not used.
                        cacheAndNotify(issueList, flagsWS, connectionError);
                    }
                }, false);
            }

            @Override
            public void notifyCB(Callback<List<Issue>> callback, List<Issue> objects, int flags, @NonNull ConnectionError error) {
                callback.callback(objects, flags, error);
            }
        };

        _retrieveLatestIssuesForTitleIDScheduler.schedule(taskID, flags, retrieveLatestIssuesForTitleID, callback);
    }

    /**
     * The task ID label here reads "retrieveIssuesAndSourcesForTitleID"; it must stay unique among
     * the labels in this class.
     */
    @Override
    public void retrieveIssueAndSourcesForTitleID(@NonNull final String titleId, int flags, @NonNull Callback<List<Issue>> callback) {
        final String taskID = getTaskId("retrieveIssuesAndSourcesForTitleID", titleId);

        Scheduler<Callback<List<Issue>>, List<Issue>>.Job retrieveIssuesAndSourcesForTitleID = Objects.requireNonNull(_retrieveIssuesAndSourcesForTitleIDScheduler).
                new Job(taskID, flags) {
            @Override
            public void runDB(int flagsDB) {
                // Passes 1 as the limit, and the web path always yields exactly one element, so
                // both paths hand the callback a list sized for a single issue.
                List<Issue> results = _kkController.getIssueForTitleWithIdAndlimit(titleId, 1);
                cacheAndNotify(results, flagsDB, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flagsWS) {
                _kkController.requestIssueAndSourceForTitle(titleId, new KioskKitIssueAndSourceListener() {
                    @Override
                    public void onIssueAndSourceRetrieved(Issue issue, SourceInfo sourceInfo, ConnectionError connectionError) {
                        List<Issue> items = new ArrayList<>();
                        items.add(issue);
                        cacheAndNotify(items, flagsWS, connectionError);
                    }
                });
            }

            @Override
            public void notifyCB(Callback<List<Issue>> callback, List<Issue> objects, int flags, @NonNull ConnectionError error) {
                callback.callback(objects, flags, error);
            }
        };

        _retrieveIssuesAndSourcesForTitleIDScheduler.schedule(taskID, flags, retrieveIssuesAndSourcesForTitleID, callback);
    }

    /**
     * This Job is typed on a single Title rather than a list, so notifyCB passes one object.
     */
    @Override
    public void retrieveTitleByBundleID(@NonNull final String bundleId, int flags, @NonNull Callback<Title> callback) {
        final String taskID = getTaskId("retrieveTitleByBundleID", bundleId);

        Scheduler<Callback<Title>, Title>.Job retrieveTitleByID = Objects.requireNonNull(_retrieveTitleByBundleIdscheduler).
                new Job(taskID, flags) {
            @Override
            public void runDB(int flagsDB) {
                // The database result goes straight to cacheAndNotify with NO_ERROR, whatever the
                // lookup returns, including null.
                cacheAndNotify(_kkController.getTitleWithId(bundleId), flagsDB, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flagsWS) {
                _kkController.requestTitleByBundleId(bundleId, new KioskKitTitleListener() {
                    @Override
                    public void onTitleUpdated(Title title, ConnectionError connectionError) {
                        cacheAndNotify(title, flagsWS, connectionError);
                    }

                    @Override
                    public void onTitlesUpdated(List<Title> title, ConnectionError connectionError) {

                    }
                });
            }

            @Override
            public void notifyCB(Callback<Title> callback, Title object, int flags, @NonNull ConnectionError error) {
                callback.callback(object, flags, error);
            }
        };

        _retrieveTitleByBundleIdscheduler.schedule(taskID, flags, retrieveTitleByID, callback);
    }

    /**
     * Besides the label, the bundle ID list, the purchase switch, limit and offset all go into the
     * task ID, so changing any of them yields a different ID.
     */
    @Override
    public void retrieveTitlesByBundleIDs(@NonNull final List<String> bundleIds, final boolean includePurchases, final int limit, final int offset, int flags, @NonNull Callback<List<Title>> callback) {
        final String taskID = getTaskId("retrieveTitlesByBundleIDs", bundleIds, includePurchases, limit, offset);
        // 0x400 asks the web service request to clear local differences
        final boolean clear = (flags & 0x400) > 0;

        Scheduler<Callback<List<Title>>, List<Title>>.Job retrieveTitlesByBundleIDs = Objects.requireNonNull(_retrieveTitlesByBundleIDsScheduler).
                new Job(taskID, flags) {
            @Override
            public void runDB(int flagsDB) {
                // The database query receives the same bundle IDs, purchase switch, limit and
                // offset as the service request in runWS.
                List<Title> results = _kkController.getTitlesByBundleIDsFromDatabase(bundleIds, includePurchases, limit, offset);
                cacheAndNotify(results, flagsDB, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flagsWS) {
                // clear was taken from the caller's flags when the Job was built, not from
                // flagsWS.
                _kkController.requestTitlesByBundleIDs(bundleIds, includePurchases, limit, offset, clear, new CallbackTitlesPaginated() {
                    @Override
                    public void callback(List<Title> titles, boolean moreToLoad, ConnectionError error) {
                        // moreToLoad is mapped onto the same 0x20000 bit the category listeners
                        // copy; example: flagsWS 0x1 with moreToLoad true gives 0x20001, with
                        // false stays 0x1.
                        int currentFlags = moreToLoad ? flagsWS | 0x20000 : flagsWS;
                        cacheAndNotify(titles, currentFlags, error);
                    }
                });
            }

            @Override
            public void notifyCB(Callback<List<Title>> callback, List<Title> objects, int flags, @NonNull ConnectionError error) {
                callback.callback(objects, flags, error);
            }
        };

        _retrieveTitlesByBundleIDsScheduler.schedule(taskID, flags, retrieveTitlesByBundleIDs, callback);
    }

    /**
     * Reads the favorite state directly from the database through the controller, without any
     * scheduler or cache.
     */
    @Override
    public boolean isFavorite(@NonNull String titleID) {
        return _kkController.checkFavoriteTitleFromDatabase(titleID);
    }

    /**
     * true activates and false deactivates the favorite; neither branch clears any scheduler cache
     * here.
     */
    @Override
    public void setFavorite(@NonNull String titleID, boolean favorite) {
        if (favorite) {
            _kkController.activateFavoriteTitleByID(titleID);
        } else {
            _kkController.deactivateFavoriteTitleByID(titleID);
        }
    }

    /**
     * Calls clearRequestsCache on all nine schedulers; the query caches are left as they are.
     */
    @Override
    public void invalidateRequestCache() {
        _retrieveTitleByBundleIdscheduler.clearRequestsCache();
        _retrieveTitlesByBundleIDsScheduler.clearRequestsCache();
        _retrieveTitlesForBundleIDScheduler.clearRequestsCache();
        _retrieveTitlesByIDScheduler.clearRequestsCache();
        _retrieveIssuesAndSourcesForTitleIDScheduler.clearRequestsCache();
        _retrieveLatestIssuesForTitleIDScheduler.clearRequestsCache();
        _retrieveTitlesInCategoryScheduler.clearRequestsCache();
        _retrieveTitlesBySearchTermScheduler.clearRequestsCache();
        _retrieveTitlesScheduler.clearRequestsCache();
    }

    /**
     * Calls clearQueriesCache on the same nine schedulers; the request caches are left as they
     * are.
     */
    @Override
    public void invalidateQueriesCache() {
        _retrieveTitleByBundleIdscheduler.clearQueriesCache();
        _retrieveTitlesByBundleIDsScheduler.clearQueriesCache();
        _retrieveTitlesForBundleIDScheduler.clearQueriesCache();
        _retrieveTitlesByIDScheduler.clearQueriesCache();
        _retrieveIssuesAndSourcesForTitleIDScheduler.clearQueriesCache();
        _retrieveLatestIssuesForTitleIDScheduler.clearQueriesCache();
        _retrieveTitlesInCategoryScheduler.clearQueriesCache();
        _retrieveTitlesBySearchTermScheduler.clearQueriesCache();
        _retrieveTitlesScheduler.clearQueriesCache();
    }

    /**
     * Clears the query caches first, then the request caches, on all nine schedulers.
     */
    @Override
    public void invalidateCaches() {
        invalidateQueriesCache();
        invalidateRequestCache();
    }

    /**
     * Joins every argument with a single space through StringUtils.join. Each caller passes its
     * own fixed label first; the two category overloads share a label and differ by their extra
     * limit and offset.
     */
    private String getTaskId(Object... params) {
        return StringUtils.join(params, " ");
    }

    /**
     * Walks from the controller to its user data, then to that account, on each call and returns
     * that account's getCryptedMail value; no scheduler is involved.
     */
    public String getCryptedUserId() {
        return _kkController.getUserData().getAccount().getCryptedMail();
    }
}
