/*
 * Forwards a places result to the UI thread as a PreferredPlacesLoadTask, with the result cast to
 * ArrayList.
 */
package app.ui.menu;

import app.image.BaseManager;

import java.util.ArrayList;

import net.melronex.breakapp.ui.scenes.menu.MenuPreferredPlacesActivity;

/**
 * Callback handler to refresh loaded places.
 */
public final class PreferredPlacesCallback implements BaseManager.ResultCallback
{
	public final MenuPreferredPlacesActivity activity;

	public PreferredPlacesCallback(MenuPreferredPlacesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onResult(String message, Object result)
	{
		// A null result passes as null, while a non-list result throws ClassCastException here,
		// before reaching the UI thread.
		activity.runOnUiThread(new PreferredPlacesLoadTask(activity, message, (ArrayList) result));
	}
}
