/*
 * Shows one store element as a titled grid of cells with an optional see-all header link. Each
 * updateModel call resets the header grid and asks the presenter for items, either directly with
 * the element's minimum count or, for auto-fill elements, by first loading a container. When the
 * container arrives, its ratio is stored in _ratio and drives the column count, and the item
 * request is rounded up so the last row is full. Loaded items go into the header view's model, and
 * clicks on the header or on cells open the see-all screen or send tracking events.
 */
package com.ralvavan.storekit.view.gridview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.entity.enums.StoreElementRender;
import com.ralvavan.storekit.entity.interfaces.StoreElementGridInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.tracking.ISKTracking;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.util.tracking.AnalyticsLabelService;
import com.ralvavan.storekit.view.AbsStoreElementView;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;
import com.ralvavan.storekit.view.listview.StoreElementGridHeaderView;
import com.ralvavan.storekit.view.listview.StoreElementListPresenter;
import com.ralvavan.storekit.view.listview.StoreKitGenericListHeaderModel;

import java.util.List;

/**
 * {@link AbsStoreElementView} implementing a {@link StoreElementGridHeaderView}.
 */
public class StoreElementGridView extends AbsStoreElementView<StoreElementGridInterface> implements
        StoreElementListPresenter.OnStoreElementListLoadedListener<StoreKitCellViewDTO>,
        View.OnClickListener {

    /**
     * Inflated in buildUI; every later call touches it, so buildUI must run before updateModel,
     * measuring or any presenter callback.
     */
    protected StoreElementGridHeaderView _gridView;
    protected StoreElementListPresenter _storeElementListPresenter;
    protected StoreKitCellView.OnSKCellViewClickListener _onSKCellViewClickListener;
    /**
     * Item aspect ratio from the loaded container; it stays 0 until an auto-fill container
     * succeeds, which blocks updateStoreElementViewSize from changing the span count.
     */
    protected float _ratio = 0F;

    /**
     * Section label, taken from the element label or, if that is empty, from the title passed with
     * the loaded list.
     */
    protected String _seLabel;

    public StoreElementGridView(Context context) {
        super(context);
    }

    public StoreElementGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreElementGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StoreElementGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void buildUI() {
        super.buildUI();
        // Inflated with this view as parent only for layout params, then added by hand so the
        // header click listener is set before the view is attached.
        _gridView = (StoreElementGridHeaderView) LayoutInflater.from(getContext()).inflate(R.layout.sk_se_grid, this, false);
        _gridView.getHeaderView().setOnClickListener(this);
        addView(_gridView);
        _storeElementListPresenter = getNewPresenter();
        // Cells are built to fill the width and wrap their height; the view itself uses
        // RecyclerView params because it is laid out as a row of a RecyclerView.
        _storeElementListPresenter.getDTOBuilder().setLayoutWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        _storeElementListPresenter.getDTOBuilder().setLayoutHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    protected StoreElementListPresenter getNewPresenter() {
        return new StoreElementListPresenter(getContext());
    }

    @Override
    public void updateModel(final StoreElementGridInterface data) {
        _storeElementListPresenter.setCurrentStoreElement(data);
        // Stops the presenter's current load before the new element is bound.
        _storeElementListPresenter.stopLoading();
        super.updateModel(data);
        // The fields below read _storeElement, which is read only after the superclass call.
        _analyticsLabel = data.getLabel();
        _gridView.init(_storeElement.getLabel(), _storeElement.hasSeeAllButton());
        // With no title and no see-all button, the header would be empty, so it is removed from
        // layout.
        if (TextUtils.isEmpty(_storeElement.getLabel()) && !_storeElement.hasSeeAllButton()) {
            _gridView.getHeaderView().setVisibility(GONE);
        }
        if (_storeElement.isAutoFill()) {
            // Auto-fill defers the item request to onStoreElementContainerLoaded, which needs the
            // container ratio to size the request.
            _storeElementListPresenter.loadContainer(data, this);
        }
        else {
            _storeElementListPresenter.loadItemList(data, data.getMinNumberOfElements(), _gridView.getBuilder().getDataset(), this);
        }

        // A new cell listener is built for each bound element, so tracking refers to the current
        // one.
        buildItemListener(data);
        _gridView.setOnSKCellViewClickListener(_onSKCellViewClickListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int gridHeight = _gridView.getMeasuredHeight();

        // Re-measures only when this view measured to zero height while the grid did not. Example:
        // grid 300 px, top and bottom margins 8 px each, giving an exact height of 316 px. The
        // casts expect the grid's layout params to be FrameLayout params.
        if (getMeasuredHeight() == 0 && gridHeight > 0) {
            int margin = ((FrameLayout.LayoutParams) _gridView.getLayoutParams()).bottomMargin
                    + ((FrameLayout.LayoutParams) _gridView.getLayoutParams()).topMargin;

            measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(gridHeight + margin, MeasureSpec.EXACTLY));
        }
    }

    /**
     * @see com.ralvavan.storekit.view.listview.StoreElementListPresenter.OnStoreElementListLoadedListener#onStoreElementContainerLoaded(StoreElementInterface, Object, float, ConnectionError)
     */
    @Override
    public void onStoreElementContainerLoaded(final StoreElementInterface loadedFrom, final Object container, final float ratio, @NonNull final ConnectionError error) {
        // On failure the header model gets a null list plus the error, and no item request
        // follows.
        if (!ConnectionError.isSuccess(error)) {
            _gridView.updateModel(new StoreKitGenericListHeaderModel(_storeElement.getId(), _storeElement.getLabel(), _storeElement.hasSeeAllButton(), null, error));

            updateBackgroundColor();
        }
        else {
            _ratio = ratio;
            updateStoreElementViewSize();
            int nbColumn = getNbColumns();
            int nbIssuesToRequest = getNbIssuesToRequest(nbColumn);

            // The list callback arrives in onStoreElementListLoaded.
            _storeElementListPresenter.loadItemList(loadedFrom, nbIssuesToRequest, _gridView.getBuilder().getDataset(), this);
        }
    }

    /**
     * @see com.ralvavan.storekit.view.listview.StoreElementListPresenter.OnStoreElementListLoadedListener#onStoreElementListLoaded(StoreElementInterface, String, List, ConnectionError)
     */
    @Override
    public void onStoreElementListLoaded(final StoreElementInterface loadedFrom, final String title, @NonNull final List<StoreKitCellViewDTO> itemList, @NonNull ConnectionError error) {
        int nbColumn = getNbColumns();
        // Span count is recomputed on every list load, and this also resets the recycler padding.
        _gridView.updateSpanCount(nbColumn);
        _gridView.updateModel(new StoreKitGenericListHeaderModel(_storeElement.getId(), _storeElement.getLabel(), _storeElement.hasSeeAllButton(), itemList, error));

        _seLabel = !TextUtils.isEmpty(_storeElement.getLabel()) ? _storeElement.getLabel() : title;

        updateBackgroundColor();
    }

    @Override
    public void updateBackgroundColor() {
        // The grey background is used when there is no builder or when its no-content message is
        // visible.
        if (_gridView.getBuilder() != null && !_gridView.getBuilder().isNoContentVisible()) {
            super.updateBackgroundColor();
        }
        else {
            setBackgroundColor(getResources().getColor(R.color.grey_fafafa));
        }
    }

    @Override
    public void updateStoreElementViewSize() {
        // Span count changes only when the content has no fixed height and a container ratio is
        // known.
        if (_storeElement.getContent().getHeight() == 0 && _ratio > 0) {
            int nbCol = getNbColumns();
            _gridView.updateSpanCount(nbCol);
        }
    }

    /**
     * Rounds the minimum count up to a whole number of rows, but only for auto-fill elements with
     * at least one column. Example: minimum 7 with 3 columns gives 7 % 3 = 1, so 2 are added and 9
     * are requested. A minimum of 6 stays 6.
     */
    protected int getNbIssuesToRequest(final int nbColumn) {
        int nbIssuesToAdd = 0;
        int minNbOfElements = _storeElement.getMinNumberOfElements();
        if (_storeElement.isAutoFill() && nbColumn > 0) {
            if (minNbOfElements % nbColumn == 0) {
                nbIssuesToAdd = 0;
            }
            else {
                nbIssuesToAdd = nbColumn - (minNbOfElements % nbColumn);
            }
        }
        return minNbOfElements + nbIssuesToAdd;
    }

    protected int getNbColumns() {
        int screenWidth = StoreKitViewUtil.getPercentScreen(getContext(), 10, 100, 0);
        Point itemSize = StoreKitViewUtil.getGridItemSizeFromHeight(getContext(), _storeElement.getHeight(), screenWidth, _ratio);
        // This is an int division, so the result is already floored. It is then raised to at least
        // one column.
        int nbCol = (int) Math.floor(screenWidth / itemSize.x);
        if (nbCol == 0) {
            nbCol = 1;
        }
        // Pads by the width modulo the column count so the remaining width divides evenly between
        // columns. Example: width 1000 with 3 columns leaves 1, giving left 0 and right 1. This
        // runs as a side effect each time the column count is read.
        int extraPadding = screenWidth % nbCol;
        int leftPadding = extraPadding / 2;
        int rightPadding = extraPadding - leftPadding;
        _gridView.getBuilder().getRecyclerView().setPadding(leftPadding, 0, rightPadding, 0);
        return nbCol;
    }

    @Override
    public void onClick(View v) {
        // Only the header triggers this, and only elements with a see-all button react.
        if (_storeElement.hasSeeAllButton()) {
            trackOnSeeAllEvent(_storeElement);
            Intent detailIntent = StoreKitApplication.getInstance().getIntentFactory().getSeeAllActivityIntent(getContext());
            detailIntent.putExtra("EXTRA_ITEM_ID", _storeElement.getReference());
            detailIntent.putExtra("EXTRA_ITEM_CLASS", getStoreElementClassType());
            getContext().startActivity(detailIntent);
            ((AppCompatActivity) getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    public void trackOnSeeAllEvent(@NonNull final StoreElementGridInterface storeElementGrid) {
        // The event is sent from the label callback, so it is built only once a label has been
        // retrieved.
        getLabel(storeElementGrid, new AnalyticsLabelService.ILabelRetriever() {
            @Override
            public void onLabelRetrieved(String label) {
                ISKTracking storeTrackingInterface = StoreKitApplication.getInstance().getStoreKitControllerFactory().getSKTrackingController();
                ISKTracking.StoreEvent events = storeTrackingInterface.createSEContainerEvent()
                        .setReference(label)
                        .setElementRef(storeElementGrid)
                        .setStoreModelRef(storeElementGrid.getStoreModel())
                        .setType(2);
                storeTrackingInterface.onTrackEvent(events);
            }
        });
    }

    @Override
    public int getType() {
        return StoreElementRender.List.getTypeCode();
    }

    @Override
    public void animateItemInRecyclerView(int recyclerViewHeight, int dx, int dy) {
    }

    @Override
    public boolean isElementHorizontallyScrollable() {
        return false;
    }

    /**
     * The listener is stored in _onSKCellViewClickListener, and updateModel hands it to the grid,
     * which passes it on to its adapter.
     */
    public void buildItemListener(@NonNull final StoreElementGridInterface storeElementGrid) {

        _onSKCellViewClickListener = new StoreKitCellView.OnSKCellViewClickListener<StoreKitCellViewDTO>() {

            @Override
            public void onClick(View view, final StoreKitCellViewDTO dto) {
                StoreElementGridView.this.getLabel(storeElementGrid, new AnalyticsLabelService.ILabelRetriever() {

                    @Override
                    public void onLabelRetrieved(String label) {
                        ISKTracking storeTrackingInterface = StoreKitApplication.getInstance().getStoreKitControllerFactory().getSKTrackingController();
                        // Prefixes the parent title and an underscore when present. Example:
                        // parent "Mag" and title "May" give "Mag_May", and an empty parent gives
                        // just "May".
                        String itemName = (TextUtils.isEmpty(dto.getParentTitle()) ? "" : dto.getParentTitle() + "_") + dto.getTitle();
                        ISKTracking.StoreEvent events = storeTrackingInterface.createSEContainerEvent()
                                .setItemName(itemName)
                                .setReference(label)
                                .setElementRef(storeElementGrid)
                                .setStoreModelRef(storeElementGrid.getStoreModel())
                                .setType(7);
                        storeTrackingInterface.onTrackEvent(events);
                    }
                });
            }
        };

    }
}
