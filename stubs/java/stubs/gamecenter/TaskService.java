/*
 * Stand-in for the game-center app's end of the TaskBinder service: the Binder a bound service hands
 * the SDK. It keeps the state of its task and the registered callbacks; registerCallback (code 4) tells
 * the new callback the task's state, cancelTask (code 5) cancels the task and tells every registered
 * callback, unregisterCallback (code 3) drops one. Callbacks are called with code 1 (onTaskResult).
 */
package stubs.gamecenter;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TaskService extends Binder {
    private static final String DESCRIPTOR = "com.m4399.gamecenter.service.aidl.ITaskBinder";
    private static final String CALLBACK_DESCRIPTOR = "com.m4399.gamecenter.service.aidl.ISdkTaskCallback";

    private final List<IBinder> callbacks = new CopyOnWriteArrayList<>();
    private volatile String state = "running";

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code < 3 || code > 5) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        if (code == 5) {
            state = "cancelled";
            for (IBinder callback : callbacks) {
                tell(callback);
            }
        } else {
            IBinder callback = data.readStrongBinder();
            if (code == 4 && callback != null) {
                callbacks.add(callback);
                tell(callback);
            } else {
                callbacks.remove(callback);
            }
        }
        reply.writeNoException();
        return true;
    }

    private void tell(IBinder callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(CALLBACK_DESCRIPTOR);
            data.writeString("{\"state\":\"" + state + "\"}");
            callback.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
