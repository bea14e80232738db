/*
 * Stand-in for the game center app's AIDL callback of its channel service: the game center
 * reports the game box UDID through it. Only what the SDK calls (see ITaskBinder).
 */
package com.m4399.gamecenter.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISdkTaskCallback extends IInterface {
    void onGetUdId(String udid) throws RemoteException;

    abstract class Stub extends Binder implements ISdkTaskCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
