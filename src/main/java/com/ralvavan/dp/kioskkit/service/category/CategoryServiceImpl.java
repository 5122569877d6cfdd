/*
 * Serves category lookups: a single category, a list by ids, a page of root categories, the
 * subcategories of a category, a search term and the navigation menu. Each lookup builds a
 * Scheduler Job. Its runDB reads through KioskKitController's database methods, and its runWS asks
 * the controller for a web request and handles the listener answer. Both paths hand a result,
 * flags and a ConnectionError to cacheAndNotify, and every notifyCB passes them to the caller's
 * Callback. The navigation-menu lookup keeps state across calls in SharedPreferences: runWS stores
 * the returned ids and runDB reads them back.
 */
package com.ralvavan.dp.kioskkit.service.category;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoriesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoriesSearchListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoryListener;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.comparator.CategoryComparator;
import com.ralvavan.dp.kioskkit.model.comparator.ComparatorCriteria;
import com.ralvavan.dp.kioskkit.model.comparator.ComparatorUtil;
import com.ralvavan.dp.kioskkit.service.Scheduler;
import com.ralvavan.dp.kioskkit.service.category.interfaces.CategoryServiceInterface;
import com.ralvavan.utils.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Holds one Scheduler per kind of lookup, so task ids from different lookups are kept in separate
 * schedulers. The controller and context are fixed at construction and shared by every Job this
 * class builds.
 */
public class CategoryServiceImpl implements CategoryServiceInterface {
    private static final String TAG = "CategoryServiceImpl";

    /**
     * Name of the private SharedPreferences file. runWS writes the navigation-menu id set into it
     * and runDB reads it back.
     */
    protected static final String CAT_SERVICE_SHARED_PREF = "CAT_SERVICE_SHARED_PREF";
    /**
     * Key of that id set inside the preferences file. It is public, so other code can read or
     * clear the same entry.
     */
    public static final String NAV_MENU_CATEGORY_SET_KEY = "NAV_MENU_CATEGORY_SET_KEY";

    /**
     * These scheduler fields are package-private and not final. Each is wrapped in
     * Objects.requireNonNull when its Job is built, so a null field throws NullPointerException
     * before anything is scheduled.
     */
    Scheduler<Callback<Category>, Category> _retrieveCategoryByIdScheduler = new Scheduler<>();
    Scheduler<Callback<List<Category>>, List<Category>> _retrieveCategoriesForNavigationMenuScheduler = new Scheduler<>();
    /**
     * Unlike the other fields its name has no Scheduler suffix, but retrieveCategoriesBySearchTerm
     * uses it in the same way.
     */
    Scheduler<Callback<List<Category>>, List<Category>> _retrieveCategoriesBySearchTerm = new Scheduler<>();
    Scheduler<Callback<List<Category>>, List<Category>> _retrieveSubcategoriesInCategoryScheduler = new Scheduler<>();
    Scheduler<Callback<List<Category>>, List<Category>> _retrieveAllRootCategoriesScheduler = new Scheduler<>();
    Scheduler<Callback<List<Category>>, List<Category>> _retrieveCategoryByIDsScheduler = new Scheduler<>();

    /**
     * Does both the database reads and the web requests for every Job below.
     */
    private KioskKitController _kkController;
    /**
     * Kept so the navigation-menu job can open SharedPreferences. The constructor also uses it to
     * obtain the controller.
     */
    private Context _context;

    /**
     * Gets the controller once from KioskKitController.getInstance with the given context, before
     * any lookup can run.
     */
    public CategoryServiceImpl(Context context){
        _context = context;
        _kkController = KioskKitController.getInstance(_context);
    }

