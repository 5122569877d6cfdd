package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.utils.CollectionsUtils;

import java.util.Map;

/**
 * A product sold through the app store, such as a subscription to a title.
 */
public class Product {

    /**
     * The app store's reference of a product and its price.
     */
    public static class Sku {

        private final String _id;
        private final String _price;

        public Sku(String id, String price) {
            _id = id;
            _price = price;
        }

        public String getId() {
            return _id;
        }

        public String getPrice() {
            return _price;
        }
    }

    private final Sku _sku;
    private final String _titleBundleId;
    private final boolean _family;

    public Product(Map<String, Object> map) {
        _sku = new Sku(CollectionsUtils.optStringFromMap(map, "sku", null), CollectionsUtils.optStringFromMap(map, "price", null));
        _titleBundleId = CollectionsUtils.optStringFromMap(map, "titleBundleId", null);
        _family = CollectionsUtils.optBooleanFromMap(map, "family", false);
    }

    public Sku getSku() {
        return _sku;
    }

    public String getTitleBundleId() {
        return _titleBundleId;
    }

    /**
     * True for a product that gives the whole family of a title's products.
     */
    public boolean isFamily() {
        return _family;
    }
}
