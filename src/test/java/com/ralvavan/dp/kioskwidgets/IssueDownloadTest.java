/*
 * Exercises the issue manager's download flow and the memory manager's storage accounting against
 * the test catalogue under Robolectric. setUp starts the catalogue and fetches the issue manager.
 * It also registers a download listener whose five callbacks each add a line to _events: the zave
 * id followed by a percent, "first part", "completed", "canceled" or the exception. Tests fetch
 * issues through retrieve, start downloads through download and block on those lines through
 * waitForEvent. The strings the tests wait on and assert must therefore match these formats
 * exactly.
 */
package com.ralvavan.dp.kioskwidgets;

import android.app.Activity;
import android.content.Context;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.memory.IssueFileDescriptionInterface;
import com.ralvavan.dp.kioskwidgets.manager.memory.ZaveMemoryManager;
import com.ralvavan.dp.kioskwidgets.manager.memory.ZaveMemoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.test.Answers;
import com.ralvavan.test.Catalog;
import com.ralvavan.test.Screen;
import com.ralvavan.utils.observer.AFIObserver;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Issue downloads through the issue manager, and the storage they take.
 */
@RunWith(RobolectricTestRunner.class)
public class IssueDownloadTest {

    private Context _context;
    private IssueManagerInterface _issueManager;
    /**
     * Event lines in arrival order; the first test reads both its first entry and its last three,
     * so it is cleared before a later download whose events are checked on their own.
     */
    private final List<String> _events = new ArrayList<>();

    @Before
    public void setUp() {
        Catalog.start();
        _context = RuntimeEnvironment.getApplication();
        _issueManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
        // Each line begins with the zave id, so waits and assertions can tell concurrent or
        // successive downloads apart.
        ZaveDownloadManager.getInstance(_context).addListener(new ZaveDownloadManager.ZaveDownloadManagerListener() {
            public void onFirstPartCompleted(String zaveId, HashMap<String, Object> tagMap, boolean isComplete) {
                _events.add(zaveId + " first part");
            }

            public void onProgressChanged(String zaveId, HashMap<String, Object> tagMap, int totGlobalProgress, int partProgress) {
                _events.add(zaveId + " " + totGlobalProgress + "%");
            }

            public void onExceptionOccurred(String zaveId, HashMap<String, Object> tagMap, Exception exception) {
                _events.add(zaveId + " " + exception);
            }

            public void onCompleted(String zaveId, HashMap<String, Object> tagMap) {
                _events.add(zaveId + " completed");
            }

            public void onCanceled(String zaveId, HashMap<String, Object> tagMap) {
                _events.add(zaveId + " canceled");
            }
        });
    }

    /**
     * Passes the same 259 argument the other tests use and returns the last answer the Answers
     * collector received.
     */
    private IssueKiosk retrieve(String issueId) {
        Answers<IssueKiosk> answers = new Answers<>();
        _issueManager.retrieveIssueKiosk(issueId, 259, answers);
        return answers.last();
    }