    /**
     * Looks up one category by id through its own scheduler. The task id is the method name plus
     * the id, so calls for the same id share a key.
     */
    @Override
    public void retrieveCategory(final @NonNull String categoryId, final int inputFlags, final @NonNull Callback<Category> callback){
        // For id "42" this yields "retrieveCategory 42". The same string goes to the Job
        // constructor and to schedule below.
        final String taskId = getTaskId("retrieveCategory", categoryId);

        // Qualified new binds the anonymous Job to this particular scheduler instance. taskId and
        // inputFlags are given to the Job here and again to schedule.
        final Scheduler<Callback<Category>, Category>.Job retrieveCategoryById = Objects.requireNonNull(_retrieveCategoryByIdScheduler).new Job(taskId, inputFlags){
            @Override
            public void runDB(final int flagsToNotify) {
                // The database path never reports an error. NO_ERROR is passed on whatever the
                // controller returns for this id.
                Category result = _kkController.getCategoryWithIdFromDatabase(categoryId);
                cacheAndNotify(result, flagsToNotify, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flagsToNotify) {
                // Only onRequestCategoryByIdGot notifies the job and passes the web error through
                // unchanged. The Persisted callback is empty, so persisting the same category does
                // not answer the job a second time.
                _kkController.requestCategoryByID(categoryId, new KioskKitCategoryListener() {
                    @Override
                    public void onRequestCategoryByIdGot(Category category, ConnectionError error) {
                        cacheAndNotify(category, flagsToNotify, error);
                    }

                    @Override
                    public void onRequestCategoryByIdPersisted(Category category, ConnectionError error) {
                    }
                });
            }

            @Override
            public void notifyCB(Callback<Category> callback, Category result, int outputFlags, @NonNull ConnectionError error) {
                callback.callback(result, outputFlags,  error);
            }
        };

        // Hands the Job and the caller's Callback to this lookup's scheduler under the task id.
        // Whether and when runDB or runWS runs is decided by the scheduler.
        _retrieveCategoryByIdScheduler.schedule(taskId, inputFlags, retrieveCategoryById, callback);
    }

    /**
     * Looks up several categories by id. The web path sorts by name and turns any unexpected
     * listener answer into a BadParameter error with a null result.
     */
    @Override
    public void retrieveCategories(final @NonNull List<String> categoryIds, final int inputFlags, final @NonNull Callback<List<Category>> callback){
        final String taskId = getTaskId("retrieveCategories", categoryIds);

        final Scheduler<Callback<List<Category>>, List<Category>>.Job retrieveCategoryByIDs = Objects.requireNonNull(_retrieveCategoryByIDsScheduler).new Job(taskId, inputFlags){
            @Override
            public void runDB(final int flagsToNotify) {
                // The database results are passed on in the order the controller returns them.
                // Only the web path below sorts.
                List<Category> results = _kkController.getCategoriesWithIds(categoryIds);
				cacheAndNotify(results, flagsToNotify, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flagsToNotify) {
                _kkController.requestCategoriesByIDs(categoryIds, new KioskKitCategoriesListener() {
                    @Override
                    public void onRequestCategoriesGot(List<Category> categories, int outputFlags, ConnectionError error) {
                        // Sorts the controller's list in place with the NAME_SORT comparator
                        // before it is cached and passed on. A null list skips sorting and is
                        // passed on as null.
                        if (categories != null) {
                            Collections.sort(categories, ComparatorUtil.getComparator(new ComparatorCriteria(CategoryComparator.NAME_SORT, true)));
                        }
                        // Copies only the 0x20000 bit of the response's outputFlags onto the job's
                        // flags; every other bit of outputFlags is dropped. For flagsToNotify 0x1
                        // and outputFlags 0x20003 the result is 0x20001. With outputFlags 0x3 it
                        // stays 0x1.
                        int newFlags = ((outputFlags & 0x20000) == 0x20000) ? (flagsToNotify | 0x20000) : flagsToNotify;
                        // Passes the web service's own error through with the sorted list.
                        cacheAndNotify(categories, newFlags, error);
                    }

                    // Empty, so a later persistence of the same categories does not notify the job
                    // again.
                    @Override
                    public void onRequestCategoriesPersisted(List<Category> categories, int outputFlags, ConnectionError error) {
                    }

                    // This callback and every one after it answers the job with a null result and
                    // a new BadParameter error, whatever lists or error arrive. None of them
                    // copies the 0x20000 bit.
                    @Override
                    public void onRequestSubcategoriesGot(String categoryId, List<Category> categories, int outputFlags, ConnectionError error) {
                        ConnectionError errorToReturn = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveCategories : Expected categories but got subcategories");
                        cacheAndNotify(null, flagsToNotify, errorToReturn);
                    }

                    @Override
                    public void onRequestSubcategoriesPersisted(String categoryId, List<Category> categories, int outputFlags, ConnectionError error) {
                        ConnectionError errorToReturn = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveCategories : Expected categories but got subcategories");

                        cacheAndNotify(null, flagsToNotify, errorToReturn);
                    }

                    @Override
                    public void onRequestIssuesAndCategoriesGot(String subCategoryId, List<Issue> issues, List<Category> categories, int outputFlags, ConnectionError error) {
                        ConnectionError errorToReturn = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveCategories : Expected categories but got issues and subcategories");

                        cacheAndNotify(null, flagsToNotify, errorToReturn);
                    }

                    @Override
                    public void onRequestTitlesAndCategoriesGot(String subCategoryId, List<Title> titles, List<Category> categories, int outputFlags, ConnectionError error) {
                        ConnectionError errorToReturn = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveCategories : Expected categories but got titles and subcategories");

                        cacheAndNotify(null, flagsToNotify, errorToReturn);
                    }

                    @Override
                    public void onRequestIssuesAndCategoriesPersisted(String subCategoryId, List<Issue> issues, List<Category> categories, int outputFlags, ConnectionError error) {
                        ConnectionError errorToReturn = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveCategories : Expected categories but got issues and subcategories persisted");

                        cacheAndNotify(null, flagsToNotify, errorToReturn);
                    }

                    @Override
                    public void onRequestTitlesAndCategoriesPersisted(String subCategoryId, List<Title> titles, List<Category> categories, int outputFlags, ConnectionError error) {
                        ConnectionError errorToReturn = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveCategories : Expected categories but got titles and subcategories persisted");

                        cacheAndNotify(null, flagsToNotify, errorToReturn);
                    }

                    // The incoming error is replaced by BadParameter here. A caller therefore sees
                    // the same error type for a failed request as for an answer of the wrong kind.
                    @Override
                    public void onError(int outputFlags, ConnectionError error) {
                        ConnectionError errorToReturn = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveCategories : Expected categories but just got an error");

                        cacheAndNotify(null, flagsToNotify, errorToReturn);
                    }

                    // An empty response also ends as BadParameter with a null result. The root and
                    // subcategory lookups report an empty response as success instead.
                    @Override
                    public void onNoItems(int outputFlags, ConnectionError error) {
                        ConnectionError errorToReturn = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveCategories : Expected categories but just got no items error");

                        cacheAndNotify(null, flagsToNotify, errorToReturn);
                    }

                    @Override
                    public void onMetadataValuesGot(HashMap<String, Object> metadatasValues, ConnectionError error) {
                        ConnectionError errorToReturn = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveCategories : Expected categories but got metadata values");

                        cacheAndNotify(null, flagsToNotify, errorToReturn);
                    }

                    @Override
                    public void onIssuesMetadataGot(HashMap<String, Object> issuesInfo, ConnectionError error) {
                        ConnectionError errorToReturn = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveCategories : Expected categories but got issues metadata");

                        cacheAndNotify(null, flagsToNotify, errorToReturn);
                    }
                });
            }

            @Override
            public void notifyCB(Callback<List<Category>> callback, List<Category> result, int outputFlags, @NonNull ConnectionError error) {
                callback.callback(result, outputFlags, error);
            }
        };

        _retrieveCategoryByIDsScheduler.schedule(taskId, inputFlags, retrieveCategoryByIDs, callback);
    }

    /**
     * Fetches one page of root categories. limit and offset are both part of the task id, so each
     * page is a separate task.
     */
    @Override
    public void retrieveAllRootCategories(final int inputFlags, final int limit, final int offset, final @NonNull Callback<List<Category>> callback) {
        // For limit 20 and offset 40 the id is "retrieveAllRootCategories 20 40".
        final String taskId = getTaskId("retrieveAllRootCategories", limit, offset);

        final Scheduler<Callback<List<Category>>, List<Category>>.Job retrieveAllRootCategories = Objects.requireNonNull(_retrieveAllRootCategoriesScheduler).new Job(taskId, inputFlags) {

            @Override
            public void runDB(final int flagsToNotify) {
                // The database path sorts as well, so both paths return pages ordered by the same
                // comparator.
                List<Category> results = _kkController.getAllRootCategories(limit, offset);

                // A null list from the controller is not sorted and is passed on as null with
                // NO_ERROR.
                if (results != null) {
                    Collections.sort(results, ComparatorUtil.getComparator(new ComparatorCriteria(CategoryComparator.NAME_SORT, true)));
                }

                cacheAndNotify(results, flagsToNotify, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flagsToNotify) {
                // requestAllCategories takes offset before limit, the reverse of the order in
                // getAllRootCategories above.
                _kkController.requestAllCategories(offset, limit, new KioskKitCategoriesListener() {
                    @Override
                    public void onRequestCategoriesGot(List<Category> categories, int outputFlags, ConnectionError error) {
                        if (categories != null) {
                            Collections.sort(categories, ComparatorUtil.getComparator(new ComparatorCriteria(CategoryComparator.NAME_SORT, true)));
                        }

                        // Same bit copy as elsewhere: for flagsToNotify 0x4 and outputFlags
                        // 0x20000 this gives 0x20004.
                        int newFlags = ((outputFlags & 0x20000) == 0x20000) ? (flagsToNotify | 0x20000) : flagsToNotify;
                        cacheAndNotify(categories, newFlags, error);
                    }

                    @Override
                    public void onRequestCategoriesPersisted(List<Category> categories, int outputFlags, ConnectionError error) {
                    }

                    // A failure keeps the 0x20000 bit of the response and passes the web error on
                    // unchanged, with a null result.
                    @Override
                    public void onError(int outputFlags, ConnectionError error) {
                        int newFlags = ((outputFlags & 0x20000) == 0x20000) ? (flagsToNotify | 0x20000) : flagsToNotify;

                        cacheAndNotify(null, newFlags, error);
                    }

                    @Override
                    public void onNoItems(int outputFlags, ConnectionError error) {
                        int newFlags = ((outputFlags & 0x20000) == 0x20000) ? (flagsToNotify | 0x20000) : flagsToNotify;

                        // A successful empty response becomes NO_ERROR with a null result, so null
                        // together with success means the page had no categories. A failing error
                        // is passed on as it arrived.
                        ConnectionError errorToReturn = (ConnectionError.isSuccess(error)) ? ConnectionError.NO_ERROR : error;
                        cacheAndNotify(null, newFlags, errorToReturn);
                    }

                    // From here on, answers of another kind end the job with a null result and
                    // BadParameter, and the 0x20000 bit is not copied.
                    @Override
                    public void onRequestSubcategoriesGot(String categoryId, List<Category> categories, int outputFlags, ConnectionError error) {
                        ConnectionError errorToReturn = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveAllRootCategories : Expected categories but got subcategories");

                        cacheAndNotify(null, flagsToNotify, errorToReturn);
                    }

                    @Override
                    public void onRequestSubcategoriesPersisted(String categoryId, List<Category> categories, int outputFlags, ConnectionError error) {
                        ConnectionError errorToReturn = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveAllRootCategories : Expected categories but got subcategories");

                        cacheAndNotify(null, flagsToNotify, errorToReturn);
                    }

                    @Override
                    public void onRequestIssuesAndCategoriesGot(String subCategoryId, List<Issue> issues, List<Category> categories, int outputFlags, ConnectionError error) {
                        ConnectionError errorToReturn = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveAllRootCategories : Expected categories but got issues and subcategories");

                        cacheAndNotify(null, flagsToNotify, errorToReturn);
                    }

                    @Override
                    public void onRequestTitlesAndCategoriesGot(String subCategoryId, List<Title> titles, List<Category> categories, int outputFlags, ConnectionError error) {
                        ConnectionError errorToReturn = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveAllRootCategories : Expected categories but got titles and subcategories");

                        cacheAndNotify(null, flagsToNotify, errorToReturn);
                    }

                    @Override
                    public void onRequestIssuesAndCategoriesPersisted(String subCategoryId, List<Issue> issues, List<Category> categories, int outputFlags, ConnectionError error) {
                        ConnectionError errorToReturn = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveAllRootCategories : Expected categories but got issues and subcategories persisted");

                        cacheAndNotify(null, flagsToNotify, errorToReturn);
                    }

                    @Override
                    public void onRequestTitlesAndCategoriesPersisted(String subCategoryId, List<Title> titles, List<Category> categories, int outputFlags, ConnectionError error) {
                        ConnectionError errorToReturn = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveAllRootCategories : Expected categories but got titles and subcategories persisted");

                        cacheAndNotify(null, flagsToNotify, errorToReturn);
                    }

                    @Override
                    public void onMetadataValuesGot(HashMap<String, Object> metadatasValues, ConnectionError error) {
                        ConnectionError errorToReturn = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveAllRootCategories : Expected categories but metadatasValues");

                        cacheAndNotify(null, flagsToNotify, errorToReturn);
                    }

                    @Override
                    public void onIssuesMetadataGot(HashMap<String, Object> mapMetadataIssue, ConnectionError error) {
                        ConnectionError errorToReturn = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveAllRootCategories : Expected categories but issuesInfo");

                        cacheAndNotify(null, flagsToNotify, errorToReturn);
                    }
                });
            }

            @Override
            public void notifyCB(Callback<List<Category>> callback, List<Category> result, int outputFlags, @NonNull ConnectionError error) {
                callback.callback(result, outputFlags, error);
            }
        };

        _retrieveAllRootCategoriesScheduler.schedule(taskId, inputFlags, retrieveAllRootCategories, callback);
    }

    /**
     * Overload without issue fields. It delegates with issueFields set to null, and that null also
     * becomes part of the task id.
     */
    @Override
    public void retrieveSubcategoriesInCategory(final @NonNull String categoryID, final int inputFlags, final int limit, final int offset, final @NonNull Callback<List<Category>> callback){
		retrieveSubcategoriesInCategory(categoryID, inputFlags, limit, offset, null, callback);
    }

	/**
	 * issueFields reaches only the web request; the database path ignores it. It is still part of
	 * the task id, so calls that differ only in issueFields are separate tasks.
	 */
	public void retrieveSubcategoriesInCategory(final @NonNull String categoryID, final int inputFlags,
		final int limit, final int offset, final Map<String, Object> issueFields, final @NonNull Callback<List<Category>> callback){
        final String taskId = getTaskId("retrieveSubcategoriesInCategory", categoryID, limit, offset, issueFields);

        final Scheduler<Callback<List<Category>>, List<Category>>.Job retrieveSubcategoriesInCategory = Objects.requireNonNull(_retrieveSubcategoriesInCategoryScheduler).new Job(taskId, inputFlags) {
            @Override
            public void runDB(final int flagsToNotify) {
                // Database results are passed on unsorted with NO_ERROR, whereas the web path
                // sorts them by name.
                cacheAndNotify(_kkController.getSubcategoriesForCategoryFromDatabase(categoryID, limit, offset), flagsToNotify, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flagsToNotify) {
                // Requests this category's items limited to the SUBCATEGORY type, so
                // onRequestSubcategoriesGot is the success path here rather than
                // onRequestCategoriesGot. As in the root lookup, offset comes before limit.
                _kkController.requestItemsForCategory(categoryID, issueFields, offset, limit, true, ConnectionGlobals.CategoryItemsType.SUBCATEGORY, new KioskKitCategoriesListener() {
                    @Override
                     public void onRequestSubcategoriesGot(String categoryId, List<Category> categories, int outputFlags, ConnectionError error) {
                        if (categories != null) {
                            Collections.sort(categories, ComparatorUtil.getComparator(new ComparatorCriteria(CategoryComparator.NAME_SORT, true)));
                        }
                        // For flagsToNotify 0x2 and outputFlags 0x20001 this gives 0x20002; the
                        // response's other bits are not kept.
                        int newFlags = ((outputFlags & 0x20000) == 0x20000) ? (flagsToNotify | 0x20000) : flagsToNotify;
                        cacheAndNotify(categories, newFlags, error);
                    }

                    // Empty, so only the Got answer notifies the job.
                    @Override
                    public void onRequestSubcategoriesPersisted(String categoryId, List<Category> categories, int outputFlags, ConnectionError error) {
                    }

                    @Override
                    public void onError(int outputFlags, ConnectionError error) {
                        // A failure keeps the 0x20000 bit and passes the web error with a null
                        // result.
                        int newFlags = ((outputFlags & 0x20000) == 0x20000) ? (flagsToNotify | 0x20000) : flagsToNotify;

                        cacheAndNotify(null, newFlags, error);
                    }

                    @Override
                    public void onNoItems(int outputFlags, ConnectionError error) {
                        int newFlags = ((outputFlags & 0x20000) == 0x20000) ? (flagsToNotify | 0x20000) : flagsToNotify;

                        // A successful empty response is reported as NO_ERROR with a null result.
                        // Any other error is passed on unchanged.
                        ConnectionError errorToReturn = (ConnectionError.isSuccess(error)) ? ConnectionError.NO_ERROR : error;
                        cacheAndNotify(null, newFlags, errorToReturn);
                    }

                    // A plain category answer counts as the wrong kind here and ends the job with
                    // BadParameter and a null result.
                    @Override
                    public void onRequestCategoriesGot(List<Category> categories, int outputFlags, ConnectionError error) {
                        ConnectionError errorToReturn = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveSubcategoriesInCategory : Expected categories but got subcategories");

                        cacheAndNotify(null, flagsToNotify, errorToReturn);
                    }

                    // Unlike the other lookups, which leave onRequestCategoriesPersisted empty,
                    // this one also reports persisted plain categories as BadParameter.
                    @Override
                    public void onRequestCategoriesPersisted(List<Category> categories, int outputFlags, ConnectionError error) {
                        ConnectionError errorToReturn = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveSubcategoriesInCategory : Expected categories but got categories");

                        cacheAndNotify(null, flagsToNotify, errorToReturn);
                    }

                    // Mixed answers of issues or titles with categories end the job with
                    // BadParameter. The lists they carry are dropped.
                    @Override
                    public void onRequestIssuesAndCategoriesGot(String subCategoryId, List<Issue> issues, List<Category> categories, int outputFlags, ConnectionError error) {
                        ConnectionError errorToReturn = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveSubcategoriesInCategory : Expected subcategories but got issues and subcategories");

                        cacheAndNotify(null, flagsToNotify, errorToReturn);
                    }

                    @Override
                    public void onRequestTitlesAndCategoriesGot(String subCategoryId, List<Title> titles, List<Category> categories, int outputFlags, ConnectionError error) {
                        ConnectionError errorToReturn = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveSubcategoriesInCategory : Expected subcategories but got titles and subcategories");

                        cacheAndNotify(null, flagsToNotify, errorToReturn);
                    }

                    @Override
                    public void onRequestIssuesAndCategoriesPersisted(String subCategoryId, List<Issue> issues, List<Category> categories, int outputFlags, ConnectionError error) {
                        ConnectionError errorToReturn = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveSubcategoriesInCategory : Expected subcategories but got issues and subcategories persisted");

                        cacheAndNotify(null, flagsToNotify, errorToReturn);
                    }

                    @Override
                    public void onRequestTitlesAndCategoriesPersisted(String subCategoryId, List<Title> titles, List<Category> categories, int outputFlags, ConnectionError error) {
                        ConnectionError errorToReturn = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveSubcategoriesInCategory : Expected subcategories but got titles and subcategories persisted");

                        cacheAndNotify(null, flagsToNotify, errorToReturn);
                    }

                    // Metadata answers are likewise treated as the wrong kind and do not copy the
                    // 0x20000 bit.
                    @Override
                    public void onMetadataValuesGot(HashMap<String, Object> metadatasValues, ConnectionError error) {
                        ConnectionError errorToReturn = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveSubcategoriesInCategory : Expected subcategories but metadatasValues");

                        cacheAndNotify(null, flagsToNotify, errorToReturn);
                    }

                    @Override
                    public void onIssuesMetadataGot(HashMap<String, Object> issuesInfo, ConnectionError error) {
                        ConnectionError errorToReturn = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveSubcategoriesInCategory : Expected subcategories but issuesInfo");

                        cacheAndNotify(null, flagsToNotify, errorToReturn);
                    }
                });
            }

            @Override
            public void notifyCB(Callback<List<Category>> callback, List<Category> result, int outputFlags, @NonNull ConnectionError error) {
                callback.callback(result, outputFlags, error);
            }
        };

        _retrieveSubcategoriesInCategoryScheduler.schedule(taskId, inputFlags, retrieveSubcategoriesInCategory, callback);
	}

    /**
     * Searches categories by term. The task id is the method name plus the term, so repeated
     * searches for the same term share one id.
     */
    @Override
    public void retrieveCategoriesBySearchTerm(final @NonNull String searchTerm, final int inputFlags, final @NonNull Callback<List<Category>> callback) {
        final String taskId = getTaskId("retrieveCategoriesBySearchTerm", searchTerm);

        final Scheduler<Callback<List<Category>>, List<Category>>.Job retrieveCategoriesBySearchTerm = Objects.requireNonNull(_retrieveCategoriesBySearchTerm).new Job(taskId, inputFlags){
            @Override
            public void runDB(final int flagsToNotify) {
                // Local search through the controller. The result is passed on with NO_ERROR and
                // is not sorted.
                List<Category> results = _kkController.performLocalCategorySearchWithTerm(searchTerm);
				cacheAndNotify(results, flagsToNotify, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flagsToNotify) {
				// The second argument is passed as null. The listener has a single method, so
				// every web answer, success or failure, reaches cacheAndNotify through it.
				_kkController.requestCategoriesWithSearchTerm(searchTerm, null, new KioskKitCategoriesSearchListener() {
                    @Override
                    public void onCategoriesWithSearchTermRetrieved(List<Category> categories, String searchTerms, ConnectionError error) {
						// flagsToNotify is passed on as given to runWS, because this listener
						// supplies no outputFlags to merge. The web error is forwarded unchanged.
						cacheAndNotify(categories, flagsToNotify, error);
                    }
                });
            }

            @Override
            public void notifyCB(Callback<List<Category>> callback, List<Category> result, int outputFlags, @NonNull ConnectionError error) {
                callback.callback(result, outputFlags, error);
            }
        };

        _retrieveCategoriesBySearchTerm.schedule(taskId, inputFlags, retrieveCategoriesBySearchTerm, callback);
    }

    /**
     * Besides flags this takes no arguments, so every call shares the single task id
     * "retrieveNavigationMenuCategories".
     */
    @Override
    public void retrieveNavigationMenuCategories(final int inputFlags, final @NonNull Callback<List<Category>> callback) {
        final String taskId = getTaskId("retrieveNavigationMenuCategories");

        final Scheduler<Callback<List<Category>>, List<Category>>.Job retrieveCategoriesForNavigationMenu = Objects.requireNonNull(_retrieveCategoriesForNavigationMenuScheduler).new Job(taskId, inputFlags){
            @Override
            public void runDB(final int flagsToNotify) {
                // Reads the id set that runWS saved after its last successful response.
                // Before any such response the default empty set is used, so
                // the database path can only return what the web path stored earlier.
                Set<String> idSet = _context.getSharedPreferences(CAT_SERVICE_SHARED_PREF, Context.MODE_PRIVATE).getStringSet(NAV_MENU_CATEGORY_SET_KEY, new HashSet<String>());

                // getCategoriesWithIds receives a Set here, where retrieveCategories passes it a
                // List. Whatever it returns is passed on with NO_ERROR.
                List<Category> results = _kkController.getCategoriesWithIds(idSet);

                cacheAndNotify(results, flagsToNotify, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flagsToNotify) {
                _kkController.requestCategoriesForNavigationMenu(new KioskKitCategoriesListener() {
                    @Override
                    public void onRequestCategoriesGot(List<Category> categories, int outputFlags, ConnectionError error) {
                        Set<String> idSet = new HashSet<>();
                        // Ids are saved only when the list is non-null and the error is a success.
                        // A failed request therefore leaves the previously stored set for runDB.
                        if ( categories != null && (ConnectionError.isSuccess(error))) {
                            for (Category cat : categories) {
                                // Duplicate ids collapse in the HashSet, and the stored set does
                                // not keep the order of the web response.
                                idSet.add(cat.getId());
                            }

                            // commit writes synchronously, so the new id set is stored before the
                            // result is passed on. Its boolean return value is not checked.
                            _context.getSharedPreferences(CAT_SERVICE_SHARED_PREF, Context.MODE_PRIVATE).edit().putStringSet(NAV_MENU_CATEGORY_SET_KEY, idSet).commit();
                        }

                        // The 0x20000 bit is copied only on this path. onError and onNoItems below
                        // pass flagsToNotify unchanged.
                        int newFlags = ((outputFlags & 0x20000) == 0x20000) ? (flagsToNotify | 0x20000) : flagsToNotify;
                        cacheAndNotify(categories, newFlags, error);
                    }

                    // Empty, so only the Got answer notifies the job and stores ids.
                    @Override
                    public void onRequestCategoriesPersisted(List<Category> categories, int outputFlags, ConnectionError error) {
                    }

                    // onRequestCategoriesGot, onError and onNoItems notify this job. The other
                    // callbacks return without calling cacheAndNotify.
                    @Override
                    public void onRequestSubcategoriesGot(String categoryId, List<Category> categories, int outputFlags, ConnectionError error) {
                        /* not used here */
                    }

                    @Override
                    public void onRequestSubcategoriesPersisted(String categoryId, List<Category> categories, int outputFlags, ConnectionError error) {
                        /* not used here */
                    }

                    @Override
                    public void onRequestIssuesAndCategoriesGot(String subCategoryId, List<Issue> issues, List<Category> categories, int outputFlags, ConnectionError error) {
                        /* not used here */
                    }

                    @Override
                    public void onRequestTitlesAndCategoriesGot(String subCategoryId, List<Title> titles, List<Category> categories, int outputFlags, ConnectionError error) {
                        /* not used here */
                    }

                    @Override
                    public void onRequestIssuesAndCategoriesPersisted(String subCategoryId, List<Issue> issues, List<Category> categories, int outputFlags, ConnectionError error) {
                        /* not used here */
                    }

                    @Override
                    public void onRequestTitlesAndCategoriesPersisted(String subCategoryId, List<Title> titles, List<Category> categories, int outputFlags, ConnectionError error) {
                        /* not used here */
                    }

                    @Override
                    public void onError(int outputFlags, ConnectionError error) {
                        // Passes the web error through with a null result. The stored id set is
                        // left as it was.
                        cacheAndNotify(null, flagsToNotify, error);
                    }

                    @Override
                    public void onNoItems(int outputFlags, ConnectionError error) {
                        // A successful empty response reports NO_ERROR with a null result. The
                        // stored id set is not cleared, so runDB still reads the old ids.
                        cacheAndNotify(null, flagsToNotify, (ConnectionError.isSuccess(error)) ? ConnectionError.NO_ERROR : error);
                    }

                    @Override
                    public void onMetadataValuesGot(HashMap<String, Object> metadatasValues, ConnectionError error) {
                        /* not used here */
                    }

                    @Override
                    public void onIssuesMetadataGot(HashMap<String, Object> issuesInfo, ConnectionError error) {
                        /* not used here */
                    }
                });
            }

            @Override
            public void notifyCB(Callback<List<Category>> callback, List<Category> result, int outputFlags, @NonNull ConnectionError error) {
                callback.callback(result, outputFlags, error);
            }
        };

        _retrieveCategoriesForNavigationMenuScheduler.schedule(taskId, inputFlags, retrieveCategoriesForNavigationMenu, callback);
    }

    /**
     * Calls clearRequestsCache on the search, subcategory, root-category and by-ids schedulers.
     * The single-category and navigation-menu schedulers are not cleared here.
     */
    @Override
    public void invalidateRequestCache() {
        _retrieveCategoriesBySearchTerm.clearRequestsCache();
        _retrieveSubcategoriesInCategoryScheduler.clearRequestsCache();
        _retrieveAllRootCategoriesScheduler.clearRequestsCache();
        _retrieveCategoryByIDsScheduler.clearRequestsCache();
    }

    /**
     * Calls clearQueriesCache on the same four schedulers. The single-category and navigation-menu
     * schedulers are again left untouched.
     */
    @Override
    public void invalidateQueriesCache() {
        _retrieveCategoriesBySearchTerm.clearQueriesCache();
        _retrieveSubcategoriesInCategoryScheduler.clearQueriesCache();
        _retrieveAllRootCategoriesScheduler.clearQueriesCache();
        _retrieveCategoryByIDsScheduler.clearQueriesCache();
    }

    /**
     * Joins the given items with single spaces into the key used for both the Job and schedule.
     * Equal method names and arguments therefore give equal ids, e.g.
     * ("retrieveAllRootCategories", 20, 0) gives "retrieveAllRootCategories 20 0".
     */
    private String getTaskId(Object... objItems) {
        return StringUtils.join(objItems, " ");
    }
}
