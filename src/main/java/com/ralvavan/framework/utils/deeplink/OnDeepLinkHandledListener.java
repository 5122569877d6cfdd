package com.ralvavan.framework.utils.deeplink;

import android.content.Intent;
import android.support.annotation.Nullable;

/**
 * Told the result of handling a deep link: the intent to start, or null when there is none.
 */
public interface OnDeepLinkHandledListener {

    void onDeepLinkHandled(@Nullable Intent intentToStart);
}
