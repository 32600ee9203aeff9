/*
 * Writes ClientSettings to a parcel and reads it back as a list of id-tagged fields enclosed by a
 * header. writeToParcel emits ids 1 to 8 and 10 to 15 in order. createFromParcel loops over
 * whatever fields are present and maps each id back to the matching constructor argument, so both
 * sides must agree on every id and its type. Fields missing from the parcel keep their defaults:
 * zeros, false, nulls, an empty Bundle, and the ClientSettings default scope and feature arrays.
 * Unknown ids are skipped, so a parcel with extra fields can still be read.
 */
package app.core;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

public final class ClientSettingsCreator implements Parcelable.Creator {
    /**
     * The value returned by writeHeader is passed to writeFooter after the last field, so every
     * field write must sit between those two calls. Id 9 is not written, and an existing id must
     * not be reused with a different type.
     */
    public static void writeToParcel(ClientSettings clientSettings, Parcel parcel, int flags) {
        int header = ParcelWriter.writeHeader(parcel);
        ParcelWriter.writeInt(parcel, 1, clientSettings.versionCode);
        ParcelWriter.writeInt(parcel, 2, clientSettings.clientId);
        ParcelWriter.writeInt(parcel, 3, clientSettings.flags);
        ParcelWriter.writeString(parcel, 4, clientSettings.callingPackage, false);
        ParcelWriter.writeBinder(parcel, 5, clientSettings.serviceBinder, false);
        ParcelWriter.writeTypedArray(parcel, 6, clientSettings.scopes, flags, false);
        ParcelWriter.writeBundle(parcel, 7, clientSettings.extras, false);
        ParcelWriter.writeParcelable(parcel, 8, clientSettings.account, flags, false);
        ParcelWriter.writeTypedArray(parcel, 10, clientSettings.featureDescriptors, flags, false);
        ParcelWriter.writeTypedArray(parcel, 11, clientSettings.resolvedFeatures, flags, false);
        ParcelWriter.writeBoolean(parcel, 12, clientSettings.requireAuth);
        ParcelWriter.writeInt(parcel, 13, clientSettings.authVersion);
        ParcelWriter.writeBoolean(parcel, 14, clientSettings.supportsAuth);
        // The session token is read through its getter rather than a field.
        ParcelWriter.writeString(parcel, 15, clientSettings.getSessionToken(), false);
        ParcelWriter.writeFooter(parcel, header);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = ParcelReader.readHeader(parcel);
        // These are the values used when the parcel omits the matching field; resolved features
        // start as the same default array object as features.
        Scope[] scopes = ClientSettings.DEFAULT_SCOPES;
        Bundle extras = new Bundle();
        FeatureDescriptor[] featureDescriptors = ClientSettings.DEFAULT_FEATURES;
        FeatureDescriptor[] resolvedFeatures = featureDescriptors;
        String callingPackage = null;
        IBinder serviceBinder = null;
        Account account = null;
        String sessionToken = null;
        int versionCode = 0;
        int clientId = 0;
        int flags = 0;
        boolean requireAuth = false;
        int authVersion = 0;
        boolean supportsAuth = false;
        // Fields may arrive in any order, and reading stops at the end position taken from the
        // header.
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.getFieldId(readHeader)) {
                case 1:
                    versionCode = ParcelReader.readInt(parcel, readHeader);
                    break;
                case 2:
                    clientId = ParcelReader.readInt(parcel, readHeader);
                    break;
                case 3:
                    flags = ParcelReader.readInt(parcel, readHeader);
                    break;
                case 4:
                    callingPackage = ParcelReader.readString(parcel, readHeader);
                    break;
                case 5:
                    serviceBinder = ParcelReader.readBinder(parcel, readHeader);
                    break;
                case 6:
                    scopes = (Scope[]) ParcelReader.readTypedArray(parcel, readHeader, Scope.CREATOR);
                    break;
                case 7:
                    extras = ParcelReader.readBundle(parcel, readHeader);
                    break;
                case 8:
                    account = (Account) ParcelReader.readParcelable(parcel, readHeader, Account.CREATOR);
                    break;
                case 10:
                    featureDescriptors = (FeatureDescriptor[]) ParcelReader.readTypedArray(parcel, readHeader, FeatureDescriptor.CREATOR);
                    break;
                case 11:
                    resolvedFeatures = (FeatureDescriptor[]) ParcelReader.readTypedArray(parcel, readHeader, FeatureDescriptor.CREATOR);
                    break;
                case 12:
                    requireAuth = ParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 13:
                    authVersion = ParcelReader.readInt(parcel, readHeader);
                    break;
                case 14:
                    supportsAuth = ParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 15:
                    sessionToken = ParcelReader.readString(parcel, readHeader);
                    break;
                // Unrecognised ids, including 9, are skipped using their header, so the next field
                // is read from the right position.
                default:
                    ParcelReader.skipField(parcel, readHeader);
                    break;
            }
        }
        ParcelReader.finishHeader(parcel, validateObjectHeader);
        // The argument order here must match the ClientSettings constructor.
        return new ClientSettings(versionCode, clientId, flags, callingPackage, serviceBinder, scopes, extras, account, featureDescriptors, resolvedFeatures, requireAuth, authVersion, supportsAuth, sessionToken);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ClientSettings[size];
    }
}
