/*
 * Parses one store element from the catalogue server's JSON into an object that is read-only
 * except for its references list. The create method picks a plain element or a banner from the
 * render field. Fields are read with opt methods, so missing keys give defaults instead of
 * exceptions: zero, false, empty lists, empty strings, or null for nullable text and unknown enum
 * names. Each element keeps a reference to its store model, which may be null.
 */
package com.ralvavan.storekit.entity;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.entity.enums.StoreElementRender;
import com.ralvavan.storekit.entity.enums.StoreElementTarget;
import com.ralvavan.storekit.entity.enums.StoreElementType;
import com.ralvavan.storekit.entity.interfaces.StoreElementCardInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementGridInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementListInterface;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A store element as the catalogue server describes it (lists, grids and cards; banners are
 * {@link StoreElementBanner}s). Its height comes in dp and is kept in pixels.
 */
public class StoreElement implements StoreElementListInterface, StoreElementGridInterface, StoreElementCardInterface {

    /**
     * The size of the element's content (a video's frame, for example).
     */
    public static class Content {
        /**
         * Both sizes are kept as sent, with no dp conversion, unlike the element height.
         */
        private final int _width;
        private final int _height;

        public Content(int width, int height) {
            _width = width;
            _height = height;
        }

        public int getWidth() {
            return _width;
        }

        public int getHeight() {
            return _height;
        }
    }

    protected String _id;
    protected StoreElementType _type;
    protected StoreElementRender _render;
    protected StoreElementTarget _target;
    protected String _label;
    protected String _reference;
    protected List<String> _references;
    protected int _height;
    protected String _backgroundColor;
    protected boolean _sticky;
    protected boolean _hidden;
    protected int _order;
    protected int _limit;
    protected boolean _hasSeeAllButton;
    protected List<String> _imageIdList;
    protected Content _content;
    /**
     * Null when the JSON has no extraFields object.
     */
    protected JSONObject _extraFields;
    protected boolean _autoFill;
    protected int _minNumberOfElements;
    /**
     * The owning store model, possibly null; nothing here changes it after construction.
     */
    protected StoreModel _storeModel;

    public StoreElement(JSONObject json, @Nullable StoreModel storeModel) {
        _storeModel = storeModel;
        _id = json.optString("id");
        // A name that matches no constant exactly, including a missing key read as an empty
        // string, leaves the field null; matching is case-sensitive.
        _type = parse(StoreElementType.class, json.optString("type"));
        _render = parse(StoreElementRender.class, json.optString("render"));
        _target = parse(StoreElementTarget.class, json.optString("target"));
        // isNull is true both for a missing key and for a JSON null, so either case gives null
        // here rather than the empty string optString would return.
        _label = json.isNull("label") ? null : json.optString("label");
        _reference = json.isNull("reference") ? null : json.optString("reference");
        // A missing array gives an empty list, never null.
        _references = strings(json.optJSONArray("references"));
        // Converted to pixels once, here; a missing height is read as 0 before conversion.
        _height = Pixels.convertDipsToPixels(json.optInt("height"));
        _backgroundColor = json.isNull("backgroundColor") ? null : json.optString("backgroundColor");
        _sticky = json.optBoolean("sticky");
        _hidden = json.optBoolean("hidden");
        _order = json.optInt("order");
        _limit = json.optInt("limit");
        _hasSeeAllButton = json.optBoolean("hasSeeAllButton");
        _imageIdList = strings(json.optJSONArray("imageIdList"));
        JSONObject content = json.optJSONObject("content");
        // Without a content object the size is 0 by 0, so getContent never returns null.
        _content = content == null ? new Content(0, 0) : new Content(content.optInt("width"), content.optInt("height"));
        _extraFields = json.optJSONObject("extraFields");
        _autoFill = json.optBoolean("autoFill");
        _minNumberOfElements = json.optInt("minNumberOfElements");
    }

    /**
     * The element of the JSON: a {@link StoreElementBanner} for banners and subscriptions.
     */
    public static StoreElement create(JSONObject json, @Nullable StoreModel storeModel) {
        // A missing render reads as an empty string and matches neither name, which gives a plain
        // element.
        String render = json.optString("render");
        // Both the Banner and the Subscription renders need the banner fields, such as the two
        // nested variants.
        if (StoreElementRender.Banner.name().equals(render) || StoreElementRender.Subscription.name().equals(render)) {
            return new StoreElementBanner(json, storeModel);
        }
        return new StoreElement(json, storeModel);
    }

    /**
     * The constant of that name, or null.
     */
    protected static <E extends Enum<E>> E parse(Class<E> type, String name) {
        // Walks the constants in declaration order and compares exact names; a null name matches
        // nothing and returns null.
        for (E value : type.getEnumConstants()) {
            if (value.name().equals(name)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Copies a JSON array into a new list, converting each item with optString; a null array gives
     * an empty list.
     */
    protected static List<String> strings(@Nullable JSONArray array) {
        List<String> strings = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            strings.add(array.optString(i));
        }
        return strings;
    }

    @Override
    public String getId() {
        return _id;
    }

    @Override
    public StoreElementType getType() {
        return _type;
    }

    @Override
    public String getLabel() {
        return _label;
    }

    @Override
    public StoreElementTarget getTarget() {
        return _target;
    }

    @Override
    public int getHeight() {
        return _height;
    }

    @Override
    public String getBackgroundColor() {
        return _backgroundColor;
    }

    @Override
    public boolean hasBackgroundColor() {
        // Both null and an empty string count as no colour.
        return !TextUtils.isEmpty(_backgroundColor);
    }

    @Override
    public boolean isSticky() {
        return _sticky;
    }

    @Override
    public boolean isHidden() {
        return _hidden;
    }

    @Override
    public StoreElementRender getRender() {
        return _render;
    }

    @Override
    public String getReference() {
        return _reference;
    }

    @Override
    public List<String> getReferences() {
        // Returns the list itself, so a caller's changes show up in the element.
        return _references;
    }

    @Override
    public void setReferences(List<String> references) {
        _references = references;
    }

    @Override
    public boolean hasSeeAllButton() {
        return _hasSeeAllButton;
    }

    @Override
    public List<String> getImageIdList() {
        return _imageIdList;
    }

    @Override
    public Content getContent() {
        return _content;
    }

    @Override
    public int getOrder() {
        return _order;
    }

    @Override
    public Object getExtraFields() {
        // The raw JSONObject, typed as Object, or null when absent.
        return _extraFields;
    }

    @Nullable
    @Override
    public StoreModel getStoreModel() {
        return _storeModel;
    }

    @Override
    public int getLimit() {
        return _limit;
    }

    @Override
    public boolean hasLimit() {
        // A limit of 0, which is also the value when the key is missing, means no limit; for
        // example, limit 5 gives true, while 0 or -1 give false.
        return _limit > 0;
    }

    @Override
    public boolean isAutoFill() {
        return _autoFill;
    }

    @Override
    public int getMinNumberOfElements() {
        return _minNumberOfElements;
    }
}
