// Stand-in for the reader engine (a renderer that is not rebuilt here; see README.md).
package com.ralvavan.dp.reader.engine;

import android.content.Intent;

/**
 * Builds the launch of a reader on a document: extras are gathered, then start determines the
 * document type and answers the listener.
 */
public interface IReaderFactory {

    /**
     * Told the intent that opens the reader on the document, or why none can.
     */
    interface EventsListener<T> {
        void onDocTypeDetermined(T result);

        void onDocTypeDeterminationException(Exception e);
    }

    void putExtraIntegrityInfo(String androidHash, String issueID);

    void putExtra(String key, boolean value);

    void start(EventsListener<Intent> listener);
}
