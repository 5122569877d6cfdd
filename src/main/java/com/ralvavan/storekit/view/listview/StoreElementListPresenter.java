package com.ralvavan.storekit.view.listview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreKitListControllerInterface;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementListInterface;
import com.ralvavan.storekit.util.StoreKitViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Presenter that loads the items of a store element and turns them into cell view DTOs
 */
public class StoreElementListPresenter {

    protected Context _context;

    // SE
    protected StoreElementInterface _currentSE;

    protected StoreKitCellViewDTOBuilder _dtoBuilder;

    protected StoreKitListControllerInterface<StoreElementInterface, Object, Pair<Object, List>> _controller;

    /**
     * Each task built by onItemLoadedPrivate is kept here while it runs. The copy-on-write list lets
     * it be changed while another thread is iterating it.
     */
    private CopyOnWriteArrayList<ItemTransformerTask> _taskList;

    public interface OnStoreElementListLoadedListener<DTO extends StoreKitCellViewDTO> {

        /**
         * Callback when the Store Element List is loaded
         *
         * @param loadedFrom The {@link StoreElementInterface} containing the list
         * @param title      The title to display for this store element list
         * @param itemList   The item list loaded
         * @param error      An error indicating the result of the load
         */
        void onStoreElementListLoaded(StoreElementInterface loadedFrom, String title, @NonNull List<DTO> itemList, @NonNull ConnectionError error);

        /**
         * Callback when the Store Element container is loaded
         *
         * @param loadedFrom The {@link StoreElementInterface} containing the list
         * @param container  The container loaded
         * @param ratio      The ratio of the container if the container is a category or a title, 0 otherwise
         * @param error      An error indicating the result of the load
         */
        void onStoreElementContainerLoaded(StoreElementInterface loadedFrom, Object container, float ratio, @NonNull ConnectionError error);
    }

    public StoreElementListPresenter(Context context) {
        this._context = context;
        // getNewDTOBuilder can be overridden and runs from this constructor, so an override sees
        // its own subclass fields still uninitialized.
        _dtoBuilder = getNewDTOBuilder();

        if (_controller == null) {
            _controller = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreKitSEListController();
        }
        _taskList = new CopyOnWriteArrayList<>();
    }

    public StoreKitCellViewDTOBuilder getDTOBuilder(){
        return _dtoBuilder;
    }

    protected StoreKitCellViewDTOBuilder getNewDTOBuilder(){
        return new StoreKitCellViewDTOBuilder(_context);
    }

    /**
     * Called to load item list for the given {@link StoreElementListInterface}
     *
     * @param seList                          StoreElementListInterface to load
     * @param listToReuse                     list to reuse (currently ignored)
     * @param storeElementListLoadedListener  listener called when the item list is loaded
     */
    public void loadItemList(StoreElementListInterface seList, List<StoreKitCellViewDTO> listToReuse, OnStoreElementListLoadedListener storeElementListLoadedListener) {
        // Uses the list's own limit. seList must not be null here, because getLimit is called
        // before the other overload's null check.
        loadItemList(seList, seList.getLimit(), listToReuse, storeElementListLoadedListener);
    }

    public void loadContainer(final StoreElementInterface seList, final OnStoreElementListLoadedListener storeElementListLoadedListener){
        _controller.loadDataContainer(seList, new StoreKitListControllerInterface.StoreKitSEListContainerControllerListener<StoreElementInterface, Object>() {
            @Override
            public void onContainerLoaded(StoreElementInterface loadedFrom, Object container, @NonNull ConnectionError error) {
                // Drops results for an element that is no longer current, so a slow earlier load
                // cannot overwrite a view that has since switched elements. In that case the
                // listener is never called.
                if (seList.equals(_currentSE)) {
                    // Only Category and Title containers carry metadata for a ratio. Any other
                    // container reports a ratio of 0.
                    if (container instanceof Category) {
                        storeElementListLoadedListener.onStoreElementContainerLoaded(seList, container, StoreKitViewUtil.getRatioDimensions(((Category) container).getMetaDatas()), error);
                    } else if (container instanceof Title) {
                        storeElementListLoadedListener.onStoreElementContainerLoaded(seList, container, StoreKitViewUtil.getRatioDimensions(((Title) container).getMetaDatas()), error);
                    } else {
                        storeElementListLoadedListener.onStoreElementContainerLoaded(seList, container, 0f,error);
                    }
                }
            }
        });
    }
    /**
     * Called to load item list for the given {@link StoreElementListInterface}
     *
     * @param seList                          StoreElementListInterface to load
     * @param limit                           the limit to apply when loading items
     * @param listToReuse                     list to reuse (currently ignored)
     * @param storeElementListLoadedListener  listener called when the item list is loaded
     */
    public void loadItemList(final StoreElementInterface seList, int limit, List<StoreKitCellViewDTO> listToReuse,
                             final OnStoreElementListLoadedListener storeElementListLoadedListener) {
        // A null element starts no load, and the listener is never called.
        if (seList != null) {
            _controller.loadData(seList, limit, new StoreKitListControllerInterface.StoreKitSEListControllerListener<StoreElementInterface, Pair<Object, List>>() {
                @Override
                public void onItemLoaded(StoreElementInterface loadedFrom, Pair<Object, List> itemList, @NonNull ConnectionError error) {
                    onItemLoadedPrivate(seList, itemList, storeElementListLoadedListener, error);
                }
            });
        }
    }

