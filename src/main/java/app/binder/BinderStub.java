/*
 * Base for a local Binder that registers itself under the given interface descriptor and routes
 * incoming transactions. Codes above 0xffffff are offered to the base Binder first. All other
 * codes have their interface token checked against the descriptor and then go straight to
 * dispatchTransaction.
 */
package app.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderStub extends Binder implements IInterface {

    protected BinderStub(final String interfaceDescriptor) {
        attachInterface(this, interfaceDescriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        final boolean handled;

        if (code > 0xffffff) {
            handled = super.onTransact(code, data, reply, flags);
        } else {
            data.enforceInterface(getInterfaceDescriptor());
            handled = false;
        }

        // High codes that the base Binder left unhandled also reach dispatchTransaction.
        return handled ? true : dispatchTransaction(code, data, reply, flags);
    }

    /**
     * Handles a transaction that the base {@link Binder} did not consume.
     */
    protected abstract boolean dispatchTransaction(final int code, final Parcel data, final Parcel reply, final int flags);

}
