/*
 * No-op Closeable: getInstance ignores both arguments and returns one shared instance, whose close
 * does nothing.
 */
package app.util.resource;

import java.io.Closeable;

public final class NullCloseable implements Closeable {
    private static final NullCloseable EMPTY = new NullCloseable(false, null);

    public static NullCloseable getInstance(boolean flag, ReleaseCallback callback) {
        return EMPTY;
    }

    private NullCloseable(boolean flag, ReleaseCallback callback) {

    }

    @Override
    public final void close() { }
}
