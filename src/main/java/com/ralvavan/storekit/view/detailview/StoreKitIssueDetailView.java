/*
 * Shows one issue as a full-width highlight followed by a grid of similar issues. updateModel asks
 * the controller for the issue. issueLoaded then asks for the issue's title, and once the title
 * arrives the highlight is built using the title's ratio and shown on its own. The same callback
 * also requests similar issues. similarIssuesLoaded builds their cells on a background task and
 * replaces the list with the highlight followed by those issues. On failure, a no-content row is
 * placed under the highlight if there is one, or the full no-content view is shown.
 */
package com.ralvavan.storekit.view.detailview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.controller.interfaces.StoreKitIssueGenericDetailControllerInterface;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.listener.StoreKitIssueGenericDetailControllerListener;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.detailview.issue.StoreKitHighlightIssueView;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.NoContentDTO;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoreKitIssueDetailView extends FrameLayout implements StoreKitGenericItemInterface<String>, StoreKitIssueGenericDetailControllerListener{

    /**
     * Owns the recycler view, adapter and dataset; layout manager and view holders are supplied
     * through the protected methods below.
     */
    protected StoreKitListBuilder<StoreKitItem> _builder;
    protected StoreKitIssueGenericDetailControllerInterface _controller;
    protected String _issueId;
    protected List<StoreKitItem> _tmpDataset;
    /**
     * Set in onTitleGot and read by similarIssuesLoaded and updateNoContentItemList, so the
     * highlight is kept at the top of every later list.
     */
    protected StoreKitItem _highlightItem;
    /**
     * Builds the similar-issue cells; it is created without a ratio, unlike the per-title builder
     * used for the highlight.
     */
    protected StoreKitCellViewDTOBuilder _dtoBuilder;

    public StoreKitIssueDetailView(Context context) {
        this(context, null);
    }

    public StoreKitIssueDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoreKitIssueDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both constructor paths run buildUI; the four-argument one is only available from
        // Lollipop.
        buildUI();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StoreKitIssueDetailView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildUI();
    }

    protected void buildUI(){
        // The anonymous builder sends layout manager and view holder creation back to this view's
        // protected methods, so a subclass can change them by overriding those methods.
        _builder = StoreKitListBuilder.buildUI(new StoreKitListBuilder.BaseVerticalListBuilder<StoreKitItem>(this) {
            @Override
            public RecyclerView.LayoutManager buildLayoutManager() {
                return StoreKitIssueDetailView.this.getLayoutManager();
            }

            @Override
            public RecyclerView.Adapter buildAdapter(List<StoreKitItem> dataset) {
                return new StoreKitGenericAdapter(dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {
                    @Override
                    public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType) {
                        return StoreKitIssueDetailView.this.getViewHolder(parent, viewType);
                    }
                });
            }
        });

        // Builder first, then the DTO builder and controller, since updateModel relies on all
        // three.
        _tmpDataset = _builder.getTmpDataset();
        initializeDTOBuilder();
        initializeController();
    }

    @NonNull
    protected RecyclerView.LayoutManager getLayoutManager() {
        // Same column resource as the category view; only type 52 takes one column, and the
        // highlight and no-content rows span the full row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.storekit_detailview_category_grid_span));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = layoutManager.getSpanCount();

                // Issue cells take one column, everything else spans the full row
                if (52 == _builder.getAdapter().getItemViewType(position)){
                    spanSize = 1;
                }
                return spanSize;
            }
        });

        return layoutManager;
    }

    protected StoreKitGenericAdapter.GenericViewHolder getViewHolder(ViewGroup parent, int viewType){
        StoreKitGenericAdapter.GenericViewHolder viewHolder = null;
        // Type 0 gets the highlight view, 4 the no-content row and 52 an issue cell; any other
        // type leaves the holder null.
        switch (viewType){
            case 0:
                viewHolder = new StoreKitGenericAdapter.GenericViewHolder<StoreKitHighlightIssueView>(getHighlightIssueView(parent));
                break;

            case 4:
                viewHolder = new StoreKitGenericAdapter.GenericViewHolder<BaseListNoContentItemView>(getNoContentView(parent));
                break;

            case 52:
                viewHolder = new StoreKitGenericAdapter.GenericViewHolder<IssueCellView>(getItemIssueView(parent));
                break;
        }
        return viewHolder;
    }

    protected void initializeDTOBuilder(){
        _dtoBuilder = new StoreKitCellViewDTOBuilder(getContext());
    }

    protected void initializeController(){
        // On the constructor path the field is still null, so the factory's issue controller is
        // taken.
        if (_controller == null){
            _controller = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreKitIssueGenericDetailController();
        }
    }

    protected StoreKitHighlightIssueView getHighlightIssueView(ViewGroup parent){
        return (StoreKitHighlightIssueView)LayoutInflater.from(getContext()).inflate(R.layout.sk_highlight_issue, parent, false);
    }

    protected IssueCellView getItemIssueView(ViewGroup parent){
        return (IssueCellView)LayoutInflater.from(getContext()).inflate(R.layout.sk_cellview_issue, parent, false);
    }

    protected BaseListNoContentItemView getNoContentView(ViewGroup parent){
        return (BaseListNoContentItemView) LayoutInflater.from(getContext()).inflate(R.layout.sk_no_content_item, parent, false);
    }


    @Override
    public void updateModel(String itemId) {
        // Null or empty ids are ignored; a valid id clears the old highlight before loading.
        if (itemId != null && !TextUtils.isEmpty(itemId)){
            _issueId = itemId;

            _highlightItem = null;

            StoreKitViewUtil.setProgressBar(this, true);
            _builder.resetNoContent();
            _controller.loadIssue(_issueId, this);
        }
    }

    @Override
    public void issueLoaded(final IssueKiosk issue, ConnectionError error) {
        if (ConnectionError.isSuccess(error) && issue != null) {
            _builder.updateNoContentView(error);
            //Load Title
            _controller.getTitle(issue.getTitleBundleId(), new StoreKitIssueGenericDetailControllerInterface.TitleListener() {
                @Override
                public void onTitleGot(Title title, int flags) {
                    final List<StoreKitItem> highlightDataset = new ArrayList<>();

                    // An empty map is used when no title is returned, so the ratio is computed
                    // from no metadata.
                    HashMap<String, Object> metaDatas = new HashMap<String, Object>();
                    if (title != null) {
                        metaDatas = title.getMetaDatas();
                    }

                    StoreKitCellViewDTOBuilder builder = new StoreKitCellViewDTOBuilder(getContext(), StoreKitViewUtil.getRatioDimensions(metaDatas));
                    final IssueCellViewDTO highlightIssueDTO = builder.buildIssueDTO(issue);
                    // The highlight wraps its height and fills the width, unlike grid cells.
                    highlightIssueDTO.setLayoutHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    highlightIssueDTO.setLayoutWidth(ViewGroup.LayoutParams.MATCH_PARENT);

                    ((AppCompatActivity) getContext()).setTitle(issue.getName());

                    // Assigned before similar issues are requested, so similarIssuesLoaded always
                    // sees this highlight. Type 0 selects the highlight holder.
                    _highlightItem = new StoreKitItem<IssueCellViewDTO>(issue.getId(), highlightIssueDTO, 0);
                    highlightDataset.add(_highlightItem);

                    _controller.loadSimilarIssues(issue, StoreKitIssueDetailView.this);

                    // Progress stays on while the highlight is shown alone, until the similar
                    // issues arrive.
                    StoreKitViewUtil.setProgressBar(StoreKitIssueDetailView.this, true);
                    _builder.updateItems(highlightDataset);
                }
            });
        } else if (_builder.getDataset().isEmpty()){
            StoreKitViewUtil.setProgressBar(this, false);
            updateNoContentItemList(error);
        } else {
            StoreKitViewUtil.setProgressBar(this, false);
        }
    }

    @Override
    public void similarIssuesLoaded(final List<IssueKiosk> issues, final ConnectionError error) {

        final AsyncTask<Void, Void, List<StoreKitItem>> task = new AsyncTask<Void, Void, List<StoreKitItem>>() {
            @Override
            protected List<StoreKitItem> doInBackground(Void... voids) {
                final List<StoreKitItem> itemList = new ArrayList<>();
                // The highlight comes first, then the similar issues, if there are any.
                if (_highlightItem != null){
                    itemList.add(_highlightItem);
                }
                if (issues != null) {
                    for (Issue issue : issues) {
                        // Wraps an Issue that is not already an IssueKiosk, since the DTO builder
                        // takes an IssueKiosk.
                        IssueKiosk kiosk = (issue instanceof  IssueKiosk) ? (IssueKiosk)issue : new IssueKiosk(issue);
                        IssueCellViewDTO cellView = _dtoBuilder.buildIssueDTO(kiosk);
                        itemList.add(new StoreKitItem<IssueCellViewDTO>(cellView.getId(), cellView, cellView.getType()));
                    }
                }
                return itemList;
            }

            @Override
            protected void onPostExecute(List<StoreKitItem> items) {
                StoreKitViewUtil.setProgressBar(StoreKitIssueDetailView.this, false);

                // The highlight plus the similar issues replace the whole list. On failure, a list
                // that already shows something is kept as it is.
                if (ConnectionError.isSuccess(error)){
                    _builder.updateItems(items);
                } else if (_builder.getDataset().isEmpty()) {
                    updateNoContentItemList(error);
                }
            }
        };
        task.execute();
    }

    private void updateNoContentItemList(ConnectionError error){
        StoreKitViewUtil.setProgressBar(this, false);

        // With a highlight, the temporary dataset becomes [highlight, no-content row]; the row has
        // a null id and type 4, which selects the no-content holder. Without one, the full
        // no-content view is shown instead.
        if (_highlightItem != null){
            _builder.getTmpDataset().clear();
            _builder.getTmpDataset().add(_highlightItem);
            _builder.getTmpDataset().add(new StoreKitItem<NoContentDTO>(null, new NoContentDTO(error), 4));

            _builder.updateItems(_builder.getTmpDataset());
        } else {
            _builder.showNoContentView(error);
        }
    }
}
