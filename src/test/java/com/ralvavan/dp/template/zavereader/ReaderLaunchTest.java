/*
 * Drives reading a downloaded issue end to end. The test retrieves issue i12, downloads its best
 * content source, asks the issue manager to read it and follows the activities started through
 * nextStarted. The launch activity first shows a ProgressionTaskView; once resumed, it starts
 * ReaderPrivateActivity with the document hash and finishes itself. The reader screen's text then
 * shows the path, type, issue and location it received. A second read after the download folder is
 * deleted must end in an error dialog instead.
 */
package com.ralvavan.dp.template.zavereader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.reader.ReaderFactory;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.template.zavereader.activities.ZaveReaderActivity;
import com.ralvavan.dp.template.zavereader.widget.ProgressionTaskView;
import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.test.Answers;
import com.ralvavan.test.Catalog;
import com.ralvavan.test.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderLaunchTest {

    /** Waits for the next activity started in the app and gives its intent. */
    public static Intent nextStarted() {
        // A one-element array lets the anonymous condition hand back the intent it found; each
        // poll takes the next started activity off the shadow application's queue.
        final Intent[] started = new Intent[1];
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Reading a downloaded issue shows the progress view, then the reader stand-in on its document; a missing document ends in the error dialog. */
    @Test
    public void readShowsProgressThenReaderOrError() {
        Catalog.start();
        Context context = RuntimeEnvironment.getApplication();
        IssueManagerInterface issueManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
        Answers<IssueKiosk> answers = new Answers<>();
        issueManager.retrieveIssueKiosk("i12", 259, answers);
        IssueKiosk issue = answers.last();
        final SourceKiosk content = IssueKioskUtils.getBestSource(context, issue, SourceInfo.SourceType.CONTENT);
        // read works on content already on disk, so the test waits until the source reports
        // downloaded.
        issueManager.download(context, issue, content.getId(), null);
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                return IssueKioskUtils.isDownloaded(content);
            }
        });
        // A bare host activity is enough for read to start the launch activity from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        issueManager.read(host, issue, content.getId(), null);

        // Only create runs here, so the progress view can be checked before start and resume let
        // the launch proceed.
        ActivityController<ZaveReaderActivity> launch = Robolectric.buildActivity(ZaveReaderActivity.class, nextStarted()).create();
        ViewGroup root = launch.get().findViewById(android.R.id.content);
        assertTrue(root.getChildAt(0) instanceof ProgressionTaskView);
        launch.start().resume();
        Intent reader = nextStarted();
        assertEquals(ReaderPrivateActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("h-i12-c", reader.getStringExtra(ReaderFactory.EXTRA_ANDROID_HASH));
        // The launch activity finishes after handing over to the reader.
        assertTrue(launch.get().isFinishing());
        String path = KioskConstants.buildIssueFilePath(context, "_i12_i12-c");
        Activity readerScreen = Robolectric.buildActivity(ReaderPrivateActivity.class, reader).setup().get();
        // The reader prints its inputs as one text; the document is the unpacked folder of zave
        // _i12_i12-c, opened at the start.
        assertNotNull(Screen.findText(readerScreen.getWindow().getDecorView(), "document: " + path + "\ntype: folder\nissue: i12\nlocation: start"));

        issueManager.read(host, issue, content.getId(), null);
        // The second read's intent is taken before the folder is deleted, so the launch activity
        // finds the document missing only when it is built.
        Intent read = nextStarted();
        FileUtils.deleteDirectory(path);
        Robolectric.buildActivity(ZaveReaderActivity.class, read).setup();
        // The dialog can appear after setup returns, so the test waits for it before checking its
        // title and message.
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("The reader cannot be opened: "));
    }
}
