/*
 * Lists a store model's elements in a vertical RecyclerView, one prebuilt view per element.
 * onCreate builds the list, gets the store model controller and calls onUpdate. onUpdate asks the
 * controller for the model whose id comes from the intent (or home), with the intent's lang extra.
 * Its callback builds a view for each shown element and replaces the adapter. While the list
 * scrolls, each visible child is given the list height and the scroll deltas so it can animate.
 */
package com.ralvavan.storekit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kiosksearch.activity.SearchKioskActivity;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;
import com.ralvavan.framework.utils.deeplink.OnDeepLinkHandledListener;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreModelControllerInterface;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.factory.StoreKitStoreElementFactoryImpl;
import com.ralvavan.storekit.factory.interfaces.StoreKitStoreElementFactoryInterface;
import com.ralvavan.storekit.view.AbsStoreElementView;

import java.util.ArrayList;
import java.util.List;

/**
 * The store home: the elements of a store model, in order. It shows the model named by
 * EXTRA_STOREMODEL_KEY, the home model without it, and loads it again on update. A link of the app's
 * scheme opened from outside the app (a VIEW intent) goes to the deep-link handler, and the intent it
 * answers starts.
 */
public class StoreModelActivity extends StoreKitGenericActivity {

    public static final String EXTRA_STOREMODEL_KEY = "EXTRA_STOREMODEL_KEY";
    /**
     * Loaded when the intent has no EXTRA_STOREMODEL_KEY or an empty one.
     */
    public static final String HOME_STORE_MODEL_ID = "home";

    protected RecyclerView _elementList;
    protected StoreModelControllerInterface _controller;
    /**
     * Decides which element gets which view; showStoreModel drops elements it returns null for.
     */
    protected StoreKitStoreElementFactoryInterface<AbsStoreElementView> _elementFactory = new StoreKitStoreElementFactoryImpl();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _elementList = new RecyclerView(this);
        _elementList.setLayoutManager(new LinearLayoutManager(this));
        _elementList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Every child is cast to AbsStoreElementView, which holds because the adapter only
                // ever holds such views.
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    ((AbsStoreElementView) recyclerView.getChildAt(i)).animateItemInRecyclerView(recyclerView.getHeight(), dx, dy);
                }
            }
        });
        setContentView(_elementList);
        // Taken from the application's lazily built controller factory, so onUpdate can use it
        // right after.
        _controller = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreModelController();
        // The first load takes the same onUpdate path as a reconnect or a Retry.
        onUpdate();
        // A VIEW intent that carries data is handled on top of the model load, which has already
        // been requested.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null) {
            handleExternalLink();
        }
    }

    protected void handleExternalLink() {
        StoreKitApplication.getInstance().getDeepLinkHandler().handleDeepLink(this, getIntent().getData(), new OnDeepLinkHandledListener() {
            @Override
            public void onDeepLinkHandled(@Nullable Intent intentToStart) {
                // A null answer leaves the store screen as it is; anything else is started as a
                // new activity.
                if (intentToStart != null) {
                    startActivity(intentToStart);
                }
            }
        }, DeepLinkHandlerInterface.DeepLinkOrigin.deepLinkFromExternal);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.store_model, menu);
        return true;
    }

    /**
     * The search action opens the search screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            startActivity(new Intent(this, SearchKioskActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onUpdate() {
        // Read again on each update, so every reload asks for the same model.
        String storeModelId = getIntent().getStringExtra(EXTRA_STOREMODEL_KEY);
        // The id is chosen the same way on every load: for example, a missing or empty extra loads
        // "home", and "sports" loads "sports"; lang may be null.
        _controller.loadStoreModel(TextUtils.isEmpty(storeModelId) ? HOME_STORE_MODEL_ID : storeModelId, getIntent().getStringExtra("lang"), new Callback<StoreModel>() {
            @Override
            public void callback(@Nullable StoreModel storeModel, int flags, @NonNull ConnectionError error) {
                // A null model leaves the current list untouched, and nothing is shown once the
                // activity is finishing.
                if (storeModel != null && !isFinishing()) {
                    showStoreModel(storeModel);
                }
            }
        });
    }

    /**
     * Shows the elements that are not hidden and that the element factory has a view for.
     */
    protected void showStoreModel(StoreModel storeModel) {
        setTitle(storeModel.getDisplayName());
        final List<AbsStoreElementView> elementViews = new ArrayList<>();
        for (StoreElementInterface storeElement : storeModel.getStoreElements()) {
            // Hidden elements are skipped without asking the factory.
            AbsStoreElementView elementView = storeElement.isHidden() ? null : _elementFactory.createStoreElementView(this, storeElement);
            if (elementView != null) {
                elementView.updateModel(storeElement);
                elementViews.add(elementView);
            }
        }
        // One view an element, each its own view type.
        _elementList.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // Each position is its own view type, so RecyclerView never hands one element's view
            // to another; the type also serves as the index into elementViews.
            @Override
            public int getItemViewType(int position) {
                return position;
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Wraps the already-built view; since each type occurs at one position only, each
                // view goes into just one holder.
                return new RecyclerView.ViewHolder(elementViews.get(viewType)) {
                };
            }

            // Nothing to bind: each view was filled by updateModel before the adapter was set.
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return elementViews.size();
            }
        });
    }
}
