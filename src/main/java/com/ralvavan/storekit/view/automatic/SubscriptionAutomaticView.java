/*
 * A text view that reads "Subscribe" or "Subscribed". When it is not subscribed, it can add the
 * offers retrieved for a list of SKUs below that text. The two update methods set the _subscribed
 * flag. setSkuList checks that flag before it asks the subscription service, and checks it again
 * when the answer arrives, so an answer that comes after updateToSubscribedView leaves the
 * subscribed text in place.
 */
package com.ralvavan.storekit.view.automatic;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.service.subscription.SubscriptionServiceImpl;
import com.ralvavan.kiosk.R;

import java.util.List;

/**
 * The subscription element drawn without banner art: "Subscribe" above the offers of its SKUs
 * (one line a product, with its price), or "Subscribed".
 */
public class SubscriptionAutomaticView extends TextView {

    /**
     * Written only by the two update methods and read at both points in setSkuList, because the
     * service answer can come later than the call.
     */
    private boolean _subscribed;

    public SubscriptionAutomaticView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void updateToNoSubscribedView() {
        _subscribed = false;
        setText(R.string.issue_detail_subscribe_to_text);
    }

    public void updateToSubscribedView() {
        _subscribed = true;
        setText(R.string.issue_detail_subscription_subscriber_text);
    }

    /**
     * Adds the offers of the SKUs under the text of a view that is not subscribed.
     */
    public void setSkuList(List<String> skus) {
        if (_subscribed || skus == null || skus.isEmpty()) {
            return;
        }
        // The answer may arrive after updateToSubscribedView has run, which is why the callback
        // tests the flag again before writing any text.
        new SubscriptionServiceImpl(getContext()).retrieveSubscriptionsBySku(skus, 259, new Callback<List<Product>>() {
            @Override
            public void callback(@Nullable List<Product> products, int flags, @NonNull ConnectionError error) {
                // The text stays as it is when the view is now subscribed, when the 0x10000 bit is
                // set in flags, or when no product list came back.
                if (_subscribed || (flags & 0x10000) != 0 || products == null) {
                    return;
                }
                // The text is rebuilt from the subscribe string each time, so a second answer
                // replaces the offer lines instead of adding to them. For example, two products
                // give three lines: the heading, then "id  price" for each.
                StringBuilder text = new StringBuilder(getContext().getString(R.string.issue_detail_subscribe_to_text));
                for (Product product : products) {
                    text.append('\n').append(product.getSku().getId()).append("  ").append(product.getSku().getPrice());
                }
                setText(text);
            }
        });
    }
}
