package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the host engine's SDK (not to be had here): the refresh header plug-in type the
 * engine calls as a pull goes on. Only the members the plug-in overrides.
 */
public abstract class RefreshHeader {

	public abstract View onCreateView(Context context);

	public abstract void onDestroyView();

	public abstract int getRefreshingThreshold(Context context);

	public abstract int getViewHeight(Context context);

	public abstract void onStateChange(int state);

	public abstract void onScrollY(int y);

	public abstract void onRelease();

	public abstract void onRefresh();

	public abstract void onSetRefreshInfo(UZModuleContext moduleContext);

	public abstract void onForceRefresh();

	public abstract void onSetVisibility(int visibility);
}
