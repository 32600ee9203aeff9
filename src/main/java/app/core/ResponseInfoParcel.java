/*
 * Carries one ad response's version code, response id and mediation name across a Parcel, plus an
 * optional next response and binder. writeToParcel writes them as numbered entries inside an
 * object header, and CREATOR rebuilds instances. toResponseInfo and toLegacyResponse copy the next
 * response only one level deep; the legacy form also turns the binder into a ResponseInfoService.
 */
package app.core;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public final class ResponseInfoParcel extends ParcelableBase {

    /**
     * Parcelable classes expose their Creator in a static field named CREATOR, which the platform
     * reads when unparcelling.
     */
    public static final Parcelable.Creator<ResponseInfoParcel> CREATOR = new ResponseInfoParcelCreator();
    public final int versionCode;
    public final String responseId;
    public final String mediationName;
    public ResponseInfoParcel nextResponseInfo;
    public IBinder binder;

    public ResponseInfoParcel(int versionCode, String responseId, String mediationName, ResponseInfoParcel nextResponseInfo, IBinder binder) {

        this.versionCode = versionCode;
        this.responseId = responseId;
        this.mediationName = mediationName;
        this.nextResponseInfo = nextResponseInfo;
        this.binder = binder;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {

        // Every field write must sit between beginObjectHeader and finishObjectHeader, which takes
        // the value begin returned; the ids 1 to 5 label each entry.
        int header = ParcelWriter.beginObjectHeader(dest);
        ParcelWriter.writeInt(dest, 1, versionCode);
        ParcelWriter.writeString(dest, 2, responseId, false);
        ParcelWriter.writeString(dest, 3, mediationName, false);
        ParcelWriter.writeParcelable(dest, 4, nextResponseInfo, flags, false);
        ParcelWriter.writeIBinder(dest, 5, binder, false);
        ParcelWriter.finishObjectHeader(dest, header);
    }

    public final AdErrorInfo toResponseInfo() {
        ResponseInfoParcel responseInfoParcel = nextResponseInfo;
        // Only the next response's own three fields are copied, so any response further down the
        // chain is dropped.
        AdErrorInfo responseInfo = responseInfoParcel == null ? null : new AdErrorInfo(responseInfoParcel.versionCode, responseInfoParcel.responseId, responseInfoParcel.mediationName);

        return new AdErrorInfo(versionCode, responseId, mediationName, responseInfo);
    }

    public final LoadErrorInfo toLegacyResponse() {
        ResponseInfoParcel responseInfoParcel = nextResponseInfo;
        AdErrorInfo responseInfo = responseInfoParcel == null ? null : new AdErrorInfo(responseInfoParcel.versionCode, responseInfoParcel.responseId, responseInfoParcel.mediationName);

        IBinder iBinder = binder;
        ResponseInfoService service;
        if (iBinder == null) {
            service = null;
        } else {
            // When the binder's local interface for this descriptor is a ResponseInfoService it is
            // used directly; a null or other result, as with a binder from another process, falls
            // back to a proxy over the binder.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IResponseInfo");
            if (queryLocalInterface instanceof ResponseInfoService) {
                service = (ResponseInfoService) queryLocalInterface;
            } else {
                service = new ResponseInfoServiceProxy(iBinder);
            }
        }
        return new LoadErrorInfo(versionCode, responseId, mediationName, responseInfo, ResponseInfoData.from(service));
    }
}
