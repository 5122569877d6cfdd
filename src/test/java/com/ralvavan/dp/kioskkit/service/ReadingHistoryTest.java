/*
 * Tests two reading histories under Robolectric: the one the reading history service keeps on the
 * device, and the one the issue service reads from the server for a linked account. The first test
 * saves eleven issue ids and expects the listener to get only the ten newest, newest first. The
 * second links the device to an account, lists the server history, deletes one entry and polls
 * until it is gone. It then unlinks and creates a new account, and expects both the device list
 * and the server list to be empty. The anonymous listeners write answers into final lists or
 * one-slot arrays, and Screen.waitFor polls until those are filled.
 */
package com.ralvavan.dp.kioskkit.service;

import android.content.Context;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.account.OnAccountCreationListener;
import com.ralvavan.dp.connection.listener.account.OnAccountLinkedListener;
import com.ralvavan.dp.connection.listener.account.OnAccountUnlinkedListener;
import com.ralvavan.dp.kioskkit.model.ReadingHistoryEntry;
import com.ralvavan.dp.kioskkit.service.account.AccountServiceImpl;
import com.ralvavan.dp.kioskkit.service.issue.IssueServiceImpl;
import com.ralvavan.dp.kioskkit.service.readinghistory.ReadingHistoryService;
import com.ralvavan.dp.kioskkit.service.readinghistory.ReadingHistoryServiceImpl;
import com.ralvavan.test.Answers;
import com.ralvavan.test.Catalog;
import com.ralvavan.test.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The reading history kept on the device, and the one kept on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingHistoryTest {

    @Test
    public void localHistoryKeepsTheTenNewest() throws InterruptedException {
        Catalog.start();
        ReadingHistoryService service = new ReadingHistoryServiceImpl(RuntimeEnvironment.getApplication());
        // Eleven saves, i1 to i11. With ten kept, i1 is the one that must drop out.
        for (int i = 1; i <= 11; i++) {
            service.saveReadingHistory("i" + i);
            // The pause keeps consecutive saves apart in time, so the newest-first order checked
            // below does not depend on equal timestamps.
            Thread.sleep(3);
        }
        // Only a final local can be written from the anonymous listener. A non-empty list marks
        // that the answer arrived.
        final List<List<String>> ids = new ArrayList<>();
        service.getReadingHistoryIds(new ReadingHistoryService.OnHistoryIdsRetrieveListener() {
            public void onIdsRetrieved(List<String> history) {
                ids.add(history);
            }
        });
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                return !ids.isEmpty();
            }
        });
        assertEquals(Arrays.asList("i11", "i10", "i9", "i8", "i7", "i6", "i5", "i4", "i3", "i2"), ids.get(0));
    }

    /**
     * Reads answers.last() right after the call, with no wait, so the answer must already be there
     * when retrieveReadingHistory returns. Ids keep the order of the entries.
     */
    private static List<String> remoteHistory(IssueServiceImpl issues) {
        Answers<List<ReadingHistoryEntry>> answers = new Answers<>();
        issues.retrieveReadingHistory(0x2, -1, 0, answers);
        List<String> ids = new ArrayList<>();
        for (ReadingHistoryEntry entry : answers.last()) {
            ids.add(entry.getIssueId());
        }
        return ids;
    }

    @Test
    public void remoteHistoryListedAndDeleted() {
        Catalog.start();
        Context context = RuntimeEnvironment.getApplication();
        // The wait below ends only once the listener has passed a non-null ConnectionError.
        final ConnectionError[] linked = new ConnectionError[1];
        new AccountServiceImpl(context).linkDeviceWithUser("reader@example.com", "secret", new OnAccountLinkedListener() {
            public void onAccountLinked(ConnectionError error) {
                linked[0] = error;
            }
        });
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                return linked[0] != null;
            }
        });
        final IssueServiceImpl issues = new IssueServiceImpl(context);
        // Before the deletion, the linked account's server list holds i5 ahead of i1.
        assertEquals(Arrays.asList("i5", "i1"), remoteHistory(issues));
        issues.deleteReadingHistoryEntries(Collections.singletonList("i5"));
        // The deletion is sent without an answer: ask again until the server no longer lists it.
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                // The cache is cleared on each poll, so each check reads the list again rather
                // than one kept from the first call.
                issues.invalidateReadingHistoryCache();
                return remoteHistory(issues).equals(Collections.singletonList("i1"));
            }
        });

        // A unlinks, B is created and linked: the history, on the device and from the server, is B's (none).
        final List<ConnectionError> changed = new ArrayList<>();
        final AccountServiceImpl account = new AccountServiceImpl(context);
        account.unlinkDeviceWithUser(new OnAccountUnlinkedListener() {
            public void onAccountUnlinked(ConnectionError error) {
                changed.add(error);
                // The account is created only inside the unlink answer, so the two steps run in
                // order. The nanoTime part gives the login a new name on each run.
                account.createAccount("b" + System.nanoTime() + "@example.com", "pw", null, true, new OnAccountCreationListener() {
                    public void onAccountCreationFinished(ConnectionError error) {
                        changed.add(error);
                    }
                });
            }
        });
        Screen.waitFor(new Screen.Condition() {
            public boolean holds() {
                // Two entries: one for the unlink answer and one for the creation answer.
                return changed.size() == 2;
            }
        });
        Answers<List<ReadingHistoryEntry>> onDevice = new Answers<>();
        issues.retrieveReadingHistory(0x1, -1, 0, onDevice);
        // The device list is read with 0x1, and remoteHistory reads with 0x2. Both must be empty
        // for the new account.
        assertEquals(Collections.emptyList(), onDevice.last());
        assertEquals(Collections.emptyList(), remoteHistory(issues));
    }
}
