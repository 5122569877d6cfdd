package com.ralvavan.storekit.view.cellview;

import android.content.Context;
import android.util.AttributeSet;

import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;

/**
 * The cell of an issue (root of sk_cellview_issue).
 */
public class IssueCellView extends StoreKitCellView<IssueCellViewDTO> {

    public IssueCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
