package com.ralvavan.storekit.view.generic;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Why a list shows no content: the error of its load (NO_ERROR when there was simply nothing),
 * and optionally the text to show instead of the default one.
 */
public class NoContentDTO {

    protected ConnectionError _error;
    protected String _noContentErrorText;

    public NoContentDTO(ConnectionError error) {
        _error = error;
    }

    public ConnectionError getError() {
        return _error;
    }

    public String getNoContentErrorText() {
        return _noContentErrorText;
    }

    public void setNoContentErrorText(String noContentErrorText) {
        _noContentErrorText = noContentErrorText;
    }
}
