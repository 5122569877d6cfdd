/*
 * Builds a cell from a category, keeping only the category's id.
 */
package com.ralvavan.storekit.data.cellviewDTO;

import com.ralvavan.dp.kioskkit.model.Category;

/**
 * The cell of a category.
 */
public class CategoryCellViewDTO extends StoreKitCellViewDTO {

    public CategoryCellViewDTO(Category category) {
        super(category.getId());
    }
}
