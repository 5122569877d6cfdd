package com.ralvavan.storekit.view.listview;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;
import com.ralvavan.storekit.view.listview.generic.StoreKitGenericListHeaderView;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewHorizontal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the {@link StoreKitGenericListHeaderView} with a {@link RecyclerView.Adapter} implementation of the element on sale in this {@link StoreElementInterface}.
 * This component display a header with a title header and a link at the right to get to the detail view.
 * In addition a list is build bellow the header and can be scroll to display the whole element list.
 */

//Suppress warning because of sPool that is static and leak can occurs
@SuppressWarnings("StaticFieldLeak")
public class StoreElementListHeaderView extends StoreKitGenericListHeaderView<StoreKitGenericListHeaderModel, StoreKitCellViewDTO> {

    /**
     * Static, so it is registered on the Application only once, by the first instance. Nothing
     * here unregisters it.
     */
    private static Application.ActivityLifecycleCallbacks _viewRemover;

    /**
     * There is one pool per Context, shared by every list in that context, so view holders move
     * between lists. An entry is removed only when the same object is reported as a destroyed
     * activity.
     */
    private static Map<Context, RecyclerView.RecycledViewPool> sPool = new HashMap<>();
    protected StoreKitGenericListHeaderModel _model;

    public StoreElementListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initActivityLifeCycleToRemoveUnusableViews();
    }

    /**
     * @see StoreKitGenericListHeaderView#buildAdapter(List)
     */
    @Override
    public RecyclerView.Adapter buildAdapter(List<StoreKitCellViewDTO> dataset) {
        // The adapter keeps the given list itself rather than a copy, so later changes to that
        // list need a notify call.
        return new StoreElementListAdapter<>(dataset);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Skipped in the layout editor.
        if (!isInEditMode()) {
            _builder.setSeeAllVisibility(false);
            final Context context = getContext();
            // set the shared recycled item view pool to share view holder for all the list belonging to the same activity(only positives & issues)
            if (sPool.get(context) == null) {
                RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
                final int maxViewCount = 12;
                // These limits are for view types 2 and 52. They must match getItemViewType and
                // onCreateViewHolder.
                pool.setMaxRecycledViews(2, maxViewCount);
                pool.setMaxRecycledViews(52, maxViewCount);
                sPool.put(context, pool);
            }
            _builder.getRecyclerView().setRecycledViewPool(sPool.get(context));
        }
    }

    /**
     * A null dataset leaves the current items in place. After a failed load the old items stay,
     * and the no-content state is set only when no items are shown.
     */
    @Override
    public void updateModel(final StoreKitGenericListHeaderModel data) {
        _model = data;
        setProgressBar(false);
        if (ConnectionError.isSuccess(data.getError())) {

            if (data.getDataset() != null) {
                _builder.getDataset().clear();
                _builder.getDataset().addAll(data.getDataset());
                _builder.getAdapter().notifyDataSetChanged();
                if (_builder.getRecyclerView() instanceof RecyclerViewHorizontal) {
                    ((RecyclerViewHorizontal) _builder.getRecyclerView()).setUniqueId(data.getId());
                }
            }
            _titleTextView.setText(data.getTitle() != null ? data.getTitle() : "");

            _builder.setSeeAllVisibility(data.hasSeeAll());
        }

        if (ConnectionError.isSuccess(data.getError()) || _builder.getDataset().isEmpty()) {
            setNoContent(data.getError());
        }
    }

    /**
     * Puts the list into its loading state before a load. The progress bar is shown, title and
     * see-all are set, no-content is hidden and the previous items are cleared.
     */
    public void init(final String title, final boolean seeAll) {
        // initialise the list and the ui
        setProgressBar(true);

        _titleTextView.setText(title == null ? "" : title);

        // Set the see all button if the button parameter is set
        _builder.setSeeAllVisibility(seeAll);

        // Set the message no content not visible
        _builder.resetNoContent();

        // Clear the data set and notify the change
        _builder.getDataset().clear();
        _builder.getAdapter().notifyDataSetChanged();
    }

    @Override
    public StoreKitGenericListHeaderModel getModel() {
        return _model;
    }

    /**
     * Check if the activity is attached to the View to do the corresponding treatment
     * to run the listener or not
     *
     * @param context the activity
     *
     * @return {@code true} if the activity is attached, or {@code false}
     * if the activity is detached
     */
    private static boolean isValid(Context context) {
        boolean valid = true;
        if (context instanceof AppCompatActivity) {
            final AppCompatActivity baseActivity = (AppCompatActivity) context;
            boolean destroyed = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && baseActivity.isDestroyed()) {
                destroyed = true;
            }
            if (destroyed || baseActivity.isFinishing()) { // we check that the activity is attached
                valid = false;
            }
        }
        return valid;
    }

    public View getHeaderView() {
        return _headerLayout;
    }

    public void initActivityLifeCycleToRemoveUnusableViews() {
        if (_viewRemover == null) {
            _viewRemover = new StoreElementListHeaderViewLifecycleCallbacks();
            ((Application) getContext().getApplicationContext()).registerActivityLifecycleCallbacks(_viewRemover);
        }
    }

    /**
     * This is ignored when the adapter is not a StoreElementListAdapter. Holders that are already
     * bound keep their previous listener until they are bound again.
     */
    public void setOnSKCellViewClickListener(StoreKitCellView.OnSKCellViewClickListener onSKCellViewClickListener) {
        if (_builder != null && _builder.getAdapter() != null && _builder.getAdapter() instanceof StoreElementListAdapter) {
            ((StoreElementListAdapter) _builder.getAdapter()).setOnSKCellViewClickListener(onSKCellViewClickListener);
        }

    }

    /**
     * {@link RecyclerView.Adapter} to represent a list of {@link StoreKitCellViewDTO}.
     *
     * @param <DTO> Generic parameter to extend a {@link StoreKitCellViewDTO}
     */
    public class StoreElementListAdapter<DTO extends StoreKitCellViewDTO> extends RecyclerView.Adapter<StoreElementListViewHolder> {
        /**
         * Inner, non-static class, so cells are inflated with the enclosing view's context.
         */
        protected List<DTO> _dataAdapter;
        protected StoreKitCellView.OnSKCellViewClickListener _onSKCellViewClickListener;

        public StoreElementListAdapter(List<DTO> dataAdapter) {
            _dataAdapter = dataAdapter;
        }

        @Override
        public StoreElementListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            StoreElementListViewHolder viewHolder = null;
            switch (viewType) {
                case 2:
                    StoreKitCellView cellView = (StoreKitCellView) LayoutInflater.from(getContext()).inflate(R.layout.sk_cellview_generic, parent, false);
                    viewHolder = new StoreElementListViewHolder<>(cellView);
                    break;

                case 52:
                    IssueCellView issueCellView = (IssueCellView) LayoutInflater.from(getContext()).inflate(R.layout.sk_cellview_issue, parent, false);
                    viewHolder = new StoreElementListViewHolder<>(issueCellView);
                    break;

                // The holder stays null for any type other than 2 or 52, and getItemViewType never
                // returns another type.
                default:
                    break;
            }
            return viewHolder;
        }

        /**
         * The listener is set on every bind because holders come from the shared pool and may last
         * have been bound by another list.
         */
        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(StoreElementListViewHolder genericViewHolder, int position) {
            genericViewHolder.getGenericItemView().setOnSKCellViewClickListener(_onSKCellViewClickListener);
            genericViewHolder.getGenericItemView().updateModel(_dataAdapter.get(position));
        }

        public void setOnSKCellViewClickListener(StoreKitCellView.OnSKCellViewClickListener onSKCellViewClickListener) {
            _onSKCellViewClickListener = onSKCellViewClickListener;
        }

        @Override
        public int getItemCount() {
            return _dataAdapter.size();
        }

        /**
         * Issue DTOs map to type 52 and everything else to 2. The same numbers key the pool
         * limits.
         */
        @Override
        public int getItemViewType(int position) {

            final StoreKitCellViewDTO item = _dataAdapter.get(position);

            if (item instanceof IssueCellViewDTO) {
                return 52;
            }
            else {
                return 2;
            }
        }
    }

    /**
     * ViewHolder class for the {@link StoreElementListAdapter}
     */
    public static class StoreElementListViewHolder<V extends StoreKitCellView> extends RecyclerView.ViewHolder {
        protected V _genericItemView;

        public V getGenericItemView() {
            return _genericItemView;
        }

        public StoreElementListViewHolder(V itemView) {
            super(itemView);
            _genericItemView = itemView;
        }
    }

    private static class StoreElementListHeaderViewLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // when the activity dies we clear the pool
            final RecyclerView.RecycledViewPool pool = sPool.get(activity);
            // An activity that never created a list has no pool, so get returns null and remove
            // does nothing.
            if (pool != null) {
                pool.clear();
            }
            sPool.remove(activity);
        }
    }
}
