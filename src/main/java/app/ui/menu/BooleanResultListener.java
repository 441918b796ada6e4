/*
 * Shared singleton ResultCallback that discards every message and result, for calls whose outcome
 * needs no handling.
 */
package app.ui.menu;

import app.image.BaseManager;

public final class BooleanResultListener
  implements BaseManager.ResultCallback
{
  public static final BooleanResultListener INSTANCE = new BooleanResultListener();
  
  @Override
  public final void onResult(String message, Object result) {}
}
