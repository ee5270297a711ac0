// Stand-in for Play services' base Binder stub: onTransact hands to dispatchTransaction.
package gmsbase;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class DescriptorBinder extends Binder {

    public DescriptorBinder(String descriptor) {
        super(descriptor);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return dispatchTransaction(code, data, reply) || super.onTransact(code, data, reply, flags);
    }

    public abstract boolean dispatchTransaction(int code, Parcel in, Parcel out);
}
