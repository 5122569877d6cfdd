package com.ralvavan.storekit.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.util.tracking.AnalyticsLabelService;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;

/**
 * Base of the views of store elements, built in code (every constructor calls {@link #buildUI()})
 * and bound with {@link #updateModel(StoreElementInterface)}, which sizes the view to the element.
 *
 * @param <T> the kind of element shown.
 */
public abstract class AbsStoreElementView<T extends StoreElementInterface> extends FrameLayout implements StoreKitGenericItemInterface<T> {

    /**
     * How images are scaled to the size asked for.
     */
    public enum ScaleType {
        FILL;

        public String getScaleTypeName() {
            return name();
        }
    }

    protected T _storeElement;
    /**
     * The element's analytics label, once retrieved.
     */
    protected String _analyticsLabel;

    public AbsStoreElementView(Context context) {
        super(context);
        buildUI();
    }

    public AbsStoreElementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildUI();
    }

    public AbsStoreElementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    public AbsStoreElementView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildUI();
    }

    /**
     * Builds the views; called once by every constructor.
     */
    protected void buildUI() {
    }

    /**
     * Shows the element: sizes the view and sets its background.
     */
    @Override
    public void updateModel(T storeElement) {
        _storeElement = storeElement;
        _analyticsLabel = null;
        updateStoreElementViewSize();
        updateBackgroundColor();
    }

    /**
     * The view type of this view in a list.
     */
    public abstract int getType();

    /**
     * Told that the list holding this view scrolled.
     */
    public void animateItemInRecyclerView(int recyclerViewHeight, int dx, int dy) {
    }

    /**
     * Same, with the top of this view given by the caller.
     */
    public void animateItemInRecyclerView(int recyclerViewHeight, int dx, int dy, float top) {
        animateItemInRecyclerView(recyclerViewHeight, dx, dy);
    }

    public boolean isElementHorizontallyScrollable() {
        return false;
    }

    /**
     * Sizes the view to the element's height.
     */
    public void updateStoreElementViewSize() {
        resizeStoreElement(_storeElement.getHeight());
    }

    public void resizeStoreElement(int height) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        }
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }

    /**
     * Sets the element's background colour, when it has one.
     */
    public void updateBackgroundColor() {
        if (_storeElement.hasBackgroundColor()) {
            setBackgroundColor(Color.parseColor(_storeElement.getBackgroundColor()));
        }
    }

    /**
     * Opens the detail screen of what the element's reference names.
     */
    public void startDetailActivity() {
        Intent intent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
        intent.putExtra("EXTRA_ITEM_ID", _storeElement.getReference());
        intent.putExtra("EXTRA_ITEM_CLASS", getStoreElementClassType());
        getContext().startActivity(intent);
    }

    /**
     * The model class of what the element's reference names, or null.
     */
    public Class getStoreElementClassType() {
        if (_storeElement.getType() == null) {
            return null;
        }
        switch (_storeElement.getType()) {
            case ISSUE:
                return Issue.class;
            case TITLE:
                return Title.class;
            case CATEGORY:
                return Category.class;
            case STORE_MODEL:
                return StoreModel.class;
            default:
                return null;
        }
    }

    /**
     * Gives the element's analytics label, retrieved once per model.
     */
    public void getLabel(StoreElementInterface storeElement, @NonNull final AnalyticsLabelService.ILabelRetriever listener) {
        if (!TextUtils.isEmpty(_analyticsLabel)) {
            listener.onLabelRetrieved(_analyticsLabel);
            return;
        }
        new AnalyticsLabelService().getStoreElementLabel(storeElement, new AnalyticsLabelService.ILabelRetriever() {
            @Override
            public void onLabelRetrieved(String label) {
                _analyticsLabel = label;
                listener.onLabelRetrieved(label);
            }
        });
    }
}
