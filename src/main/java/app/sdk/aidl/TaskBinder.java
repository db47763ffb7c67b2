/*
 * Defines the client side of a Binder interface with three calls: cancelling a task, and
 * registering or unregistering an SdkTaskCallback. asInterface returns an object in the same
 * process directly and wraps a remote binder in Proxy. Proxy packs each call into a Parcel that
 * starts with the interface token and sends it under that call's own transaction code.
 */
package app.sdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TaskBinder extends IInterface {
    void cancelTask() throws RemoteException;

    void registerCallback(SdkTaskCallback callback) throws RemoteException;

    void unregisterCallback(SdkTaskCallback callback) throws RemoteException;

    public static abstract class Stub extends Binder implements TaskBinder {
        /**
         * A null binder gives null. A binder whose local interface is missing, or is not a
         * TaskBinder, is wrapped in a new Proxy.
         */
        public static TaskBinder asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.m4399.gamecenter.service.aidl.ITaskBinder");
            if (localInterface == null || !(localInterface instanceof TaskBinder)) {
                return new Proxy(binder);
            }
            return (TaskBinder) localInterface;
        }

        public static TaskBinder getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        private static class Proxy implements TaskBinder {
            /**
             * Consulted only when transact returns false; if it is set, the call is repeated on
             * this object instead of reading a reply.
             */
            public static TaskBinder defaultImpl;
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void cancelTask() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.m4399.gamecenter.service.aidl.ITaskBinder");
                    // Code 5 belongs to cancelTask, while register and unregister use 4 and 3, so
                    // these numbers must match the receiving side. readException rethrows any
                    // exception that the remote side wrote into the reply.
                    if (remote.transact(5, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().cancelTask();
                    }
                } finally {
                    // Both parcels come from Parcel.obtain and are recycled here even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(SdkTaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.m4399.gamecenter.service.aidl.ITaskBinder");
                    // A null callback is sent as a null binder, so the receiving side gets null
                    // and this side raises no error for it.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (remote.transact(4, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().registerCallback(callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(SdkTaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.m4399.gamecenter.service.aidl.ITaskBinder");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (remote.transact(3, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().unregisterCallback(callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