    /**
     * itemList must not be null, since itemList.first is read unconditionally.
     */
    protected void onItemLoadedPrivate(StoreElementInterface seList, Pair<Object, List> itemList,
                                       OnStoreElementListLoadedListener storeElementListLoadedListener, @NonNull ConnectionError error) {
        ItemTransformerTask task = new ItemTransformerTask();
        _taskList.add(task);
        task._elementInterface = seList;
        task._storeElementListLoadedListener = storeElementListLoadedListener;
        task._error = error;

        // Only a Category or Title first value keeps its items. Anything else yields an empty
        // list, with toString() as the title, or null when first is null.
        if(itemList.first instanceof Category){
            // The ratio is stored on the shared builder, so it also applies to every later DTO
            // this presenter builds, including those of other loads.
            _dtoBuilder.setRatio(StoreKitViewUtil.getRatioDimensions(((Category) itemList.first).getMetaDatas()));
            task._items = itemList.second;
            task._title = ((Category) itemList.first).getName();
        }else if(itemList.first instanceof Title){
            _dtoBuilder.setRatio(StoreKitViewUtil.getRatioDimensions(((Title) itemList.first).getMetaDatas()));
            task._items = itemList.second;
            task._title = ((Title) itemList.first).getName();
        }else{
            task._items = new ArrayList<>();
            task._title = itemList.first != null ? itemList.first.toString() : null;
        }

        // Runs synchronously on whatever thread delivered the controller callback; it is not
        // posted elsewhere.
        task.run();
        _taskList.remove(task);
    }

    /**
     * Called to set the current {@link StoreElementInterface}
     *
     * @param se the current store element
     */
    public void setCurrentStoreElement(StoreElementInterface se) {
        // Load results are matched against this element with equals(), so it must be set before a
        // load starts or its own results are discarded.
        _currentSE = se;
    }

    /**
     * Hook to cancel a load in progress; does nothing by default
     */
    public void stopLoading() {
    }

    /**
     * Converts one loaded item list into cell view DTOs and hands them to the listener if its
     * element is still current.
     */
    private class ItemTransformerTask implements Runnable {

        StoreElementInterface _elementInterface;
        private List _items;
        private String _title;
        ConnectionError _error;
        OnStoreElementListLoadedListener<StoreKitCellViewDTO> _storeElementListLoadedListener;

        @Override
        public void run() {
            int size = 0;

            if (_items != null) {
                size = _items.size();
            }

            // Presized to the item count. A null item list gives an empty, non-null list, matching
            // the listener's @NonNull contract.
            List<StoreKitCellViewDTO> baseListItemDTOList = new ArrayList<>(size);

            if (_items != null) {
                for (Object currentItem : _items) {
                    final StoreKitCellViewDTO dto = _dtoBuilder.buildStoreKitCellViewDTO(currentItem);
                    baseListItemDTOList.add(dto);
                }
            }

            // Checked after building, so a switch of element made while the DTOs were being built
            // still suppresses the callback.
            if (_elementInterface.equals(_currentSE)) {
                _storeElementListLoadedListener.onStoreElementListLoaded(_elementInterface, _title, baseListItemDTOList, _error);
            }
        }
    }
}
