package com.ralvavan.storekit.util.issueAction;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;

import java.util.Map;

/**
 * Generic utility to handle the actions left by shelves.
 */
public interface IssueActionHandler {

    /**
     * Used to define the action downloadIssue to be an acquisition
     */
    public static final int FLAG_ACQUIRE = 1; // 0001
    /**
     * Used to define the action downloadIssue to be a download
     */
    public static final int FLAG_DOWNLOAD = 2; // 0010
    /**
     * Used to define the action downloadIssue to be a reading
     */
    public static final int FLAG_READ = 4; // 0100
    /**
     * Concatenation of all flags.
     */
    public static final int FLAG_ALL = FLAG_ACQUIRE | FLAG_DOWNLOAD | FLAG_READ; // 0111

    /**
     * Call this method to starts a series of action for a particular {@link Issue}.
     *
     * @param activity           The host activity.
     * @param issueId            The id of the {@link Issue} to process.
     * @param readerExtras       If you manually open the reader, this extras should be set as extras in your intent.
     * @param flags              A set of flag corresponding to the action you want to process. Used to
     *                           decompose the lifecycle in several steps when needed.
     * @param readDialogListener The listener to inform from the conflict download/reading workflow to your
     *                           activity. If you don't need to be informed, use null.
     */
    void start(@NonNull Activity activity, @NonNull String issueId, Map<String, Object> readerExtras, int flags, KioskDialogListener readDialogListener);

    /**
     * Stops the series started by start; the listener learns of it through
     * ActionListener#onCancel.
     */
    void cancel();

    /**
     * Step callbacks for one start call. The handler passes its whole requested flags value as
     * flags, not the current step's flag, so test it with a bitwise AND.
     */
    interface ActionListener {

        void onAcquiring(int flags);

        void onDownloading(int flags);

        void onReading(int flags);

        void onComplete(int flags);

        void onCancel();

        void onRestrictedAccess();

        /**
         * error can be null, for instance when a purchase or download fails without a connection
         * error to report.
         */
        void onError(@Nullable ConnectionError error);
    }
}
