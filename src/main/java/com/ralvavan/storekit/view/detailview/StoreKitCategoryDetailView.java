/*
 * Shows one category as an optional header followed by its content items in a recycler list.
 * updateModel stores the id, clears the previous header and category, shows progress and asks the
 * controller to load the category and its items. The controller answers through categoryLoaded,
 * which builds the header, sets the action bar title and shows the header alone. It also answers
 * through one of three content callbacks, which turn the elements into cell items on a background
 * task before showing them. When a successful load yields fewer than five elements and at least
 * one of them is a Title, the grid is swapped for a vertical list of title rows; otherwise the
 * grid layout is restored.
 */
package com.ralvavan.storekit.view.detailview;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.adapter.StoreListCategoryAdapter;
import com.ralvavan.storekit.controller.StoreKitSharedPreferences;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryDetailControllerInterface;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.TitleWrapper;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.data.highlightDTO.HighlightViewDTO;
import com.ralvavan.storekit.listener.StoreKitCategoryDetailControllerListener;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;
import com.ralvavan.storekit.view.detailview.generic.StoreKitHighlightGenericView;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;
import com.ralvavan.storekit.view.generic.StoreKitListBuilderInterface;
import com.ralvavan.storekit.view.listview.StoreElementListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class StoreKitCategoryDetailView extends FrameLayout implements StoreKitGenericItemInterface<String>, StoreKitCategoryDetailControllerListener, StoreKitListBuilderInterface<StoreKitItem> {

    /**
     * Used twice with the same meaning: title rows are only built when the element list has fewer
     * than this many entries, and the vertical list is only chosen under the same bound. For
     * example, 4 titles give a vertical list and 5 titles stay in the grid.
     */
    private final static int CATEGORY_COUNT_THRESHOLD = 5;

    protected String _categoryId;
    protected Context _context;
    protected StoreKitCategoryDetailControllerInterface _controller;
    /**
     * Owns the recycler view, its adapter, its layout manager and the current dataset; every list
     * update below goes through it.
     */
    protected StoreKitListBuilder<StoreKitItem> _listBuilder;
    /**
     * Header row shown above the items; it is null when the category has no header images or no
     * category has loaded yet.
     */
    protected StoreKitItem _highlightItem;
    protected Category _category;
    protected StoreKitCellViewDTOBuilder _dtoBuilder;
    /**
     * Read from shared preferences in buildUI, with defaults of 2 and 10.
     */
    protected int minNumberForHorizontalListViewDisplay, maxNumberForHorizontalListViewDisplay;
    /**
     * Row height handed to each TitleWrapper when the vertical title list is built.
     */
    private final int _itemHeight;

    public StoreKitCategoryDetailView(Context context) {
        this(context, null);
    }

    public StoreKitCategoryDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoreKitCategoryDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // buildUI runs before _itemHeight is assigned, so anything reached from buildUI still sees
        // it as 0.
        buildUI();
        _itemHeight = getResources().getDimensionPixelSize(R.dimen.storekit_detailview_category_small_list_height);
    }

    /**
     * Build the ui
     */
    protected void buildUI() {
        _context = getContext();
        // Passes this view as the builder's StoreKitListBuilderInterface, so the builder can use
        // inflateLayout, buildAdapter and buildLayoutManager defined below.
        _listBuilder = StoreKitListBuilder.buildUI(this);
        _dtoBuilder = new StoreKitCellViewDTOBuilder(_context);
        // On the call from the constructor the field is still null, so the factory's category
        // controller is taken; an already set controller is kept if buildUI runs again.
        if (_controller == null){
            _controller = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreKitCategoryGenericDetailController();
        }

        minNumberForHorizontalListViewDisplay = StoreKitSharedPreferences.getIntPref(getContext(), "minNumberForHorizontalListViewDisplay", 2);
        maxNumberForHorizontalListViewDisplay = StoreKitSharedPreferences.getIntPref(getContext(), "maxNumberForHorizontalListViewDisplay", 10);
    }

    @Override
    public void updateModel(String itemId) {
        // Null or empty ids are ignored and leave the current content untouched.
        if (itemId != null && !TextUtils.isEmpty(itemId)) {
            _categoryId = itemId;
            // Clearing the header and category keeps a header from the previous id from showing,
            // and lets categoryLoaded tell whether this id has loaded anything yet.
            _highlightItem = null;
            _category = null;
            StoreKitViewUtil.setProgressBar(this, true);
            _listBuilder.resetNoContent();
            requestItems();
        }
    }

    protected void requestItems() {
        // The controller reports back through the categoryLoaded and content callbacks of this
        // listener.
        _controller.loadCategoryAndItems(_categoryId, this);
    }

    @Override
    public View inflateLayout() {
        // With attachToRoot true the layout is added to this view and this view is returned.
        return LayoutInflater.from(getContext()).inflate(R.layout.view_generic_vertical_list, this, true);
    }

    @Override
    public StoreKitGenericAdapter buildAdapter(List<StoreKitItem> dataset) {
        // Maps each view type to a layout: 52 gets the issue cell, 50, 51 and 53 the generic cell,
        // 0 the category header and 4 the no-content row; any other type leaves the holder null.
        return new StoreKitGenericAdapter(dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {
            @Override
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType) {
                StoreKitGenericAdapter.GenericViewHolder viewHolder = null;
                switch (viewType) {
                    case 52:
                        viewHolder = new StoreKitGenericAdapter.GenericViewHolder<StoreKitCellView>((IssueCellView) LayoutInflater.from(getContext()).inflate(R.layout.sk_cellview_issue, parent, false));
                        break;
                    case 50:
                    case 51:
                    case 53:
                        viewHolder = new StoreKitGenericAdapter.GenericViewHolder<StoreKitCellView>((StoreKitCellView) LayoutInflater.from(getContext()).inflate(R.layout.sk_cellview_generic, parent, false));
                        break;
                    case 0:
                        viewHolder = new StoreKitGenericAdapter.GenericViewHolder<StoreKitHighlightGenericView>((StoreKitHighlightGenericView) LayoutInflater.from(getContext()).inflate(R.layout.sk_highlight_category, parent, false));
                        break;
                    case 4:
                        viewHolder = new StoreKitGenericAdapter.GenericViewHolder<BaseListNoContentItemView>((BaseListNoContentItemView) LayoutInflater.from(getContext()).inflate(R.layout.sk_no_content_item, parent, false));
                        break;
                }

                return viewHolder;
            }
        });
    }

    @Override
    public RecyclerView.LayoutManager buildLayoutManager() {

        // Column count comes from resources; the lookup below decides how many columns each row
        // takes.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.storekit_detailview_category_grid_span));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the adapter from the list builder at each call, so the lookup follows
                // whichever adapter is current. With a span of 3, cell types fill three per row
                // while the header and no-content rows take the whole row.
                int spanSize = layoutManager.getSpanCount();

                // Cell items take one column, everything else spans the full row
                switch (_listBuilder.getAdapter().getItemViewType(position)) {
                    case 50:
                    case 51:
                    case 52:
                    case 53:
                        spanSize = 1;
                        break;
                    default:
                        break;
                }

                return spanSize;
            }
        });

        return layoutManager;
    }

    @Override
    public void categoryLoaded(Category category, ConnectionError error) {
        // A header is only built when the category has header image ids; its height comes from the
        // metadata, parsed and converted from dips to pixels.
        if (ConnectionError.isSuccess(error) && category != null) {
            _category = category;
            List<String> headerImagesIds = category.getHeaderImagesIds();
            if (CollectionUtils.isNotEmpty(headerImagesIds)) {
                HighlightViewDTO categoryHeader = new HighlightViewDTO(category.getId());

                categoryHeader.setTitle(category.getName());
                categoryHeader.setDescription(category.getDescription());
                categoryHeader.setBackImageIdsList(headerImagesIds);
                final HashMap<String, Object> metaDatas = category.getMetaDatas();
                if (metaDatas != null) {
                    categoryHeader.setHeight(Pixels.convertDipsToPixels(StoreKitViewUtil.parseHeights(_context, metaDatas)));
                }
                // View type 0 matches the header case in buildAdapter and spans the full row.
                _highlightItem = new StoreKitItem<HighlightViewDTO>(categoryHeader.getId(), categoryHeader, 0);
            }
            // Assumes the context is an AppCompatActivity; any other context makes this cast
            // throw.
            final ActionBar actionbar = ((AppCompatActivity) getContext()).getSupportActionBar();
            if (actionbar != null) {
                actionbar.setTitle(category.getName());
            }
            // Shows the header alone with an empty item list, so it appears before the content
            // callbacks arrive.
            DetailViewUtils.updateList(_listBuilder, new ArrayList<StoreKitItem>(), _highlightItem);
        } else if (_category == null){
            StoreKitViewUtil.setProgressBar(this, false);
            _listBuilder.updateNoContentView(error);
        }
    }

    @Override
    public void categoryIssuesLoaded(List<IssueKiosk> categoryIssues, Category parentCategory, ConnectionError error) {
        updateItemList(categoryIssues, parentCategory, error);
    }

    @Override
    public void categoryTitlesLoaded(List<Title> categoryTitles, Category parentCategory, ConnectionError error) {
        updateItemList(categoryTitles, parentCategory, error);
    }

    @Override
    public void categorySubCategoriesLoaded(List<Category> categorySubCategories, Category parentCategory, ConnectionError error) {
        updateItemList(categorySubCategories, parentCategory, error);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void updateItemList(List<?> elements, Category category, ConnectionError error) {
        final AsyncTask<Void, Void, Pair<List<TitleWrapper>, List<StoreKitItem>>> task = new AsyncTask<Void, Void, Pair<List<TitleWrapper>, List<StoreKitItem>>>() {

            @Override
            protected Pair<List<TitleWrapper>, List<StoreKitItem>> doInBackground(Void... voids) {
                final List<StoreKitItem> itemList = new ArrayList<StoreKitItem>();
                final List<TitleWrapper> titleWrappers = new ArrayList<TitleWrapper>();

                if (category != null) {
                    // The ratio is set on the shared _dtoBuilder, so it also applies to later
                    // calls that pass a null category.
                    _dtoBuilder.setRatio(StoreKitViewUtil.getRatioDimensions(category.getMetaDatas()));
                }

                if (elements != null) {

                    // count is the size of the whole list, not the number of titles: 3 elements of
                    // which 2 are Titles give 2 title rows.
                    int count = elements.size();
                    for (Object element : elements) {

                        // Every element becomes a cell item whose view type is taken from its DTO,
                        // so it picks a cell layout in buildAdapter.
                        StoreKitCellViewDTO element_cellViewDTO = _dtoBuilder.buildStoreKitCellViewDTO(element);

                        itemList.add(new StoreKitItem<StoreKitCellViewDTO>(element_cellViewDTO.getId(), element_cellViewDTO,
                            element_cellViewDTO.getType()));
                        if (count < CATEGORY_COUNT_THRESHOLD && element instanceof Title) {
                            titleWrappers.add(new TitleWrapper((Title) element, _itemHeight));
                        }
                    }

                }
                return new Pair<List<TitleWrapper>, List<StoreKitItem>>(titleWrappers, itemList);
            }

            @Override
            protected void onPostExecute(Pair<List<TitleWrapper>, List<StoreKitItem>> items) {
                // Hides progress, may swap the adapter and layout manager, then hands the items,
                // header and error to DetailViewUtils.
                StoreKitViewUtil.setProgressBar(StoreKitCategoryDetailView.this, false);
                updateRecyclerView(items, error);
                DetailViewUtils.updateList(_listBuilder, items.second, _highlightItem, error);
            }
        };
        task.execute();
    }

    private void updateRecyclerView(Pair<List<TitleWrapper>, List<StoreKitItem>> items, ConnectionError error) {
        // Failed loads never change the adapter or layout manager.
        if (ConnectionError.isSuccess(error)) {
            RecyclerView.Adapter<?> newAdapter = null;
            RecyclerView.LayoutManager newLayoutManager = null;
            // The element count equals items.second's size, so this is the same fewer-than-five
            // rule. It only switches when the current manager is a grid, so an existing vertical
            // list is not rebuilt.
            if (items.second.size() < CATEGORY_COUNT_THRESHOLD && !items.first.isEmpty()) {
                if (_listBuilder.getLayoutManager() instanceof GridLayoutManager) {
                    //if the layout manager is a grid, switch to a vertical list of titles
                    newAdapter = createListAdapter(items.first);
                    newLayoutManager = new LinearLayoutManager(getContext());
                }
            } else if (!(_listBuilder.getLayoutManager() instanceof GridLayoutManager)) {
                //if the layout manager is not a Generic layout manager, set it generic
                newAdapter = buildAdapter(_listBuilder.getDataset());
                newLayoutManager = buildLayoutManager();
            }
            // Both are null when the list is already in the wanted mode, so nothing is replaced.
            if (newAdapter != null && newLayoutManager != null) {
                _listBuilder.getRecyclerView().setAdapter(newAdapter);
                _listBuilder.getRecyclerView().setLayoutManager(newLayoutManager);
            }
        }
    }

    private RecyclerView.Adapter createListAdapter(List<TitleWrapper> items) {
        // Every view type gets a StoreElementListView holder, one row per TitleWrapper.
        return new StoreListCategoryAdapter(items, new StoreKitGenericAdapter.GenericAdapterFactory() {
            @Override
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType) {
                return new StoreKitGenericAdapter.GenericViewHolder<StoreElementListView>(new StoreElementListView(getContext()));
            }
        });
    }
}
