/*
 * Stand-in for the game center app's AIDL interface of its channel service (the app and its
 * interface definition can't be had). Only what the SDK calls. A binder from the same process
 * (e.g. a service a test registers with Robolectric) is used as it is; a binder of another
 * process is not understood, since the app's transaction codes are unknown, and asInterface then
 * gives null, which the SDK treats as "no such service".
 */
package com.m4399.gamecenter.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITaskBinder extends IInterface {
    void registerCallback(ISdkTaskCallback callback) throws RemoteException;

    void unregisterCallback(ISdkTaskCallback callback) throws RemoteException;

    void getGameBoxUdId() throws RemoteException;

    abstract class Stub extends Binder implements ITaskBinder {
        private static final String DESCRIPTOR = "com.m4399.gamecenter.service.aidl.ITaskBinder";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITaskBinder asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ITaskBinder ? (ITaskBinder) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
