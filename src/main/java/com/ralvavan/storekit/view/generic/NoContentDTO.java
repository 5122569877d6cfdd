package com.ralvavan.storekit.view.generic;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * What a {@link BaseListNoContentItemView} shows: the error that left a list empty, and its text.
 */
public class NoContentDTO {

    private ConnectionError _connectionError;
    private String _noContentErrorText;

    public NoContentDTO(ConnectionError connectionError) {
        _connectionError = connectionError;
    }

    public ConnectionError getConnectionError() {
        return _connectionError;
    }

    public String getNoContentErrorText() {
        return _noContentErrorText;
    }

    public void setNoContentErrorText(String noContentErrorText) {
        _noContentErrorText = noContentErrorText;
    }
}
