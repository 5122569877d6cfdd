/*
 * Shows a store element list as a header plus a horizontally scrolling row of cells. buildUI must
 * run before updateModel, since it creates the header list view and the presenter that updateModel
 * uses. updateModel marks the data as current on the presenter, resets the header, then either
 * asks the presenter to load items or reports an empty list at once. Results come back through the
 * two listener callbacks, which rebuild the header model and recompute the background. Header and
 * cell clicks are sent to the tracking controller once a label is retrieved through a callback.
 */
package com.ralvavan.storekit.view.listview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.entity.enums.StoreElementRender;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementListInterface;
import com.ralvavan.storekit.tracking.ISKTracking;
import com.ralvavan.storekit.util.tracking.AnalyticsLabelService;
import com.ralvavan.storekit.view.AbsStoreElementView;
import com.ralvavan.storekit.view.cellview.BaseCellView;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;
import com.ralvavan.storekit.view.generic.StoreKitListHeaderBuilder;

import java.util.ArrayList;
import java.util.List;

public class StoreElementListView extends AbsStoreElementView<StoreElementListInterface> implements StoreElementListPresenter.OnStoreElementListLoadedListener<StoreKitCellViewDTO>, View.OnClickListener {
    /**
     * When true, updateBackgroundColor does nothing at all, so whatever background was set
     * elsewhere stays.
     */
    private boolean _hasBackgroundColor;

    protected StoreElementListHeaderView _listView;

    protected StoreKitListHeaderBuilder _listViewBuilder;

    protected StoreElementListPresenter _storeElementListPresenter;

    /**
     * Set in onStoreElementListLoaded: the element's own label, or the loaded title when that
     * label is empty.
     */
    protected String _seLabel;

    protected StoreKitCellView.OnSKCellViewClickListener _onSKCellViewClickListener;

    public StoreElementListView(Context context) {
        super(context);
    }

