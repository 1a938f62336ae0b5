/*
 * Defines a one-method cross-process interface whose only call, getProName, returns a string. Stub
 * is the server side: a service subclasses it and implements getProName, and onTransact answers
 * transaction code 1 by writing the result. asInterface returns the Stub itself when the binder
 * lives in this process. Otherwise it wraps the binder in a Proxy, which writes the interface
 * token, sends code 1, then reads back the exception status and the string. Both sides must agree
 * on DESCRIPTOR, on code 1 and on writing the exception header before the string.
 */
package com.lanbevex.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * <pre>
 *     desc   : 跨进程通信接口
 * </pre>
 */
public interface IDoubleCheckService extends IInterface {
    String getProName() throws RemoteException;

    abstract class Stub extends Binder implements IDoubleCheckService {
        /**
         * The token the proxy writes first into every request and the stub checks before
         * answering.
         */
        private static final String DESCRIPTOR = "com.lanbevex.android.IDoubleCheckService";

        public Stub() {
            // Registering the descriptor is what lets queryLocalInterface on this binder return
            // this object, so in-process callers skip the proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDoubleCheckService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Non-null only when the binder is a Stub living in this process; a remote binder
            // gives null and is wrapped in a Proxy below.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IDoubleCheckService) {
                return (IDoubleCheckService) iInterface;
            }
            return new Stub.Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 1:
                    // Rejects a parcel that does not begin with the same token Proxy.getProName
                    // writes.
                    data.enforceInterface(DESCRIPTOR);
                    String proName = getProName();
                    // The no-exception header must come before the string, because the proxy calls
                    // readException before readString.
                    reply.writeNoException();
                    reply.writeString(proName);
                    return true;
            }
            // Codes other than 1 and the descriptor query go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IDoubleCheckService {

            private IBinder mRemote;

            Proxy(IBinder binder) {
                mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getProName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make a blocking call that returns once the remote side has filled
                    // reply.
                    mRemote.transact(1, data, reply, 0);
                    // Rethrows here any exception the remote side wrote into the reply, before the
                    // string is read.
                    reply.readException();
                    result = reply.readString();
                } finally {
                    // Recycling in finally returns both parcels even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
