package com.ralvavan.storekit.data.cellviewDTO;

import com.ralvavan.storekit.entity.StoreModel;

/**
 * The cell of a store model.
 */
public class StoreModelCellViewDTO extends StoreKitCellViewDTO {

    public StoreModelCellViewDTO(StoreModel storeModel) {
        super(storeModel.getId());
    }
}
