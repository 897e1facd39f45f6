package com.belvilor.android.firebull.utils;

import com.belvilor.android.firebull.ad.IBaseAd;

import java.io.Serializable;

/**
 * Keeps the ads loaded for list positions, so a page shows the same ad when revisited. Kept by
 * AdDetailFragment as a field, not in its arguments Bundle.
 */
public interface LoadAdListener extends Serializable {

    /**
     * The ad stored for the position, or null.
     */
    IBaseAd getAdByPos(int position);

    void putAdByPos(int position, IBaseAd ad);
}
