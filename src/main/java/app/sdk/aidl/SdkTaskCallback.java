/*
 * Defines a Binder callback that receives one string result. Its Stub turns transaction code 1
 * into onTaskResult and answers interface queries with its descriptor. Every other code is left to
 * Binder.
 */
package app.sdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SdkTaskCallback extends IInterface {
    void onTaskResult(String result) throws RemoteException;

    public static abstract class Stub extends Binder implements SdkTaskCallback {
        public Stub() { 
            // The descriptor registered here must match the token the sender writes, or
            // enforceInterface below rejects the call with a SecurityException.
            attachInterface(this, "com.m4399.gamecenter.service.aidl.ISdkTaskCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface("com.m4399.gamecenter.service.aidl.ISdkTaskCallback");
                onTaskResult(data.readString());
                // This is written only after onTaskResult returns, so the sender's readException
                // sees a normal completion.
                reply.writeNoException();
                return true;
            }
            // INTERFACE_TRANSACTION is answered with the descriptor, and any other unknown code
            // goes to Binder.
            if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeString("com.m4399.gamecenter.service.aidl.ISdkTaskCallback");
            return true;
        }
    }
}
