/*
 * Stateless result callback exposed as one shared INSTANCE; onResult casts the value to ArrayList,
 * so a non-null value of another type throws.
 */
package app.consumer;

import app.image.BaseManager;

import java.util.ArrayList;

public final class LogoutRefreshCallback
    implements BaseManager.ResultCallback
{
    public static final LogoutRefreshCallback INSTANCE = new LogoutRefreshCallback();

    @Override
    public final void onResult(final String errorMessage, final Object value) {
        final ArrayList<?> list = (ArrayList)value;
    }
}