    /**
     * Compares whole lines, so the caller must build the text exactly as the listener does, for
     * example "_i1_i1-c completed".
     */
    private void waitForEvent(final String event) {
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                return _events.contains(event);
            }
        });
    }

    /** Downloads the issue's best source of that type and waits for its end. */
    private SourceKiosk download(IssueKiosk issue, SourceInfo.SourceType type) {
        SourceKiosk source = IssueKioskUtils.getBestSource(_context, issue, type);
        _issueManager.download(_context, issue, source.getId(), null);
        // The zave id comes from the issue and source ids; for issue i1 and source i1-c the
        // assertions below see "_i1_i1-c".
        waitForEvent(IssueKioskUtils.getZaveId(issue, source.getId()) + " completed");
        return source;
    }

    /** A free issue acquired, its content downloaded with progress and bound as downloaded, deleted, then a cancel. */
    @Test
    public void downloadDeleteAndCancel() {
        final IssueKiosk issue = retrieve("i1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The content is downloaded only after the issue is acquired, so the test buys it with a
        // real activity and waits for isAcquired before downloading.
        _issueManager.buy(activity, issue, SourceInfo.SourceType.CONTENT, SourceInfo.SourceFormatType.AVEPDF, null);
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                return issue.isAcquired();
            }
        });
        final SourceKiosk content = download(issue, SourceInfo.SourceType.CONTENT);
        // The first line is the 0% progress; the last three show 100% arriving before the
        // first-part and completed callbacks.
        assertEquals("_i1_i1-c 0%", _events.get(0));
        assertEquals(Arrays.asList("_i1_i1-c 100%", "_i1_i1-c first part", "_i1_i1-c completed"), _events.subList(_events.size() - 3, _events.size()));
        assertTrue(issue.isBinded() && IssueKioskUtils.isDownloaded(content));
        assertEquals("Read", IssueKioskUtils.getIssueState(_context, issue, content));
        // The content is unpacked into a folder named by the zave id under the issue file path,
        // here holding a page_1.txt file.
        assertTrue(new File(KioskConstants.buildIssueFilePath(_context, "_i1_i1-c"), "page_1.txt").isFile());
        // The downloaded state is checked through a second retrieve of i1 as well as through the
        // source object already held.
        assertTrue(IssueKioskUtils.isDownloaded(retrieve("i1").getSourceKiosk("i1-c")));

        // Deleting the zaves removes the folder and turns the state label from "Read" back to
        // "Download".
        _issueManager.deleteZaves(issue);
        assertEquals("Download", IssueKioskUtils.getIssueState(_context, issue, content));
        assertFalse(new File(KioskConstants.buildIssueFilePath(_context, "_i1_i1-c")).exists());

        // cancelled as soon as the download runs
        issue.addObserver(new AFIObserver<IssueKiosk>() {
            public void updateModel(IssueKiosk model) {
                // The observer removes itself before cancelling, so the cancel is issued once, on
                // the first model update seen while the content is downloading.
                if (content.isDownloading()) {
                    model.removeObserver(this);
                    _issueManager.cancelDownload(_context, model, content.getId());
                }
            }
        });
        // Cleared so the check that no "completed" line appears covers only this second download.
        _events.clear();
        _issueManager.download(_context, issue, content.getId(), null);
        waitForEvent("_i1_i1-c canceled");
        assertFalse(_events.contains("_i1_i1-c completed"));
        // After the cancel the source is neither downloading nor readable, and no partial folder
        // is left.
        assertFalse(content.isDownloading() || content.isReadable());
        assertFalse(new File(KioskConstants.buildIssueFilePath(_context, "_i1_i1-c")).exists());

        // a download of the older layout, named by the issue id in the legacy folder, is found there
        File legacy = new File(KioskConstants.buildLegacyIssueFilePath(_context, "i1"));
        // mkdirs returning true shows the legacy folder was newly made; getZavePath called with
        // true then resolves to this legacy path.
        assertTrue(legacy.mkdirs());
        assertEquals(legacy.getPath(), IssueKioskUtils.getZavePath(_context, issue, content.getId(), true));
    }

    /** Sizes per issue and source after two downloads, the largest, those older than a date, the best to delete. */
    @Test
    public void storageAccounting() {
        IssueKiosk i1 = retrieve("i1");
        IssueKiosk i4 = retrieve("i4");
        SourceKiosk c1 = download(i1, SourceInfo.SourceType.CONTENT);
        SourceKiosk p1 = download(i1, SourceInfo.SourceType.PREVIEW);
        SourceKiosk c4 = download(i4, SourceInfo.SourceType.CONTENT);
        long now = System.currentTimeMillis();
        // Backdates the i4 content folder by two days (2 × 86400000 ms), so with a cutoff one day
        // ago only i4 counts as old and it is the one picked as best to delete.
        assertTrue(new File(KioskConstants.buildIssueFilePath(_context, "_i4_i4-c")).setLastModified(now - 2 * 86400000L));

        // The memory manager is built on the issues folder, so its sizes are measured from the
        // files the three downloads wrote there.
        ZaveMemoryManagerInterface memory = StoreKitApplication.getInstance().getKioskKitManagerFactory()
                .getZaveMemoryManager(new File(KioskConstants.buildIssuesFolderPath(_context)));
        long content1 = memory.getIssueAndSourceSize(i1, c1);
        long preview1 = memory.getIssueAndSourceSize(i1, p1);
        long size4 = memory.getIssueAndSourceSize(i4, c4);
        assertTrue(content1 > preview1 && preview1 > 0 && size4 > 0);
        // An issue's size is the sum of its source sizes: i1 has content and preview, so content1
        // + preview1.
        assertEquals(content1 + preview1, memory.getIssueSize(i1));
        assertEquals("i1-c", memory.getLargestSource().getSourceId());
        assertEquals(content1, memory.getLargestSource().getFileSize());
        // Each file of an issue reports its own size.
        Map<String, Long> sizes = new HashMap<>();
        // Collects the file descriptions returned for threshold 0 by name; the i1 preview entry
        // must report the same size as its per-source measure.
        for (IssueFileDescriptionInterface file : memory.getZaveLargerThan(0)) {
            sizes.put(file.getFileName(), file.getFileSize());
        }
        assertEquals(Long.valueOf(preview1), sizes.get("_i1_i1-p"));
        // the issue's size once its files were measured through their descriptions: every source
        assertEquals(content1 + preview1, ZaveMemoryManager.getIssueSize(KioskConstants.buildIssuesFolderPath(_context), i1));
        // The total covers all three downloads; i1 is the largest issue because it holds two
        // sources.
        assertEquals(content1 + preview1 + size4, memory.getDownloadedZaveSize());
        assertEquals("i1", memory.getLargestIssue());
        List<IssueFileDescriptionInterface> old = memory.getZaveOlderThan(new Date(now - 86400000L));
        assertEquals(1, old.size());
        assertEquals("i4", old.get(0).getIssueId());
        assertEquals("_i4_i4-c", memory.getBestSourceToDelete().getFileName());
    }
}
