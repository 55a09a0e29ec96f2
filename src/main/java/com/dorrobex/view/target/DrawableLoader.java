/*
 * Defines only Target, through which a loader hands over a placeholder when a load starts and an
 * error drawable when it fails.
 */
package com.dorrobex.view.target;

import android.graphics.drawable.Drawable;

/**
 * Image loading whose callbacks reach a Target.
 */
public class DrawableLoader {

    /**
     * Told when a load is about to start and when it has failed.
     */
    public interface Target {
        void onPrepareLoad(Drawable placeHolder);

        void onLoadFailed(Drawable errorDrawable);
    }
}
