/*
 * Declares a Binder interface with a single call, getProName, which returns a string across
 * processes. A subclass of Stub implements getProName on the service side, and onTransact unpacks
 * incoming calls into it. A client passes the IBinder it receives to asInterface. In the same
 * process that returns the Stub itself; otherwise it returns a Proxy that marshals each call.
 */
package com.lanbevex.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DoubleCheckService extends IInterface {
    String getProName() throws RemoteException;

    abstract static class Stub extends Binder implements DoubleCheckService {
        /**
         * Sent as the interface token by the proxy and checked by onTransact, so both ends must
         * use the same string.
         */
        private static final String DESCRIPTOR = "com.lanbevex.android.DoubleCheckService";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an DoubleCheckService interface,
         * generating a proxy if needed.
         */
        public static DoubleCheckService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // This finds the object only when the binder was created by a Stub in this process,
            // which registered itself through attachInterface in the constructor.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof DoubleCheckService))) {
                return ((DoubleCheckService) iin);
            }
            return new DoubleCheckService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getProName: {
                    // The proxy reads the exception header before the string, so writeNoException
                    // must precede writeString.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _result = this.getProName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements DoubleCheckService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String getProName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a two-way call that blocks until onTransact has filled
                    // the reply.
                    mRemote.transact(Stub.TRANSACTION_getProName, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    // Parcels come from a pool via obtain, so they are recycled even when transact
                    // or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Both the proxy and onTransact use this code, so the two sides must agree on it.
         */
        static final int TRANSACTION_getProName = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }
}
