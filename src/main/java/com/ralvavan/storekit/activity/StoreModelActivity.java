package com.ralvavan.storekit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;
import com.ralvavan.framework.utils.deeplink.OnDeepLinkHandledListener;
import com.ralvavan.storekit.StoreKitApplication;

/**
 * The store home: the elements of a store model, in order. A link of the app's scheme opened from
 * outside the app (a VIEW intent) goes to the deep-link handler, and the intent it answers starts.
 */
public class StoreModelActivity extends StoreKitGenericActivity {

    public static final String EXTRA_STOREMODEL_KEY = "EXTRA_STOREMODEL_KEY";

    protected RecyclerView _elementList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _elementList = new RecyclerView(this);
        _elementList.setLayoutManager(new LinearLayoutManager(this));
        setContentView(_elementList);
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null) {
            handleExternalLink();
        }
    }

    protected void handleExternalLink() {
        StoreKitApplication.getInstance().getDeepLinkHandler().handleDeepLink(this, getIntent().getData(), new OnDeepLinkHandledListener() {
            @Override
            public void onDeepLinkHandled(@Nullable Intent intentToStart) {
                if (intentToStart != null) {
                    startActivity(intentToStart);
                }
            }
        }, DeepLinkHandlerInterface.DeepLinkOrigin.deepLinkFromExternal);
    }
}
