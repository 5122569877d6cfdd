/*
 * Holds the app-wide objects that the kiosk's screens and controllers reach through getInstance.
 * onCreate sets the instance, initializes Fresco and builds the service, manager and presentation
 * factories at once, the presentation factory from the manager factory. The theme, intent factory,
 * deep-link handler and controller factory are built on their first request and reused after that.
 * Placeholders are new drawables on every call.
 */
package com.ralvavan.storekit;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ralvavan.dp.kioskkit.service.KioskKitServiceFactory;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryImpl;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryInterface;
import com.ralvavan.dp.kioskwidgets.presentation.KioskKitPresentationFactory;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.controller.StoreKitControllerFactoryImpl;
import com.ralvavan.storekit.controller.StoreKitControllerFactoryInterface;
import com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitIntentFactoryInterface;
import com.ralvavan.storekit.factory.StoreKitIntentFactoryImpl;
import com.ralvavan.storekit.theme.KioskThemeInterface;
import com.ralvavan.storekit.util.deeplink.StoreKitDeepLinkHandler;

/**
 * The application: the singleton that creates and hands out the kiosk's factories and theme.
 */
public class StoreKitApplication extends Application {

    /**
     * Set in onCreate; getInstance returns null before the application object has been created.
     */
    private static StoreKitApplication _instance;

    private KioskThemeInterface _kioskTheme;
    private KioskKitServiceFactory _kioskKitServiceFactory;
    private KioskKitManagerFactoryInterface _kioskKitManagerFactory;
    private KioskKitPresentationFactory _kioskKitPresentationFactory;
    private StoreKitControllerFactoryInterface _storeKitControllerFactory;
    private StoreKitIntentFactoryInterface _intentFactory;
    private StoreKitDeepLinkHandlerInterface _deepLinkHandler;

    public static StoreKitApplication getInstance() {
        return _instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the factories are built, so getInstance already returns this application
        // while they are being constructed.
        _instance = this;
        Fresco.initialize(this);
        _kioskKitServiceFactory = new KioskKitServiceFactory(this);
        _kioskKitManagerFactory = new KioskKitManagerFactoryImpl(this);
        // Takes the manager factory, so it must be built after the line above.
        _kioskKitPresentationFactory = new KioskKitPresentationFactory(_kioskKitManagerFactory);
    }

    public KioskKitServiceFactory getKioskKitServiceFactory() {
        return _kioskKitServiceFactory;
    }

    public KioskKitManagerFactoryInterface getKioskKitManagerFactory() {
        return _kioskKitManagerFactory;
    }

    public KioskKitPresentationFactory getKioskKitPresentationFactory() {
        return _kioskKitPresentationFactory;
    }

    public KioskThemeInterface getKioskTheme() {
        // Built on first call: the five colors are read from resources once and captured by the
        // anonymous theme, which returns those same values from then on.
        if (_kioskTheme == null) {
            final int primary = ContextCompat.getColor(this, R.color.colorPrimary);
            final int primaryDark = ContextCompat.getColor(this, R.color.colorPrimaryDark);
            final int opposite = ContextCompat.getColor(this, R.color.colorPrimaryOpposite);
            final int title = ContextCompat.getColor(this, R.color.colorPrimaryTitle);
            final int subtitle = ContextCompat.getColor(this, R.color.colorPrimarySubtitle);
            _kioskTheme = new KioskThemeInterface() {
                @Override
                public int getPrimaryColor() {
                    return primary;
                }

                @Override
                public int getPrimaryDarkColor() {
                    return primaryDark;
                }

                @Override
                public int getPrimaryOppositeColor() {
                    return opposite;
                }

                @Override
                public int getPrimaryTitleColor() {
                    return title;
                }

                @Override
                public int getPrimarySubtitleColor() {
                    return subtitle;
                }
            };
        }
        return _kioskTheme;
    }

    public StoreKitIntentFactoryInterface getIntentFactory() {
        // Created on first call and reused after it, as are the deep-link handler and the
        // controller factory below.
        if (_intentFactory == null) {
            _intentFactory = new StoreKitIntentFactoryImpl();
        }
        return _intentFactory;
    }

    public StoreKitDeepLinkHandlerInterface getDeepLinkHandler() {
        if (_deepLinkHandler == null) {
            _deepLinkHandler = new StoreKitDeepLinkHandler();
        }
        return _deepLinkHandler;
    }

    public StoreKitControllerFactoryInterface getStoreKitControllerFactory() {
        if (_storeKitControllerFactory == null) {
            // Receives this application as its context.
            _storeKitControllerFactory = new StoreKitControllerFactoryImpl(this);
        }
        return _storeKitControllerFactory;
    }

    /**
     * What a banner shows until its image has loaded: the same as a cell's cover.
     */
    public Drawable getBannerPlaceHolderView(Context context) {
        // The drawable comes from this application's resources, whatever context is passed.
        return getItemPlaceHolderView();
    }

    /**
     * What a cell's cover shows until its image has loaded.
     */
    public Drawable getItemPlaceHolderView() {
        // A new drawable on each call, so no two views share one instance.
        return new ColorDrawable(ContextCompat.getColor(this, R.color.banner_placeholder));
    }
}
