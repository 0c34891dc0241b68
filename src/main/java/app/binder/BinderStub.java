/*
 * Base for binder objects served in this process: the constructor registers the object under its
 * descriptor, and asBinder returns the object itself.
 */
package app.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The local side of a binder interface: it registers itself under the descriptor, so
 * queryLocalInterface(descriptor) on this binder returns this object.
 */
public abstract class BinderStub extends Binder implements IInterface {

    protected BinderStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
