/*
 * Receives Binder transactions for a signals callback and dispatches them by transaction code to
 * onSuccess, onFailure or onError.
 */
package app.core;

import android.os.Parcel;

public abstract class SignalsCallbackStub extends ParcelBinder implements SignalsCallback {
    public SignalsCallbackStub() {
        super("com.google.android.gms.ads.internal.mediation.client.rtb.ISignalsCallback");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            String s = data.readString();
            ParcelHelper.enforceNoDataAvail(data);
            onSuccess(s);
        } else if (code == 2) {
            String s2 = data.readString();
            ParcelHelper.enforceNoDataAvail(data);
            onFailure(s2);
        } else if (code != 3) {
            return false;
        } else {
            ResponseInfoParcel responseInfoParcel = (ResponseInfoParcel) ParcelHelper.readTypedObject(data, ResponseInfoParcel.CREATOR);
            ParcelHelper.enforceNoDataAvail(data);
            onError(responseInfoParcel);
        }
        reply.writeNoException();
        return true;
    }
}
