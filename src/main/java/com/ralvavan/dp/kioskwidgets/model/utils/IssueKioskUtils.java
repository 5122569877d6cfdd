/*
 * Static helpers for kiosk issues. They build and parse zave ids of the form "_issue_source" and
 * resolve an issue's zave file path, falling back to the legacy folder when asked. They pick an
 * issue's best source through ZaveMatcher, derive a display state and download flags from a
 * SourceKiosk, and build cover URLs through CoverManager. bindIssue resets every source's download
 * state and rebuilds it from ZaveDownloadManager. asyncBindIssue runs that on an AsyncTask,
 * notifying each issue's observers as soon as it is bound. The public static device fields are
 * shared by every caller.
 */
package com.ralvavan.dp.kioskwidgets.model.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.model.Kyashu;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.log.IssueLogMapper;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.ZaveMatcher.ZaveInfo;
import com.ralvavan.dp.kioskwidgets.model.utils.ZaveMatcher.ZaveMatcher;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.framework.event.LogEvent;
import com.ralvavan.kiosk.R;
import com.ralvavan.tasks.Task;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class IssueKioskUtils {

    /**
     * Progress values run from DOWNLOAD_START to DOWNLOAD_COMPLETED. bindIssue resets both
     * progress fields to 0 and sets them to 100 once a part is found on disk. isDownloaded needs
     * global progress equal to exactly 100.
     */
    public static final int DOWNLOAD_START = 0;
    public static final int DOWNLOAD_COMPLETED = 100;

    public static float _deviceDiagonalInches = -1;
    public static float _deviceRatio = -1;
    public static Point _targetDeviceSize = null;
    public static int _targetSmallestWidthWithDP = -1;
    public static int _targetSmallestWidthWithDPCategory = -1;
    
    public static int[] _smallestWidthCategoryList = { 320, 480, 600, 720 };

    /**
     * Issue "42" with source "7" gives "_42_7". The two parsers below split on the first two
     * underscores, so they recover the parts only while the issue id itself contains no
     * underscore.
     */
    @NonNull
    public static String getZaveId(Issue issue, String sourceId) {
        return "_" + issue.getId() + "_" + sourceId;
    }
    
    /**
     * Returns the text between the first and second underscore: for "_42_7" the first is at 0 and
     * the second at 3, giving "42". Empty or null input, or input with no underscore at all,
     * returns null; a second underscore must follow the first.
     */
    public static String getIssueIdFromZaveId(String zaveId){
        String result = null;
        if (!TextUtils.isEmpty(zaveId)) {
            int firstCharPosition = zaveId.indexOf('_');
            if (firstCharPosition >= 0) {
                int secondCharPosition = zaveId.indexOf('_', firstCharPosition + 1);

                result = zaveId.substring(firstCharPosition + 1, secondCharPosition);
            }
        }
        
        return result;
    }
    
    /**
     * Returns everything after the second underscore, so "_42_7" gives "7". If no second
     * underscore follows, indexOf yields -1, substring starts at 0 and the whole id comes back.
     */
    public static String getSourceIdFromZaveId(String zaveId){
        String result = null;
        if (!TextUtils.isEmpty(zaveId)) {
            int firstCharPosition = zaveId.indexOf('_');
            if (firstCharPosition >= 0) {
                int secondCharPosition = zaveId.indexOf('_', firstCharPosition + 1);
                
                result = zaveId.substring(secondCharPosition + 1, zaveId.length());
            }
        }
        
        return result;
    }

    /**
     * Legacy files are named by the bare issue id, with "-preview" added for a preview source, for
     * example "42-preview". The legacy path is returned only when checkLegacyFolder is set and the
     * download manager reports that file downloaded; otherwise the path built from getZaveId is
     * returned. The source id must exist in the issue, because its type is read before any check.
     */
    @NonNull
    public static String getZavePath(@NonNull Context context, @NonNull IssueKiosk issue, @NonNull String sourceId, boolean checkLegacyFolder){
        String legacyZaveId = issue.getId() + (issue.getSourceKiosk(sourceId).getType() == SourceInfo.SourceType.PREVIEW ? "-preview" : "");

        String legacyZavePath = KioskConstants.buildLegacyIssueFilePath(context, legacyZaveId);
        String zavePath = KioskConstants.buildIssueFilePath(context, getZaveId(issue, sourceId));

        boolean isLegacyZaveDownloaded = false;
        if (checkLegacyFolder) {
            isLegacyZaveDownloaded  = ZaveDownloadManager.getInstance(context).isDownloaded(legacyZaveId, legacyZavePath);
        }

        if (!isLegacyZaveDownloaded) {
            legacyZavePath = zavePath;
        }

        return legacyZavePath;
    }

    /**
     * Each source is described by a ZaveInfo of its screen and format traits, and the map turns
     * the matcher's chosen key back into its source. Sources whose ZaveInfo keys are equal
     * collapse to the last one put. The result is null when the chosen key is not in the map.
     */
    @Nullable
    public static SourceKiosk getBestSource(@NonNull Context context, @NonNull IssueKiosk issueKiosk, @NonNull SourceInfo.SourceType sourceType){
        Collection<SourceKiosk> sks = issueKiosk.getSourcesKiosk().values();

        Map<ZaveInfo, SourceKiosk> zaveInfoMap = new HashMap<ZaveInfo, SourceKiosk>();
        for (SourceKiosk sk : sks) {
            ZaveInfo zaveInfo = new ZaveInfo.Builder<>()
                    .setDensity(sk.getScreenDensity())
                    .setDiagonal(sk.getScreenDiagonal())
                    .setKind(sk.getKind())
                    .setResolution(sk.getResolution())
                    .setSize(sk.getScreenSize())
                    .setSourceFormatType(sk.getFormatType())
                    .setSourceType(sk.getType())
                    .build();
            zaveInfoMap.put(zaveInfo, sk);
        }

        ZaveMatcher<ZaveInfo> matcher = new ZaveMatcher<ZaveInfo>();

        ZaveInfo bestZaveInfo = matcher.getBestZaveInfo(context, zaveInfoMap.keySet(), sourceType, SourceInfo.SourceFormatType.UNKNOW);
        return zaveInfoMap.get(bestZaveInfo);
    }

    /**
     * An issue not yet acquired shows its price. An acquired one shows the read label when the
     * source is readable, otherwise the download label. The source is only dereferenced for
     * acquired issues.
     */
    public static String getIssueState(@NonNull Context context, @NonNull Issue issue, SourceKiosk source) {
        if (!issue.isAcquired()) {
            return issue.getPrice();
        } else if (source.isReadable()) {
            return context.getResources().getString(R.string.read);
        } else {
            return context.getResources().getString(R.string.download);
        }
    }

    /**
     * This is the only one of the three download checks that accepts a null source; the other two
     * dereference it directly.
     */
    public static boolean isDownloading(SourceKiosk sourceKiosk) {
        return sourceKiosk != null && sourceKiosk.isDownloading();
    }

    /**
     * True only when the source is idle, readable and at global progress exactly
     * DOWNLOAD_COMPLETED, so a source with only its first part present does not count as
     * downloaded.
     */
    public static boolean isDownloaded(SourceKiosk sourceKiosk) {
        return !sourceKiosk.isDownloading() && sourceKiosk.isReadable() && sourceKiosk.getGlobalDownloadProgress() == DOWNLOAD_COMPLETED;
    }

    public static boolean isDownloadable(SourceKiosk sourceKiosk) {
        // Downloadable when idle and either not readable, or readable but not yet complete, such
        // as only the first part being present.
        return (!sourceKiosk.isDownloading() && !sourceKiosk.isReadable()) || (!sourceKiosk.isDownloading() && sourceKiosk.isReadable() && sourceKiosk.getGlobalDownloadProgress() < DOWNLOAD_COMPLETED);
    }

    public static CoverURL getIssuePreviewUrlsCachedAndNotCached(@NonNull Context context, @NonNull String pictureId, @NonNull Point coverSize, @NonNull Kyashu.ScaleType scaleType) {
        return CoverManager.getInstance(context).getUrlProvider().setId(pictureId).setSize(coverSize).setScaleType(scaleType).getCoverURL();
    }

    /**
     * Defaults to FILL scaling.
     */
    public static CoverURL getIssuePreviewUrlsCachedAndNotCached(@NonNull Context context, @NonNull String pictureId, @NonNull Point coverSize) {
        return getIssuePreviewUrlsCachedAndNotCached(context, pictureId, coverSize, Kyashu.ScaleType.FILL);
    }

    /**
     * Uses optimized requests by default.
     */
    @NonNull
    public static CoverURL getCoverURLFromBestSource(@NonNull Context context, @NonNull IssueKiosk  issueKiosk, @NonNull Point coverSize) {
        return getCoverURLFromBestSource(context, issueKiosk, coverSize, true);
    }

    /**
     * Both URLs come from one provider set with the size, the issue's cover id list and its
     * version. The first is the cache image URL and the second the network one, and
     * optimizeRequest reaches only the network URL.
     */
    @NonNull
    public static CoverURL getCoverURLFromBestSource(@NonNull Context context, @NonNull IssueKiosk  issueKiosk, @NonNull Point coverSize, boolean optimizeRequest) {
        List<String> coverIdentifierList = getCoverIdentifierFromBestSource(context, issueKiosk);

        CoverManager coverManager = CoverManager.getInstance(context);

        CoverManager.UrlProvider urlProvider = coverManager.getUrlProvider().setSize(coverSize).setIds(coverIdentifierList).setVersion(issueKiosk.getVersion());

        String cacheURL = urlProvider.getCacheImageURL();
        String coverURL = urlProvider.getImageURL(optimizeRequest);
        return new CoverURL(cacheURL, coverURL);
    }

    public static List<String> getCoverIdentifierFromBestSource(@NonNull Context context, @NonNull IssueKiosk  issueKiosk) {
        return getCoverIdentifierFromBestSource(context, issueKiosk, false);
    }

    public static List<String> getCoverIdentifierFromBestSource(@NonNull Context context, @NonNull IssueKiosk  issueKiosk, boolean checkBestSource) {
        return issueKiosk.getCoverIdList();
    }

    /**
     * Later checks override earlier ones: first-part check, then full download, then running task,
     * then the legacy folder. The issue stays flagged unbound until every source has been reset
     * and checked, and a null issue is ignored.
     */
    public static void bindIssue(Context context, @Nullable IssueKiosk issue) {
        if (issue != null) {
            issue.setBinded(false);
            for (Map.Entry<String, SourceKiosk> entry : issue.getSourcesKiosk().entrySet()) {
                SourceKiosk currentSource = entry.getValue();
                // This id is the key that every ZaveDownloadManager lookup below uses.
                String currentZaveId = getZaveId(issue, currentSource.getId());

                // Init issue download status
                currentSource.setDownloadStarted(false);
                currentSource.setDownloading(false);
                currentSource.setDownloaded(false);
                currentSource.setDownloadCancelling(false);
                currentSource.setGlobalDownloadProgress(DOWNLOAD_START);
                currentSource.setFirstPartDownloadProgress(DOWNLOAD_START);
                currentSource.setReadable(false);

                // First check
                boolean isReadable = ZaveDownloadManager.getInstance(context).isFirstPartDownloaded(currentZaveId);
                if (isReadable) {
                    currentSource.setFirstPartDownloadProgress(DOWNLOAD_COMPLETED);
                    currentSource.setReadable(true);
                }

                // Second check
                boolean isDownloaded = ZaveDownloadManager.getInstance(context).isDownloaded(currentZaveId);
                // A full download implies the first part too, so both progress values become
                // DOWNLOAD_COMPLETED.
                if (isDownloaded) {
                    currentSource.setDownloaded(true);
                    currentSource.setReadable(true);
                    currentSource.setFirstPartDownloadProgress(DOWNLOAD_COMPLETED);
                    currentSource.setGlobalDownloadProgress(DOWNLOAD_COMPLETED);
                }

                // Task association
                Task<?, ?, ?> task = ZaveDownloadManager.getInstance(context).getTaskFromZaveId(currentZaveId);
                // A running task overrides the disk checks. The source is marked downloading and
                // both progress values come from the task, with -1 read as DOWNLOAD_START, so a
                // complete file that still has a task shows the task's progress.
                if (task != null) {
                    currentSource.setDownloadStarted(true);
                    currentSource.setDownloading(true);
                    currentSource.setDownloadCancelling(false);

                    int taskGlobalProgress = ZaveDownloadManager.getInstance(context).getGlobalProgress(currentZaveId);
                    if (taskGlobalProgress == -1) {
                        taskGlobalProgress = DOWNLOAD_START;
                    }
                    currentSource.setGlobalDownloadProgress(taskGlobalProgress);

                    int taskFirstPartProgress = ZaveDownloadManager.getInstance(context).getFirstPartProgress(currentZaveId);
                    if (taskFirstPartProgress == -1) {
                        taskFirstPartProgress = DOWNLOAD_START;
                    }
                    currentSource.setFirstPartDownloadProgress(taskFirstPartProgress);
                }
            }

            // Legacy issues check
            if (IssueManagerImpl.CHECK_LEGACY_FOLDER) {
                // Only a source still at global progress DOWNLOAD_START is looked up in the legacy
                // folder. That is either one that no check above moved, or one whose task reports
                // 0. Content uses the bare issue id and preview uses the id plus "-preview".
                SourceKiosk contentSource = issue.getSourceKiosk(SourceInfo.SourceType.CONTENT);
                SourceKiosk previewSource = issue.getSourceKiosk(SourceInfo.SourceType.PREVIEW);

                if (contentSource != null && contentSource.getGlobalDownloadProgress() == DOWNLOAD_START) {
                    boolean isDownloaded = ZaveDownloadManager.getInstance(context).isDownloaded(issue.getId(), KioskConstants.buildLegacyIssueFilePath(context, issue.getId()));
                    if (isDownloaded) {
                        contentSource.setDownloaded(true);
                        contentSource.setReadable(true);
                        contentSource.setFirstPartDownloadProgress(DOWNLOAD_COMPLETED);
                        contentSource.setGlobalDownloadProgress(DOWNLOAD_COMPLETED);
                    }
                }

                if (previewSource != null && previewSource.getGlobalDownloadProgress() == DOWNLOAD_START) {
                    boolean isDownloaded = ZaveDownloadManager.getInstance(context).isDownloaded(issue.getId()+"-preview", KioskConstants.buildLegacyIssueFilePath(context, issue.getId()+"-preview"));
                    if (isDownloaded) {
                        previewSource.setDownloaded(true);
                        previewSource.setReadable(true);
                        previewSource.setFirstPartDownloadProgress(DOWNLOAD_COMPLETED);
                        previewSource.setGlobalDownloadProgress(DOWNLOAD_COMPLETED);
                    }
                }
            }

            issue.setBinded(true);
        }
    }

    /**
     * A null issue is ignored; otherwise it is wrapped in a one-item list and bound through the
     * list version.
     */
    public static void asyncBindIssue(final Context context, @Nullable final IssueKiosk issue) {
        if (issue != null) {
            asyncBindIssue(context, Arrays.asList(issue));
        }
    }

    public static void asyncBindIssue(final Context context, @Nullable final List<IssueKiosk> issueKioskList) {
        if (issueKioskList != null && !issueKioskList.isEmpty()) {
            // Copying the list keeps the background loop and the final log independent of later
            // changes to the caller's list.
            final List<IssueKiosk> issues = new ArrayList<IssueKiosk>(issueKioskList);

            new AsyncTask<Void, IssueKiosk, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Each issue is bound off the main thread and published right away, so its
                    // observers hear of it before the rest are done.
                    for (IssueKiosk currentIssue : issues) {
                        bindIssue(context, currentIssue);
                        publishProgress(currentIssue);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    // The JSON of all bound issues is supplied through a Callable rather than
                    // computed here.
                    new LogEvent.LogEventBuilder(LogEvent.INFO)
                            .addTags("data", "bindIssue")
                            .message("IssueKioskUtils.asyncBindIssue")
                            .processData(new Callable<String>() {
                                @Override
                                public String call() throws Exception {
                                    return IssueLogMapper.transformToJson(issues);
                                }
                            })
                            .build().post();
                }

                @Override
                protected void onProgressUpdate(IssueKiosk... values) {
                    super.onProgressUpdate(values);
                    
                    // Runs on the main thread. Each publish carries a single issue, so only
                    // values[0] is read.
                    values[0].notifyObservers();
                }
            }.execute();
        }
    }

}
