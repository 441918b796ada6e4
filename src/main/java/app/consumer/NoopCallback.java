package app.consumer;

import app.manager.BaseManager;

import java.util.ArrayList;

/**
 * Shared result callback that ignores whatever it receives.
 */
public final class NoopCallback
    implements BaseManager.ResultCallback
{
    public static final NoopCallback INSTANCE = new NoopCallback();

    @Override
    public final void onResult(final String errorMessage, final Object value) {
        // The cast throws if the value is neither null nor an ArrayList.
        final ArrayList<?> dates = (ArrayList)value;
    }
}
