/*
 * Hand-written Binder interface for a service with four void commands: setToken, connect,
 * disconnect and shutdown. Stub registers itself under a fixed descriptor. In onTransact it checks
 * the caller's descriptor, maps transaction codes 1 to 4 onto those methods, and writes an empty
 * no-exception reply. A concrete Stub subclass implements the methods, and callers must send the
 * same descriptor and codes for the calls to reach them.
 */
package com.galvavia.service.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICoreBinder extends IInterface {

    abstract class Stub extends Binder implements ICoreBinder {

        public Stub() {
            // attachInterface lets queryLocalInterface return this object to callers in the same
            // process.
            this.attachInterface(this, "com.galvavia.telecat.service.ICoreBinder");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the standard interface query with the descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.galvavia.telecat.service.ICoreBinder");
                    return true;
                }
                case 1: {
                    // Throws SecurityException when the request parcel was not written with this
                    // descriptor.
                    data.enforceInterface("com.galvavia.telecat.service.ICoreBinder");
                    // Reads the single string the caller wrote after the interface token.
                    this.setToken(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.galvavia.telecat.service.ICoreBinder");
                    this.connect();
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.galvavia.telecat.service.ICoreBinder");
                    this.disconnect();
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface("com.galvavia.telecat.service.ICoreBinder");
                    this.shutdown();
                    reply.writeNoException();
                    return true;
                }
            }
            // Any other code falls through to Binder.onTransact.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void setToken(String tokenstr) throws RemoteException;

    void connect() throws RemoteException;

    void disconnect() throws RemoteException;

    void shutdown() throws RemoteException;
}
