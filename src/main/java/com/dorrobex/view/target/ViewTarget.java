/*
 * Ties a load target to a view by storing a string tag on it under a fixed resource-id key.
 * Prepare and failure callbacks reach the no-op subclass hooks only while the view still holds
 * that tag, so results for a view retagged by a newer target are skipped.
 */
package com.dorrobex.view.target;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.facebook.R;

public class ViewTarget <T extends View> implements DrawableLoader.Target {

    private final T view;

    private final String tag;

    public ViewTarget(T view, String tag) {
        this.view = view;
        this.tag = tag;
        applyTag();
    }

    private void applyTag() {
        this.view.setTag(R.color.abc_btn_colored_text_material, tag);
    }

    /**
     * A null tag on either side counts as a match, so untagged targets and views always pass.
     */
    private boolean isTagMatching() {
        Object viewTag = this.view.getTag(R.color.abc_btn_colored_text_material);
        // 如果一致则为真!
        return tag == null || viewTag == null || tag.equals(viewTag);
    }

    @Override public void onPrepareLoad(Drawable placeHolder) {
        if (!isTagMatching()) return;
        onPrepareView(view, placeHolder);
    }

    protected void onPrepareView(T view, Drawable placeHolder) {
    }

    @Override public void onLoadFailed(Drawable errorDrawable) {
        if (!isTagMatching()) return;
        onLoadFailedView(view, errorDrawable);
    }

    protected void onLoadFailedView(T view, Drawable errorDrawable) {
    }
}
