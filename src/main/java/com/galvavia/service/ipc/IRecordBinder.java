/*
 * Binder interface for recording operations: start a recording, count recordings, get the latest
 * path, rename one, and get a path for an extension. RecordBinderStub registers under its own
 * descriptor and dispatches transaction codes 1 to 5 to these methods. It reads string arguments
 * from the request parcel in order, then writes the no-exception header followed by any result. A
 * concrete subclass implements the methods. Callers must use the same descriptor, codes and
 * argument order, and must read the reply header before the value.
 */
package com.galvavia.service.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRecordBinder extends IInterface {

    abstract class RecordBinderStub extends Binder implements IRecordBinder {

        public RecordBinderStub() {
            // attachInterface lets queryLocalInterface return this object to callers in the same
            // process.
            this.attachInterface(this, "com.galvavia.telecat.service.IRecordBinder");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.galvavia.telecat.service.IRecordBinder");
                    return true;
                }
                case 1: {
                    // Every code checks the descriptor first and throws SecurityException on
                    // mismatch.
                    data.enforceInterface("com.galvavia.telecat.service.IRecordBinder");
                    this.startRecording();
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.galvavia.telecat.service.IRecordBinder");
                    int count = this.getRecordCount();
                    reply.writeNoException();
                    // The value comes after the exception header, so the caller must read it
                    // second.
                    reply.writeInt(count);
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.galvavia.telecat.service.IRecordBinder");
                    String file = this.getLastRecordPath();
                    reply.writeNoException();
                    // Parcel.writeString accepts null, so a null path reaches the caller as null.
                    reply.writeString(file);
                    return true;
                }
                case 4: {
                    data.enforceInterface("com.galvavia.telecat.service.IRecordBinder");
                    // Java evaluates arguments left to right, so the first string read is path and
                    // the second is name. The caller must write them in that order.
                    boolean result = this.renameRecord(data.readString(), data.readString());
                    reply.writeNoException();
                    // The boolean travels as an int: true becomes 1 and false becomes 0.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 5: {
                    data.enforceInterface("com.galvavia.telecat.service.IRecordBinder");
                    // The one string argument is passed as the extension.
                    String filepath = this.getRecordPath(data.readString());
                    reply.writeNoException();
                    reply.writeString(filepath);
                    return true;
                }
            }
            // Unknown codes fall through to Binder.onTransact.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * 开始录音
     */
    void startRecording() throws RemoteException;

    /**
     * 获得录音文件的数量
     */
    int getRecordCount() throws RemoteException;

    /**
     * 获得最近一次的录音路径
     */
    String getLastRecordPath() throws RemoteException;

    /**
     * Reached through code 4, with the result returned to the caller as 1 or 0.
     */
    boolean renameRecord(String path, String name) throws RemoteException;

    /**
     * 获得录音文件路径
     */
    String getRecordPath(String extension) throws RemoteException;

}
