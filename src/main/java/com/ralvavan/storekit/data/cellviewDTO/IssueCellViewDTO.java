package com.ralvavan.storekit.data.cellviewDTO;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

/**
 * The cell of an issue; it keeps the issue itself for the views that follow its state.
 */
public class IssueCellViewDTO extends StoreKitCellViewDTO {

    protected IssueKiosk _issueKiosk;

    public IssueCellViewDTO(IssueKiosk issueKiosk) {
        super(issueKiosk.getId());
        _issueKiosk = issueKiosk;
    }

    public IssueKiosk getIssueKiosk() {
        return _issueKiosk;
    }
}