    public StoreElementListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreElementListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StoreElementListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void buildUI() {
        super.buildUI();

        //INIT VIEWS
        _listView = getNewStoreElementListHeaderView();
        _listViewBuilder = _listView.getBuilder();
        // Header clicks go to onClick below, which acts only when the element has a see-all
        // button.
        _listView.getHeaderView().setOnClickListener(this);
        addView(_listView);

        //INIT THE PRESENTER (to load items)
        _storeElementListPresenter = getNewPresenter();
        // These are set on the presenter's shared DTO builder, so the cells it builds on later
        // loads use these layout params.
        _storeElementListPresenter.getDTOBuilder().setLayoutWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        _storeElementListPresenter.getDTOBuilder().setLayoutHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    protected StoreElementListPresenter getNewPresenter(){
        return new StoreElementListPresenter(getContext());
    }

    protected StoreElementListHeaderView getNewStoreElementListHeaderView(){
        return (StoreElementListHeaderView) LayoutInflater.from(getContext()).inflate(R.layout.sk_se_list, this, false);
    }

    @Override
    public void updateModel(StoreElementListInterface data) {
        // This must come first: the presenter hands results to the listener only when the loaded
        // element equals the current one, so results from earlier data are dropped.
        _storeElementListPresenter.setCurrentStoreElement(data);
        //Stop previous Load
        _storeElementListPresenter.stopLoading();

        super.updateModel(data);
        _analyticsLabel = data.getLabel();
        //Display empty View
        _listView.init(_storeElement.getLabel(), _storeElement.hasSeeAllButton());

        //If there's no reference set, display empty view
        if (!TextUtils.isEmpty(data.getReference())) {
            // The limit comes from data.getLimit(); the dataset passed as the reuse list is not
            // read by the base presenter.
            _storeElementListPresenter.loadItemList(data, _listView.getBuilder().getDataset(), this);
        } else {
            // Without a reference nothing is loaded; the view is given an empty list with NO_ERROR
            // right away, on the calling thread.
            onStoreElementListLoaded(data, _storeElement.getLabel(), new ArrayList<StoreKitCellViewDTO>(), ConnectionError.NO_ERROR);
        }

        // Rebuilt on each update so the cell click tracking refers to the current data.
        buildItemListener(data);
        _listView.setOnSKCellViewClickListener(_onSKCellViewClickListener);
    }

    @Override
    public void onStoreElementListLoaded(StoreElementInterface loadedFrom, String title, @NonNull List<StoreKitCellViewDTO> itemList, @NonNull ConnectionError error) {
        StoreKitGenericListHeaderModel dto = new StoreKitGenericListHeaderModel(_storeElement.getId(),
                _storeElement.getLabel(), _storeElement.hasSeeAllButton(), itemList, error);
        _listView.updateModel(dto);
        // For example, an empty element label with a loaded category named "News" gives "News"; a
        // non-empty label always wins.
        _seLabel = !TextUtils.isEmpty(_storeElement.getLabel()) ? _storeElement.getLabel() : title;

        updateBackgroundColor();
    }

    @Override
    public void onStoreElementContainerLoaded(StoreElementInterface loadedFrom, Object container, float ratio, @NonNull ConnectionError error) {
        // Only failures are handled: the header gets a null item list with the error, while a
        // successful container leaves the view as it is.
        if(!ConnectionError.isSuccess(error)){
            StoreKitGenericListHeaderModel dto = new StoreKitGenericListHeaderModel(_storeElement.getId(),
                    _storeElement.getLabel(), _storeElement.hasSeeAllButton(), null, error);
            _listView.updateModel(dto);
            updateBackgroundColor();
        }
    }

    @Override
    public void updateBackgroundColor() {
        if (!_hasBackgroundColor) {
            // Grey when there is no builder or its no-content view is showing; otherwise the
            // parent decides the color.
            if (_listView.getBuilder() == null || _listView.getBuilder().isNoContentVisible()) {
                setBackgroundColor(getResources().getColor(R.color.grey_fafafa));
            } else {
                super.updateBackgroundColor();
            }
        }
    }

    @Override
    public void resizeStoreElement(int targetHeight) {
        View headerView = _listView.getHeaderView();

        // A header not yet laid out reports 0, so it is measured unconstrained to get its natural
        // height.
        if (headerView.getMeasuredHeight() == 0) {
            final int wrapMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            headerView.measure(wrapMeasureSpec, wrapMeasureSpec);
        }

        // The cell height is grown by the header, the cell text block, twice the grid interspace
        // and twice the card elevation; e.g. 300 + 48 + 40 + 2×8 + 2×2 = 408.
        targetHeight += headerView.getMeasuredHeight();
        targetHeight += BaseCellView.getTextViewTotalHeight(getContext());
        targetHeight += getContext().getResources().getDimensionPixelOffset(R.dimen.storekit_detailview_category_grid_interspace) * 2;
        targetHeight += getContext().getResources().getDimensionPixelOffset(R.dimen.cellview_cardElevation) * 2;

        // With no label and no see-all button the header is hidden and its height taken back, e.g.
        // 408 − 48 = 360.
        if (TextUtils.isEmpty(_storeElement.getLabel()) && !_storeElement.hasSeeAllButton()) {
            _listView.getHeaderView().setVisibility(View.GONE);
            targetHeight -= _listView.getHeaderView().getMeasuredHeight();
        }

        super.resizeStoreElement(targetHeight);
    }

    @Override
    public void onClick(View view) {
        // Without a see-all button the click does nothing: no detail screen and no tracking.
        if (_storeElement.hasSeeAllButton()) {
            startDetailActivity();
            trackOnSeeAllEvent(_storeElement);
        }
    }

    public void trackOnSeeAllEvent(@NonNull final StoreElementListInterface storeElementList) {
        getLabel(storeElementList, new AnalyticsLabelService.ILabelRetriever() {
            @Override
            public void onLabelRetrieved(String label) {
                ISKTracking storeTrackingInterface = StoreKitApplication.getInstance().getStoreKitControllerFactory().getSKTrackingController();
                // The event carries the element, the retrieved label as reference and the
                // element's store model.
                ISKTracking.StoreEvent events = storeTrackingInterface.createSEContainerEvent()
                        .setElementRef(storeElementList)
                        .setReference(label)
                        .setStoreModelRef(storeElementList.getStoreModel())
                        .setType(1);
                storeTrackingInterface.onTrackEvent(events);
            }
        });
    }

    @Override
    public int getType() {
        return StoreElementRender.List.getTypeCode();
    }

    @Override
    public boolean isElementHorizontallyScrollable() {
        return true;
    }

    @Override
    public void animateItemInRecyclerView(int recyclerViewHeight, int dx, int dy) {

    }

    public void buildItemListener(@NonNull final StoreElementListInterface storeElementList) {
        // Each cell click is tracked once the label is retrieved, not at the moment of the click.
        _onSKCellViewClickListener = new StoreKitCellView.OnSKCellViewClickListener<StoreKitCellViewDTO>() {
            @Override
            public void onClick(View view, final StoreKitCellViewDTO dto) {
                getLabel(storeElementList, new AnalyticsLabelService.ILabelRetriever() {
                    @Override
                    public void onLabelRetrieved(String label) {
                        ISKTracking storeTrackingInterface = StoreKitApplication.getInstance().getStoreKitControllerFactory().getSKTrackingController();

                        // A parent title "Sports" and title "Issue 3" give "Sports_Issue 3"; with
                        // an empty parent title it is just "Issue 3".
                        String itemName = (!TextUtils.isEmpty(dto.getParentTitle()) ? dto.getParentTitle() + "_" : "") + dto.getTitle();

                        ISKTracking.StoreEvent events = storeTrackingInterface.createSEContainerEvent()
                                .setItemName(itemName)
                                .setReference(label)
                                .setElementRef(storeElementList)
                                .setStoreModelRef(storeElementList.getStoreModel())
                                .setType(6);
                        storeTrackingInterface.onTrackEvent(events);
                    }
                });
            }
        };
    }

    /**
     * Takes effect on the next updateBackgroundColor call, which runs after each list load or
     * container error.
     */
    public void setHasBackgroundColor(boolean hasBackgroundColor) {
        _hasBackgroundColor = hasBackgroundColor;
    }
}
