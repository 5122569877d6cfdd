package com.ralvavan.storekit.data.cellviewDTO;

import com.ralvavan.dp.kioskkit.model.Title;

/**
 * The cell of a title.
 */
public class TitleCellViewDTO extends StoreKitCellViewDTO {

    public TitleCellViewDTO(Title title) {
        super(title.getId());
    }
}
